/*
 * Opens and closes a WebViewDialog for an activity, by default UnityPlayer.currentActivity, by
 * posting each step to that activity's UI thread.
 */
package com.my.moba.webview;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.unity3d.player.UnityPlayer;

public final class WebViewWrapper {

    @Nullable
    private final Activity activity;

    private WebViewDialog ratingDialog;

    public WebViewWrapper() {
        this(UnityPlayer.currentActivity);
    }

    public WebViewWrapper(@Nullable Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Each call builds a new dialog and overwrites the stored reference, so dismiss closes only
     * the most recently shown one.
     */
    public void show(final String targetUrl) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ratingDialog = new WebViewDialog(activity);
                ratingDialog.setUrl(targetUrl);
                ratingDialog.show();
            }
        });
    }

    public void dismiss() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ratingDialog.dismiss();
            }
        });
    }
}
