/*
 * Static, stateless entry points that pass their arguments unchanged to the AppsFlyerTracker
 * singleton, which they fetch again on every call. Eight methods log events, three return the
 * tracker's strings, and cleanConvertData clears its conversion data. Nothing here validates,
 * converts or catches anything, so null or malformed arguments reach the tracker as given.
 */
package com.zenrilin.JniCall;

import app.analytics.AppsFlyerTracker;

public class AFJniCall
{

    public static void levelAchievedEvent(String level)
    {
        AppsFlyerTracker.getInstance().logLevelAchieved(level);
    }

    public static void loginEvent()
    {
        AppsFlyerTracker.getInstance().logLogin();
    }

    public static void regEvent(String method)
    {
        AppsFlyerTracker.getInstance().logRegistration(method);
    }

    public static void tutorialEvent(String name, String value)
    {
        AppsFlyerTracker.getInstance().logTutorialCompletion(name, value);
    }

    public static void totalWinGoldEvent(String game_name, String value, String desc)
    {
        AppsFlyerTracker.getInstance().logTotalWinGold(game_name, value, desc);
    }

    public static void purchaseEvent(String product_name, String price)
    {
        AppsFlyerTracker.getInstance().logPurchase(product_name, price);
    }

    public static void totalRechargeEvent(String recharger_name, String value, String desc)
    {
        AppsFlyerTracker.getInstance().logTotalRecharge(recharger_name, value, desc);
    }

    public static void customEvent(String event_name, String event_type, String event_desc)
    {
        AppsFlyerTracker.getInstance().logCustomEvent(event_name, event_type, event_desc);
    }

    /**
     * Returns the tracker's string as is, with all four arguments forwarded in the same order.
     */
    public static String getShareInviteLink(String inviteType, String inviteCode, String referrer, String desc)
    {
        return AppsFlyerTracker.getInstance().generateInviteLink(inviteType, inviteCode, referrer, desc);
    }

    public static String GetAppsflyerId(){
        return AppsFlyerTracker.getInstance().getAppsFlyerUid();
    }

    public static String getConvertData(){
        return AppsFlyerTracker.getInstance().getConvertData();
    }

    public static void cleanConvertData(){
        AppsFlyerTracker.getInstance().clearConvertData();
    }
}
