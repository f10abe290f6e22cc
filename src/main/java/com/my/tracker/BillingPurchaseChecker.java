/*
 * Turns completed Play purchases into tracked purchase events by pairing each purchase's JSON and
 * signature with SKU details fetched from the billing service. Purchases arrive either as
 * billing-library objects through processPurchases or as a result Intent through
 * processPurchaseResult. Both entry points reduce them to data-signature string pairs and hand
 * those to requestSkuDetails, which sorts them into in-app and subscription groups and binds to
 * the billing service. Once connected, SkuDetailsConnection queries details for each group and
 * reports them through SkuDetailsCallback, and matchSkuDetails joins purchases to details by
 * productId before calling the tracker. The billing classes and methods are reached only through
 * reflection, and each helper is created lazily on first use and then reused.
 */
package com.my.tracker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.Pair;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds two lazily created reflection helpers. Each flag records that creation was attempted, so a
 * failed lookup that left the helper null is not retried for the lifetime of this instance.
 */
final class BillingPurchaseChecker {

    @NonNull
    private final Context context;
    @NonNull
    private final DefaultTracker tracker;

    /**
     * Null either before first use or after PurchaseHelper.create failed; purchaseInitialized
     * tells the two cases apart.
     */
    @Nullable
    private PurchaseHelper purchaseHelper;
    /**
     * Null either before the first SKU request or after BillingServiceHelper.create failed;
     * serviceInitialized tells the two cases apart.
     */
    @Nullable
    private BillingServiceHelper billingService;
    private boolean purchaseInitialized;
    private boolean serviceInitialized;

    BillingPurchaseChecker(@NonNull Context context, @NonNull DefaultTracker tracker) {
        // Stores the application context, which is what both helpers and the service binding later
        // receive, so a passed-in Activity is not held by this object.
        this.context = context.getApplicationContext();
        this.tracker = tracker;
    }

    /**
     * Handles a billing-library purchase update and returns false on every early exit, otherwise
     * the result of requestSkuDetails. For example, a list of [null, a String, a Purchase] skips
     * the first two entries and sends one pair on.
     */
    @UiThread
    final boolean processPurchases(int responseCode, @Nullable List<Object> purchases) {
        // Zero is the only accepted code; any other value ends processing before the helper is
        // even created.
        if (responseCode != 0) { // BILLING_OK_RESPONSE_CODE
            TrackerLog.debug("Response code isn't equal to BILLING_OK_RESPONSE_CODE");
            return false;
        }
        if (purchases == null || purchases.isEmpty()) {
            TrackerLog.debug("Null or empty purchases list has been received");
            return false;
        }
        // The flag is set before create is called, so a null result is remembered rather than
        // retried on every later call.
        if (!purchaseInitialized) {
            TrackerLog.debug("Initializing purchase class helper");
            purchaseInitialized = true;
            purchaseHelper = PurchaseHelper.create(context);
        }
        if (purchaseHelper == null) {
            TrackerLog.debug("Can't access purchase information with reflection");
            return false;
        }
        // Collects raw strings only; parsing and classification happen in requestSkuDetails, so
        // both entry points share the same filtering.
        List<Pair<String, String>> skuDetailsRequest = new ArrayList<>();
        for (Object item : purchases) {
            if (item == null) {
                TrackerLog.debug("Null object in purchases list");
                continue;
            }
            Class<?> clazz = item.getClass();
            // The comparison is an exact class match, so subclasses of the loaded Purchase class
            // and objects from a different class loader are skipped.
            if (!clazz.equals(purchaseHelper.purchaseClass)) {
                TrackerLog.debug("Type of object in purchases list isn't equal to com.android.billingclient.api.Purchase");
                TrackerLog.debug("Type of object is " + clazz.getName());
                continue;
            }
            // A reflection failure on one item is logged and only that item is dropped, so the
            // rest of the list is still processed.
            try {
                String json = purchaseHelper.readOriginalJson(item);
                String signature = purchaseHelper.readSignature(item);
                // Either value may be null here; requestSkuDetails discards pairs with empty data
                // or signature.
                skuDetailsRequest.add(new Pair<>(json, signature));
            } catch (Throwable e) {
                TrackerLog.debug("Exception occurred while retrieving purchase information with reflection", e);
            }
        }
        if (skuDetailsRequest.isEmpty()) {
            TrackerLog.debug("Skip empty PURCHASE_DATA - DATA_SIGNATURE list");
            return false;
        }
        return requestSkuDetails(skuDetailsRequest);
    }

    /**
     * Handles the activity result of the Intent-based purchase flow. Both extras are read as
     * strings and sent as a single pair; a missing extra becomes null, which requestSkuDetails
     * then discards.
     */
    @UiThread
    final boolean processPurchaseResult(int resultCode, @Nullable Intent data) {
        List<Pair<String, String>> skuDetailsRequest = new ArrayList<>();

        if (resultCode != Activity.RESULT_OK) {
            TrackerLog.debug("Result code isn't equal to RESULT_OK");
            return false;
        }

        if (data == null) {
            TrackerLog.debug("Empty intent has been received");
            return false;
        }

        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        skuDetailsRequest.add(new Pair<>(purchaseData, dataSignature));

        return requestSkuDetails(skuDetailsRequest);
    }

    /**
     * Joins purchases to SKU details by productId. When a purchase's id is found in the map, the
     * tracker receives the detail JSON, the purchase JSON, the signature and a null fourth
     * argument. Example: purchases for ids "a" and "b" with a map holding only "a" produce one
     * trackPurchase call, and "b" is logged and skipped. Two purchases with the same productId
     * both match the same detail object.
     */
    final void matchSkuDetails(final @NonNull List<Pair<JSONObject, String>> purchaseList,
                               final @NonNull Map<String, JSONObject> skuDetailsMap) {
        TrackerLog.debug("Iterating through data-signature list and matching items with sku details");
        for (Pair<JSONObject, String> pair : purchaseList) {
            JSONObject json = pair.first;
            String signature = pair.second;
            // Entries reaching this point already passed the non-empty productId check in
            // requestSkuDetails.
            String productId = json.optString("productId");
            TrackerLog.debug("Searching sku details for productId: " + productId);
            JSONObject skuItem = skuDetailsMap.get(productId);
            if (skuItem == null) {
                TrackerLog.debug("Skip purchase data-signature item because sku details isn't found");
                continue;
            }
            TrackerLog.debug("Tracking purchase for productId: " + productId);
            tracker.trackPurchase(skuItem, json, signature, null);
        }
    }

    /**
     * Validates and classifies the pairs, then starts an asynchronous details query. The returned
     * boolean reflects only whether bindService succeeded, not whether any details arrived or any
     * purchase was tracked. Matching happens later in the callback, which captures the two
     * purchase lists built here.
     */
    private boolean requestSkuDetails(final @NonNull List<Pair<String, String>> purchaseList) {
        // Lazy creation as in processPurchases: a failed lookup is attempted once and then
        // reported as unavailable on every later call.
        if (!serviceInitialized) {
            TrackerLog.debug("Initializing billing service helper");
            serviceInitialized = true;
            billingService = BillingServiceHelper.create(context);
        }
        if (billingService == null) {
            TrackerLog.debug("Can't access billing information with reflection");
            return false;
        }

        TrackerLog.debug("Preparing data to requesting sku details");
        // Pairs and product ids are kept in parallel lists per type. The pairs are captured by the
        // callback for matching, and the id lists go into the query Bundle.
        final List<Pair<JSONObject, String>> inAppPurchases = new ArrayList<>();
        final List<Pair<JSONObject, String>> subsPurchases = new ArrayList<>();
        final ArrayList<String> inAppProductIds = new ArrayList<>();
        final ArrayList<String> subsProductIds = new ArrayList<>();

        // A pair with empty data, an empty signature, unparseable JSON or no productId is dropped
        // on its own; the loop never aborts because of a bad entry.
        for (Pair<String, String> pair : purchaseList) {
            String purchaseData = pair.first;
            if (TextUtils.isEmpty(purchaseData)) {
                TrackerLog.debug("Skip purchase pair because empty purchase data");
                continue;
            }
            String dataSignature = pair.second;
            if (TextUtils.isEmpty(dataSignature)) {
                TrackerLog.debug("Skip purchase entity because empty data signature");
                continue;
            }
            JSONObject json;
            try {
                json = new JSONObject(purchaseData);
            } catch (JSONException e) {
                TrackerLog.debug("Converting purchase data to JSON failed", e);
                continue;
            }
            String productId = json.optString("productId");
            if (TextUtils.isEmpty(productId)) {
                TrackerLog.debug("Skip purchase pair because productId is empty");
                continue;
            }
            Pair<JSONObject, String> newPair = new Pair<>(json, dataSignature);
            // purchases carrying "autoRenewing" are treated as subscriptions
            if (json.has("autoRenewing")) {
                subsPurchases.add(newPair);
                subsProductIds.add(productId);
                TrackerLog.debug("New Subs productId for sku details is added to request: " + productId);
            } else {
                inAppPurchases.add(newPair);
                inAppProductIds.add(productId);
                TrackerLog.debug("New InApp productId for sku details is added to request: " + productId);
            }
        }

        // Reached even when both id lists ended up empty. In that case the bind still happens,
        // fetchSkuDetails skips both types, the callback receives two nulls and nothing is
        // tracked. Each map is matched only against purchases of its own type, so an in-app id is
        // never looked up in subscription details.
        return billingService.querySkuDetails(context, inAppProductIds, subsProductIds, new SkuDetailsCallback() {
            @Override
            public final void onSkuDetailsReceived(@Nullable Map<String, JSONObject> inAppDetails,
                                                   @Nullable Map<String, JSONObject> subsDetails) {
                if (inAppDetails == null || inAppDetails.isEmpty()) {
                    TrackerLog.debug("Skip merging inApp pairs due to null or empty sku details map");
                } else {
                    matchSkuDetails(inAppPurchases, inAppDetails);
                }
                if (subsDetails == null || subsDetails.isEmpty()) {
                    TrackerLog.debug("Skip merging subscription pairs due to null or empty sku details map");
                } else {
                    matchSkuDetails(subsPurchases, subsDetails);
                }
            }
        });
    }

    /**
     * Delivers both query results in a single call. Either map may be null when its type was
     * skipped or its query failed.
     */
    private interface SkuDetailsCallback {

        void onSkuDetailsReceived(@Nullable Map<String, JSONObject> inAppDetails,
                                  @Nullable Map<String, JSONObject> subsDetails);
    }

    /**
     * Wraps the reflected stub methods needed to turn the service binder into an interface object
     * and to query SKU details through it.
     */
    private static final class BillingServiceHelper {

        @NonNull
        final private Method asInterfaceMethod;
        @NonNull
        final private Method getSkuDetailsMethod;

        /**
         * Resolves the stub class through the context's class loader and looks up both methods.
         * Any failure is logged and yields null, which requestSkuDetails treats as billing
         * unavailable. methodName records which lookup was in progress, so the
         * NoSuchMethodException warning names the missing method.
         */
        @Nullable
        static BillingServiceHelper create(@NonNull Context context) {
            String methodName = "";
            try {
                TrackerLog.debug("Accessing default class loader at context");
                ClassLoader loader = context.getClassLoader();
                if (loader == null) {
                    TrackerLog.debug("Class loader is null");
                    return null;
                }

                TrackerLog.debug("Trying to load class: com.android.vending.billing.IInAppBillingService$Stub");
                Class<?> stub = loader.loadClass("com.android.vending.billing.IInAppBillingService$Stub");
                if (stub == null) {
                    TrackerLog.debug("com.android.vending.billing.IInAppBillingService$Stub isn't found");
                    return null;
                }

                TrackerLog.debug("Trying to find method: asInterface");
                methodName = "asInterface";
                Method asInterface = stub.getMethod("asInterface", IBinder.class);
                if (asInterface == null) {
                    TrackerLog.debug("asInterface isn't found at com.android.vending.billing.IInAppBillingService$Stub");
                    return null;
                }

                TrackerLog.debug("Trying to find method: getSkuDetails");
                methodName = "getSkuDetails";
                Method getSkuDetails = stub.getMethod("getSkuDetails", int.class, String.class, String.class, Bundle.class);
                if (getSkuDetails == null) {
                    TrackerLog.debug("getSkuDetails isn't found at com.android.vending.billing.IInAppBillingService$Stub");
                    return null;
                }

                TrackerLog.debug("Necessary information about com.android.vending.billing.IInAppBillingService$Stub has been found");
                return new BillingServiceHelper(asInterface, getSkuDetails);
            } catch (ClassNotFoundException e) {
                TrackerLog.warning("com.android.vending.billing.IInAppBillingService$Stub isn't found");
                return null;
            } catch (NoSuchMethodException e) {
                TrackerLog.warning(methodName + " isn't found at com.android.vending.billing.IInAppBillingService$Stub");
                return null;
            } catch (Throwable e) {
                TrackerLog.debug("Exception occurred while accessing Play Billing information via reflection", e);
                return null;
            }
        }

        private BillingServiceHelper(@NonNull Method asInterfaceMethod,
                                     @NonNull Method getSkuDetailsMethod) {
            this.asInterfaceMethod = asInterfaceMethod;
            this.getSkuDetailsMethod = getSkuDetailsMethod;
        }

        /**
         * Creates a new connection for every query, so each bind carries its own id lists and
         * callback. The Intent is limited to the Play Store package. Returns bindService's result;
         * the query itself runs later in onServiceConnected.
         */
        final boolean querySkuDetails(final @NonNull Context context,
                                      final @NonNull ArrayList<String> inAppProductIds,
                                      final @NonNull ArrayList<String> subsProductIds,
                                      final @NonNull SkuDetailsCallback callback) {
            TrackerLog.debug("Requesting sku details");
            ServiceConnection connection = new SkuDetailsConnection(context, asInterfaceMethod, getSkuDetailsMethod, inAppProductIds, subsProductIds, callback);
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            return context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Performs one query round per bind. On connection it converts the binder, fetches in-app and
     * then subscription details, reports them and unbinds.
     */
    final static class SkuDetailsConnection implements ServiceConnection {

        @NonNull
        private final Context context;
        @NonNull
        private final Method asInterfaceMethod;
        @NonNull
        private final Method getSkuDetailsMethod;
        @NonNull
        private final ArrayList<String> inAppProductIds;
        @NonNull
        private final ArrayList<String> subsProductIds;
        @NonNull
        private final SkuDetailsCallback callback;

        SkuDetailsConnection(@NonNull Context context, @NonNull Method asInterfaceMethod, @NonNull Method getSkuDetailsMethod, @NonNull ArrayList<String> inAppProductIds, @NonNull ArrayList<String> subsProductIds, @NonNull SkuDetailsCallback callback) {
            this.context = context;
            this.asInterfaceMethod = asInterfaceMethod;
            this.getSkuDetailsMethod = getSkuDetailsMethod;
            this.inAppProductIds = inAppProductIds;
            this.subsProductIds = subsProductIds;
            this.callback = callback;
        }

        /**
         * The finally block unbinds after each connection, including early returns and exceptions,
         * so every bind from querySkuDetails is released once its single query round ends. The
         * callback is skipped when asInterface yields null or an exception is thrown.
         */
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            try {
                TrackerLog.debug("Connection with billing service is established");

                TrackerLog.debug("Casting service to interface via asInterface() method");
                // asInterface is a static method on the stub, so the receiver is null.
                Object playBillingService = asInterfaceMethod.invoke(null, service);
                if (playBillingService == null) {
                    TrackerLog.debug("Null object has been returned as result of asInterface() method invocation");
                    return;
                }

                TrackerLog.debug("Requesting InApp sku details information");
                Map<String, JSONObject> inAppSkuDetails = fetchSkuDetails(context, playBillingService, "inapp", inAppProductIds);

                TrackerLog.debug("Requesting subscriptions sku details information");
                // Runs after the in-app query. A failure in one query only returns null for that
                // type and does not stop the other.
                Map<String, JSONObject> subsSkuDetails = fetchSkuDetails(context, playBillingService, "subs", subsProductIds);

                callback.onSkuDetailsReceived(inAppSkuDetails, subsSkuDetails);
            } catch (Exception e) {
                TrackerLog.debug("Exception occurred while processing purchases", e);
            } finally {
                context.unbindService(this);
            }
        }

        /**
         * Only logs; release of the binding is handled by the unbind in onServiceConnected.
         */
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            TrackerLog.debug("Billing service disconnected");
        }

        /**
         * Puts the ids under ITEM_ID_LIST, invokes getSkuDetails with apiVersion 3, the app's
         * package name and the type string, and converts DETAILS_LIST into a map keyed by
         * productId. Returns null for an empty id list, a failed invocation, a null Bundle, a
         * non-zero RESPONSE_CODE, an empty list, or when no entry parses with a productId.
         */
        @Nullable
        private Map<String, JSONObject> fetchSkuDetails(@NonNull Context context, @NonNull Object playBillingService, @NonNull String purchaseType, @NonNull ArrayList<String> productIds) {
            if (productIds.isEmpty()) {
                TrackerLog.debug("Skip purchase type " + purchaseType + " because productIds list is empty");
                return null;
            }

            Bundle querySkuDetails = new Bundle();
            querySkuDetails.putStringArrayList("ITEM_ID_LIST", productIds);
            int apiVersion = 3;
            String packageName = context.getPackageName();
            Bundle skuDetails;
            try {
                TrackerLog.debug("Retrieving skuDetails for type: " + purchaseType + " and products: " + TextUtils.join(",", productIds));
                // The result is cast to Bundle inside the try, so a return value of another type
                // is caught and logged like an invocation error.
                skuDetails = (Bundle) getSkuDetailsMethod.invoke(playBillingService, apiVersion, packageName, purchaseType, querySkuDetails);
            } catch (Exception e) {
                TrackerLog.debug("Error occurred while retrieving skuDetails", e);
                return null;
            }

            if (skuDetails == null) {
                TrackerLog.debug("Sku details object is null");
                return null;
            }

            TrackerLog.debug("Sku details is successfully retrieved");

            // Bundle.getInt returns 0 for an absent key, so a Bundle without RESPONSE_CODE passes
            // this check.
            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response != 0) {
                TrackerLog.debug("Error occurred while retrieving sku details");
                TrackerLog.debug("Response code: " + response);
                return null;
            }

            TrackerLog.debug("Receiving DETAILS_LIST");
            ArrayList<String> detailsList = skuDetails.getStringArrayList("DETAILS_LIST");
            if (detailsList == null || detailsList.isEmpty()) {
                TrackerLog.debug("Null or empty DETAILS_LIST has been received");
                return null;
            }

            TrackerLog.debug("Iterating through sku details list");
            HashMap<String, JSONObject> skuDetailsMap = new HashMap<>();
            // Example: the entries {"productId":"a"}, "not json" and {"title":"x"} give a map
            // holding only "a". A repeated productId keeps the last entry.
            for (String item : detailsList) {
                JSONObject json;
                try {
                    TrackerLog.debug("Creating JSON object from sku details string");
                    json = new JSONObject(item);
                } catch (JSONException e) {
                    TrackerLog.debug("Error occurred while converting skuDetails to JSON", e);
                    continue;
                }
                String productId = json.optString("productId");
                if (TextUtils.isEmpty(productId)) {
                    TrackerLog.debug("Skip sku result object because productId is null or empty");
                    continue;
                }
                TrackerLog.debug("Sku details for productId " + productId + " is found");
                skuDetailsMap.put(productId, json);
            }

            if (skuDetailsMap.isEmpty()) {
                TrackerLog.debug("Sku details haven't been found for productIds: " + TextUtils.join(",", productIds));
                return null;
            }

            return skuDetailsMap;
        }
    }

    /**
     * Wraps the reflected billing-library Purchase class and its two accessors. purchaseClass is
     * exposed for the exact-type check in processPurchases.
     */
    private static final class PurchaseHelper {

        @NonNull
        final Class<?> purchaseClass;
        @NonNull
        final private Method getOriginalJsonMethod;
        @NonNull
        final private Method getSignatureMethod;

        /**
         * Follows the same pattern as BillingServiceHelper.create for the Purchase class: lookup
         * failures are logged and yield null, and methodName names the missing accessor in the
         * warning.
         */
        @Nullable
        static PurchaseHelper create(@NonNull Context context) {
            String methodName = "";
            try {
                TrackerLog.debug("Accessing default class loader at context");
                ClassLoader loader = context.getClassLoader();
                if (loader == null) {
                    TrackerLog.debug("Class loader is null");
                    return null;
                }

                TrackerLog.debug("Trying to load class: com.android.billingclient.api.Purchase");
                Class<?> purchase = loader.loadClass("com.android.billingclient.api.Purchase");
                if (purchase == null) {
                    TrackerLog.debug("Class com.android.billingclient.api.Purchase isn't found");
                    return null;
                }

                TrackerLog.debug("Trying to find method: getOriginalJson");
                methodName = "getOriginalJson";
                Method getOriginalJson = purchase.getMethod("getOriginalJson");
                if (getOriginalJson == null) {
                    TrackerLog.debug("getOriginalJson isn't found at com.android.billingclient.api.Purchase");
                    return null;
                }

                TrackerLog.debug("Trying to find method: getSignature");
                methodName = "getSignature";
                Method getSignature = purchase.getMethod("getSignature");
                if (getSignature == null) {
                    TrackerLog.debug("getSignature isn't found at com.android.billingclient.api.Purchase");
                    return null;
                }

                TrackerLog.debug("Necessary information about com.android.billingclient.api.Purchase has been found");
                return new PurchaseHelper(purchase, getOriginalJson, getSignature);
            } catch (ClassNotFoundException e) {
                TrackerLog.warning("com.android.billingclient.api.Purchase isn't found");
                return null;
            } catch (NoSuchMethodException e) {
                TrackerLog.warning(methodName + " isn't found at com.android.billingclient.api.Purchase");
                return null;
            } catch (Throwable e) {
                TrackerLog.debug("Exception occurred while accessing Play Billing information via reflection", e);
                return null;
            }
        }

        private PurchaseHelper(@NonNull Class<?> purchaseClass, @NonNull Method getOriginalJsonMethod, @NonNull Method getSignatureMethod) {
            this.purchaseClass = purchaseClass;
            this.getOriginalJsonMethod = getOriginalJsonMethod;
            this.getSignatureMethod = getSignatureMethod;
        }

        /**
         * Both readers let reflection exceptions propagate, and processPurchases catches them for
         * each item. A non-String return value would fail the cast and be caught the same way.
         */
        @Nullable
        final String readOriginalJson(@NonNull Object purchase) throws Exception {
            TrackerLog.debug("Receiving purchase original JSON");
            return (String) getOriginalJsonMethod.invoke(purchase);
        }

        @Nullable
        final String readSignature(@NonNull Object purchase) throws Exception {
            TrackerLog.debug("Receiving purchase signature");
            return (String) getSignatureMethod.invoke(purchase);
        }
    }
}
