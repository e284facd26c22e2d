/*
 * Passes dialog callbacks straight to the wrapped listener, without dismissing loading, logging or
 * tracking. onComplete rebuilds the login bundle from selected keys and applies the same real-name
 * block as the other login listeners.
 */
package com.welvaren.net;

import android.os.Bundle;
import android.widget.Toast;

class ForwardDialogListener implements WelvarenDialogListener {
	private final Welvaren sdk;
	private final WelvarenDialogListener listener;

	ForwardDialogListener(Welvaren sdk, WelvarenDialogListener listener) {
		this.sdk = sdk;
		this.listener = listener;
	}

	@Override
	public void onCancel() {

		// onCancel, onError and onWelvarenException call the listener with no null check, unlike
		// onComplete, so they need a non-null listener.
		listener.onCancel();
	}

	@Override
	public void onComplete(Bundle values) {

		Bundle param = new Bundle();

		param.putString("common", values.getString("common") + "&sdk_version=3.7.33.0");

		// Only these keys reach the caller; an absent boolean reads as false and an absent
		// realNameLoginStat as 0.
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
		// With either flag set, only realNameLoginStat 7 passes; any other value shows a toast and
		// returns without calling the listener. For example, isLoginBackAfterRealName true with
		// stat 3 is blocked, while both flags false forward the bundle whatever the stat.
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
		listener.onError(e);
	}

	@Override
	public void onWelvarenException(WelvarenException e) {
		listener.onWelvarenException(e);
	}
}
