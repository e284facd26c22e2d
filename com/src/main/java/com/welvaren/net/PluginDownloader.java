/*
 * Runs on an AsyncTask background thread: doInBackground hands the config argument to
 * updatePlugins, which fetches a plugin list through DexLoader.requestConfig and processes each
 * entry in order. Each entry's md5 is first checked against its signature. An entry that passes is
 * reused from local storage when its archive's md5 already matches; otherwise downloadFile fetches
 * it and it is unzipped into the files directory. downloadFile resumes into a "_temp" file,
 * remembers that file's expected md5 in SharedPreferences, verifies the finished data and renames
 * it into place. Outcomes reach the DownloadCallback on the background thread, progress goes
 * through publishProgress, and debug messages become toasts through ToastHandler.
 */
package com.welvaren.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@SuppressWarnings({"deprecation","unchecked"})
public class PluginDownloader extends AsyncTask<String, Integer, Void> {
	
	// Package-private so ToastHandler can read it when showing toasts.
	Context context;	
	// SharedPreferences file that holds, for each archive name, the md5 the current temp file
	// belongs to.
	private String prefsName = "plugin_down_file";
	private DownloadCallback callback;
	// Total attempts downloadFile makes, counting the first; only thrown exceptions lead to
	// another attempt.
	private final int maxRetries = 3;
	// Pause in milliseconds between attempts.
	private final int retryDelay = 1000;
	// Built with the no-argument Handler constructor during field initialisation, so the
	// downloader must be constructed on a thread that has a Looper, and toasts run on that thread.
	private Handler toastHandler = new ToastHandler(this);
	
	public PluginDownloader(Context context, DownloadCallback callback) {
		this.context = context;
		this.callback = callback;
	}
	
	// Returns true only when the downloaded data's md5 equals sign, ignoring case, and the temp
	// file was renamed to filename. An attempt that completes returns at once, even when the md5
	// check or the rename fails; only caught exceptions lead to a retry.
	private boolean downloadFile(String url, String filename, String sign) {
		if (DebugUtil.debugEnabled) {
			Message m = new Message();
			m.obj = "文件：" + filename + " 开始下载";
			toastHandler.sendMessage(m);
		}
		int retry = 0;
		boolean result = false;
		// Drops the last four characters for the log; a name shorter than four characters throws
		// here, outside the retry loop.
		DebugUtil.dev("down", "start " + filename.substring(0, filename.length() - 4));
		long start = System.currentTimeMillis();
		
		String tmpFileName = filename +  "_temp";
		do {
			RandomAccessFile rFile = null;
			InputStream is = null;
			try {
				// 断点续传
				String signKey = filename + "_sign";
				SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
				// A changed expected md5 means the partial temp data belongs to other content, so
				// it is discarded rather than resumed.
				if(!sign.equals(sp.getString(signKey, ""))){
					context.deleteFile(tmpFileName);
				}
				sp.edit().putString(signKey, sign).apply();

				URL u = new URL(url);
				File tmpFile = DexLoader.getFile(context, tmpFileName);
				
				// A separate connection is used only to learn the total size; getContentLength
				// gives -1 when the server sends no length.
				HttpURLConnection probe = (HttpURLConnection) u.openConnection();
				int totalSize = probe.getContentLength();
				probe.disconnect();
				HttpURLConnection connection = (HttpURLConnection) u.openConnection();

				rFile = new RandomAccessFile(tmpFile, "rw");
				// The temp file's current length is the resume offset: 4096 bytes already saved
				// means the request starts at byte 4096.
				long range = rFile.length();
				// A temp file already at full size is checked before anything is fetched, and if
				// its md5 matches and the rename succeeds, no bytes are downloaded.
				if (range == totalSize) {
					DebugLog.addLine(Welvaren.TAG, "dl existed");
					tmpFile = DexLoader.getFile(context, tmpFileName);
					String s = DexLoader.getFileMd5(tmpFile.getAbsolutePath());
					if (sign.equalsIgnoreCase(s)) {
						File file = DexLoader.getFile(context, filename);
						if(file.exists())
							file.delete();
						if (tmpFile.renameTo(file)) {
							result = true;
							DebugLog.addLine(Welvaren.TAG, "dl existed ok");
							return result;
						}
						else {
							// After a failed rename, control falls through to the ranged request
							// below with range unchanged.
							FnSdkProxy.getInstance().logSyhotEvent("hot_fail", "name:" + filename + "|time:" + retry + "|msg:temp_renameTo_local_err0");
						}
					}
					else {
						context.deleteFile(tmpFileName);
						// the download starts again from zero in a new temp file
						rFile.close();
						rFile = new RandomAccessFile(tmpFile, "rw");
						range = 0;
					}
				}
				
				// New data is appended at the resume offset.
				rFile.seek(range);
				connection.setConnectTimeout(5000);
				connection.setRequestProperty("Referer", u.toString());
				// An unknown size of -1 leaves the range open-ended, for example bytes=4096-.
				connection.setRequestProperty("RANGE", "bytes=" + range + "-" + (totalSize == -1 ? "" : totalSize));
				is = connection.getInputStream();
				// a server that ignores the range sends the whole file, which replaces the temp data
				if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					rFile.setLength(0);
				}
				byte[] buffer = new byte[8192];
				
				int len = 0;
	            int downloadSize = 0;
	            DebugLog.addLine(Welvaren.TAG, "dl start");
	            while ((len = is.read(buffer)) > 0) {
	            	rFile.write(buffer, 0, len);
	            	downloadSize += len;
	            	if (totalSize != -1) {
	            		// Percentage of bytes received in this attempt against the full size: 4096
	            		// of 16384 gives 25, and resumed bytes are not counted.
	            		this.publishProgress(downloadSize * 100 / totalSize);
	            	}
	            }
				
				// The md5 covers the whole temp file, so resumed and newly written bytes are
				// checked together.
				String s = DexLoader.getFileMd5(DexLoader.getFile(context, tmpFileName).getAbsolutePath());
				
				if (sign.equalsIgnoreCase(s)) {
					File file = DexLoader.getFile(context, filename);
					if(file.exists())
						file.delete();
					if (tmpFile.renameTo(file))
					{
						if(DebugUtil.debugEnabled) {
							Message m = new Message();
							m.obj = String.format("文件：%s 下载完成\n耗时 %.2fs", filename, (System.currentTimeMillis() - start) / 1000f);
							toastHandler.sendMessage(m);
						}
						DebugLog.addLine(Welvaren.TAG, "dl end");
						result = true;
						Log.d("dl", "end " + filename.substring(0,filename.length()-4) + ", " + (System.currentTimeMillis() - start) + ", " + s.substring(s.length() - 4));
					}
					else
					{
						FnSdkProxy.getInstance().logSyhotEvent("hot_fail", "name:" + filename + "|time:" + retry + "|msg:temp_renameTo_local_err1");
					}
				}
				else 
				{ 
					FnSdkProxy.getInstance().logSyhotEvent("hot_fail", "name:" + filename + "|time:" + retry + "|msg:md5_err");
					DebugLog.addLine(Welvaren.TAG, "dl end, check err");
					// A bad md5 discards the temp file so the next call starts from zero; this
					// call still returns false without retrying.
					context.deleteFile(tmpFileName);
				}

				// The finally block closes the file and the stream before the method returns.
				return result;
			}
			catch (MalformedURLException e) {
				e.printStackTrace();
				ErrorLogger.logError(e);
				FnSdkProxy.getInstance().logSyhotEvent("hot_fail", "name:" + filename + "|time:" + retry + "|msg:" + e.getMessage());
				DebugLog.addLine(Welvaren.TAG, "dl Exception " + e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				ErrorLogger.logError(e);
				FnSdkProxy.getInstance().logSyhotEvent("hot_fail", "name:" + filename + "|time:" + retry + "|msg:" + e.getMessage());
				DebugLog.addLine(Welvaren.TAG, "dl Exception " + e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				ErrorLogger.logError(e);
				FnSdkProxy.getInstance().logSyhotEvent("hot_fail", "name:" + filename + "|time:" + retry + "|msg:" + e.getMessage());
				DebugLog.addLine(Welvaren.TAG, "dl Exception " + e.getMessage());
			} finally {
				try {
					if (rFile != null) {
						rFile.close();
					}
					if(null != is) {
						is.close();
					}
				} catch (IOException e) {
				}
			}
			// The counter grows after each failed attempt, and the sleep is skipped after the last
			// one.
			if (++retry < maxRetries) {
				try {
					Thread.sleep(retryDelay);
				} catch (InterruptedException e) {
				}
			}
		} while(retry < maxRetries);
		return result;
	}

// A null result or a null list does nothing. Each entry is handled on its own, so a failure in one
// entry does not stop the entries after it.
protected Void updatePlugins(String... localConfig) {
DebugUtil.dev("config", localConfig[0]);
ResultBean res = DexLoader.requestConfig(context, localConfig[0]);
if (res != null) {
if (res.list != null) {
for (int i = 0; i < res.list.size(); i++) {
LoadParams toDownload = res.list.get(i);
// The signature is checked over the md5 string; an entry that fails is logged and skipped without
// any callback.
if (!SignatureVerifier.verifySignature(toDownload.getMd5(), toDownload.getSignature())) {
DebugUtil.debug("SDK", "s fail! ");
FnSdkProxy.getInstance().logSyhotEvent("hot_fail", "name:" + toDownload.getName() + "|msg:sign_err");
DebugLog.addLine(Welvaren.TAG, "dl check " + toDownload.getName() + " failed");
}
else {
DebugUtil.debug("SDK", "s OK! ");
DebugLog.addLine(Welvaren.TAG, "dl check " + toDownload.getName() + " ok");
String url = toDownload.getUrl();
String filename = toDownload.getFileName();
File plugin = DexLoader.getFile(context, toDownload.getFileName());
if (plugin.exists()) {
// The concatenation turns a null md5 into "null", so the comparison below never dereferences null.
String md5 = "" + DexLoader.getFileMd5(plugin.getPath());
// Only a matching md5 lets the local archive be reused; otherwise control falls through to a fresh
// download below.
if (md5.equalsIgnoreCase(toDownload.getMd5()) && new File(DexLoader.getFilePath(context, filename)).exists()) {
DebugLog.addLine(Welvaren.TAG, toDownload.getName() + " has exist");
// The unpacked jar at filesDir/name/name.jar marks a finished unzip; a name of plugin gives
// files/plugin/plugin.jar.
if (new File(context.getFilesDir().getAbsolutePath() + "/" + toDownload.getName() + "/" + toDownload.getName() + ".jar").exists()) {
FnSdkProxy.getInstance().logSyhotEvent("hot_succ", "name:" + toDownload.getName() + "|msg:zip_jar_local_exist");
this.callback.onSuccess(toDownload);
continue;
}
else {
DebugLog.addLine(Welvaren.TAG, toDownload.getName() + " no unzip");
// Removes any partly unpacked directory before unzipping again.
DexLoader.deleteRecursively(new File(context.getFilesDir().getAbsolutePath() + "/" + toDownload.getName()));
if (DexLoader.unzip(DexLoader.getFile(context, toDownload.getFileName()), context.getFilesDir().getAbsolutePath())) {
DebugLog.addLine(Welvaren.TAG, toDownload.getName() + " unzip ok");
FnSdkProxy.getInstance().logSyhotEvent("hot_succ", "name:" + toDownload.getName() + "|msg:zip_local_exist");
this.callback.onSuccess(toDownload);
continue;
}
else {
// On unzip failure both the archive and the unpacked directory are removed, so the next run
// downloads again.
DexLoader.deleteRecursively(new File(DexLoader.getFilePath(context, toDownload.getFileName())));
DexLoader.deleteRecursively(new File(DexLoader.getFilePath(context, toDownload.getName())));
DebugLog.addLine(Welvaren.TAG, toDownload.getName() + " unzip err");
FnSdkProxy.getInstance().logSyhotEvent("hot_fail", "name:" + toDownload.getName() + "|msg:local_zip_unzip_err");
this.callback.onFailure();
continue;
}
}
}
}
long start = System.currentTimeMillis();
// Appending a space keeps charAt(0) valid for an empty name, which then yields a space.
char c = (toDownload.getName() + " ").charAt(0);
Log.d("sdk", "start " + c);
if (downloadFile(url, filename, toDownload.getMd5())) {
// The entry named base is not unzipped: only its old jar is removed, and no callback is made for
// it.
if ("base".equals(toDownload.getName())) {
DexLoader.deleteRecursively(new File(context.getFilesDir().getAbsolutePath() + "/" +
toDownload.getName() + "/" + toDownload.getName() + ".jar"));
} else {
// Clears the old unpacked directory so no stale files remain beside the new ones.
DexLoader.deleteRecursively(new File(context.getFilesDir().getAbsolutePath() + "/" + toDownload.getName()));
if (DexLoader.unzip(DexLoader.getFile(context, toDownload.getFileName()), context.getFilesDir().getAbsolutePath())) {
DebugLog.addLine(Welvaren.TAG, toDownload.getName() + " dl unzip ok");
FnSdkProxy.getInstance().logSyhotEvent("hot_succ", "name:" + toDownload.getName()
+ "|msg:succ|down_time:" + (System.currentTimeMillis() - start));
this.callback.onSuccess(toDownload);
}
else {
DexLoader.deleteRecursively(new File(DexLoader.getFilePath(context, toDownload.getFileName())));
DexLoader.deleteRecursively(new File(DexLoader.getFilePath(context, toDownload.getName())));
DebugLog.addLine(Welvaren.TAG, toDownload.getName() + " dl unzip failed, del");
Log.d("sdk", "dl fail unzip " + toDownload.getFileName() + ", " + (System.currentTimeMillis() - start));
FnSdkProxy.getInstance().logSyhotEvent("hot_fail", "name:" + toDownload.getName() + "|msg:hot_fail_unzip_err"
+ "|down_time:" + (System.currentTimeMillis() - start));
this.callback.onFailure();
}
}
}
else {
DebugLog.addLine(Welvaren.TAG, toDownload.getName() + " dl failed");
Log.d("sdk", "dl fail " + c + ", " + (System.currentTimeMillis() - start));
FnSdkProxy.getInstance().logSyhotEvent("hot_fail", "name:" + toDownload.getName() + "|msg:down_fail"
+ "|down_time:" + (System.currentTimeMillis() - start));
this.callback.onFailure();
}
}
}
}
}
return null;
}

// Passes progress on to AsyncTask's base onProgressUpdate.
protected void reportProgress(Integer... progress) {
super.onProgressUpdate(progress);
}

@Override
protected Void doInBackground(String... localConfig) {
return this.updatePlugins(localConfig);
}

// Runs on the UI thread for each publishProgress call made in downloadFile.
@Override
protected void onProgressUpdate(Integer... progress) {
this.reportProgress(progress);
}
}
