/*
 * Timer task that sends one error report. run gathers device, app and SDK details plus the error
 * text into a JSON object and URL-encodes it. It then signs the result with an MD5 of the encoded
 * JSON, the timestamp and a fixed key, and posts time, flag and data to the error endpoint. A
 * failure while collecting fields is written to ErrorLogger, and the report is still sent with the
 * fields put before the failure.
 */
package com.welvaren.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.URLEncoder;
import java.util.TimerTask;

import org.json.JSONObject;

class ErrorReportTask extends TimerTask {
	private final Context context;
	private final String errorInfo;
	
	ErrorReportTask(Context context, String errorInfo) {
		this.context = context;
		this.errorInfo = errorInfo;
	}
	
	@Override
	public void run() {
		
		String deviceId = "";		
		JSONObject jsonData = new JSONObject();

		// Seconds since the epoch. The same string becomes eventTime in the JSON and both the time
		// field and part of the signing input in the bundle.
		int nowTime = (int) (System.currentTimeMillis() / 1000);
		String timeStamp = String.valueOf(nowTime);
		
		String areaId = "1";
		String serverId = "";
		String eventTime = timeStamp;
		
		try {
			TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tMgr.getDeviceId();		
		} catch (Exception ex) {
			// Any failure reading the device id leaves null, which the next block replaces with a
			// fixed placeholder.
			deviceId = null;  
		} 

		try {
			
			if (deviceId == null) {
				deviceId = "0000000000000";
			}
			
			String appVersion = "";
			// If the package info is not found, appVersion stays empty and the exception goes to
			// the error log.
			try {
				appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch(PackageManager.NameNotFoundException ex) {
				ex.printStackTrace();
				ErrorLogger.logError(ex);
			}
			
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// Screen size as width*height in pixels, for example 1080*2340.
			String screen = dm.widthPixels + "*" + dm.heightPixels;
			
			// uid, nickname, roleLevel, eventId and ip are sent as fixed defaults, so this report
			// carries no user or role data.
			String uid = "";
			String nickName = "";
			String roleLevel = "0";
			String eventId = "0";
			String ip = "0";
			
			jsonData.put("eventId", eventId);
			jsonData.put("ip", ip);
			jsonData.put("did", deviceId);
			jsonData.put("od", Welvaren.od);
			jsonData.put("appVersion", appVersion);
			jsonData.put("sdkVersion", "3.7.33.0");
			jsonData.put("uid", uid);
			jsonData.put("nickname", nickName);
			// The channel_ prefix is stripped, so channel_12 is sent as 12.
			jsonData.put("channelId", DexLoader.getChannel(context).replace("channel_", ""));
			jsonData.put("gameId", Welvaren.gameId);
			jsonData.put("areaId", areaId);
			jsonData.put("serverId", serverId);
			jsonData.put("os", "android");
			jsonData.put("osVersion", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
			jsonData.put("device", Build.MODEL == null ? "" : Build.MODEL);
			jsonData.put("deviceType", "android");
			jsonData.put("screen", screen);
			jsonData.put("mno", DexLoader.getOperator(context));
			jsonData.put("nm", DexLoader.getNetworkType(context));
			jsonData.put("eventTime", eventTime);
			jsonData.put("roleLevel", roleLevel);
			//sdk errors
			jsonData.put("errorInfo", errorInfo);
		
		} catch (Exception ex) {
			ex.printStackTrace();
			ErrorLogger.logError(ex);
		}
		
		// The one-argument URLEncoder.encode uses the platform default charset.
		String json = URLEncoder.encode(jsonData.toString());
		Bundle bundle = new Bundle();
		bundle.putString("time", timeStamp);
		// The flag is the lowercase MD5 of the encoded JSON, then the timestamp, then the fixed
		// key, so a receiver holding the key can recompute it from data and time.
		bundle.putString("flag", DexLoader.md5(new StringBuffer(json).append(timeStamp).append("<SIGN_KEY>").toString()).toLowerCase());
		bundle.putString("data", json);
		DexLoader.post(context, "http://stats.example/front_error.php", bundle);
		
	}
}
