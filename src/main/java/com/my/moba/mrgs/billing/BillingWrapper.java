/*
 * Common base for the store-specific billing wrappers; every call is routed to the MRGSBilling
 * singleton. init installs a BillingDelegateImpl bound to a Unity object name, so product and
 * purchase results reach Unity only after it runs. The activity from the constructor is used only
 * for the availability check, and SerializeMRGSPurchaseItemToJSON is shared with the delegate.
 */
package com.my.moba.mrgs.billing;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import ru.mail.mrgservice.MRGSBilling;
import ru.mail.mrgservice.MRGSPurchaseItem;

public abstract class BillingWrapper {
    private final Activity mCurrentActivity;
    private BillingDelegateImpl mBillingDelegate;

    public static final String LOG_TAG = "MRGSBillingWrapper";

    protected BillingWrapper(Activity currentActivity) {
        this.mCurrentActivity = currentActivity;
    }

    /**
     * Calling it again replaces the delegate, so later results go to the new object name.
     */
    public void init(String listeningGO) {

        // init billing
        mBillingDelegate = new BillingDelegateImpl(listeningGO);
        MRGSBilling.instance().setDelegate(mBillingDelegate);
    }

    public boolean isBillingAvailable() {
        return MRGSBilling.isBillingAvailable(mCurrentActivity);
    }

    // returns the product as a JSON string, or null if it is unknown
    public String getProductInfo(String productId) {
        MRGSPurchaseItem productInfo = MRGSBilling.instance().getProductInfo(productId);
        JSONObject productInfoJSON = SerializeMRGSPurchaseItemToJSON(productInfo);
        return (productInfoJSON == null) ? null : productInfoJSON.toString();
    }

    /*
     * Requests information for the given products.
     * The result is delivered to BillingDelegateImpl.loadProductsDidFinished.
     * @param products: product ids for getting information about
     */
    public void getProductsInfo(String[] products) {
        // Copies the array into a resizable ArrayList before handing it to the library.
        ArrayList<String> prodArray = new ArrayList<String>(Arrays.asList(products));
        MRGSBilling.instance().getProductsInfo(prodArray);
    }

    public void buyItem(String productId) {
        MRGSBilling.instance().buyItem(productId);
    }
    public void buyItem(String productId, String developerPayload) {
        MRGSBilling.instance().buyItem(productId, developerPayload);
    }

    public void restoreTransaction() {
        MRGSBilling.instance().restoreTransaction();
    }

    public void destroy() {
        // not implemented
    }

    public void onResume() {
        MRGSBilling.instance().onResume();
    }
    public void onPause() {
        MRGSBilling.instance().onPause();
    }

    /**
     * Starts from the item's own JSON and adds the result code and two price fields from its
     * dictionary; org.json drops a key whose value is null, so missing prices are left out. A
     * JSONException is printed and the partly filled object is still returned; a null item gives
     * null.
     */
    public static JSONObject SerializeMRGSPurchaseItemToJSON(MRGSPurchaseItem item) {
        JSONObject itemJSON = null;
        if (item != null) {
            itemJSON = item.toJSON();
            try {
                itemJSON.put("result_code", item.resultCode);
                itemJSON.put("price_amount_micros", item.dictionary.get("price_amount_micros"));
                itemJSON.put("price_currency_code", item.dictionary.get("price_currency_code"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return itemJSON;
    }
}
