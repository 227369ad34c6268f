/*
 * Static logging under a single tag: messages go out at debug level, and throwables as full stack
 * traces at error level.
 */
package com.netease.mpay.oversea.tools;

import android.util.Log;

public class Logging {
    private static final String TAG = "mpay_oversea";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logStackTrace(Throwable throwable) {
        Log.e(TAG, Log.getStackTraceString(throwable));
    }
}
