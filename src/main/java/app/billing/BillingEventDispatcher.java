package app.billing;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.cocos.lib.JsbBridgeWrapper;

import java.util.List;

import org.json.JSONArray;

/**
 * 支付事件分发器（专门处理Cocos事件分发）
 */
public final class BillingEventDispatcher {

    /**
     * Sends [responseCode, debugMessage] as the "onPurchasesUpdated" event, also for a cancelled
     * or failed purchase.
     */
    public static void sendPurchasesUpdated(
            BillingCallback callback,
            BillingResult result,
            List<Purchase> purchases) {
        Log.d("HIJACK", "onPurchasesUpdated: ");
        try {
            JSONArray array = new JSONArray();
            array.put(result.getResponseCode());
            array.put(result.getDebugMessage());

            JsbBridgeWrapper.getInstance().dispatchEventToScript("onPurchasesUpdated", array.toString());
        } catch (Exception ex) {
            Log.i("onPurchasesUpdated", ex.getMessage());
        }
    }

    /**
     * Sends the found product ids, as a JSON array, as the "onProductDetailsSus" event.
     */
    public static void sendProductDetails(
            BillingCallback callback,
            List<ProductDetails> details) {
        Log.d("HIJACK", "onProductDetailsSus: ");
        try {
            JSONArray array = new JSONArray();
            if (details != null) {
                for (ProductDetails productDetails : details) {
                    array.put(productDetails.getProductId());
                }
            }

            JsbBridgeWrapper.getInstance().dispatchEventToScript("onProductDetailsSus", array.toString());
        } catch (Exception ex) {
            Log.i("onProductDetailsSus", ex.getMessage());
        }
    }

    /**
     * Sends [orderId, productId, purchaseToken, expandInfo] as the "onConsumeSus" event. Only the
     * first product id of the purchase is included.
     */
    public static void sendConsumeSuccess(
            BillingCallback callback,
            Purchase purchase,
            String purchaseToken) {
        Log.d("HIJACK", "onConsumeSus: ");
        String orderId = purchase.getOrderId();
        // getProducts() must hold at least one entry. get(0) runs before the try block, so an empty list
        // throws out of this method.
        String productId = purchase.getProducts().get(0);
        String expandInfo = purchase.getAccountIdentifiers().getObfuscatedAccountId();

        try {
            JSONArray array = new JSONArray();
            array.put(orderId);
            array.put(productId);
            array.put(purchaseToken);
            array.put(expandInfo);

            JsbBridgeWrapper.getInstance().dispatchEventToScript("onConsumeSus", array.toString());
        } catch (Exception ex) {
            Log.i("onConsumeSus", ex.getMessage());
        }
    }
}
