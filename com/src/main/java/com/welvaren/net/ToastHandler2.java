/*
 * A Handler that shows each message's obj as a short toast using the request's context. Messages
 * run on the handler's looper thread, and an obj that is not a String fails the cast.
 */
package com.welvaren.net;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ToastHandler2 extends Handler {
    final PluginDownloadTask request;

    ToastHandler2(PluginDownloadTask request) {
        this.request = request;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        Toast.makeText(request.context, (String)msg.obj, Toast.LENGTH_SHORT).show();
    }
}
