// Stand-in (stubs/): compile-time type of the outside bgp2 request flow, which is not served here.
package com.ssjj.common.bgp2.flow;

public interface IBgpRequest {
    void doRequest(String url, BgpParam param, BgpBack back);
}
