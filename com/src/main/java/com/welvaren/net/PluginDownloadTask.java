/*
 * Runs a plugin update check on an AsyncTask worker thread: it waits for a network connection,
 * requests a config list, picks the entry named "base" and, for type "2", verifies its signature
 * and file name. It then reuses a local package or downloads one with resumable, retried transfers
 * checked against the config md5, and unzips it into the files directory. Outcomes are posted to
 * the handler as notifier runnables; success goes through notifyResult and failure through
 * notifyFailure, and both cancel the timer. A 4-second TimeoutTask is scheduled once the network
 * is available. Download progress flows from publishProgress through onProgressUpdate to the
 * listener.
 */
package com.welvaren.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Timer;

/**
 * Takes the config request argument as its first execute parameter, publishes integer percentages
 * and returns nothing.
 */
public class PluginDownloadTask extends AsyncTask<String, Integer, Void> {
    /**
     * The negative single-digit codes are the ones runCheckFlow hands to notifyFailure for the
     * listener-facing error paths.
     */
    public static int CODE_RESERVED_115 = -115;
    public static int CODE_RESERVED_116 = -116;
    public static int CODE_DEFAULT_CONFIG_ERROR = -1;
    public static int CODE_SIGN_CHECK_FAILED = -2;
    public static int CODE_UNZIP_FAILED = -3;
    public static int CODE_DOWNLOAD_FAILED = -4;
    public static int CODE_NETWORK_ERROR = -5;
    public static int CODE_RESERVED_6 = -6;
    public static int CODE_SERVER_REJECTED = -7;
    public static int CODE_NETWORK_NOT_AUTHORIZED = -8;

    /**
     * Success codes given to notifyResult; they also appear in the logged fhot_succ state strings.
     */
    public static int CODE_NOT_REQUIRED = 1;
    public static int CODE_LOCAL_READY = 2;
    public static int CODE_DOWNLOADED = 3;

    /**
     * Codes from -101 to -109 go into logged event strings through buildState, for example
     * state:-106 for an md5 mismatch, apart from the codes sent to the listener.
     */
    public static int CODE_CONFIG_ERROR = -101;
    public static int CODE_SIGN_ERROR = -102;
    public static int CODE_UNZIP_AFTER_DOWNLOAD_FAILED = -103;
    public static int CODE_DOWNLOAD_FAIL = -104;
    public static int CODE_RENAME_FAILED = -105;
    public static int CODE_MD5_MISMATCH = -106;
    public static int CODE_MESSAGE_ERROR = -107;
    public static int CODE_IO_ERROR = -108;
    public static int CODE_EXCEPTION = -109;
    public static int CODE_RESERVED_110 = -110;
    public static int CODE_RESERVED_111 = -111;
    public static int CODE_RESERVED_112 = -112;
    public static int CODE_RESERVED_113 = -113;
    public static int CODE_RESERVED_114 = -114;

    /**
     * Receives the notifier runnables and, when debugging is on, Message objects carrying start
     * and finish text from downloadFile.
     */
    Handler handler;

    RequestCallback listener;
    Context context;
    /**
     * Runs the single timeout task; it is set to null once cancelled, so scheduleTimeout has to
     * run before any notify call.
     */
    Timer timer;
    /**
     * SharedPreferences file holding, per target file, the sign of the data in its temp file under
     * the key name + "_sign".
     */
    private String prefsName = "plugin_down_file";
    /**
     * Three attempts with a 1000 ms pause between them add at most 2 seconds of sleeping.
     */
    private final int maxRetries = 3;
    private final int retryDelayMs = 1000;

    public PluginDownloadTask(Context context, RequestCallback listener) {

        handler = new ToastHandler2(this);
        this.context = context;
        this.listener = listener;
        // The field starts unset, so this finds no timer; a fresh Timer is then created for
        // scheduleTimeout.
        cancelTimer();
        timer = new Timer();
    }

    /**
     * Returns the first entry whose name equals "base", or null for a null, empty or unmatched
     * list; an earlier entry with a null name throws NullPointerException.
     */
    private LoadParams findBaseConfig(List<LoadParams> list) {
        if (list == null || list.size() == 0) {
            return null;
        }

        for (int i = 0; i < list.size(); i++) {
            LoadParams loadParams = list.get(i);
            if (loadParams.getName().equals("base")) {
                return loadParams;
            }
        }

        return null;
    }

    /**
     * Accepts only a bare name with no directory part: "a.zip" passes, while "../a.zip" fails
     * because File.getName gives "a.zip"; null, empty, "." and ".." are rejected.
     */
    private static boolean isPlainFileName(String fileName) {
        return fileName != null && fileName.length() > 0
                && !".".equals(fileName) && !"..".equals(fileName)
                && new File(fileName).getName().equals(fileName);
    }

    /**
     * For example, state -105 and msg rename_to_fail give "state:-105|msg:rename_to_fail".
     */
    private String buildState(int state, String msg) {
        return "state:" + state + "|msg:" + msg;
    }

    /**
     * Stops the pending TimeoutTask if it has not run yet, and Timer.cancel also ends the timer
     * thread; once the field is null, further calls do nothing.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The timeout is cancelled before posting, so a pending TimeoutTask no longer fires after a
     * result; the notifier then runs on the handler's thread.
     */
    private void notifyResult(int resultCode, LoadParams params) {
        cancelTimer();
        handler.post(new DataNotifier(this, resultCode, params));
    }

    /**
     * allowRetry travels with the code and message to ResultNotifier; the timeout is cancelled
     * first, as in notifyResult.
     */
    private void notifyFailure(int errorCode, String errorMsg, boolean allowRetry) {
        cancelTimer();
        handler.post(new ResultNotifier(this, errorCode, errorMsg, allowRetry));
    }

    /**
     * Blocks the worker thread, polling once per second until DexLoader reports a network;
     * FinishNotifier is posted only when the first check finds none. Returns false only when the
     * sleep throws, which runCheckFlow turns into CODE_NETWORK_ERROR with retry allowed.
     */
    private boolean waitForNetwork(Context context) {
        if (!DexLoader.isNetworkAvailable(context)) {
            handler.post(new FinishNotifier(this));
        }

        while (!DexLoader.isNetworkAvailable(context)) {
            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * Fetches downLoadUrl into targetFileName + "_temp", resuming from its length, and renames it
     * to targetFileName once its md5 equals datSign, ignoring case. Exceptions count as failed
     * attempts and are retried up to maxRetries; a finished transfer with a wrong md5 deletes the
     * temp file and returns false without retrying.
     */
    private boolean downloadFile(String downLoadUrl, String targetFileName, String datSign) {
        boolean downloadSuccess = false;
        int retryCount = 0;
        if (DebugUtil.debugEnabled) {
            Message msg = new Message();
            msg.obj = "文件：" + targetFileName + " 开始下载";
            handler.sendMessage(msg);
        }

        // targetFileName needs at least 4 characters because the last 4 are stripped here, so
        // "base.zip" logs "base"; this line is outside the try, so a shorter name throws out of
        // the method.
        DebugUtil.dev("down", "start " + targetFileName.substring(0, targetFileName.length() - 4));
        long downLoadStartTime = System.currentTimeMillis();
        String tempFileName = targetFileName + "_temp";

        do {
            RandomAccessFile output = null;
            InputStream inputStream = null;
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                String signKey = targetFileName + "_sign";
                // a partial temp file belonging to another sign cannot be resumed
                if (!datSign.equals(sharedPreferences.getString(signKey, ""))) {
                    context.deleteFile(tempFileName);
                }

                // The sign is stored before the transfer, so a later attempt with the same sign
                // keeps and resumes this temp file.
                sharedPreferences.edit().putString(signKey, datSign).apply();
                URL httpUrl = new URL(downLoadUrl);
                File tempFile = DexLoader.getFile(context, tempFileName);
                // This first connection only reads the length, -1 when the server sends none, and
                // is closed before the data request on a new connection.
                HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
                conn.setConnectTimeout(5 * 1000);
                conn.setReadTimeout(10 * 1000);
                int contentLength = conn.getContentLength();
                conn.disconnect();

                conn = (HttpURLConnection) httpUrl.openConnection();
                output = new RandomAccessFile(tempFile, "rw");
                // The temp file's size is the resume point; for example, holding 3000 of 5000
                // bytes requests bytes=3000-5000.
                long startPos = output.length();
                long downloaded = startPos;
                // A temp file already as long as the content may be complete: its md5 decides
                // between restarting from zero and moving it into place with no transfer.
                if (startPos == contentLength) {
                    DebugLog.addLine(Welvaren.TAG, "dl existed");
                    if (!datSign.equalsIgnoreCase(DexLoader.getFileMd5(DexLoader.getFile(context, tempFileName).getAbsolutePath()))) {
                        context.deleteFile(tempFileName);
                        // the download starts again from zero in a new temp file
                        output.close();
                        output = new RandomAccessFile(tempFile, "rw");
                        startPos = downloaded = 0;
                    } else {
                        File destFile = DexLoader.getFile(context, targetFileName);
                        if (destFile.exists()) {
                            destFile.delete();
                        }

                        if (!tempFile.renameTo(destFile)) {
                            FnSdkProxy.getInstance().logSyhotEvent("fhot_fail", this.buildState(CODE_RENAME_FAILED, "rename_to_fail") + "|name:" + targetFileName + "|time:" + retryCount + "|startPosition:" + startPos + "|downLength:" + contentLength);
                        } else {
                            downloadSuccess = true;
                            DebugLog.addLine(Welvaren.TAG, "dl existed ok");
                            return true;
                        }
                    }
                }

                // resume the download from the end of the temp file
                output.seek(startPos);
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(10000);
                conn.setRequestProperty("Referer", httpUrl.toString());
                // Asks the server only for the bytes after the data already held in the temp file,
                // up to the end when the length is unknown.
                conn.setRequestProperty("RANGE", "bytes=" + startPos + "-" + (contentLength == -1 ? "" : contentLength));
                inputStream = conn.getInputStream();
                // A server that ignores the range sends the whole file, which replaces the temp
                // data.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    output.setLength(0);
                    downloaded = 0;
                }
                // The loop ends when read returns -1 at the end of the stream.
                byte[] buffer = new byte[8192];
                int offset = 0;
                DebugLog.addLine(Welvaren.TAG, "dl start");

                while ((offset = inputStream.read(buffer)) > 0) {
                    output.write(buffer, 0, offset);
                    downloaded += offset;
                    // The long arithmetic keeps 100 * downloaded from overflowing. For example, 4096
                    // of 8192 bytes gives 50. A length of 0 throws ArithmeticException, which the
                    // generic catch counts as a failed attempt. An unknown length (-1) shows none.
                    if (contentLength != -1) {
                        this.publishProgress((int) (100L * downloaded / contentLength));
                    }
                }

                // The md5 covers the whole temp file, including bytes kept from earlier attempts.
                String md5 = DexLoader.getFileMd5(DexLoader.getFile(context, tempFileName).getAbsolutePath());
                // The letter case is ignored, as when a local package is reused.
                if (datSign.equalsIgnoreCase(md5)) {
                    File realName = DexLoader.getFile(context, targetFileName);
                    if (realName.exists()) {
                        realName.delete();
                    }

                    // A failed rename is logged with code -105 and the method returns false
                    // without another attempt.
                    if (!tempFile.renameTo(realName)) {
                        FnSdkProxy.getInstance().logSyhotEvent("fhot_fail", this.buildState(CODE_RENAME_FAILED, "trename_to_fail2") + "|name:" + targetFileName + "|time:" + retryCount + "|startPosition:" + startPos + "|downLength:" + contentLength);
                    } else {
                        if (DebugUtil.debugEnabled) {
                            Message msg = new Message();
                            msg.obj = String.format("文件：%s 下载完成\n耗时 %.2fs", targetFileName, (float) (System.currentTimeMillis() - downLoadStartTime) / 1000.0F);
                            handler.sendMessage(msg);
                        }

                        DebugLog.addLine(Welvaren.TAG, "dl end");
                        downloadSuccess = true;
                        Log.d("dl", "end " + targetFileName.substring(0, targetFileName.length() - 4) + ", " + (System.currentTimeMillis() - downLoadStartTime) + ", " + md5.substring(md5.length() - 4));
                    }
                } else {
                    // The log line carries both hashes and the URL; the temp file is then deleted
                    // so the next run starts from zero.
                    FnSdkProxy.getInstance().logSyhotEvent("fhot_fail", this.buildState(CODE_MD5_MISMATCH, "down_file_md5_err") + "|name:" + targetFileName + "|time:" + retryCount + "|startPosition:" + startPos + "|downLength:" + contentLength + "|md5: " + md5 + "|datSign:" + datSign + "|url:" + downLoadUrl);
                    DebugLog.addLine(Welvaren.TAG, "dl end, check err");
                    context.deleteFile(tempFileName);
                }

                // Returning here ends the loop, so only exceptions lead to another attempt; the
                // finally block still closes both streams.
                return downloadSuccess;
            } catch (MalformedURLException e) {
                // Each catch logs the attempt number with its own code (-107, -108 or -109) and
                // falls through to the retry step.
                FnSdkProxy.getInstance().logSyhotEvent("fhot_fail", this.buildState(this.CODE_MESSAGE_ERROR, e.getMessage()) + "|name:" + targetFileName + "|time:" + retryCount);
                e.printStackTrace();
                ErrorReporter.report(e);
                DebugLog.addLine(Welvaren.TAG, "dl Exception " + e.getMessage());
            } catch (IOException e) {
                FnSdkProxy.getInstance().logSyhotEvent("fhot_fail", this.buildState(this.CODE_IO_ERROR, e.getMessage()) + "|name:" + targetFileName + "|time:" + retryCount);
                e.printStackTrace();
                ErrorReporter.report(e);
                DebugLog.addLine(Welvaren.TAG, "dl Exception " + e.getMessage());
            } catch (Exception e) {
                FnSdkProxy.getInstance().logSyhotEvent("fhot_fail", this.buildState(this.CODE_EXCEPTION, e.getMessage()) + "|name:" + targetFileName + "|time:" + retryCount);
                e.printStackTrace();
                ErrorReporter.report(e);
                DebugLog.addLine(Welvaren.TAG, "dl Exception " + e.getMessage());
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException ignored) {
                }
            }

            // With maxRetries 3 the attempts are numbered 0, 1 and 2, with a pause only between
            // attempts, not after the last.
            ++retryCount;
            if (retryCount < this.maxRetries) {
                try {
                    Thread.sleep(this.retryDelayMs);
                } catch (InterruptedException ignored) {
                }
            }
        } while (retryCount < this.maxRetries);

        return downloadSuccess;
    }

    private void scheduleTimeout() {
        // Fires TimeoutTask after 4000 ms unless notifyResult, notifyFailure or onPostExecute
        // cancels the timer first.
        timer.schedule(new TimeoutTask(this), 4000L);
    }

    /**
     * Worker-thread body of the task; params[0] is the argument passed to requestConfig. Each
     * branch posts one notifier, and a download that fails offline posts StopNotifier in place of
     * a failure.
     */
    protected Void runCheckFlow(String... params) {
        DebugUtil.dev("config", params[0]);
        if (!waitForNetwork(context)) {
            notifyFailure(CODE_NETWORK_ERROR, "检查网络连接错误", true);
            return null;
        }

        scheduleTimeout();

        ResultBean result = DexLoader.requestConfig(context, params[0]);

        // The result's list may hold several entries; only the "base" one is acted on.
        LoadParams param = this.findBaseConfig(result.list);
        if (param == null) {
            FnSdkProxy.getInstance().logSyhotEvent("fhot_fail",
                    this.buildState(this.CODE_CONFIG_ERROR, "config_err"));

            final String DEFAULT_ERROR_MSG = "请求配置接口错误。";

            int errCode = CODE_DEFAULT_CONFIG_ERROR;
            boolean canRetry = true;
            String errMsg = DEFAULT_ERROR_MSG;

            // 9527 marks a server refusal whose own message is shown if present; status -1 is
            // checked after it, so it overrides the code and message when both hold. Both turn
            // retry off.
            if (result.code == 9527) {
                errCode = CODE_SERVER_REJECTED;
                errMsg = TextUtils.isEmpty(result.msg) ? DEFAULT_ERROR_MSG : result.msg;
                canRetry = false;
            }

            if (result.status == -1) {
                errCode = CODE_NETWORK_NOT_AUTHORIZED;
                errMsg = "未授权网络！请点击<font color=#E0B684>“授权网络”</font>，跳转后点击<font color=#E0B684>联网控制</font>，<font color=#E0B684>启用</font>网络设置。<font color=#E0B684>授权后</font>再点击“重新加载”按钮进入游戏。";
                canRetry = false;
            }

            notifyFailure(errCode, errMsg, canRetry);
        } else if (param.getType() != null && param.getType().equals("2")) {
            // The config md5 must match its signature before it is used as the expected hash for
            // both reuse and download.
            if (!SignatureVerifier.verifySignature(param.getMd5(), param.getSignature())) {
                DebugUtil.debug("SDK", "s fail! ");
                DebugLog.addLine(Welvaren.TAG, "dl check " + param.getName() + " failed");
                FnSdkProxy.getInstance().logSyhotEvent("fhot_fail",
                        this.buildState(this.CODE_SIGN_ERROR, "sign_err"));
                notifyFailure(CODE_SIGN_CHECK_FAILED, "签名校验错误", true);
            } else if (!isPlainFileName(param.getFileName())) {
                DebugLog.addLine(Welvaren.TAG, "dl check " + param.getName() + " file name err");
                FnSdkProxy.getInstance().logSyhotEvent("fhot_fail",
                        this.buildState(this.CODE_CONFIG_ERROR, "config_err"));
                notifyFailure(CODE_DEFAULT_CONFIG_ERROR, "请求配置接口错误。", true);
            } else {
                DebugUtil.debug("SDK", "s OK! ");
                DebugLog.addLine(Welvaren.TAG, "dl check " + param.getName() + " ok");
                String path = param.getUrl();
                String name = param.getFileName();
                File file = new File(DexLoader.getFilePath(this.context, param.getFileName()));
                // When the package is missing, restoreFile is called with its name and path before
                // the md5 check.
                if (!file.exists()) {
                    DexLoader.restoreFile(this.context, param.getFileName(), DexLoader.getFilePath(this.context, param.getFileName()));
                }

                // reuse the local package when its md5 matches the config
                if (file.exists() && ("" + DexLoader.getFileMd5(file.getPath())).equalsIgnoreCase(param.getMd5()) && (new File(DexLoader.getFilePath(this.context, name))).exists()) {
                    DebugLog.addLine(Welvaren.TAG, param.getName() + " has exist");
                    // The unpacked jar is looked for at files/<name>/<name>.jar; for the name base
                    // that is files/base/base.jar.
                    File filesDir = new File(this.context.getFilesDir().getAbsolutePath() + "/" + param.getName() + "/" + param.getName() + ".jar");
                    if (filesDir.exists()) {
                        FnSdkProxy.getInstance().logSyhotEvent("fhot_succ",
                                this.buildState(this.CODE_LOCAL_READY, "本地与线上一致"));
                        this.notifyResult(this.CODE_LOCAL_READY, param);
                        return null;
                    }

                    DebugLog.addLine(Welvaren.TAG, param.getName() + " no unzip");
                    // The directory is cleared before unzipping so no files from an earlier unpack
                    // remain mixed in.
                    DexLoader.deleteRecursively(new File(this.context.getFilesDir().getAbsolutePath() + "/" + param.getName()));
                    if (DexLoader.unzip(DexLoader.getFile(this.context, param.getFileName()), this.context.getFilesDir().getAbsolutePath())) {
                        DebugLog.addLine(Welvaren.TAG, param.getName() + " unzip ok");
                        FnSdkProxy.getInstance().logSyhotEvent("fhot_succ",
                                this.buildState(this.CODE_LOCAL_READY, "本地与线上一致"));
                        this.notifyResult(this.CODE_LOCAL_READY, param);
                        return null;
                    }

                    // A package that will not unzip is removed together with the path for its
                    // plain name, and the flow falls through to a fresh download.
                    DexLoader.deleteRecursively(new File(DexLoader.getFilePath(this.context, param.getFileName())));
                    DexLoader.deleteRecursively(new File(DexLoader.getFilePath(this.context, param.getName())));
                    DebugLog.addLine(Welvaren.TAG, param.getName() + " unzip err");
                }

                long start = System.currentTimeMillis();
                // Appending a space keeps charAt(0) valid for an empty name, which then gives a
                // space.
                char startChar = (param.getName() + " ").charAt(0);
                Log.d("sdk", "start " + startChar);
                int errCode;
                String errMsg;
                if (downloadFile(path, name, param.getMd5())) {
                    // As with the local package, the old directory is cleared before the
                    // downloaded one is unpacked.
                    DexLoader.deleteRecursively(new File(this.context.getFilesDir().getAbsolutePath() + "/" + param.getName()));
                    if (DexLoader.unzip(DexLoader.getFile(this.context, param.getFileName()), this.context.getFilesDir().getAbsolutePath())) {
                        DebugLog.addLine(Welvaren.TAG, param.getName() + " dl unzip ok");
                        DexLoader.getFileMd5(DexLoader.getFile(this.context, param.getFileName()).getPath());
                        FnSdkProxy.getInstance().logSyhotEvent("fhot_succ",
                                this.buildState(this.CODE_DOWNLOADED, "down_succ") + "|down_time:" + (System.currentTimeMillis() - start));
                        this.notifyResult(this.CODE_DOWNLOADED, param);
                        return null;
                    }

                    DexLoader.deleteRecursively(new File(DexLoader.getFilePath(this.context, param.getFileName())));
                    DexLoader.deleteRecursively(new File(DexLoader.getFilePath(this.context, param.getName())));
                    DebugLog.addLine(Welvaren.TAG, param.getName() + " dl unzip failed, del");
                    Log.d("sdk", "dl fail unzip " + param.getFileName() + ", " + (System.currentTimeMillis() - start));
                    FnSdkProxy.getInstance().logSyhotEvent("fhot_fail",
                            this.buildState(this.CODE_UNZIP_AFTER_DOWNLOAD_FAILED, "down_after_unzip_failed")
                                    + "|down_time:" + (System.currentTimeMillis() - start));
                    // Both failure paths below reach one notifyFailure call with retry allowed.
                    errCode = CODE_UNZIP_FAILED;
                    errMsg = "解析资源错误";
                } else {
                    DebugLog.addLine(Welvaren.TAG, param.getName() + " dl failed");
                    Log.d("sdk", "dl fail " + startChar + ", " + (System.currentTimeMillis() - start));
                    FnSdkProxy.getInstance().logSyhotEvent("fhot_fail",
                            buildState(CODE_DOWNLOAD_FAIL, "down_fail") + "|down_time:" + (System.currentTimeMillis() - start));
                    // With the network gone the flow posts StopNotifier and returns without
                    // notifyFailure, leaving the timer to be cancelled in onPostExecute.
                    if (!DexLoader.isNetworkAvailable(this.context)) {
                        handler.post(new StopNotifier(this));
                        return null;
                    }
                    errCode = CODE_DOWNLOAD_FAILED;
                    errMsg = "下载错误";
                }

                notifyFailure(errCode, errMsg, true);
            }
        } else {
            FnSdkProxy.getInstance().logSyhotEvent("fhot_succ",
                    this.buildState(CODE_NOT_REQUIRED, "not_need_fhot"));
            notifyResult(this.CODE_NOT_REQUIRED, param);
        }

        return null;
    }

    /**
     * Runs on the main thread after runCheckFlow returns; cancelling here covers the offline path
     * that posted neither notifyResult nor notifyFailure.
     */
    protected void onTaskFinished(Void result) {
        super.onPostExecute(result);
        cancelTimer();
    }

    /**
     * Only the first value, the percentage, goes to the listener; a null or empty array is
     * ignored.
     */
    protected void onTaskProgress(final Integer... values) {
        super.onProgressUpdate(values);
        if (this.listener != null && values != null && values.length > 0) {
            this.listener.onProgress(values[0].intValue());
        }

    }

    /**
     * The AsyncTask hooks delegate to the methods above: doInBackground runs on a worker thread,
     * the other two on the main thread.
     */
    @Override
    protected Void doInBackground(String... params) {
        return runCheckFlow(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onTaskFinished(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        onTaskProgress(values);
    }
}
