/*
 * A Runnable that holds a code, message and success flag and passes them to the listener's
 * onResult when run. The listener is read at run time, not at construction, so a listener set or
 * cleared in between decides whether anything is delivered.
 */
package com.welvaren.net;

class ResultNotifier implements Runnable {
    final PluginDownloadTask request;

    final int code;

    final String message;

    final boolean success;

    ResultNotifier(PluginDownloadTask request, int code, String message, boolean success) {
        this.request = request;
        this.code = code;
        this.message = message;
        this.success = success;
    }

    @Override
    public void run() {
        // 监听非空判断
        if (request.listener != null)
            request.listener.onResult(code, message, success);
    }
}
