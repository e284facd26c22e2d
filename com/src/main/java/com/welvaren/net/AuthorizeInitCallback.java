/*
 * Init listener that, once initialization reports back, starts authorization on the stored SDK
 * with the stored activity and listener.
 */
package com.welvaren.net;

import android.app.Activity;

class AuthorizeInitCallback implements SsjjInitListener {
    private final Activity activity;
    private final WelvarenDialogListener listener;
    private final Welvaren sdk;

    AuthorizeInitCallback(Welvaren sdk, Activity activity, WelvarenDialogListener listener) {
        this.sdk = sdk;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void intCallBack(int state, String msg) {

        // state and msg are ignored, so authorize runs whatever the init result was.
        sdk.authorize(activity, listener);
    }
}
