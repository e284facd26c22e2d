/*
 * Handles the outcome of a reload download. Failure releases the base for the activity and sends
 * message 2 to host.handler; success loads the base and sends message 1. Each path logs to
 * DebugLog last.
 */
package com.welvaren.net;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

class ReloadCallback implements DownloadCallback {
    final Activity activity;
    final Welvaren host;

    ReloadCallback(Welvaren welvaren, Activity activity) {
        this.host = welvaren;
        this.activity = activity;
    }

    @Override
    public void onFailure() {
        Log.e("sdk", "非强更触发了下载，loadFailure");
        this.host.releaseBase(this.activity);
        // The message is sent only after releaseBase returns, so the handler sees the result of
        // the release call.
        Message message = new Message();
        message.what = 2;
        this.host.handler.sendMessage(message);
        DebugLog.addLine(Welvaren.TAG, "reload failed");
    }

    @Override
    public void onSuccess(LoadParams params) {
        Log.e("sdk", "非强更触发了下载，loadSuccess");
        this.host.loadBase(this.activity);
        Message message = new Message();
        message.what = 1;
        this.host.handler.sendMessage(message);
        DebugLog.addLine(Welvaren.TAG, "reload ok");
    }
}
