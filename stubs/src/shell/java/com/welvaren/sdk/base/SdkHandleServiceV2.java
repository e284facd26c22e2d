// Stand-in (stubs/): the base plugin's SdkHandleServiceV2, which the shell builds by reflection through
// SdkProxy. It only holds what it is given.
package com.welvaren.sdk.base;

import android.app.Service;

public class SdkHandleServiceV2 {
    public final Service host;

    public SdkHandleServiceV2(Service host) {
        this.host = host;
    }
}
