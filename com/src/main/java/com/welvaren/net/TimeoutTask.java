/*
 * A timer task whose run posts a TimeoutNotifier to the request's handler, so onTimeout runs on
 * that handler's thread instead of the timer thread.
 */
package com.welvaren.net;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {
    final PluginDownloadTask request;

    TimeoutTask(PluginDownloadTask request) {
        this.request = request;
    }

    @Override
    public void run() {
        request.handler.post(new TimeoutNotifier(this));
    }
}
