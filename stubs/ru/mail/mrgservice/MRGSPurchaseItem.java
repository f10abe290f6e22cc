/* Stand-in for the vendor SDK's purchase item (the SDK is not served). */
package ru.mail.mrgservice;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MRGSPurchaseItem {
    public String sku;
    public String transactionId;
    public int resultCode;
    public final MRGSMap dictionary = new MRGSMap();

    public MRGSPurchaseItem(String sku) {
        this.sku = sku;
    }

    /** The sku, the transaction id and the dictionary's entries. */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("sku", sku);
            json.put("transactionId", transactionId);
            for (Map.Entry<Object, Object> entry : dictionary.entrySet()) {
                json.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
