package com.welvaren.sdk.base.login.third.telecom.prelogin;

/**
 * What the last pre-login gave.
 */
public class PreLoginState {
    public String reqId;
    public String operatorType;
    public int expiredTime;
    public String accessCode;
}
