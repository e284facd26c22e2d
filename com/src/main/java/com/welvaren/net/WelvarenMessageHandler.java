/*
 * Main-thread handler for SDK login messages. Message 1 retries authorization with the saved
 * activity and listener, and message 2 logs a load failure and reports it to the saved listener as
 * an exception.
 */
package com.welvaren.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

class WelvarenMessageHandler extends Handler {
	private final Welvaren sdk;
	
	WelvarenMessageHandler(Welvaren sdk) {
		// Bound to the main looper, so toasts and listener calls run on the UI thread whichever
		// thread sends the message.
		super(Looper.getMainLooper());
		this.sdk = sdk;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			// Retries only when both a saved activity and a saved listener exist; otherwise the
			// message is dropped.
			if (sdk.authActivity != null && sdk.authListener != null) {
				Toast.makeText(Welvaren.sContext, "正在尝试重新启动...", Toast.LENGTH_SHORT).show();
				sdk.reauthorize(sdk.authActivity, sdk.authListener);
			}
			break;
		case 2:
			FnSdkProxy.getInstance().logEvent("sy_login", "sdk_login_fail", "msg:加载异常 102");
			if (sdk.authListener == null)
				return;
			else
				sdk.authListener.onWelvarenException(new WelvarenException("加载异常 102"));
		}
	}
}
