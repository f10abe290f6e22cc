/*
 * Shows the support dialog over a given Activity and forwards its errors and close events to a
 * Unity game object through MyComListenerImpl. Dialog work runs on the UI thread via
 * runOnUiThread. So show and dismiss return before the work happens, and the dialog field is
 * written and read only on that thread. Building the wrapper also creates a ticket wrapper, which
 * sets the support secret and the ticket listener.
 */
package com.my.moba.mrgs.mycomsupport;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import ru.mail.mrgservice.MRGSMyComSupportDialog;

public class MRGSMyComSupportDialogWrapper {
    private final MRGSMyComSupportDialog.MyComListener mListener;
    private final Activity mCurrentActivity;
    private final String mSecretKey;

    private String mErrorMessage;
    private String mErrorTitle;
    private String mErrorButton;

    private MRGSMyComSupportDialog mDialog;
    private final MRGSMyComSupportTicketWrapper mMyComSupportTicketWrapper;

    public MRGSMyComSupportDialogWrapper(String secretKey, String listenerGO, boolean handledError) {
        this(UnityPlayer.currentActivity, secretKey, listenerGO, handledError);
    }

    public MRGSMyComSupportDialogWrapper(Activity activity, String secretKey, String listenerGO, boolean handledError) {
    	mCurrentActivity = activity;
        mSecretKey = secretKey;
        mListener = new MyComListenerImpl(listenerGO, handledError);
        mMyComSupportTicketWrapper = new MRGSMyComSupportTicketWrapper(activity, listenerGO, secretKey);
        mCurrentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * The strings are read only when the queued show() runnable runs, so setting them before
     * calling show() makes sure they apply.
     */
    public void setErrorStrings(String errorMessage, String errorTitle, String errorButton) {
        this.mErrorMessage = errorMessage;
        this.mErrorTitle = errorTitle;
        this.mErrorButton = errorButton;
    }

    public void show() {
        mCurrentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call builds a new dialog and replaces mDialog, so a later dismiss() reaches
                // only the most recent one.
                mDialog = new MRGSMyComSupportDialog(mCurrentActivity, mSecretKey);
                mDialog.setErrorMessage(mErrorMessage);
                mDialog.setErrorTitle(mErrorTitle);
                mDialog.setErrorButton(mErrorButton);
                mDialog.setListener(mListener);
                mDialog.setFullscreen(true);
                mDialog.show();
            }
        });
    }

    /**
     * Does nothing before show(). mDialog is set on the UI thread, and this runnable is queued after
     * that one.
     */
    public void dismiss() {
        mCurrentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null)
                    mDialog.dismiss();
            }
        });
    }

    /**
     * The ticket check uses the Activity given at construction.
     */
    public void checkTickets() {
        mMyComSupportTicketWrapper.checkTickets();
    }

    public void destroy() {
        dismiss();
    }
}
