/* Stand-in for the vendor SDK's metrics (the SDK is not served): logs each metric it would upload. */
package ru.mail.mrgservice;

import android.util.Log;

public class MRGSMetrics {
    public static void addMetric(int eventId, int level, int itemEntityId, int itemEntityLevel) {
        Log.i("MRGSMetrics", eventId + " " + level + " " + itemEntityId + " " + itemEntityLevel);
    }
}
