/*
 * Stand-in for the vendor SDK's service (the SDK is not served): keeps what it was started with and
 * logs the activity's start and stop. The vendor's server is not rebuilt; its delegate is kept.
 */
package ru.mail.mrgservice;

import android.content.Context;
import android.util.Log;

public class MRGService {
    private static MRGService sInstance;

    final String appId;
    final String secret;
    final MRGSServerData.MRGSServerDataDelegate delegate;

    private MRGService(String appId, String secret, MRGSServerData.MRGSServerDataDelegate delegate) {
        this.appId = appId;
        this.secret = secret;
        this.delegate = delegate;
    }

    public static void service(Context context, MRGSServerData.MRGSServerDataDelegate delegate, String appId, String secret) {
        sInstance = new MRGService(appId, secret, delegate);
        Log.i("MRGService", "service " + appId);
    }

    public static MRGService instance() {
        return sInstance;
    }

    public void onStart(Context activity) {
        Log.i("MRGService", "onStart " + activity.getClass().getSimpleName());
    }

    public void onStop(Context activity) {
        Log.i("MRGService", "onStop " + activity.getClass().getSimpleName());
    }
}
