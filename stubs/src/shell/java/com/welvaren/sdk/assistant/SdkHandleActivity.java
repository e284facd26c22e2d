// Stand-in (stubs/): the assistant plugin's SdkHandleActivity, which the shell builds by reflection through
// SdkProxy. It only holds what it is given.
package com.welvaren.sdk.assistant;

import android.app.Activity;

public class SdkHandleActivity {
    public final Activity host;

    public SdkHandleActivity(Activity host) {
        this.host = host;
    }
}
