/*
 * Tests the billing wrappers against the MRGSBilling stub. @Before registers product a with a
 * price and product b without one, turns paying off and clears messages, so each test starts with
 * an unpaid store. Every reply reaches Unity as one "go.Method(json)" message, which sent unwraps.
 */
package com.my.moba.mrgs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.my.moba.Unity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ru.mail.mrgservice.MRGSBilling;
import ru.mail.mrgservice.MRGSPurchaseItem;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    @Before
    public void store() {
        Unity.launch();
        MRGSPurchaseItem a = new MRGSPurchaseItem("a");
        a.dictionary.put("price_amount_micros", 990000L);
        a.dictionary.put("price_currency_code", "USD");
        MRGSBilling.instance().addProduct(a);
        MRGSBilling.instance().addProduct(new MRGSPurchaseItem("b"));
        MRGSBilling.instance().setPaying(false);
        Unity.messages();
    }

    @Test
    public void eachWrapperLoadsProductsAndFailsAnUnpaidPurchase() throws Exception {
        // Each of the four wrapper classes must give the same JSON for the same store state.
        for (BillingWrapper wrapper : new BillingWrapper[]{new GoogleBillingWrapper(), new AmazonBillingWrapper(),
                new SamsungBillingWrapper(), new CafebazaarBillingWrapper()}) {
            wrapper.init("go");
            wrapper.getProductsInfo(new String[]{"a", "b"});
            // Items come back in the requested order, a then b.
            JSONArray items = sent("LoadProductsDidFinished").getJSONArray("items");
            assertEquals(2, items.length());
            JSONObject a = items.getJSONObject(0);
            assertEquals("a", a.getString("sku"));
            // result_code 0 marks a product that was found.
            assertEquals(0, a.getInt("result_code"));
            assertEquals(990000L, a.getLong("price_amount_micros"));
            assertEquals("USD", a.getString("price_currency_code"));
            assertEquals("b", items.getJSONObject(1).getString("sku"));

            wrapper.buyItem("a");
            JSONObject failed = sent("PaymentFailed").getJSONObject("transaction");
            // A failed transaction has state 2 and date -1; a paid one, below, has state 1 and a
            // positive date.
            assertEquals(2, failed.getInt("transaction_state"));
            assertEquals(-1, failed.getLong("transaction_date"));
            assertEquals("a", failed.getString("product_id"));
            assertEquals(MRGSBilling.RESULT_NOT_PAID, failed.getInt("transaction_error_code"));
        }
    }

    @Test
    public void unknownIdsPaidPurchasesAndNullItems() throws Exception {
        BillingWrapper wrapper = new GoogleBillingWrapper();
        wrapper.init("go");
        assertEquals("a", new JSONObject(wrapper.getProductInfo("a")).getString("sku"));
        // An unknown id gives null here and is left out of a batch load, which then sends an empty
        // items array.
        assertNull(wrapper.getProductInfo("x"));
        wrapper.getProductsInfo(new String[]{"x"});
        assertEquals(0, sent("LoadProductsDidFinished").getJSONArray("items").length());
        assertFalse(wrapper.isBillingAvailable());
        MRGSBilling.setBillingAvailable(true);
        assertTrue(wrapper.isBillingAvailable());
        // The availability flag is static on MRGSBilling, so it is put back to false.
        MRGSBilling.setBillingAvailable(false);

        wrapper.restoreTransaction();
        // Restoring with nothing bought sends no message.
        assertTrue(Unity.messages().isEmpty());
        MRGSBilling.instance().setPaying(true);
        wrapper.buyItem("b", "payload");
        JSONObject paid = sent("PaymentSuccessful").getJSONObject("transaction");
        assertEquals(1, paid.getInt("transaction_state"));
        assertEquals("b", paid.getString("product_id"));
        assertTrue(paid.getLong("transaction_date") > 0);
        wrapper.restoreTransaction();
        JSONObject restored = sent("PaymentSuccessful").getJSONObject("transaction");
        // After a paid purchase, restoring resends PaymentSuccessful with the same transaction_id.
        assertEquals(paid.getString("transaction_id"), restored.getString("transaction_id"));

        // A failure with a null item is reported as product "invalid", with state 2 and error code
        // 0.
        new BillingDelegateImpl("go").purchaseFail(MRGSBilling.instance(), null, "r");
        JSONObject invalid = sent("PaymentFailed").getJSONObject("transaction");
        assertEquals("invalid", invalid.getString("product_id"));
        assertEquals(2, invalid.getInt("transaction_state"));
        assertEquals(0, invalid.getInt("transaction_error_code"));
    }

    /** The one message sent since the last look, which must go to go.method; its JSON argument. */
    private static JSONObject sent(String method) throws Exception {
        List<String> messages = Unity.messages();
        assertEquals(1, messages.size());
        // For "go.PaymentFailed({...})", the prefix "go.PaymentFailed(" and the last ")" are cut,
        // leaving "{...}".
        String prefix = "go." + method + "(";
        assertTrue(messages.get(0), messages.get(0).startsWith(prefix));
        return new JSONObject(messages.get(0).substring(prefix.length(), messages.get(0).length() - 1));
    }
}
