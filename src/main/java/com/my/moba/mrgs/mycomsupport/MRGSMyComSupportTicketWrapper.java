/*
 * Sets up support ticket checks. The constructor passes the secret, and a listener that reports
 * results to Unity, to static MRGSMyComSupport setters. The check methods then run against the
 * stored Activity.
 */
package com.my.moba.mrgs.mycomsupport;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import ru.mail.mrgservice.MRGSMyComSupport;

public class MRGSMyComSupportTicketWrapper {
    private final Activity mActivity;

    public MRGSMyComSupportTicketWrapper(String listenerGO, String secretKey) {
        this(UnityPlayer.currentActivity, listenerGO, secretKey);
    }

    public MRGSMyComSupportTicketWrapper(Activity activity, String listenerGO, String secretKey) {
    	mActivity = activity;
        MRGSMyComSupport.setSecret(secretKey);
        MRGSMyComSupport.TicketListener listener = new MRGSMyComSupportTicketListener(listenerGO);
        MRGSMyComSupport.setTicketListener(listener);
    }

    public void checkTickets() {
        MRGSMyComSupport.checkTickets(mActivity);
    }

    public void checkTicketsWithDelay(int delayMillis) {
        // The delay is passed to the library unchanged, in milliseconds.
        MRGSMyComSupport.checkTicketsWithDelay(mActivity, delayMillis);
    }
}
