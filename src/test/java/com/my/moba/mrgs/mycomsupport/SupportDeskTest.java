/*
 * Tests the support-desk wrappers. The ticket check answers the Unity object with 0 or 1,
 * following MRGSMyComSupport's new-answer flag, and the dialog wrapper shows
 * MRGSMyComSupportDialog and reports its close. An unreachable desk sends an error and also shows
 * an alert unless the wrapper's third constructor argument is true. @Before resets both static
 * stub flags and clears messages.
 */
package com.my.moba.mrgs.mycomsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import com.my.moba.Unity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import ru.mail.mrgservice.MRGSMyComSupport;
import ru.mail.mrgservice.MRGSMyComSupportDialog;

@RunWith(RobolectricTestRunner.class)
public class SupportDeskTest {
    private static final String ERROR = "go.OnMyComSupportError(Support desk unreachable)";

    @Before
    public void launch() {
        Unity.launch();
        MRGSMyComSupport.setHasNewAnswer(false);
        MRGSMyComSupportDialog.setUnreachable(false);
        Unity.messages();
    }

    @Test
    public void ticketCheckAnswersTheObject() {
        MRGSMyComSupportTicketWrapper tickets = new MRGSMyComSupportTicketWrapper("go", "secret");
        tickets.checkTickets();
        // No new answer gives 0; after setHasNewAnswer(true), the next check gives 1.
        assertEquals(one("go.OnTicketResponse(0)"), sent());
        MRGSMyComSupport.setHasNewAnswer(true);
        tickets.checkTicketsWithDelay(500);
        // With a 500 ms delay, nothing is sent after 499 ms, and the last millisecond delivers the
        // reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertTrue(Unity.messages().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(one("go.OnTicketResponse(1)"), Unity.messages());
    }

    @Test
    public void dialogShowsAndReportsItsClose() {
        MRGSMyComSupportDialogWrapper desk = new MRGSMyComSupportDialogWrapper("secret", "go", false);
        // Calling destroy before show sends nothing.
        desk.destroy();
        assertTrue(sent().isEmpty());
        desk.setErrorStrings("message", "title", "button");
        desk.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MRGSMyComSupportDialog && dialog.isShowing());
        desk.dismiss();
        assertFalse(dialog.isShowing());
        assertEquals(one("go.OnMyComSupportClosed()"), sent());
        // The dialog wrapper can also check tickets, answering like the ticket wrapper.
        desk.checkTickets();
        assertEquals(one("go.OnTicketResponse(0)"), sent());
    }

    @Test
    public void unreachableDeskReportsAndShowsTheErrorUnlessHandled() {
        MRGSMyComSupportDialog.setUnreachable(true);
        // With true as the third argument, the error only goes to Unity and no alert dialog is
        // shown.
        new MRGSMyComSupportDialogWrapper("secret", "go", true).show();
        assertEquals(one(ERROR), sent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        MRGSMyComSupportDialogWrapper desk = new MRGSMyComSupportDialogWrapper("secret", "go", false);
        desk.setErrorStrings("message", "title", "button");
        // With false, the error is sent and an alert shows the strings set above; setErrorStrings
        // takes message, title, then button.
        desk.show();
        assertEquals(one(ERROR), sent());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals("title", shadowOf(error).getTitle().toString());
        assertEquals("message", shadowOf(error).getMessage().toString());
        assertEquals("button", error.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    private static List<String> one(String message) {
        return Collections.singletonList(message);
    }

    private static List<String> sent() {
        // Idles first so replies posted to the main looper have arrived.
        shadowOf(Looper.getMainLooper()).idle();
        return Unity.messages();
    }
}
