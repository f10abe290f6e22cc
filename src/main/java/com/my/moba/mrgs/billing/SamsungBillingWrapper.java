/*
 * Concrete BillingWrapper that inherits everything; the no-argument constructor picks up
 * UnityPlayer.currentActivity when it runs.
 */
package com.my.moba.mrgs.billing;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class SamsungBillingWrapper extends BillingWrapper {

    public SamsungBillingWrapper() {
        this(UnityPlayer.currentActivity);
    }

    public SamsungBillingWrapper(Activity currentActivity) {
        super(currentActivity);
    }
}
