/* Stand-in for the tracker SDK's log (the SDK can't be had): to android.util.Log. */
package com.my.tracker;

import android.util.Log;

final class TrackerLog {
    private static final String TAG = "Tracker";

    static void debug(String message) {
        Log.d(TAG, message);
    }

    static void debug(String message, Throwable throwable) {
        Log.d(TAG, message, throwable);
    }

    static void warning(String message) {
        Log.w(TAG, message);
    }
}
