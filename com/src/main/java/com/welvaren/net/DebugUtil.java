/*
 * Writes debug messages to Android's log only while the shared debugEnabled switch is on. Messages
 * from debug go out at debug level and messages from dev at info level.
 */
package com.welvaren.net;

import android.util.Log;

/**
 * Debug output, off unless debugEnabled is set.
 */
public class DebugUtil {
    public static boolean debugEnabled = false;

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void dev(String tag, String msg) {
        if (debugEnabled) {
            Log.i(tag, msg);
        }
    }
}
