/*
 * Checks that each AFJniCall event reaches the AppsFlyer SDK by awaiting the SDK's log line that
 * names it, and also checks the invite link, the AppsFlyer id and the storing of conversion data.
 * Each test first prepares and launches the app and clears stored conversion data, so no test sees
 * data left by another.
 */
package com.zenrilin.JniCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.analytics.AppsFlyerTracker;

import host.Host;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * AppsFlyer 6.12.2 builds an event's request in code that it loads from DEX at run time, which a
 * JVM can't run: here each event is shown to reach the SDK by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class AFJniCallTest {
    /**
     * Log tag the SDK writes under; assertTracked looks for its sendTrackingWithEvent lines.
     */
    static final String SDK = "AppsFlyer_6.12.2";

    @Before
    public void start() throws Exception {
        Host.prepare();
        Host.launch();
        AFJniCall.cleanConvertData();
    }

    static void assertTracked(String name) {
        // Waits up to 10 seconds for the line; a null result fails with the event name as the
        // message.
        assertNotNull(name, Host.awaitLog(SDK, "sendTrackingWithEvent: " + name, 10000));
    }

    @Test
    public void levelAchieved() {
        AFJniCall.levelAchievedEvent("7");
        assertTracked("af_level_achieved");
    }

    @Test
    public void login() {
        AFJniCall.loginEvent();
        assertTracked("af_login");
    }

    @Test
    public void registration() {
        AFJniCall.regEvent("email");
        assertTracked("af_complete_registration");
    }

    @Test
    public void tutorial() {
        AFJniCall.tutorialEvent("intro", "done");
        assertTracked("af_tutorial_completion");
    }

    @Test
    public void totalWinGold() {
        AFJniCall.totalWinGoldEvent("win_gold_slots", "gold", "500");
        // This event, like totalRecharge and custom, is tracked under the name passed as its first
        // argument rather than a fixed af_ name.
        assertTracked("win_gold_slots");
    }

    @Test
    public void purchase() {
        AFJniCall.purchaseEvent("1.99", "gem_1");
        assertTracked("af_purchase");
    }

    @Test
    public void totalRecharge() {
        AFJniCall.totalRechargeEvent("recharge_total", "amount", "20");
        assertTracked("recharge_total");
    }

    @Test
    public void custom() {
        AFJniCall.customEvent("boss_killed", "boss", "dragon");
        assertTracked("boss_killed");
    }

    @Test
    public void shareInviteLinkCarriesReferrer() {
        String link = AFJniCall.getShareInviteLink("ref-1", "Alice", "http://img/a.png", "wechat");
        // The image URL must appear percent-encoded, with : as %3A and / as %2F, while the other
        // values appear as given.
        assertTrue(link, link.contains("af_referrer_customer_id=ref-1") && link.contains("af_referrer_name=Alice")
                && link.contains("af_referrer_image_url=http%3A%2F%2Fimg%2Fa.png") && link.contains("af_channel=wechat"));
        // Making the link also tracks an af_invite event.
        assertTracked("af_invite");
    }

    @Test
    public void appsFlyerIdIsKnown() {
        assertFalse(AFJniCall.GetAppsflyerId().isEmpty());
    }

    /**
     * Builds the map the conversion listener receives; these tests vary only af_status and
     * is_first_launch, and keep media_source fixed so a stored copy can be recognised.
     */
    static Map<String, Object> conversion(String status, String firstLaunch) {
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", status);
        data.put("is_first_launch", firstLaunch);
        data.put("media_source", "ads_net");
        return data;
    }

    @Test
    public void nonOrganicFirstLaunchIsStoredUntilCleaned() throws Exception {
        // A non-organic first launch is stored, and getConvertData returns it as JSON.
        AppsFlyerTracker.conversionListener.onConversionDataSuccess(conversion("Non-organic", "true"));
        assertEquals("ads_net", new JSONObject(AFJniCall.getConvertData()).getString("media_source"));

        AppsFlyerTracker.convertData = ""; // a new run reads the preferences
        // Getting the same media_source back with the field emptied shows the data was persisted,
        // not only held in memory.
        assertEquals("ads_net", new JSONObject(AFJniCall.getConvertData()).getString("media_source"));

        // cleanConvertData removes the stored copy as well, leaving the empty string.
        AFJniCall.cleanConvertData();
        assertEquals("", AFJniCall.getConvertData());
    }

    @Test
    public void organicOrLaterLaunchChangesNothing() {
        // Neither an organic first launch nor a non-organic later launch is stored, so the empty
        // string is still returned.
        AppsFlyerTracker.conversionListener.onConversionDataSuccess(conversion("Organic", "true"));
        AppsFlyerTracker.conversionListener.onConversionDataSuccess(conversion("Non-organic", "false"));
        assertEquals("", AFJniCall.getConvertData());
    }
}
