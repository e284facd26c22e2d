/*
 * Next-time button of the reload prompt: records the action, adds a debug line and dismisses the
 * dialog. When a listener exists, it then logs a login-cancel event and cancels the login.
 */
package com.welvaren.net;

import android.app.Activity;
import android.content.DialogInterface;

class ReloadCancelClickListener implements DialogInterface.OnClickListener {
	private final Activity activity;
	private final WelvarenDialogListener listener;
	private final Welvaren sdk;
	
	ReloadCancelClickListener(Welvaren sdk, Activity activity, WelvarenDialogListener listener) {
		
		this.sdk = sdk;
		this.activity = activity;
		this.listener = listener;
		
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		sdk.logAction(activity, "action: nextTime");
		
		DebugLog.addLine(Welvaren.TAG, "err, reload ask, next time");
		dialog.dismiss();
		// With a null listener the dialog still closes, but no cancel event is logged and nobody
		// is told.
		if (listener != null) {
			FnSdkProxy.getInstance().logEvent("sy_login", "sdk_login_cancel", "msg:reload_cancel");
			listener.onCancel();
		}
	}
}
