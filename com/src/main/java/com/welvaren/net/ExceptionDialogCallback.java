/*
 * Handles the buttons of the SDK exception dialog. Help opens the FAQ page in a web view with the
 * common parameters. A type 2 action carrying the network-not-authorized code opens this app's
 * system settings page. Exit finishes the activity and kills the process, and relaunch resets the
 * force-update dialog and the loader before checking for a forced update again.
 */
package com.welvaren.net;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.welvaren.net.dialog.ExceptionDialogListener;

class ExceptionDialogCallback implements ExceptionDialogListener {
	private final Welvaren sdk;
	
	ExceptionDialogCallback(Welvaren sdk) {
		this.sdk = sdk;
	}
	
	@Override
	public void openHelp() {
        // Welvaren.sContext must be an Activity here and in exitApp, or the cast throws.
        FnSdkProxy.getInstance()
                .openWebView((Activity) Welvaren.sContext,
                        "http://faq.example/cs/robot/index?" + Welvaren.getInstance().getCommonParams(Welvaren.sContext));
    }

	@Override
	public void onDialogAction(int type, String text, int code) {
		// Any other type or code does nothing.
		if (type == 2) {
			if (code == PluginDownloadTask.CODE_NETWORK_NOT_AUTHORIZED) {
				try {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.parse("package:" + Welvaren.sContext.getPackageName()));

					Welvaren.sContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void exitApp() {
		((Activity) Welvaren.sContext).finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
		
	}
	
	@Override
	public void relaunchGame() {
		// Both resets come before checkForceUpdate, so the new check starts from a fresh dialog
		// and loader state.
		Welvaren.getInstance().getForceUpdateDialog().reset();
		DexLoader.reset();
		Welvaren.checkForceUpdate(Welvaren.sContext);
		
	}
}
