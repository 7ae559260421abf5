package app.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.g;
import com.android.billingclient.api.k;

import java.util.List;

/**
 * Receives billing results. BillingClientManager holds a single instance at a time, and
 * setListener replaces it.
 */
public interface BillingCallback {
    void onPurchasesUpdated(g result, List<Purchase> purchases);

    void onProductDetailsSus(List<k> result);

    void onConsumeSus(Purchase purchase, String purchaseToken);
}
