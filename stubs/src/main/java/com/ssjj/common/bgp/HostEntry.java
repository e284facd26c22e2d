// Stand-in (stubs/): compile-time type of the outside bgp request library, which is not served here.
package com.ssjj.common.bgp;

import java.util.Map;

public class HostEntry {

    /** Supplies the common parameters that go with every request. */
    public interface CommonParamsLoader {
        Map load();
    }
}
