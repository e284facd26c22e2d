/*
 * A Runnable that holds a status code and LoadParams and hands them to the task's listener's
 * onData when run; it does nothing if no listener is set.
 */
package com.welvaren.net;

class DataNotifier implements Runnable {
    final PluginDownloadTask request;

    final int code;

    final LoadParams response;

    DataNotifier(PluginDownloadTask request, int code, LoadParams response) {
        this.request = request;
        this.code = code;
        this.response = response;
    }

    @Override
    public void run() {
        // 监听非空判断
        if (request.listener != null)
            request.listener.onData(code, response);

    }
}
