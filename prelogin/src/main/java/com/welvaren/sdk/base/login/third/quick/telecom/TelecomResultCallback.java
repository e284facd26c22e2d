package com.welvaren.sdk.base.login.third.quick.telecom;

/**
 * Gets the telecom result code and its message.
 */
public interface TelecomResultCallback {
    void onError(int code, String msg);
}
