// Stand-in (stubs/): the assistant plugin's SdkHandleReceiver, which the shell builds by reflection through
// SdkProxy. It only holds what it is given.
package com.welvaren.sdk.assistant;

import android.content.BroadcastReceiver;

public class SdkHandleReceiver {
    public final BroadcastReceiver host;

    public SdkHandleReceiver(BroadcastReceiver host) {
        this.host = host;
    }
}
