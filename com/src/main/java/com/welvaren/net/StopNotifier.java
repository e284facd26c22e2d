/*
 * Like FinishNotifier, this Runnable calls the listener's onFinish when run, because the callback
 * interface has no separate stop event.
 */
package com.welvaren.net;

class StopNotifier implements Runnable {
    final PluginDownloadTask request;

    StopNotifier(PluginDownloadTask request) {
        this.request = request;
    }

    @Override
    public void run() {
        // 监听非空判断
        if (request.listener != null)
            request.listener.onFinish();
    }
}
