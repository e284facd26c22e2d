/*
 * Handler callback that reports plugin success: only a message whose obj is the string true calls
 * onSuccess, and anything else is ignored.
 */
package com.welvaren.net;

import android.os.Handler;
import android.os.Message;

class PluginMessageCallback implements Handler.Callback {
	private final WelvarenPluginListener listener;
	private final Welvaren sdk;
	
	PluginMessageCallback(Welvaren sdk, WelvarenPluginListener listener) {
		this.sdk = sdk;
		this.listener = listener;		
	}
	
	@Override
	public boolean handleMessage(Message msg) {

		if (msg != null && msg.obj instanceof String) {
			String result = (String) msg.obj;
			if ("true".equals(result)) {
				if (listener != null) {
					listener.onSuccess();
				}
			}
		}
		
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
}
