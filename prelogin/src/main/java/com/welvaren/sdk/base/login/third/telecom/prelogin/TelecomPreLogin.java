package com.welvaren.sdk.base.login.third.telecom.prelogin;

import cn.com.chinatelecom.account.sdk.PreLoginClient;

import com.welvaren.sdk.base.login.third.quick.telecom.TelecomResultCallback;

/**
 * Starts the telecom pre-login; its result fills the shared state.
 */
public class TelecomPreLogin {
    public static final PreLoginState state = new PreLoginState();

    public static void requestPreLogin(String appId, TelecomResultCallback callback) {
        PreLoginClient.requestPreLogin(appId, new PreLoginListener(state, callback));
    }
}
