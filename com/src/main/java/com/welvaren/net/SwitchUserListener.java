/*
 * Wraps the caller's dialog listener for switching accounts. Each callback dismisses loading on
 * the stored activity and writes to the Welvaren debug group before forwarding. Success records
 * login, sends tracking with the version-tagged common string and forwards a rebuilt login bundle.
 * Errors record login failure on the shared static context.
 */
package com.welvaren.net;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Same flow as AuthorizeListener for switching users. onCancel here tolerates a null listener, but
 * onError and onWelvarenException do not.
 */
class SwitchUserListener implements WelvarenDialogListener {
	private final Activity activity;
	private final WelvarenDialogListener listener;
	private final Welvaren sdk;

	SwitchUserListener(Welvaren sdk, Activity activity,
			WelvarenDialogListener listener) {

		this.sdk = sdk;
		this.activity = activity;
		this.listener = listener;

	}

	@Override
	public void onCancel() {

		sdk.dismissLoading(activity);
		DebugLog.addLine(Welvaren.TAG,
				"switchUser onCancel");
		DebugLog.printGroup(Welvaren.TAG);
		if (listener != null) {
			listener.onCancel();
		}
	}

	@Override
	public void onComplete(Bundle values) {
		// Loading is dismissed and onLoginSuccess and tracking run before the real-name check, so
		// they still happen when that check blocks the account.
		sdk.dismissLoading(activity);
		sdk.onLoginSuccess(activity);
		DebugLog.addLine(Welvaren.TAG,
				"switchUser onComplete");

		Bundle param = new Bundle();

		// If values has no common entry, the tracked string starts with the text null.
		param.putString("common", values.getString("common") + "&sdk_version=3.7.33.0");
		sdk.welvarenTrack(activity, param);

		DebugLog.printGroup(Welvaren.TAG);

		// Only the listed keys are copied; when absent, the booleans default to false and
		// realNameLoginStat to 0.
		Bundle loginBundle = new Bundle();

		loginBundle.putString("access_token", values.getString("access_token"));
		loginBundle.putString("username", values.getString("username"));
		loginBundle.putString("timestamp", values.getString("timestamp"));
		loginBundle.putString("signStr", values.getString("signStr"));
		loginBundle.putString("suid", values.getString("suid"));
		loginBundle.putString("targetServerId",
				values.getString("targetServerId"));
		loginBundle.putString("comeFrom", values.getString("comeFrom"));
		loginBundle.putString("verifyToken", values.getString("verifyToken"));
		boolean isBanShu = values.getBoolean("isBanShu");
		int realNameLoginStat = values.getInt("realNameLoginStat");
		loginBundle.putInt("realNameLoginStat", realNameLoginStat);
		loginBundle.putBoolean("isBanShu", isBanShu);
		boolean isLoginBackAfterRealName = values.getBoolean("isLoginBackAfterRealName");
		loginBundle.putBoolean("isLoginBackAfterRealName", isLoginBackAfterRealName);
		// Either flag requires stat 7. For example, isBanShu true with stat 7 forwards the bundle,
		// while isBanShu true with stat 2 shows the toast and returns with no callback.
		if (isLoginBackAfterRealName || isBanShu) {
			if (realNameLoginStat != 7){//非认证用户阻止
				Toast.makeText(Welvaren.sContext,
						"当前账号受防沉迷限制，登录失败。", Toast.LENGTH_SHORT).show();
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
		DebugLog.addLine(Welvaren.TAG,
				"switchUser onError, " + e.getMessage() + ", case by "
						+ e.getCause());
		DebugLog.printGroup(Welvaren.TAG);

		// Failure is reported on Welvaren.sContext, not on the stored activity.
		sdk.onLoginFailed(Welvaren.sContext);

		listener.onError(e);
	}

	@Override
	public void onWelvarenException(WelvarenException e) {
		sdk.dismissLoading(activity);
		DebugLog.addLine(Welvaren.TAG,
				"switchUser onWelvarenException ," + e.getMessage()
						+ ", case by " + e.getCause());
		DebugLog.printGroup(Welvaren.TAG);

		sdk.onLoginFailed(Welvaren.sContext);

		listener.onWelvarenException(e);
	}
}
