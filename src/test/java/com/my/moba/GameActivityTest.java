/*
 * Checks under Robolectric that launching POHActivity makes it UnityPlayer.currentActivity, with
 * the player as the content view's first child. It also checks that the player survives a pause
 * but not a stop, that DeviceInfoProxy reports the default zone's raw offset in seconds and the
 * default locale's country, and that PushProxy follows the notification manager's enabled flag.
 */
package com.my.moba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.ViewGroup;

import com.my.deviceinfo.DeviceInfoProxy;
import com.my.moba.pohactivity.POHActivity;
import com.my.push.PushProxy;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    @Test
    public void playerRunsUntilTheActivityStops() {
        ActivityController<POHActivity> controller = Unity.launch();
        POHActivity activity = controller.get();
        assertSame(activity, UnityPlayer.currentActivity);
        UnityPlayer player = (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(player.isRunning());
        // Pausing alone must leave the player running; only the stop below halts it.
        controller.pause();
        assertTrue(player.isRunning());
        controller.stop();
        assertFalse(player.isRunning());
    }

    @Test
    public void deviceInfoGivesRawOffsetAndCountry() {
        // GMT+03:00 is 3 × 3600 = 10800 seconds; the TimeZone and Locale defaults set here are
        // JVM-wide.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        Locale.setDefault(new Locale("pt", "BR"));
        DeviceInfoProxy info = new DeviceInfoProxy();
        assertEquals(10800, info.getTimeZoneSecondsFromGMT());
        assertEquals("BR", info.getCountryCode());
    }

    @Test
    public void pushProxyAsksTheSystem() {
        POHActivity activity = Unity.launch().get();
        PushProxy proxy = new PushProxy();
        assertTrue(proxy.ArePushNotificationsEnabled());
        // The same proxy is asked again after the shadow's flag is turned off, so it must read the
        // system setting on each call.
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(proxy.ArePushNotificationsEnabled());
    }
}
