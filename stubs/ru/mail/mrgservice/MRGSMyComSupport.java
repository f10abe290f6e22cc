/*
 * Stand-in for the vendor SDK's support desk (its server is not rebuilt): answers the ticket
 * listener on the main thread whether the desk holds a new answer for the user, which is none
 * unless a test's own call gives one.
 */
package ru.mail.mrgservice;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MRGSMyComSupport {
    public interface TicketListener {
        void onTicketResponse(boolean hasNotifications);
    }

    private static String sSecret;
    private static TicketListener sTicketListener;
    private static boolean sHasNewAnswer;

    public static void setSecret(String secret) {
        sSecret = secret;
    }

    public static void setTicketListener(TicketListener listener) {
        sTicketListener = listener;
    }

    /** For tests only. */
    public static void setHasNewAnswer(boolean hasNewAnswer) {
        sHasNewAnswer = hasNewAnswer;
    }

    public static void checkTickets(Activity activity) {
        checkTicketsWithDelay(activity, 0);
    }

    public static void checkTicketsWithDelay(Activity activity, int delayMillis) {
        final TicketListener listener = sTicketListener;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onTicketResponse(sHasNewAnswer);
            }
        }, delayMillis);
    }
}
