/*
 * Bridges script calls to Google Play Billing for one-time (INAPP) products. A purchase runs
 * through GooglePlay, then onGooglePlay, then a details query through the shared
 * BillingPurchaseHelper. After that, GoogleBillingListenerImpl launches the flow for the first
 * product found and consumes each purchase that comes back. QueryProductDetails only reports
 * prices to the script as a JSON string, while queryPurchases consumes purchases already in the
 * PURCHASED state. Every callback first forwards its data to BillingEventDispatcher before doing
 * its own work.
 */
package com.zenrilin.JniCall;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.billing.BillingCallback;
import app.billing.BillingClientManager;
import app.billing.BillingEventDispatcher;
import app.billing.BillingPurchaseHelper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cocos.game.AppActivity;
import com.cocos.game.MyApplication;
import com.cocos.lib.JsbBridgeWrapper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglegJniCall {
    /**
     * Sole instance, used only so the static GooglePlay can reach the instance method
     * onGooglePlay.
     */
    private static GooglegJniCall mTool = new GooglegJniCall();
    /**
     * One helper shared by every static method and every listener for queries, flow launches and
     * consumption.
     */
    private static BillingPurchaseHelper billProxy = new BillingPurchaseHelper();

    /**
     * productid may list several ids separated by commas, but only the first product in the
     * returned details is bought; oderId is passed on to the billing flow.
     */
    public static void GooglePlay(String productid, String oderId){
        mTool.onGooglePlay(productid, oderId);
    }

    public static void GoogleLogin(){
        AppActivity.getInstance().googleLogin();
    }

    public static String GetGoogleAdId(){
        return MyApplication.getGoogleAdId();
    }
   /**
    * Queries INAPP details and sends the script side a JSON object mapping product id to formatted
    * price string.
    */
   public static void QueryProductDetails(String productId){
       BillingCallback mListener = new BillingCallback() {

           @Override
           public void onProductDetailsSus(List<ProductDetails> productDetailsList) {
               BillingEventDispatcher.sendProductDetails(this, productDetailsList);
               // A null or empty result sends an empty string instead of JSON, so the script
               // receives either "" or a JSON object.
               if(productDetailsList!=null&&productDetailsList.size()>0){
                   JSONObject productjson = new JSONObject();
                   for (ProductDetails productDetails : productDetailsList) {
                       // Only INAPP products with a one-time purchase offer are included, each
                       // under its product id.
                       if(BillingClient.ProductType.INAPP.equals(productDetails.getProductType())){
                           if(productDetails.getOneTimePurchaseOfferDetails()!=null){
                               String productName = productDetails.getProductId();
                               String price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                               try {
                                   productjson.put(productName, price);
                               } catch (JSONException e) {
                                   e.printStackTrace();
                               }
                           }
                       }
                   }
                   // If products came back but none were INAPP with a one-time offer, this sends
                   // "{}"; otherwise it sends something like {"coin_100":"$0.99"}.
                   JsbBridgeWrapper.getInstance().dispatchEventToScript("GooglePay.onProductDetails", productjson.toString());
               }else {
                   Log.e("TAG", "没有查询到相关产品~~~~");
                   JsbBridgeWrapper.getInstance().dispatchEventToScript("GooglePay.onProductDetails", "");
               }
           }

           @Override
           public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
               // This callback only forwards the update; unlike GoogleBillingListenerImpl, it
               // consumes nothing.
               BillingEventDispatcher.sendPurchasesUpdated(this, result, purchases);

           }

           @Override
           public void onConsumeSus(Purchase purchase, String outTradeNumber) {
               BillingEventDispatcher.sendConsumeSuccess(this, purchase, outTradeNumber);
           }
       };

       // Ids are split on commas without trimming, so "a, b" yields "a" and " b"; a null productId
       // throws here.
       billProxy.queryProductDetails(mListener, BillingClient.ProductType.INAPP, productId.split(","));

   }

    public static void queryPurchases(){
        PurchasesResponseListener mQueryPurchasesListener = new PurchasesResponseListener(){
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> purchases) {
                // A failed query or a null list ends the call without consuming anything or
                // notifying the script.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
                    return;
                }


                for (Purchase purchase : purchases) {
                    // Pending or null entries are skipped, so only completed purchases are
                    // consumed.
                    if (purchase == null || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    // Each purchase gets a fresh listener, and its webOderId stays empty because
                    // setWebOderId is never called on this path.
                    GoogleBillingListenerImpl mListener = new GoogleBillingListenerImpl();
                    billProxy.consumePurchase(mListener, purchase);

                }

            }
        };
        BillingClient mBillingClient = BillingClientManager.getInstance().getBillingClient();
        QueryPurchasesParams.Builder params = QueryPurchasesParams.newBuilder();
        params.setProductType(BillingClient.ProductType.INAPP);
        mBillingClient.queryPurchasesAsync(params.build(), mQueryPurchasesListener);
    }

   /**
    * The order id is set before the query so that onProductDetailsSus can read it when the details
    * arrive.
    */
   public void onGooglePlay( String productId, String oderId){
       GoogleBillingListenerImpl mListener = new GoogleBillingListenerImpl();
       mListener.setWebOderId(oderId);
       billProxy.queryProductDetails(mListener, BillingClient.ProductType.INAPP, productId.split(","));
   }

    // Launches the purchase flow for the first queried product and consumes updated purchases
    private static class GoogleBillingListenerImpl implements BillingCallback {
        /**
         * Stays empty unless setWebOderId runs first, which happens only in onGooglePlay.
         */
        private String webOderId = "";

        @Override
        public void onProductDetailsSus(List<ProductDetails> productDetailsList) {
            BillingEventDispatcher.sendProductDetails(this, productDetailsList);

            // With no details the flow is not launched, and only an error log records it.
            if(productDetailsList==null||productDetailsList.size()<=0){
                Log.e("TAG", "没有查询到相关产品~~~~");
                return;
            }

            // Any further products from a comma-separated query are ignored.
            ProductDetails productDetails = productDetailsList.get(0);
            billProxy.launchBillingFlow(this, AppActivity.getInstance(), productDetails, webOderId);

        }

        @Override
        public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
            BillingEventDispatcher.sendPurchasesUpdated(this, result, purchases);

            if (purchases==null||purchases.size()==0){
                return;
            }
            // Every returned purchase is consumed, without the PURCHASED-state check that
            // queryPurchases applies.
            for (Purchase purchase : purchases) {
                billProxy.consumePurchase(this, purchase);
            }
        }

        @Override
        public void onConsumeSus(Purchase purchase, String outTradeNumber) {
            BillingEventDispatcher.sendConsumeSuccess(this, purchase, outTradeNumber);
        }

        public void setWebOderId(String oder_id){
            webOderId = oder_id;
        }
    }
}
