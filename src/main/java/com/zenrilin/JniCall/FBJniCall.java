/*
 * Logs app events through the logger returned by the AppActivity singleton's getFBlogger(), using
 * Facebook's AppEventsConstants for event and parameter names. Each method builds a fresh Bundle
 * or amount and logs once, and no state is shared between calls. FacebookLogin instead asks
 * AppActivity to start a login request. Every currency set here is fixed to USD.
 */
package com.zenrilin.JniCall;

import android.os.Bundle;
import android.util.Log;

import com.cocos.game.AppActivity;
import com.facebook.appevents.AppEventsConstants;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

public class FBJniCall
{
    public static void loginEvent()
    {
        AppActivity.getInstance().getFBlogger().logEvent("fb_login_event");
    }

    public static void regEvent(String signType)
    {
        // Registration carries the given method, a fixed USD currency and a _valueToSum of "1" on
        // every call.
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, signType);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD");
        params.putString("_valueToSum", "1");

        AppActivity.getInstance().getFBlogger().logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
    }

    public static void purchaseEvent(String money, String productid)
    {
        // The amount is logged as given: "9.99" stays 9.99. A null or non-numeric money throws.
        // Currency is always USD.
        AppActivity.getInstance().getFBlogger().logPurchase(new BigDecimal(money), Currency.getInstance(Locale.US));
    }

    public static void FacebookLogin(){
        AppActivity.getInstance().reqFBLogin();
    }
    /**
     * Example: value "level:5,mode:hard" logs the params level="5" and mode="hard" as strings. An
     * item like "a:b:c" or "x" is dropped because its split does not give exactly two parts, a
     * repeated key keeps its last value, and a null or empty value logs the event with no params.
     */
    public static void customEvent(String event_name, String value)
    {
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
                    Log.d("facebookEvent", "key:" + keyValue[0] +"  val:" + keyValue[1]);
                }
            }
        }

        AppActivity.getInstance().getFBlogger().logEvent(event_name, params);
        Log.d("facebookEvent", "========report customEvent success========");
    }

    public static void customPurchaseEvent(String event_name, String value, String productid)
    {
        Bundle fbBundle = new Bundle();
        fbBundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD");
        String productsContent = "[{\"id\": \""+ productid + "\", \"quantity\": 1}]";
        fbBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
        fbBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT, productsContent);
        // Double.parseDouble throws on a null or non-numeric value, so nothing is logged;
        // productid is placed in a one-item JSON content string with quantity 1.
        AppActivity.getInstance().getFBlogger().logEvent(event_name, Double.parseDouble(value), fbBundle);
    }

    public static void tutorialCompleteEvent()
    {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, "1");
        AppActivity.getInstance().getFBlogger().logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, params);
    }

}
