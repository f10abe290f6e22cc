/*
 * Concrete BillingWrapper with no behaviour of its own; the no-argument constructor takes
 * UnityPlayer.currentActivity when created.
 */
package com.my.moba.mrgs.billing;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class AmazonBillingWrapper extends BillingWrapper {

    public AmazonBillingWrapper() {
        this(UnityPlayer.currentActivity);
    }

    public AmazonBillingWrapper(Activity currentActivity) {
        super(currentActivity);
    }
}
