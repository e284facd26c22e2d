/*
 * Wraps a caller's dialog listener for the authorize flow. Each callback first dismisses the
 * loading view on the stored activity, then adds a line to the Welvaren debug group before
 * forwarding. On success it also records login success, sends a tracking event and copies selected
 * login fields into a new bundle for the caller. On error or exception it records login failure
 * against the shared static context. A real-name check can stop the success result from reaching
 * the caller at all.
 */
package com.welvaren.net;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

class AuthorizeListener implements WelvarenDialogListener {
	private final Welvaren sdk;
    private final Activity activity;
	private final WelvarenDialogListener listener;
	
	AuthorizeListener(Welvaren sdk, Activity activity, WelvarenDialogListener listener) {
		this.sdk = sdk;
		this.activity = activity;
		this.listener = listener;
	}
	
	/**
	 * onCancel, onError and onWelvarenException call listener with no null check, so they require a
	 * non-null listener.
	 */
	@Override
	public void onCancel() {
		sdk.dismissLoading(activity);
		DebugLog.addLine(Welvaren.TAG,"authorize onCancel");
		DebugLog.printGroup(Welvaren.TAG);
		listener.onCancel();
	}

	@Override
    public void onComplete(Bundle values) {
		sdk.dismissLoading(activity);
		sdk.onLoginSuccess(activity);
		DebugLog.addLine(Welvaren.TAG,"authorize onComplete");
		
		DebugUtil.debug(Welvaren.TAG, "authorize onComplete");
		Bundle param = new Bundle();
	
		// Appends the fixed SDK version to the incoming common query string; if values has no
		// common entry, the string starts with the text null.
		param.putString("common", values.getString("common") + "&sdk_version=3.7.33.0");
		sdk.welvarenTrack(activity, param);
		
		DebugLog.printGroup(Welvaren.TAG);
		// Only the keys listed below are copied, so other entries in values, common included,
		// never reach the caller.
		Bundle loginBundle = new Bundle();
	
        loginBundle.putString("access_token", values.getString("access_token"));              
        loginBundle.putString("username", values.getString("username"));
        loginBundle.putString("timestamp", values.getString("timestamp"));
        loginBundle.putString("signStr", values.getString("signStr"));
        loginBundle.putString("suid", values.getString("suid"));
        loginBundle.putString("targetServerId", values.getString("targetServerId"));
        loginBundle.putString("comeFrom", values.getString("comeFrom"));
        loginBundle.putString("verifyToken", values.getString("verifyToken"));
        // Absent entries read as Bundle defaults: false for the booleans and 0 for
        // realNameLoginStat.
        boolean isBanShu = values.getBoolean("isBanShu");
        int realNameLoginStat = values.getInt("realNameLoginStat");
        loginBundle.putInt("realNameLoginStat", realNameLoginStat);
        loginBundle.putBoolean("isBanShu", isBanShu);
        boolean isLoginBackAfterRealName = values.getBoolean("isLoginBackAfterRealName");
        loginBundle.putBoolean("isLoginBackAfterRealName", isLoginBackAfterRealName);
        // With either flag set, only realNameLoginStat 7 lets the login through; any other value
        // shows a toast and returns, so the caller gets neither completion nor cancel. Example:
        // isBanShu true with stat 0 is blocked, while both flags false pass whatever the stat.
        if (isLoginBackAfterRealName || isBanShu) {
            if (realNameLoginStat != 7){//非认证用户阻止
                Toast.makeText(Welvaren.sContext, "当前账号受防沉迷限制，登录失败。", Toast.LENGTH_SHORT).show();
                return;
            }
            if (listener != null) {
                listener.onComplete(loginBundle);
            }
        }else {
            if (listener != null) {
                listener.onComplete(loginBundle);
            }
        }
	}
	
	@Override
	public void onError(DialogError e) {
		sdk.dismissLoading(activity);
		DebugLog.addLine(Welvaren.TAG, "authorize onError, " + e.getMessage() + ", case by " + e.getCause());
		DebugLog.printGroup(Welvaren.TAG);
		// Failure is recorded on Welvaren.sContext, not on the stored activity.
		sdk.onLoginFailed(Welvaren.sContext);

		listener.onError(e);
	}

	@Override
	public void onWelvarenException(WelvarenException e) {
		sdk.dismissLoading(activity);
		DebugLog.addLine(Welvaren.TAG, "authorize onWelvarenException ," + e.getMessage() + ", case by " + e.getCause());
		DebugLog.printGroup(Welvaren.TAG);
		sdk.onLoginFailed(Welvaren.sContext);

		listener.onWelvarenException(e);
	}
}
