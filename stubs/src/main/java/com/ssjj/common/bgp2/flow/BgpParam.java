// Stand-in (stubs/): compile-time type of the outside bgp2 request flow, which is not served here.
package com.ssjj.common.bgp2.flow;

public class BgpParam {
    private final String url;

    public BgpParam(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
