// Stand-in (stubs/): the assistant plugin's SdkHandleService, which the shell builds by reflection through
// SdkProxy. It only holds what it is given.
package com.welvaren.sdk.assistant;

import android.app.Service;

public class SdkHandleService {
    public final Service host;

    public SdkHandleService(Service host) {
        this.host = host;
    }
}
