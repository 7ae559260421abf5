/*
 * Builds Play Billing requests on the client held by BillingClientManager and routes their results
 * to a BillingCallback. launchBillingFlow installs the callback on the manager so that later
 * purchase updates reach it. queryProductDetails and consumePurchase instead call it directly from
 * their async listeners, and only on OK results. Both of those return silently when the client is
 * not ready, so no callback fires.
 */
package app.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;

public class BillingPurchaseHelper {
    /**
     * Used for the consume-failure log. The product query failure logs under "TAG" instead.
     */
    public static final String TAG = "c";

    /**
     * Returns silently when productDetails is null. The callback is registered only when the launch
     * result is OK, so any other launch result leaves the earlier listener in place.
     */
    public void launchBillingFlow(BillingCallback callback,
                                  Activity activity,
                                  ProductDetails productDetails,
                                  String accountId) {
        if (productDetails == null) {
            return;
        }

        // 1. 构建产品参数
        List<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>();
        // Only one product is placed in the flow, so each launch buys a single item.
        BillingFlowParams.ProductDetailsParams.Builder productBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
        productBuilder.setProductDetails(productDetails);
        productList.add(productBuilder.build());

        // 2. 构建流程参数
        BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder();
        flowBuilder.setProductDetailsParamsList(productList);
        // This account id comes back on the purchase through getAccountIdentifiers, tying the
        // purchase to the caller's account.
        flowBuilder.setObfuscatedAccountId(accountId);
        BillingFlowParams flowParams = flowBuilder.build();

        // 3. 启动支付流程
        BillingResult result = BillingClientManager.getInstance().getBillingClient().launchBillingFlow(activity, flowParams);

        // 4. 启动成功后设置回调
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            BillingClientManager.getInstance().setListener(callback);
        }
    }

    public void queryProductDetails(BillingCallback callback, String type, String[] productIdList) {
        // A null or empty id list returns without a query, so the callback is not called.
        if (productIdList == null || productIdList.length == 0) {
            return;
        }

        // When not connected, the request is dropped rather than queued.
        if (!BillingClientManager.getInstance().isReady()) {
            return;
        }


        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        QueryProductDetailsParams.Product.Builder builder;
        // Every id gets the same product type. For example, ids {"a","b"} with type "inapp" become
        // two "inapp" products in one query.
        for (String s : productIdList) {
            // 1. 构建商品参数
            builder = QueryProductDetailsParams.Product.newBuilder();
            builder.setProductId(s);
            builder.setProductType(type);
            productList.add(builder.build());
        }

        QueryProductDetailsParams.Builder params = QueryProductDetailsParams.newBuilder();
        params.setProductList(productList);
        QueryProductDetailsParams queryProductDetailsParams = params.build();

        // The result arrives asynchronously on the billing library's callback thread, after this
        // method has returned.
        BillingClientManager.getInstance().getBillingClient()
                .queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsResult) -> {
                    // The callback runs only when the result is OK. Any other result is only logged, and
                    // the callback is never told.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (callback != null) {
                            callback.onProductDetailsSus(productDetailsResult);
                        }
                    } else {
                        // 处理错误
                        Log.e("TAG", "code : " + billingResult.getResponseCode() + " message : " + billingResult.getDebugMessage());
                    }
                });
    }

    // 消费商品
    public void consumePurchase(BillingCallback callback, Purchase p) {
        // A consume attempted while disconnected is dropped, and the callback is not told.
        if (!BillingClientManager.getInstance().isReady()) {
            return;
        }

        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        // Consumption is keyed only by the purchase token. Once consumed, the product can be
        // bought again.
        builder.setPurchaseToken(p.getPurchaseToken());
        ConsumeParams consumeParams = builder.build();

        // The lambda captures p, so onConsumeSus gets the original Purchase along with the token
        // the library returns.
        ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
            // The callback runs only for an OK result with a non-null callback. Any other result is
            // logged as a failed consume.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (callback != null) {
                    callback.onConsumeSus(p, purchaseToken);
                }
            } else {
                Log.e(TAG, "消费失败 code : " + billingResult.getResponseCode() + " message : " + billingResult.getDebugMessage());
            }
        };

        BillingClientManager.getInstance().getBillingClient().consumeAsync(consumeParams, listener);
    }
}
