/*
 * Update button of a dialog: logs the action, dismisses the dialog, then starts firstUpdate with
 * the stored activity and listener.
 */
package com.welvaren.net;

import android.app.Activity;
import android.content.DialogInterface;

class UpdateClickListener implements DialogInterface.OnClickListener {
	private final Activity activity;
	private final WelvarenDialogListener listener;
	private final Welvaren sdk;
	
	UpdateClickListener(Welvaren sdk, Activity activity, WelvarenDialogListener listener) {
		this.sdk = sdk;
		this.activity = activity;
		this.listener = listener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is ignored, so any button index wired to this listener takes the same path.
		sdk.logAction(activity, "action: update");
		dialog.dismiss();
		sdk.firstUpdate(activity, listener);
	}
}
