/*
 * Tests DefaultTracker's purchase tracking against a fake Play Store billing service that
 * Robolectric binds in this process. PlayStore records each product-details query as "type id" and
 * returns details for every id except "unknown". tracked() drains the main looper, then collects
 * the "Tracked purchase: " lines logged under the tag "Tracker", so the tests check what was
 * tracked through the log and what was queried through store.asked. Setup registers the store
 * before building the tracker, so the binding is already in place when the tracker's checker is
 * created.
 */
package com.my.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.vending.billing.IInAppBillingService;
import com.my.moba.Unity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTrackingTest {
    private PlayStore store;
    private DefaultTracker tracker;

    @Before
    public void register() {
        // Registering must come first, because the tracker's checker may bind to the billing
        // service as soon as it is built.
        store = PlayStore.register(RuntimeEnvironment.getApplication());
        tracker = new DefaultTracker(RuntimeEnvironment.getApplication());
    }

    @Test
    public void purchaseResultIsTrackedWithItsDetails() {
        // No autoRenewing flag, so the query type is inapp, and the tracked line combines the
        // returned product id and type with the intent's signature.
        assertTrue(tracker.handlePurchaseResult(Activity.RESULT_OK, result("{\"productId\":\"gem\"}", "sig")));
        assertEquals(Collections.singletonList("gem inapp sig"), tracked());
        assertEquals(Collections.singletonList("inapp gem"), store.asked);
    }

    @Test
    public void subscriptionsAndBillingClientPurchasesAreTracked() {
        // autoRenewing true turns the query type into subs. This purchase is tracked before both
        // billing-client purchases, in call order.
        tracker.handlePurchaseResult(Activity.RESULT_OK, result("{\"productId\":\"club\",\"autoRenewing\":true}", "sig"));
        // Response code 0 with two billing-client Purchase objects. Each purchase's JSON and
        // signature go through the same query-and-track path as an intent result.
        tracker.handlePurchases(0, Arrays.<Object>asList(new Purchase("{\"productId\":\"a\"}", "s1"),
                new Purchase("{\"productId\":\"b\"}", "s2")));
        assertEquals(Arrays.asList("club subs sig", "a inapp s1", "b inapp s2"), tracked());
        assertEquals(Arrays.asList("subs club", "inapp a", "inapp b"), store.asked);
    }

    @Test
    public void nothingIsTrackedWithoutAGoodResultOrDetails() {
        tracker.handlePurchaseResult(Activity.RESULT_CANCELED, result("{\"productId\":\"gem\"}", "sig"));
        tracker.handlePurchaseResult(Activity.RESULT_OK, null);
        tracker.handlePurchaseResult(Activity.RESULT_OK, result("{\"productId\":\"gem\"}", ""));
        tracker.handlePurchaseResult(Activity.RESULT_OK, result("{\"orderId\":\"1\"}", "sig"));
        // The store is asked but returns no details for "unknown", so nothing is tracked.
        tracker.handlePurchaseResult(Activity.RESULT_OK, result("{\"productId\":\"unknown\"}", "sig"));
        // Any nonzero response code, here 6, makes the returned details count for nothing even
        // though the list holds the gem.
        store.responseCode = 6;
        tracker.handlePurchaseResult(Activity.RESULT_OK, result("{\"productId\":\"gem\"}", "sig"));
        assertTrue(tracked().isEmpty());
        assertEquals(Arrays.asList("inapp unknown", "inapp gem"), store.asked);
    }

    /**
     * Puts the two extras, under the keys the tracker reads, onto an otherwise empty intent.
     */
    private static Intent result(String purchaseData, String signature) {
        return new Intent().putExtra("INAPP_PURCHASE_DATA", purchaseData).putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    /** Each tracked purchase as "productId type signature". */
    private static List<String> tracked() {
        // Runs tracking work posted to the main thread, so it is logged before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> tracked = new ArrayList<>();
        for (String line : Unity.logs("Tracker")) {
            if (line.startsWith("Tracked purchase: ")) {
                tracked.add(line.substring("Tracked purchase: ".length()));
            }
        }
        return tracked;
    }

    /** The Play Store's billing service: details for every id but "unknown", with its response code. */
    public static final class PlayStore extends IInAppBillingService.Stub {
        /**
         * Queries in arrival order, one entry per requested id including "unknown". responseCode
         * starts at 0 and tests set it directly.
         */
        public final List<String> asked = new ArrayList<>();
        int responseCode;

        public static PlayStore register(Application application) {
            PlayStore store = new PlayStore();
            // Any bindService call with this action and package resolves to this in-process
            // binder, and asInterface then returns the store itself.
            shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                    new ComponentName("com.android.vending", "BillingService"), store);
            return store;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            ArrayList<String> details = new ArrayList<>();
            for (String id : skus.getStringArrayList("ITEM_ID_LIST")) {
                asked.add(type + " " + id);
                if (!id.equals("unknown")) {
                    // The details echo the queried type, which is why a tracked line shows subs or
                    // inapp as it was asked.
                    details.add("{\"productId\":\"" + id + "\",\"type\":\"" + type + "\"}");
                }
            }
            Bundle answer = new Bundle();
            // The code is sent with the details in every answer, so a failing code still comes
            // with a full list.
            answer.putInt("RESPONSE_CODE", responseCode);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }
    }
}
