package com.cocos.game;

import android.app.Application;
import android.util.Log;

import app.analytics.AppsFlyerTracker;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.FirebaseApp;

/**
 * Starts the SDKs once per process and fetches the Google advertising id in the background.
 */
public class MyApplication extends Application {
    private static volatile String googleAdId = "";

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(this);
        FirebaseApp.initializeApp(this);
        AppsFlyerLib.getInstance().init(getString(R.string.appsflyer_dev_key), AppsFlyerTracker.conversionListener, this);
        AppsFlyerLib.getInstance().start(this);
        new Thread(this::fetchGoogleAdId, "google-ad-id").start();
    }

    // Play services answer only off the main thread; the id stays "" when they can't be had.
    private void fetchGoogleAdId() {
        try {
            String id = AdvertisingIdClient.getAdvertisingIdInfo(this).getId();
            googleAdId = id != null ? id : "";
        } catch (Exception e) {
            Log.i("google ad id", String.valueOf(e));
        }
    }

    public static String getGoogleAdId() {
        return googleAdId;
    }
}
