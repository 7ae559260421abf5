/*
 * Drives GooglegJniCall against the Play billing client once BillingClientManager reports ready,
 * and reads the results as events sent to the script side. StoreUser sets up the store first:
 * pay() makes the next purchase paid, and own() gives the user an existing purchase.
 */
package com.zenrilin.JniCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ServiceConnection;

import app.billing.BillingClientManager;

import host.Host;
import host.StoreUser;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GooglegJniCallBillingTest {
    @Before
    public void start() throws Exception {
        Host.prepare();
        Host.launch();
        // Every test needs a connected client, so setup waits up to 5 seconds for one.
        assertTrue(Host.await(() -> BillingClientManager.getInstance().isReady(), 5000));
    }

    @Test
    public void queryProductDetailsMapsIdsToPrices() {
        GooglegJniCall.QueryProductDetails("gem_small,gem_large");
        // The result maps each known product id to its formatted price, in the order asked for.
        assertEquals("{\"gem_small\":\"$0.99\",\"gem_large\":\"$4.99\"}", Host.awaitEvent("GooglePay.onProductDetails", 10000));
    }

    @Test
    public void queryProductDetailsOfUnknownIdsSendsEmpty() {
        GooglegJniCall.QueryProductDetails("unknown_1,unknown_2");
        // When no id is known, the event carries the empty string rather than an empty object.
        assertEquals("", Host.awaitEvent("GooglePay.onProductDetails", 10000));
    }

    @Test
    public void unpaidPurchaseIsCancelled() {
        GooglegJniCall.GooglePlay("gem_small", "order-1");
        // An unpaid purchase ends in onPurchasesUpdated with 1 and an empty string; the settle
        // then lets any later work run before checking that nothing was consumed.
        assertEquals("[1,\"\"]", Host.awaitEvent("onPurchasesUpdated", 10000));
        Host.settle(500);
        assertFalse(Host.events().stream().anyMatch(e -> e.startsWith("onConsumeSus")));
    }

    @Test
    public void paidPurchaseIsConsumed() throws Exception {
        StoreUser.pay();
        GooglegJniCall.GooglePlay("gem_large", "order-2");
        // The consumed event is a JSON array holding the product id at index 1 and the passed
        // order id at index 3.
        JSONArray consumed = new JSONArray(Host.awaitEvent("onConsumeSus", 10000));
        assertEquals("gem_large", consumed.getString(1));
        assertEquals("order-2", consumed.getString(3));
        // Consuming leaves the user owning nothing.
        assertEquals(0, StoreUser.ownedCount());
    }

    @Test
    public void queryPurchasesConsumesOwnedPurchases() throws Exception {
        StoreUser.own("no_ads", "order-3");
        // queryPurchases consumes purchases the user already owns, in the same way as a new paid
        // one.
        GooglegJniCall.queryPurchases();
        JSONArray consumed = new JSONArray(Host.awaitEvent("onConsumeSus", 10000));
        assertEquals("no_ads", consumed.getString(1));
        assertEquals("order-3", consumed.getString(3));
        assertEquals(0, StoreUser.ownedCount());
    }

    @Test
    public void reconnectsAfterServiceLost() {
        // Drops the connection by calling onServiceDisconnected on the billing library's own bound
        // connections.
        for (ServiceConnection connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            if (connection.getClass().getName().startsWith("com.android.billingclient")) {
                connection.onServiceDisconnected(new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"));
            }
        }
        // Readiness drops at once, and the manager must reconnect within 5 seconds.
        assertFalse(BillingClientManager.getInstance().isReady());
        assertTrue(Host.await(() -> BillingClientManager.getInstance().isReady(), 5000));
    }
}
