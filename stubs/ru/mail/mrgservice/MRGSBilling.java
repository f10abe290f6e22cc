/*
 * Stand-in for the vendor SDK's store billing (a store's service, not rebuilt). It knows the
 * products that a test's or the example's own call gives it, and answers unpaid: a purchase fails
 * unless a test's own call sets the store to pay.
 */
package ru.mail.mrgservice;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MRGSBilling {
    /** The store's answer to a purchase the user did not pay. */
    public static final int RESULT_NOT_PAID = 1;

    private static final MRGSBilling sInstance = new MRGSBilling();
    private static boolean sBillingAvailable;

    private final Map<String, MRGSPurchaseItem> products = new LinkedHashMap<>();
    private final List<MRGSPurchaseItem> paid = new ArrayList<>();
    private MRGSBillingDelegate delegate;
    private boolean paying;

    public static MRGSBilling instance() {
        return sInstance;
    }

    public static boolean isBillingAvailable(Context context) {
        return sBillingAvailable;
    }

    /** For tests only. */
    public static void setBillingAvailable(boolean available) {
        sBillingAvailable = available;
    }

    /** For tests only: whether purchases are paid. */
    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    public void addProduct(MRGSPurchaseItem item) {
        products.put(item.sku, item);
    }

    public void setDelegate(MRGSBillingDelegate delegate) {
        this.delegate = delegate;
    }

    public MRGSPurchaseItem getProductInfo(String productId) {
        return products.get(productId);
    }

    public void getProductsInfo(ArrayList<String> productIds) {
        ArrayList<MRGSPurchaseItem> items = new ArrayList<>();
        for (String id : productIds) {
            if (products.containsKey(id)) {
                items.add(products.get(id));
            }
        }
        delegate.loadProductsDidFinished(this, items);
    }

    public void buyItem(String productId) {
        buyItem(productId, null);
    }

    public void buyItem(String productId, String developerPayload) {
        MRGSPurchaseItem purchase = new MRGSPurchaseItem(productId);
        if (products.containsKey(productId)) {
            purchase.dictionary.putAll(products.get(productId).dictionary);
        }
        if (developerPayload != null) {
            purchase.dictionary.put("developerPayload", developerPayload);
        }
        if (paying) {
            purchase.transactionId = UUID.randomUUID().toString();
            purchase.dictionary.put("purchaseTime", System.currentTimeMillis());
            paid.add(purchase);
            delegate.purchaseComplete(this, purchase, purchase.toJSON().toString());
        } else {
            purchase.resultCode = RESULT_NOT_PAID;
            delegate.purchaseFail(this, purchase, "not paid");
        }
    }

    public void restoreTransaction() {
        for (MRGSPurchaseItem purchase : paid) {
            delegate.purchaseComplete(this, purchase, purchase.toJSON().toString());
        }
    }

    public void onResume() {
        Log.d("MRGSBilling", "onResume");
    }

    public void onPause() {
        Log.d("MRGSBilling", "onPause");
    }
}
