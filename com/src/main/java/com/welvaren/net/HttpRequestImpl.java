/*
 * Adapts DexLoader.httpGet to the bgp IRequest interface by mapping each outcome to a
 * ResponseParams state. Statuses 400–599 map to fail-without-reserve and any other status maps to
 * finish. Host or connect errors map to fail, and other I/O errors map to cancel. The raw
 * HttpResponse or the exception is attached under "response" or "exception". httpMethod is only
 * logged, and every request is a GET.
 */
package com.welvaren.net;

import android.util.Log;

import com.ssjj.common.bgp.IRequest;
import com.ssjj.common.bgp.RequestParams;
import com.ssjj.common.bgp.ResponseParams;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;

class HttpRequestImpl implements IRequest {

    @Override
    public ResponseParams doReq(String url, int httpMethod, RequestParams data) {
        try {
            Log.i("SDKTEST", "url: " + url + ", ht: " + httpMethod);
            HttpResponse resp = DexLoader.httpGet(url);

            int code = resp.getStatusLine().getStatusCode();
            // For example, 404 and 503 both land here, while 200 or 302 reach the finish branch.
            if (code >= 400 && code < 600) {
                return new ResponseParams.Builder()
                        .state(ResponseParams.ReqState.STATE_FAIL_DONT_TRY_RESERVE)
                        .paramObj("response", resp)
                        .build();
            } else {
                return new ResponseParams.Builder()
                        .state(ResponseParams.ReqState.STATE_FINISH)
                        .paramObj("response", resp)
                        .build();
            }
        } catch (IOException e) {
            e.printStackTrace();
            ResponseParams.Builder b;
            // For example, a SocketTimeoutException is neither of these types and so ends as
            // STATE_CANCEL.
            if (e instanceof UnknownHostException || e instanceof ConnectException) {
                b = new ResponseParams.Builder().state(ResponseParams.ReqState.STATE_FAIL);
            } else {
                b = new ResponseParams.Builder().state(ResponseParams.ReqState.STATE_CANCEL);
            }
            return b.paramObj("exception", e).build();
        }
    }

}
