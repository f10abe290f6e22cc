/*
 * Stand-in for the vendor SDK's support desk page (its server is not rebuilt): a plain dialog.
 * When a test's own call has made the desk unreachable, show() reports the error to the listener
 * and, unless the listener handled it, shows the error strings instead.
 */
package ru.mail.mrgservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;

public class MRGSMyComSupportDialog extends Dialog {
    public interface MyComListener {
        boolean onMyComSupportError(Exception exception);

        void onMyComSupportClose();
    }

    private static boolean sUnreachable;

    private final Activity activity;
    private String errorMessage;
    private String errorTitle;
    private String errorButton;
    private MyComListener listener;
    private boolean fullscreen;

    public MRGSMyComSupportDialog(Activity activity, String secret) {
        super(activity);
        this.activity = activity;
        TextView page = new TextView(activity);
        page.setText("Support");
        setContentView(page);
    }

    /** For tests only. */
    public static void setUnreachable(boolean unreachable) {
        sUnreachable = unreachable;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setErrorTitle(String errorTitle) {
        this.errorTitle = errorTitle;
    }

    public void setErrorButton(String errorButton) {
        this.errorButton = errorButton;
    }

    public void setListener(MyComListener listener) {
        this.listener = listener;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    @Override
    public void show() {
        if (sUnreachable) {
            boolean handled = listener.onMyComSupportError(new IOException("Support desk unreachable"));
            if (!handled) {
                new AlertDialog.Builder(activity).setTitle(errorTitle).setMessage(errorMessage)
                        .setPositiveButton(errorButton, null).show();
            }
            return;
        }
        super.show();
        if (fullscreen) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        listener.onMyComSupportClose();
    }
}
