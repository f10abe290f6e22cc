/*
 * Concrete BillingWrapper with no extra behaviour; its no-argument constructor uses
 * UnityPlayer.currentActivity at creation time.
 */
package com.my.moba.mrgs.billing;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class GoogleBillingWrapper extends BillingWrapper {

    public GoogleBillingWrapper() {
        this(UnityPlayer.currentActivity);
    }

    public GoogleBillingWrapper(Activity currentActivity) {
        super(currentActivity);
    }
}
