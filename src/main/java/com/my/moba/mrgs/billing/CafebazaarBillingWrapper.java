/*
 * Concrete BillingWrapper adding nothing to the base; the no-argument constructor binds to
 * UnityPlayer.currentActivity when created.
 */
package com.my.moba.mrgs.billing;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class CafebazaarBillingWrapper extends BillingWrapper {

    public CafebazaarBillingWrapper() {
        this(UnityPlayer.currentActivity);
    }

    public CafebazaarBillingWrapper(Activity currentActivity) {
        super(currentActivity);
    }
}
