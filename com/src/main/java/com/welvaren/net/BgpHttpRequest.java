/*
 * Performs a GET for the bgp2 flow layer and reports the outcome through BgpBack, filling a
 * BgpResponse with both URLs, the body, the HTTP status and a state code. Statuses 200, 401, 403
 * and 404 count as answered: an HTML body gives state -1 with errCode "-3", a 200 otherwise gives
 * state 1, and the other three give state -2. Any other status gives state -1 with errCode "-1",
 * and an IOException gives state -1 with errCode "-2". The callback is optional and is invoked at
 * most once per call.
 */
package com.welvaren.net;

import android.util.Log;

import com.ssjj.common.bgp2.flow.BgpBack;
import com.ssjj.common.bgp2.flow.BgpParam;
import com.ssjj.common.bgp2.flow.BgpResponse;
import com.ssjj.common.bgp2.flow.IBgpRequest;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

class BgpHttpRequest implements IBgpRequest {

    @Override
    public void doRequest(String dbgUrl, BgpParam param, BgpBack back) {
        BgpResponse response = new BgpResponse();
        response.requestUrl = dbgUrl;
        // requestUrl is the dbgUrl actually fetched, while rawUrl is copied from the param object.
        response.rawUrl = param.getUrl();

        try {
            Log.i("SDKTEST", "url: " + dbgUrl);
            HttpResponse resp = DexLoader.httpGet(dbgUrl);

            int code = resp.getStatusLine().getStatusCode();

            // The body is read before the status is tested, so data holds the response text even
            // for error statuses.
            String content = EntityUtils.toString(resp.getEntity(), "UTF-8");
            response.data = content;
            response.httpCode = code;

            // For example, a 404 with a JSON body ends in state -2, while a 500 takes the
            // server-error branch below.
            if (code == HttpStatus.SC_OK || code == HttpStatus.SC_UNAUTHORIZED || code == HttpStatus.SC_FORBIDDEN || code == HttpStatus.SC_NOT_FOUND) {
                // The HTML test comes before the 200 check, so an HTML page returned with status
                // 200 is reported as a data error rather than success.
                if (DexLoader.isHtml(content)) {
                    response.state = -1;
                    response.httpCode = code;
                    response.errCode = "-3";
                    response.msg = "返回的数据格式为html";

                    if (back != null)
                        back.onBack(-1, "data err", response);

                    return;
                }

                if (code == HttpStatus.SC_OK) {
                    response.state = 1;
                    response.httpCode = code;

                    if (back != null)
                        back.onBack(1, "ok", response);
                } else  {
                    response.state = -2;
                    response.httpCode = code;

                    if (back != null)
                        back.onBack(-2, "ok", response);
                }
            } else {
                response.state = -1;
                response.errCode = "-1";
                response.httpCode = code;
                response.msg = "服务端异常";

                if (back != null)
                    back.onBack(-1, "server err", response);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // No status or body was received, so httpCode becomes -1 and data an empty string.
            response.state = -1;
            response.errCode = "-2";
            response.httpCode = -1;
            response.exception = e;
            response.data = "";
            response.msg = e.getMessage();

            if (back != null)
                back.onBack(-1, "request err", response);

            return;
        }
    }

}
