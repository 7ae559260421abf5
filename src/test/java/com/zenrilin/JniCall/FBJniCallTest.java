/*
 * Checks that each FBJniCall event is created by the Facebook SDK with the expected name and
 * parameters. created() waits for the SDK's AppEvents log line carrying the event name and parses
 * the JSON object between the first { and the last } of that line.
 */
package com.zenrilin.JniCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import host.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FBJniCallTest {
    @Before
    public void start() throws Exception {
        Host.prepare();
        Host.launch();
    }

    /** The app event that the Facebook SDK created under that name. */
    static JSONObject created(String name) throws Exception {
        // The closing quote after the name stops it from matching a longer name that merely begins
        // with it.
        String line = Host.awaitLog("FacebookSDK.AppEvents", "\"_eventName\":\"" + name + "\"", 10000);
        assertNotNull(name, line);
        return new JSONObject(line.substring(line.indexOf('{'), line.lastIndexOf('}') + 1));
    }

    @Test
    public void login() throws Exception {
        FBJniCall.loginEvent();
        created("fb_login_event");
    }

    @Test
    public void registration() throws Exception {
        FBJniCall.regEvent("email");
        JSONObject event = created("fb_mobile_complete_registration");
        assertEquals("email", event.getString("fb_registration_method"));
        assertEquals("USD", event.getString("fb_currency"));
    }

    @Test
    public void purchaseLogsAmountAsGiven() throws Exception {
        FBJniCall.purchaseEvent("9.99", "gem_1");
        JSONObject event = created("fb_mobile_purchase");
        // The amount is logged as given, 9.99, and the currency is fixed to USD.
        assertEquals("9.99", event.get("_valueToSum").toString());
        assertEquals("USD", event.getString("fb_currency"));
    }

    @Test
    public void customParsesPairs() throws Exception {
        // Parameters are comma-separated key:value pairs; broken has no colon and is dropped.
        FBJniCall.customEvent("level_up", "level:3,mode:pvp,broken");
        JSONObject event = created("level_up");
        assertEquals("3", event.getString("level"));
        assertEquals("pvp", event.getString("mode"));
        assertEquals(false, event.has("broken"));
    }

    @Test
    public void customPurchase() throws Exception {
        FBJniCall.customPurchaseEvent("buy_gems", "9.99", "gem_1");
        JSONObject event = created("buy_gems");
        assertEquals("9.99", event.get("_valueToSum").toString());
        // The content is a JSON array of one item with quantity 1, held as a string.
        assertEquals("[{\"id\": \"gem_1\", \"quantity\": 1}]", event.getString("fb_content"));
    }

    @Test
    public void tutorialComplete() throws Exception {
        FBJniCall.tutorialCompleteEvent();
        // The content id is the fixed string 1.
        assertEquals("1", created("fb_mobile_tutorial_completion").getString("fb_content_id"));
    }
}
