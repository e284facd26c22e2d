/*
 * Shows each message's obj, which must be a String, as a short toast using the owning downloader's
 * context on the handler's Looper thread.
 */
package com.welvaren.net;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class  ToastHandler extends Handler{
	final PluginDownloader owner;
	ToastHandler(PluginDownloader owner){
		this.owner = owner;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Toast.makeText(owner.context, (String)msg.obj, Toast.LENGTH_SHORT).show();
	}
}
