/*
 * Turns MRGS billing callbacks into JSON strings and sends them with UnitySendMessage to the Unity
 * object named at construction. Product lists go to LoadProductsDidFinished; successful and failed
 * purchases share one builder and differ only in the target method, PaymentSuccessful or
 * PaymentFailed. When building the JSON throws, the error is logged and no message is sent.
 */
package com.my.moba.mrgs.billing;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.mail.mrgservice.MRGSBilling;
import ru.mail.mrgservice.MRGSBillingDelegate;
import ru.mail.mrgservice.MRGSPurchaseItem;

public class BillingDelegateImpl implements MRGSBillingDelegate {
    /**
     * Only the ordinal reaches Unity, so the order of these constants fixes the numbers the script
     * receives: Purchased is 1, Failed is 2.
     */
    private enum TransactionState {
        Purchasing,
        Purchased,
        Failed,
        Restored,
        Deferred
    }

    /**
     * Name of the Unity GameObject that receives every message sent from here.
     */
    private final String mListenerGO;

    public BillingDelegateImpl(String listeningGO) {
        this.mListenerGO = listeningGO;
    }

    @Override
    public void loadProductsDidFinished(MRGSBilling billing, ArrayList<MRGSPurchaseItem> items) {
        Log.i(BillingWrapper.LOG_TAG, "--->>> loadProductsDidFinished");
        JSONObject jsonObj = new JSONObject();

        try {
            JSONArray jsonItems = new JSONArray();
            // A null list still calls the listener, with {"items":[]}.
            if (items != null) {
                for (MRGSPurchaseItem item: items) {
                    JSONObject itemJSON = BillingWrapper.SerializeMRGSPurchaseItemToJSON(item);
                    jsonItems.put(itemJSON);
                }
            }
            jsonObj.put("items", jsonItems);

            UnityPlayer.UnitySendMessage(mListenerGO, "LoadProductsDidFinished", jsonObj.toString());

        } catch (JSONException e) {
            Log.e(BillingWrapper.LOG_TAG, "Can not create json object: " + e.getMessage());
        }
    }

    @Override
    public void purchaseComplete(MRGSBilling billing, MRGSPurchaseItem purchaseItem, String resultString) {
        Log.i(BillingWrapper.LOG_TAG, "--->>> purchaseComplete");
        sendToCSharp(billing, purchaseItem, resultString, "PaymentSuccessful");
    }

    @Override
    public void purchaseFail(MRGSBilling billing, MRGSPurchaseItem purchaseItem, String resultString) {
        Log.i(BillingWrapper.LOG_TAG, "--->>> purchaseFail");
        sendToCSharp(billing, purchaseItem, resultString, "PaymentFailed");
    }

    /**
     * A null purchaseItem still produces a message: id and product become "invalid", error code 0,
     * state Failed (2) and date -1. The state comes from resultCode, not from which callback
     * fired, so a purchaseComplete with a nonzero code reports Failed.
     */
    private void sendToCSharp(MRGSBilling billing, MRGSPurchaseItem purchaseItem, String resultStr, String methodName) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("result_str", resultStr);

            JSONObject transactionJSON = new JSONObject();
            transactionJSON.put("transaction_state", GetTransactionState(purchaseItem));
            transactionJSON.put("transaction_id", (purchaseItem == null) ? "invalid" : purchaseItem.transactionId);
            transactionJSON.put("transaction_date", GetTransactionDate(purchaseItem));
            transactionJSON.put("product_id", (purchaseItem == null) ? "invalid" : purchaseItem.sku);
            transactionJSON.put("transaction_error_code", (purchaseItem == null) ? 0 : purchaseItem.resultCode);

            jsonObj.put("transaction", transactionJSON);

            // sent JSON:
            //{
            //    "result_str": "receipt string"
            //    "transaction": {
            //            "transaction_state": 1,
            //            "transaction_id": "id",
            //            "transaction_date": 123456789,
            //            "product_id": "id",
            //            "transaction_error_code": 0
            //     }
            //}

            UnityPlayer.UnitySendMessage(mListenerGO, methodName, jsonObj.toString());
        } catch (JSONException e) {
            Log.e(BillingWrapper.LOG_TAG, "Can not create json object: " + e.getMessage());
        }
    }

    /*
      * Returns the TransactionState ordinal:
      * 1 - Purchased (result code 0),
      * 2 - Failed (otherwise)
    */
    private int GetTransactionState(MRGSPurchaseItem purchaseItem) {
        return (purchaseItem != null && purchaseItem.resultCode == 0)
                ? TransactionState.Purchased.ordinal()
                : TransactionState.Failed.ordinal();
    }

    /**
     * Reads purchaseTime from the item's dictionary as a Long; a null item or missing key gives
     * -1.
     */
    private long GetTransactionDate(MRGSPurchaseItem purchaseItem) {
        return (purchaseItem != null && purchaseItem.dictionary.containsKey("purchaseTime"))
                ? (Long) purchaseItem.dictionary.get("purchaseTime")
                : -1;
    }
}
