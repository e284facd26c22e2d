/*
 * Turns upload messages into listener calls on the handler's thread. what -1 reports failure with
 * obj, 0 reports start, 1 reports success with obj, and 2 reports progress with arg1 and arg2.
 * Messages with other codes, or messages arriving while no listener is set, are dropped.
 */
package com.welvaren.net;

import android.os.Handler;
import android.os.Message;

class UploadHandler extends Handler {
    private WelvarenUploadPictureListener listener;

    UploadHandler() {
    }

    public void setListener(WelvarenUploadPictureListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        if (this.listener != null) {
            // The String cast runs for every code, so obj must be a String or null even for start
            // and progress messages.
            String str = (String) msg.obj;
            switch (msg.what) {
                case -1:
                    this.listener.onFailure(str);
                    return;
                case 0:
                    this.listener.onStart();
                    return;
                case 1:
                    this.listener.onSuccess(str);
                    return;
                case 2:
                    this.listener.onLoading(msg.arg1, msg.arg2);
                    return;
                default:
                    return;
            }
        }
    }
}
