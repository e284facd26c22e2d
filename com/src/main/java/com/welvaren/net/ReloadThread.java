/*
 * Runs host.loadBase for the activity on its own thread. start must be called, since calling run
 * directly would load on the caller's thread.
 */
package com.welvaren.net;

import android.app.Activity;

class ReloadThread extends Thread {

    final Activity activity;
    final Welvaren host;

    ReloadThread(Welvaren welvaren, Activity activity) {
        this.host = welvaren;
        this.activity = activity;
    }

    @Override
    public void run() {
        this.host.loadBase(this.activity);
    }
}
