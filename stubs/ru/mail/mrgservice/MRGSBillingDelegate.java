/* Stand-in for the vendor SDK's billing delegate type (the SDK is not served). */
package ru.mail.mrgservice;

import java.util.ArrayList;

public interface MRGSBillingDelegate {
    void loadProductsDidFinished(MRGSBilling billing, ArrayList<MRGSPurchaseItem> items);

    void purchaseComplete(MRGSBilling billing, MRGSPurchaseItem purchaseItem, String resultString);

    void purchaseFail(MRGSBilling billing, MRGSPurchaseItem purchaseItem, String resultString);
}
