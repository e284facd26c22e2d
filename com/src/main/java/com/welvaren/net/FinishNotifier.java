/*
 * A Runnable that tells the task's listener, if one is set, that the task has finished.
 */
package com.welvaren.net;

class FinishNotifier implements Runnable {
    final PluginDownloadTask request;

    FinishNotifier(PluginDownloadTask request) {
        this.request = request;
    }

    @Override
    public void run() {
        if (request.listener != null)
            request.listener.onFinish();
    }
}
