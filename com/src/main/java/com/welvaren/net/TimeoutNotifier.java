/*
 * A Runnable that reaches the listener through the TimeoutTask's request and calls onTimeout; it
 * does nothing when no listener is set.
 */
package com.welvaren.net;

class TimeoutNotifier implements Runnable {
    final TimeoutTask task;

    TimeoutNotifier(TimeoutTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.request.listener != null) {
            task.request.listener.onTimeout();
        }
    }
}
