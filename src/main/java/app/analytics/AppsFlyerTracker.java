/*
 * Logs AppsFlyer events and keeps the attribution ("conversion") data the SDK reports. setActivity
 * must run first: every log method, generateInviteLink and getAppsFlyerUid dereference the stored
 * context, while the conversion-data methods return early when it is null. On a non-organic first
 * launch, conversionListener serializes the conversion map to JSON, puts it in the static
 * convertData field and persists it through saveConvertData. getConvertData serves the static copy
 * and falls back to the stored preference when that copy is empty, and clearConvertData empties
 * both.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton that logs AppsFlyer events with the application context of the activity given to
 * setActivity. It keeps conversion data in the static convertData field and in the "local_data"
 * preferences under "convert_data".
 */
public class AppsFlyerTracker {

    private static AppsFlyerTracker instance;
    private String logTag = "==AF==";

    private Context context = null;
    /**
     * Holds the JSON conversion data for the process lifetime. It starts empty, so after a restart
     * getConvertData must reload it from preferences.
     */
    public static String convertData = "";

    /**
     * Creates the single instance on first call. conversionListener also reaches it through here.
     */
    public static AppsFlyerTracker getInstance() {
        if (instance == null) {
            instance = new AppsFlyerTracker();
        }
        return instance;
    }

    /**
     * Static, so it exists before any instance or context. Its only shared effect is writing
     * convertData and calling saveConvertData.
     */
    public static AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
        private String tag = "==converListener==";

        @Override
        public void onConversionDataSuccess(Map<String, Object> conversionData) {
            for (String attrName : conversionData.keySet()) {
                Log.d(tag, "Conversion attribute: " + attrName + " = " + conversionData.get(attrName));
            }
            // Both "af_status" and "is_first_launch" are read with toString(), so each must be
            // present in the map when reached. For example,
            // {"af_status":"Non-organic","is_first_launch":"true"} is stored, while "Organic", or
            // a non-organic later launch, only logs.
            if (conversionData.get("af_status").toString().equals("Non-organic")) {
                if (conversionData.get("is_first_launch").toString().equals("true")) {
                    Log.d(tag, "Conversion: First Launch");
                    // JSONObject(Map) turns the whole attribution map into one JSON object string,
                    // so every attribute is stored, not just the two checked above.
                    convertData = new JSONObject(conversionData).toString();
                    // If setActivity has not run yet, saveConvertData returns without persisting,
                    // and only the static field keeps the data.
                    AppsFlyerTracker.getInstance().saveConvertData(convertData);
                } else {
                    Log.d(tag, "Conversion: Not First Launch");
                }
            } else {
                Log.d(tag, "Conversion: This is an organic install.");
            }
        }

        @Override
        public void onConversionDataFail(String errorMessage) {
            Log.d(tag, "error getting conversion data: " + errorMessage);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> attributionData) {
            Log.d(tag, "onAppOpenAttribution: This is fake call.");
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
            Log.d(tag, "error onAttributionFailure : " + errorMessage);
        }
    };

    /**
     * Only the application context is kept, so the activity itself is not held by this singleton.
     */
    public void setActivity(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    //af_registration_method:注册新用户的方式
    public void logRegistration(String af_registration_method) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_registration_method", af_registration_method);
        // Throws if called before setActivity, because context is still null.
        AppsFlyerLib.getInstance().logEvent(context.getApplicationContext(), "af_complete_registration", eventValue);
    }

    //af_success:固定为true；af_tutorial_id:教程的标识；af_content:教程完成事件的内容描述
    public void logTutorialCompletion(String af_tutorial_id, String af_content) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_success", true);
        eventValue.put("af_tutorial_id", af_tutorial_id);
        eventValue.put("af_content", af_content);
        AppsFlyerLib.getInstance().logEvent(context.getApplicationContext(), "af_tutorial_completion", eventValue);
    }

    //af_level:达成的等级
    public void logLevelAchieved(String af_level) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_level", af_level);
        AppsFlyerLib.getInstance().logEvent(context.getApplicationContext(), "af_level_achieved", eventValue);
    }

    public void logPurchase(String af_revenue, String af_content_id) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // Revenue is sent as the caller's string, with currency fixed to USD and quantity fixed to
        // 1 for every purchase.
        eventValue.put("af_revenue", af_revenue);
        eventValue.put("af_currency", "USD");
        eventValue.put("af_quantity", 1);
        eventValue.put("af_content_id", af_content_id); //af_content_id:商品或skuid或packageid
        AppsFlyerLib.getInstance().logEvent(context.getApplicationContext(), "af_purchase", eventValue);
    }

    public void logLogin() {
        HashMap<String, Object> eventValue = new HashMap<String, Object>();
        AppsFlyerLib.getInstance().logEvent(context.getApplicationContext(), "af_login", eventValue);
    }

    /*
     * 自定义事件追踪
     * eventName：事件名称
     * keyName：参数名称
     * keyValue：参数值
     * */
    public void logCustomEvent(String eventName, String keyName, String keyValue) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // A null or empty keyName sends the event with an empty parameter map, and keyValue is
        // ignored.
        if (keyName != null && keyName.length() > 0) {
            eventValue.put(keyName, keyValue);
        }
        AppsFlyerLib.getInstance().logEvent(context.getApplicationContext(), eventName, eventValue);
        // Logged once logEvent returns; the SDK's delivery result is not checked here.
        Log.d(logTag, "========report customEvent success========");
    }

    /*
     * 邀请
     * 用户唯一标识：referrerId
     * 用户昵称：referrerName
     * 用户头像：referrerImageUrl
     * 渠道名称：referrerChannel
     */
    public String generateInviteLink(String referrerId, String referrerName, String referrerImageUrl, String referrerChannel) {
        Context ctx = this.context.getApplicationContext();
        LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(ctx);
        // The channel and referrer fields become URL parameters of the generated invite link, with
        // campaign fixed to "user_invite".
        linkGenerator.setChannel(referrerChannel) //推荐渠道
                .setCampaign("user_invite") //推荐活动
                .setReferrerCustomerId(referrerId) //推荐人的唯一标识
                .setReferrerUID(referrerId) //推荐人的唯一标识
                .setReferrerName(referrerName)
                .setReferrerImageURL(referrerImageUrl);

        Log.d(logTag, "Link params:" + linkGenerator.getUserParams().toString());

        // Create parameterMap
        HashMap<String, String> referrerMap = new HashMap<>();
        // The same referrerId and fixed campaign are recorded through logInvite under the given
        // channel before the link is built.
        referrerMap.put("referrerId", referrerId);
        referrerMap.put("campaign", "user_invite");
        ShareInviteHelper.logInvite(ctx, referrerChannel, referrerMap);
        return linkGenerator.generateLink();
    }


    /*
     * 获取appsflyerId
     * */
    public String getAppsFlyerUid() {
        // Requires setActivity to have run, like the log methods.
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context.getApplicationContext());
    }

    /*
     * 累计充值金额分类事件上报
     * eventName 事件名称
     * key 事件key
     * value 金额数量
     * */
    public void logTotalRecharge(String eventName, String key, String value) {
        Map<String, Object> eventValue = new HashMap<String, Object>();

        // Same rule as logCustomEvent: with no key, only the event name is sent.
        if (key != null && key.length() > 0) {
            eventValue.put(key, value);
        }
        AppsFlyerLib.getInstance().logEvent(context.getApplicationContext(), eventName, eventValue);
        Log.d(logTag, "========report totalRechargeEvent success========");
    }

    /*
     * 累计中奖数金额分类上报
     * eventName 事件名称
     * key 事件key
     * value 金额数量
     * */
    public void logTotalWinGold(String eventName, String key, String value) {
        Map<String, Object> eventValue = new HashMap<String, Object>();

        // Same rule as logCustomEvent: with no key, only the event name is sent.
        if (key != null && key.length() > 0) {
            eventValue.put(key, value);
        }
        AppsFlyerLib.getInstance().logEvent(context.getApplicationContext(), eventName, eventValue);
        Log.d(logTag, "========report totalWinGoldEvent success========");
    }

    /*
     * 获取convertData
     * Appsflyer转换数据 在AF转换数据回调中获取并保存
     * */
    public String getConvertData() {
        // Returns "" before setActivity, even if the static field already holds data from the
        // listener.
        if (context == null) {
            return "";
        }

        try {
            // The static copy wins when non-empty. After a restart it is "", so the JSON saved on
            // first launch is read back and cached in the static field.
            if (AppsFlyerTracker.convertData == null || AppsFlyerTracker.convertData.length() == 0) {
                SharedPreferences sp = this.context.getSharedPreferences("local_data", Context.MODE_PRIVATE);
                // Falls back to "" when nothing was ever saved, so callers get "" rather than
                // null.
                AppsFlyerTracker.convertData = sp.getString("convert_data", "");
            }
        } catch (Exception ex) {
        }

        return AppsFlyerTracker.convertData;
    }

    /*
     * 清空本地保存的convertData
     * */
    public void clearConvertData() {
        if (this.context == null) {
            return;
        }
        try {
            SharedPreferences sp = this.context.getSharedPreferences("local_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Both the stored copy and the static convertData are cleared, so getConvertData
            // returns "" from now on.
            editor.remove("convert_data");
            editor.commit();
            AppsFlyerTracker.convertData = "";
        } catch (Exception ex) {
        }
    }

    /**
     * Writes only the preference. The static field is set by the listener itself before this call.
     */
    public void saveConvertData(String convertData) {
        if (this.context == null) {
            return;
        }
        try {
            SharedPreferences sp = this.context.getSharedPreferences("local_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("convert_data", convertData);
            // commit() writes synchronously. A failure is swallowed, so callers get no signal.
            editor.commit();
        } catch (Exception ex) {

        }
    }

}
