/*
 * Handles the telecom SDK's pre-login result string by parsing its JSON, copying reqId and the
 * data fields into the shared PreLoginState, and passing a code and message to the
 * TelecomResultCallback, which may be null.
 */
package com.welvaren.sdk.base.login.third.telecom.prelogin;

import android.text.TextUtils;

import cn.com.chinatelecom.account.sdk.ResultListener;

import com.welvaren.sdk.base.util.LogUtil;
import com.welvaren.sdk.base.login.third.quick.telecom.TelecomResultCallback;
import com.welvaren.sdk.base.login.third.quick.telecom.TelecomErrorMessages;

import org.json.JSONException;
import org.json.JSONObject;

class PreLoginListener implements ResultListener {
    final PreLoginState state;
    final TelecomResultCallback callback;

    PreLoginListener(PreLoginState state, TelecomResultCallback callback) {
        this.state = state;
        this.callback = callback;
    }
    
    /**
     * 预登陆回调
     * {reqId={预登陆流水号}, result={结果码}, msg={提示信息}, data={返回数据}}
     * */
    @Override
    public void onResult(String result) {
        LogUtil.log("GzQuickRegister","requestPreLogin ---> result : " + result);
        // 80102 is the fallback code, used when the string is empty, when "result" is absent, or
        // when parsing fails.
        int resultCode = 80102;
        String errorMsg = TelecomErrorMessages.getMessage(80102);
        if (TextUtils.isEmpty(result)) {
            if (callback != null){
                callback.onError(80102, errorMsg);
            }
            return;
        }
        try {
            JSONObject resultObject = new JSONObject(result);
            resultCode = resultObject.optInt("result", 80102);
            errorMsg = resultObject.optString("msg",
                    TelecomErrorMessages.getMessage(80102));
            // reqId is written before "data" is checked, so any parsable JSON sets it, with ""
            // when the key is absent.
            state.reqId = resultObject.optString("reqId", "");
            JSONObject dataObject = resultObject.optJSONObject("data");
            // The state is filled only when "data" is an object; the result is reported either
            // way.
            if (dataObject != null) {
                state.operatorType = dataObject.optString("operatorType");
                // optInt yields 0 when expiredTime is missing or not numeric.
                state.expiredTime = dataObject.optInt("expiredTime");
                state.accessCode = dataObject.optString("accessCode");
            }
            if (callback != null) {
                callback.onError(resultCode, errorMsg);
            }
        }catch (JSONException e){
            e.printStackTrace();
            if (callback != null) {
                // Only the JSONObject constructor can throw here, so resultCode is still 80102 and
                // the exception text replaces the SDK message.
                callback.onError(resultCode, e.getMessage());
            }
        }
    }
}
