// Stand-in for the Play Store's billing service, which Robolectric lacks: the binder that Play
// Billing binds (action com.android.vending.billing.InAppBillingService.BIND in com.android.vending)
// and its purchase screen. It sells the in-app products of stubs/data/play-store-catalog.csv.
// It answers unpaid: the purchase screen is cancelled by the user and no purchase is owned.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import com.android.billingclient.api.ProxyBillingActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class PlayStore extends Binder {
    static final String TAG = "PlayStore";
    static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    static final ComponentName SERVICE = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
    static final int OK = 0, USER_CANCELED = 1, ITEM_UNAVAILABLE = 4, ITEM_NOT_OWNED = 8;

    private final Application app;
    /** Product id to {title, price in USD}. */
    private final Map<String, String[]> catalog = new LinkedHashMap<>();
    /** Purchase token to purchase JSON. */
    final Map<String, JSONObject> owned = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Product id and account id of the purchase screen last asked for. */
    private volatile String[] asked;
    /** Whether the user pays on the purchase screen: false here; only a test sets it. */
    volatile boolean paid;

    PlayStore(Application app) throws Exception {
        this.app = app;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                PlayStore.class.getResourceAsStream("/play-store-catalog.csv"), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String[] fields = line.split(",");
                if (!line.startsWith("#") && fields.length == 3) {
                    catalog.put(fields[0].trim(), new String[] {fields[1].trim(), fields[2].trim()});
                }
            }
        }
    }

    /** Makes the service bindable the way the library looks for it, and its screen answer. */
    void install() {
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(SERVICE);
        shadowOf(app.getPackageManager()).addIntentFilterForService(SERVICE,
                new IntentFilter(BIND));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND).setPackage(SERVICE.getPackageName()).setComponent(SERVICE), SERVICE, this);
        Host.screens.put(ProxyBillingActivity.class.getName(), started -> showPurchaseScreen(started.intent));
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        data.enforceInterface(DESCRIPTOR);
        data.readInt(); // api version
        data.readString(); // package
        reply.writeNoException();
        try {
            switch (code) {
                case 1: // is billing supported, for each type
                    reply.writeInt(OK);
                    return true;
                case 901:
                    data.readString(); // type
                    writeBundle(reply, productDetails(readBundle(data).getStringArrayList("ITEM_ID_LIST")));
                    return true;
                case 8:
                    String productId = data.readString();
                    data.readString(); // type
                    data.readString();
                    writeBundle(reply, buyIntent(productId, readBundle(data)));
                    return true;
                case 11:
                    writeBundle(reply, purchases());
                    return true;
                case 12:
                    writeBundle(reply, response(owned.remove(data.readString()) != null ? OK : ITEM_NOT_OWNED));
                    return true;
                default:
                    Log.w(TAG, "call " + code + " is not supported");
                    writeBundle(reply, response(ITEM_UNAVAILABLE));
                    return true;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Bundle productDetails(ArrayList<String> ids) throws JSONException {
        ArrayList<String> details = new ArrayList<>();
        for (String id : ids) {
            String[] product = catalog.get(id);
            if (product == null) {
                continue;
            }
            double price = Double.parseDouble(product[1]);
            JSONObject offer = new JSONObject()
                    .put("formattedPrice", "$" + product[1])
                    .put("priceAmountMicros", Math.round(price * 1_000_000))
                    .put("priceCurrencyCode", "USD");
            details.add(new JSONObject().put("productId", id).put("type", "inapp")
                    .put("title", product[0]).put("name", product[0]).put("description", product[0])
                    .put("oneTimePurchaseOfferDetails", offer).toString());
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    private Bundle buyIntent(String productId, Bundle extras) {
        if (!catalog.containsKey(productId)) {
            return response(ITEM_UNAVAILABLE);
        }
        asked = new String[] {productId, extras == null ? null : extras.getString("accountId")};
        Intent screen = new Intent().setComponent(new ComponentName("com.android.vending", "com.android.vending.billing.PurchaseScreen"));
        Bundle bundle = response(OK);
        // The purchase is settled by showPurchaseScreen, which answers the intent sender that the
        // library's proxy activity records, not by a screen that this intent names.
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    private Bundle purchases() {
        ArrayList<String> ids = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        synchronized (owned) {
            for (JSONObject purchase : owned.values()) {
                ids.add(purchase.optString("productId"));
                data.add(purchase.toString());
                // Every signature is empty, unlike the Play Store, which returns a signature of
                // each purchase's data made with the app's key.
                signatures.add("");
            }
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ids);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    /** The purchase screen: runs the library's proxy activity and answers what it starts. */
    private void showPurchaseScreen(Intent intent) {
        ActivityController<ProxyBillingActivity> proxy = Robolectric.buildActivity(ProxyBillingActivity.class, intent).setup();
        ShadowActivity screen = shadowOf(proxy.get());
        Intent result = new Intent();
        String[] purchase = asked;
        // The answer comes at once, with no user step: the purchase is cancelled unless a test has
        // set paid. The Play Store instead waits for the user to pay or back out.
        if (!paid || purchase == null) {
            result.putExtra("RESPONSE_CODE", USER_CANCELED);
            screen.callOnActivityResult(screen.getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED, result);
        } else {
            JSONObject json = buy(purchase[0], purchase[1]);
            result.putExtra("RESPONSE_CODE", OK);
            result.putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Collections.singletonList(json.toString())));
            // As in purchases(), the signature is an empty string rather than one made by the
            // store.
            result.putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.singletonList("")));
            screen.callOnActivityResult(screen.getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, result);
        }
        proxy.pause().stop().destroy();
    }

    JSONObject buy(String productId, String accountId) {
        // The purchase token is a random UUID and the order id is made from its first eight
        // characters, whereas the Play Store's server issues both.
        String token = UUID.randomUUID().toString();
        try {
            JSONObject json = new JSONObject().put("orderId", "GPA." + token.substring(0, 8))
                    .put("packageName", app.getPackageName()).put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", token).put("quantity", 1).put("obfuscatedAccountId", accountId);
            owned.put(token, json);
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private static Bundle readBundle(Parcel data) {
        return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
    }

    private static void writeBundle(Parcel reply, Bundle bundle) {
        reply.writeInt(1);
        bundle.writeToParcel(reply, 0);
    }
}
