// Stand-in (stubs/): compile-time type of the outside bgp2 request flow, which is not served here.
package com.ssjj.common.bgp2.flow;

public interface BgpBack {
    void onBack(int state, String msg, BgpResponse response);
}
