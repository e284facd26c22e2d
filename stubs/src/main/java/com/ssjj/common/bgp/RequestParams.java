// Stand-in (stubs/): compile-time type of the outside bgp request library, which is not served here.
package com.ssjj.common.bgp;

/** The data sent with a request; no member of it is called here. */
public class RequestParams {
}
