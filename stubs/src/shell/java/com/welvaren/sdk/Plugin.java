// Stand-in (stubs/): the assistant plugin's entry class, which the shell makes and calls by
// reflection. init keeps what it is given and reports "true" to the observer; nothing else runs.
package com.welvaren.sdk;

import android.content.Context;
import android.os.Bundle;

import java.util.Observer;

public class Plugin {
    public static Bundle bundle;
    public static boolean testEnv;

    public void init(Context context, Bundle bundle, Observer observer) {
        Plugin.bundle = bundle;
        observer.update(null, "true");
    }

    public void setTestEnv(boolean testEnv) {
        Plugin.testEnv = testEnv;
    }
}
