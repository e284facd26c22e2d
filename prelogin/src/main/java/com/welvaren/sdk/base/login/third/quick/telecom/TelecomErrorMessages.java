/*
 * Gives the pre-login message for a code: fixed text for 80102, otherwise generic text ending with
 * the code.
 */
package com.welvaren.sdk.base.login.third.quick.telecom;

public class TelecomErrorMessages {

    public static String getMessage(int code) {
        if (code == 80102) {
            return "预登录结果为空或无法解析";
        }
        return "预登录失败，错误码：" + code;
    }
}
