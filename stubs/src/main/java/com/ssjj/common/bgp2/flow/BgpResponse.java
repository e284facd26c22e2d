// Stand-in (stubs/): compile-time type of the outside bgp2 request flow, which is not served here.
package com.ssjj.common.bgp2.flow;

/** What one request gave: the caller fills the fields it knows. */
public class BgpResponse {
    public String requestUrl;
    public String rawUrl;
    public String data;
    public int httpCode;
    public int state;
    public String errCode;
    public String msg;
    public Exception exception;
}
