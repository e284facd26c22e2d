// Stand-in (stubs/): the FN SDK, reached by the shell only through reflection. It shows nothing: it
// logs and keeps each function it is asked to invoke, with its params.
package com.ssjj.fnsdk.core;

import android.app.Activity;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SsjjFNSDK {
    private static final SsjjFNSDK instance = new SsjjFNSDK();
    public final List<String> invoked = new CopyOnWriteArrayList<>();

    public static SsjjFNSDK getInstance() {
        return instance;
    }

    public void invoke(Activity activity, String function, SsjjFNParams params, SsjjFNListener listener) {
        Log.i("FNSDK", function + " " + params);
        invoked.add(function + " " + params);
    }
}
