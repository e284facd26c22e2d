// Stand-in (stubs/): the FN SDK's event log, reached by the shell only through reflection. It logs
// and keeps each event it is given.
package com.ssjj.fnsdk.core.log2;

import android.util.Log;

import com.ssjj.fnsdk.core.SsjjFNParams;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FNLog2Manager {
    private static final FNLog2Manager instance = new FNLog2Manager();
    public final List<String> events = new CopyOnWriteArrayList<>();

    public static FNLog2Manager getInstance() {
        return instance;
    }

    public void logCustomEvent(String event, SsjjFNParams params) {
        Log.i("FNLog", event + " " + params);
        events.add(event + " " + params);
    }
}
