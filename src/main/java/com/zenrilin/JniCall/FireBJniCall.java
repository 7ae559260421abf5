/*
 * Logs Firebase Analytics events through the FirebaseAnalytics instance held by the AppActivity
 * singleton. It uses the library's standard event and parameter names for login, sign-up, purchase
 * and tutorial steps, plus a free-form custom event. Each method builds a new Bundle and logs a
 * single event. TAG is the only shared field, and only customEvent uses it, for debug logs.
 */
package com.zenrilin.JniCall;

import android.os.Bundle;
import android.util.Log;

import com.cocos.game.AppActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FireBJniCall
{
    private static String TAG = "==Analytics event==";

    public static void loginEvent()
    {
        Bundle bundle = new Bundle();
        // The login method is always recorded as "Google"; this method takes no argument.
        bundle.putString(FirebaseAnalytics.Param.METHOD, "Google");
        AppActivity.getInstance().getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    public static void regEvent(String method)
    {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, method);
        AppActivity.getInstance().getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
    }

    /**
     * A null or non-numeric price makes Double.parseDouble throw before logEvent, so no purchase
     * is recorded; productId is stored as ITEM_ID unchanged.
     */
    public static void purchaseEvent(String price, String productId)
    {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
        // VALUE and PRICE both receive the same price as a number, and the currency is fixed to USD.
        double amount = Double.parseDouble(price);
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, amount);
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, amount);
        AppActivity.getInstance().getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
    }

    public static void tutorialBeginEvent()
    {
        Bundle bundle = new Bundle();
        // Both tutorial events are sent with an empty Bundle, so they carry no parameters.
        AppActivity.getInstance().getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN, bundle);
    }

    public static void tutorialCompleteEvent()
    {
        Bundle bundle = new Bundle();
        AppActivity.getInstance().getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, bundle);
    }

    public static void customEvent(String event_name, String value)
    {
        // Parses value the same way as FBJniCall.customEvent: "coins:100,stage:3" becomes
        // coins="100" and stage="3" as strings. Parts without exactly one colon are skipped, and a
        // null or empty value logs the event with no parameters.
        Bundle params = new Bundle();
        if (value != null && value.length() > 0)
        {
            // 解析传入的value字符串并将其放入到Bundle中
            // 使用逗号分割多个key-value对
            String[] keyValuePairs = value.split(",");
            for (int i = 0; i < keyValuePairs.length; i++)
            {
                // 使用冒号分割key和value
                String[] keyValue = keyValuePairs[i].split(":");
                if (keyValue.length == 2)
                {
                    params.putString(keyValue[0], keyValue[1]);
                    Log.d(TAG, "key:" + keyValue[0] +"  val:" + keyValue[1]);
                }
            }
        }

        AppActivity.getInstance().getFirebaseAnalytics().logEvent(event_name, params);
        Log.d(TAG, "========report customEvent success========");
    }
}
