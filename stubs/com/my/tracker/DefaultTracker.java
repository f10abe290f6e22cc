/*
 * Stand-in for the tracker SDK's tracker (the SDK and its server can't be had): hands billing
 * results on to its BillingPurchaseChecker, and logs each purchase it would send to the server.
 */
package com.my.tracker;

import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DefaultTracker {
    private final BillingPurchaseChecker purchaseChecker;

    public DefaultTracker(Context context) {
        purchaseChecker = new BillingPurchaseChecker(context, this);
    }

    /** An activity's purchase result. */
    public boolean handlePurchaseResult(int resultCode, Intent data) {
        return purchaseChecker.processPurchaseResult(resultCode, data);
    }

    /** A billing client's purchases (com.android.billingclient.api.Purchase). */
    public boolean handlePurchases(int responseCode, List<Object> purchases) {
        return purchaseChecker.processPurchases(responseCode, purchases);
    }

    void trackPurchase(JSONObject skuDetails, JSONObject purchaseData, String signature, Map<String, String> eventParams) {
        TrackerLog.debug("Tracked purchase: " + skuDetails.optString("productId") + " " + skuDetails.optString("type")
                + " " + signature);
    }
}
