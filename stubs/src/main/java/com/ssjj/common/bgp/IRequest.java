// Stand-in (stubs/): compile-time type of the outside bgp request library, which is not served here.
package com.ssjj.common.bgp;

public interface IRequest {
    ResponseParams doReq(String url, int httpMethod, RequestParams data);
}
