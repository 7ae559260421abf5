package app.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.f;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.k;
import com.android.billingclient.api.o;

import java.util.ArrayList;
import java.util.List;

public class BillingPurchaseHelper {
    public static final String TAG = "c";

    /**
     * Returns silently when productDetails is null. The callback is registered only when b()
     * returns 0, so any other launch result leaves the earlier listener in place.
     */
    public void launchBillingFlow(BillingCallback callback,
                                  Activity activity,
                                  k productDetails,
                                  String accountId) {
        if (productDetails == null) {
            return;
        }

        // 1. 构建产品参数
        List<f.b_2> productList = new ArrayList<>();
        f.b_2.a_2 productBuilder = f.b_2.a();
        productBuilder.b(productDetails);
        productList.add(productBuilder.a());

        // 2. 构建流程参数
        f.a_2 flowBuilder = f.a();
        flowBuilder.c(productList);
        flowBuilder.b(accountId);
        f flowParams = flowBuilder.a();

        // 3. 启动支付流程
        g result = BillingClientManager.getInstance().getBillingClient().e(activity, flowParams);

        // 4. 启动成功后设置回调
        if (result.b() == 0) {
            BillingClientManager.getInstance().setListener(callback);
        }
    }

    /**
     * Returns without a callback when the id list is null or empty, or when the client is not
     * ready.
     */
    public void queryProductDetails(BillingCallback callback, String type, String[] productIdList) {
        if (productIdList == null || productIdList.length == 0) {
            return;
        }

        if (!BillingClientManager.getInstance().isReady()) {
            return;
        }


        List<o.b_2> productList = new ArrayList<>();
        o.b_2.a_2 builder;
        // Every id is queried with the same type, so one call cannot mix product types.
        for (String s : productIdList) {
            // 1. 构建商品参数
            builder = o.b_2.a();
            builder.b(s);
            builder.c(type);
            productList.add(builder.a());
        }

        o.a_2 params = o.a();
        params.b(productList);
        o queryProductDetailsParams = params.a();

        BillingClientManager.getInstance().getBillingClient()
                .g(queryProductDetailsParams, (billingResult, productDetailsResult) -> {
                    // The callback runs only when b() is 0. Any other result is only logged, and
                    // the callback is never told.
                    if (billingResult.b() == 0) {
                        if (callback != null) {
                            callback.onProductDetailsSus(productDetailsResult);
                        }
                    } else {
                        // 处理错误
                        Log.e("TAG", "code : " + billingResult.b() + " message : " + billingResult.a());
                    }
                });
    }

    // 消费商品
    public void consumePurchase(BillingCallback callback, Purchase p) {
        // Returns without calling back when the client is not ready.
        if (!BillingClientManager.getInstance().isReady()) {
            return;
        }

        h.a_2 builder = h.b();
        builder.b(p.f());
        h consumeParams = builder.a();

        i listener = (billingResult, purchaseToken) -> {
            // The callback runs only for a 0 result with a non-null callback. The log line is
            // written only for a 0 result with a null callback. Any other result produces neither.
            if (billingResult.b() == 0) {
                if (callback != null) {
                    callback.onConsumeSus(p, purchaseToken);
                } else {
                    Log.e(TAG, "消费失败 code : " + billingResult.b() + " message : " + billingResult.a());
                }
            }
        };

        BillingClientManager.getInstance().getBillingClient().a(consumeParams, listener);
    }
}
