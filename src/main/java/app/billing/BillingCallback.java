/*
 * Receives billing outcomes: purchase updates relayed by BillingClientManager, product details
 * from queryProductDetails, and successful consumes from consumePurchase.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface BillingCallback {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);

    void onProductDetailsSus(List<ProductDetails> result);

    void onConsumeSus(Purchase purchase, String purchaseToken);
}
