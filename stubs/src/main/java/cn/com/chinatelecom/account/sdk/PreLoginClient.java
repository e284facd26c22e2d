// Stand-in (stubs/): a plain stand-in for the telecom sign-in SDK's pre-login call, which is not
// served here. It reaches no operator: it answers at once with a result string that it builds.
package cn.com.chinatelecom.account.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PreLoginClient {

    /**
     * Answers {reqId, result, msg, data: {operatorType, expiredTime, accessCode}}, the access code
     * made from the app id and the request id.
     */
    public static void requestPreLogin(String appId, ResultListener listener) {
        String reqId = UUID.randomUUID().toString();
        try {
            JSONObject data = new JSONObject()
                    .put("operatorType", "CT")
                    .put("expiredTime", 3600)
                    .put("accessCode", Integer.toHexString((appId + reqId).hashCode()));
            listener.onResult(new JSONObject()
                    .put("reqId", reqId)
                    .put("result", 0)
                    .put("msg", "success")
                    .put("data", data)
                    .toString());
        } catch (JSONException e) {
            listener.onResult("");
        }
    }
}
