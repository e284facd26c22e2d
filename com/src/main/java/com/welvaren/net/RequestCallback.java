/*
 * Receives a download task's data, progress, finish, result and timeout events.
 */
package com.welvaren.net;

public interface RequestCallback {
    public void onData(int code, LoadParams info);

    public void onProgress(Integer v);

    public void onFinish();

    public void onResult(int code, String message, boolean success);

    public void onTimeout();
}
