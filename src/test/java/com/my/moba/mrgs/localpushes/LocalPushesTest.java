/*
 * Tests LocalPushesWrapper on top of MRGSLocalPushService. Pushes added as JSON come back with the
 * same keys and values and can be removed one at a time or all at once, and notification callbacks
 * reach the Unity object as JSON messages. Pushes are held by the static service, so @Before
 * removes them all and clears messages.
 */
package com.my.moba.mrgs.localpushes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.my.moba.Unity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Iterator;
import java.util.TimeZone;

import ru.mail.mrgservice.MRGSLocalPushService;
import ru.mail.mrgservice.MRGSPushNotification;

@RunWith(RobolectricTestRunner.class)
public class LocalPushesTest {
    /**
     * In seconds since the epoch, the unit time_sec_epoch uses.
     */
    private static final long TIME_2027 = 1800000000L;
    private LocalPushesWrapper wrapper;

    @Before
    public void wrap() {
        // A default zone away from UTC, so any time conversion that used it would change
        // time_sec_epoch on the way back.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        wrapper = new LocalPushesWrapper("go");
        wrapper.removeAllLocalPushes();
        Unity.messages();
    }

    @Test
    public void pushesAreKeptAndGivenBackWithTheSameKeys() throws Exception {
        JSONObject first = push(1, TIME_2027);
        JSONObject second = push(2, TIME_2027 + 60);
        wrapper.addLocalPush(first.toString());
        wrapper.addLocalPush(second.toString());

        JSONArray all = new JSONArray(wrapper.getAllLocalPushes());
        assertEquals(2, all.length());
        // First comes back first here; it was both added first and due 60 seconds earlier.
        assertSame(first, all.getJSONObject(0));
        assertSame(second, all.getJSONObject(1));
        assertSame(second, new JSONObject(wrapper.getLocalPush(2)));

        wrapper.removeLocalPush(1);
        assertEquals(1, new JSONArray(wrapper.getAllLocalPushes()).length());
        wrapper.removeAllLocalPushes();
        // With no pushes left, getAllLocalPushes returns null, not an empty array.
        assertNull(wrapper.getAllLocalPushes());
    }

    @Test
    public void missingKeyKeepsTheFieldsBeforeIt() {
        // sound and every key after it are missing: message, before the gap, is kept, while
        // badge_number 4, after it, reads back as 0.
        wrapper.addLocalPush("{\"id\":\"3\",\"message\":\"m\",\"badge_number\":4}");
        MRGSPushNotification kept = MRGSLocalPushService.getLocalPush(3);
        assertEquals("m", kept.getMessage());
        assertEquals(0, kept.getBadgeNumber());
    }

    @Test
    public void systemCallsReachTheObject() {
        MRGSLocalPushService.getDelegate().clickOnNotification(7, "t", "m", true);
        MRGSLocalPushService.getDelegate().receivedNotification(8, "t", "m", false);
        MRGSLocalPushService.getGroupDelegate().clickOnNotificationGroup(5, Arrays.asList(7, 8), true);
        // Single-notification messages carry the id as a string and is_local as 1 or 0; the group
        // message keeps numbers and a JSON boolean.
        assertEquals(Arrays.asList(
                "go.ClickOnNotification({\"id_notify\":\"7\",\"title\":\"t\",\"msg\":\"m\",\"is_local\":1})",
                "go.ReceivedNotification({\"id_notify\":\"8\",\"title\":\"t\",\"msg\":\"m\",\"is_local\":0})",
                "go.ClickOnNotificationGroup({\"group_id\":5,\"ids\":[7,8],\"is_local\":true})"), Unity.messages());
    }

    private static JSONObject push(int id, long timeSecEpoch) throws Exception {
        return new JSONObject().put("id", String.valueOf(id)).put("message", "m" + id).put("sound", "s")
                .put("large_icon", "l").put("icon", "i").put("badge_number", id).put("time_sec_epoch", timeSecEpoch)
                .put("group_id", 9).put("group_title", "gt").put("group_message", "gm");
    }

    /** Same keys and values, time_sec_epoch too, whatever the default time zone. */
    private static void assertSame(JSONObject given, JSONObject back) throws Exception {
        assertEquals(given.length(), back.length());
        for (Iterator<String> keys = given.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Compared as strings, so a long given as 1800000000 matches a value that comes back
            // as "1800000000".
            assertEquals(key, String.valueOf(given.get(key)), back.getString(key));
        }
    }
}
