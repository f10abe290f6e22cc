/*
 * Runs once each wrapper the game calls, in a session-like order, against the activity that the
 * package's launch intent names, and prints a line per call. Work posted to the main looper only
 * runs when print idles it, so each printed block shows the messages that one call caused. Unity
 * messages are read and cleared after every call, which keeps a block from repeating earlier
 * output.
 */
package com.my.moba;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.my.deviceinfo.DeviceInfoProxy;
import com.my.moba.ent.obb.CheckOBBRequest;
import com.my.moba.ent.permissions.PermissionRequest;
import com.my.moba.mrgs.MRGSWrapper;
import com.my.moba.mrgs.billing.GoogleBillingWrapper;
import com.my.moba.mrgs.localpushes.LocalPushesWrapper;
import com.my.moba.mrgs.mycomsupport.MRGSMyComSupportTicketWrapper;
import com.my.moba.webview.WebViewWrapper;
import com.my.push.PushProxy;
import com.my.tracker.DefaultTracker;
import com.my.tracker.PurchaseTrackingTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.mail.mrgservice.MRGSBilling;
import ru.mail.mrgservice.MRGSPurchaseItem;

/**
 * The start: Android (Robolectric) launches the manifest's launcher activity, then this does the
 * game scripts' part, printing what each call returns and every message sent to Unity.
 * Run: mvn -B test -Dtest=GameScriptsExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameScriptsExample {
    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // The launcher class is taken from the launch intent's component, so the manifest must
        // declare a launcher activity that subclasses Activity; asSubclass throws
        // ClassCastException otherwise.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        print("launched", Robolectric.buildActivity(launcher, launch).setup().get());

        print("DeviceInfoProxy.getTimeZoneSecondsFromGMT", new DeviceInfoProxy().getTimeZoneSecondsFromGMT());
        print("DeviceInfoProxy.getCountryCode", new DeviceInfoProxy().getCountryCode());
        print("PushProxy.ArePushNotificationsEnabled", new PushProxy().ArePushNotificationsEnabled());

        // Void calls pass null to print, which then prints only the label.
        CheckOBBRequest.CheckOBBFiles("OBB");
        print("CheckOBBRequest.CheckOBBFiles", null);

        // The second argument names the Unity object that receives the outcome, as in
        // "Permissions.OnSuccess(...)".
        PermissionRequest.SetArguments(Manifest.permission.WRITE_EXTERNAL_STORAGE, "Permissions");
        PermissionRequest.RequestPermission(false);
        print("PermissionRequest.RequestPermission", null);

        MRGSWrapper mrgs = new MRGSWrapper();
        // AddMetric runs before Init, so the metric is held and sent once Init runs, as
        // MRGSWrapperTest checks.
        mrgs.AddMetric(1, 2, 3, 4);
        mrgs.Init("appId", "secret");
        mrgs.RegisterAndAuthorizeUser("player");
        print("MRGSWrapper Init, AddMetric, RegisterAndAuthorizeUser", null);

        MRGSPurchaseItem gems = new MRGSPurchaseItem("gems");
        // Prices are in micros: 990000 / 1000000 = 0.99 USD.
        gems.dictionary.put("price_amount_micros", 990000L);
        gems.dictionary.put("price_currency_code", "USD");
        // The product is registered with MRGSBilling before the wrapper asks for it; ids the stub
        // does not know are left out of the loaded list.
        MRGSBilling.instance().addProduct(gems);
        GoogleBillingWrapper billing = new GoogleBillingWrapper();
        billing.init("Billing");
        billing.getProductsInfo(new String[]{"gems"});
        billing.buyItem("gems");
        print("GoogleBillingWrapper getProductsInfo, buyItem", null);

        LocalPushesWrapper pushes = new LocalPushesWrapper("Pushes");
        // Every key the wrapper reads is given, because a missing key drops the fields after it,
        // as LocalPushesTest shows.
        pushes.addLocalPush("{\"id\":\"1\",\"message\":\"Your chest is ready\",\"sound\":\"default\",\"large_icon\":\"\","
                + "\"icon\":\"\",\"badge_number\":1,\"time_sec_epoch\":1800000000,\"group_id\":0,\"group_title\":\"\",\"group_message\":\"\"}");
        print("LocalPushesWrapper.getAllLocalPushes", pushes.getAllLocalPushes());

        new MRGSMyComSupportTicketWrapper("Support", "secret").checkTickets();
        print("MRGSMyComSupportTicketWrapper.checkTickets", null);

        new WebViewWrapper().show("https://example.com/");
        print("WebViewWrapper.show", null);

        PurchaseTrackingTest.PlayStore.register(application);
        // The result intent carries purchase JSON under INAPP_PURCHASE_DATA and a signature under
        // INAPP_DATA_SIGNATURE, with RESULT_OK; the boolean that handlePurchaseResult returns is
        // printed.
        boolean bound = new DefaultTracker(application).handlePurchaseResult(Activity.RESULT_OK, new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gems\"}").putExtra("INAPP_DATA_SIGNATURE", "signature"));
        print("DefaultTracker purchase result", bound);
    }

    private static void print(String call, Object returned) {
        // Idling first runs anything the last call posted, so its Unity messages are in the log
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // A non-null result is appended after an arrow, e.g.
        // "PushProxy.ArePushNotificationsEnabled -> true".
        System.out.println(call + (returned == null ? "" : " -> " + returned));
        // Tracker lines must be read before Unity.messages(), which clears the whole ShadowLog,
        // every tag included.
        for (String line : Unity.logs("Tracker")) {
            if (line.startsWith("Tracked")) {
                System.out.println("  " + line);
            }
        }
        for (String message : Unity.messages()) {
            System.out.println("  to Unity: " + message);
        }
    }
}
