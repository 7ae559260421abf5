/*
 * Hosts the game on the Cocos activity and hands sign-in results to FacebookLogin and GoogleLogin.
 * onCreate publishes the instance through a static field, starts the tracker, billing and
 * analytics objects, and registers one Facebook callback on a shared CallbackManager.
 * onActivityResult then routes each returning result either to the Google path, chosen by request
 * code, or to that manager. The orientation watcher listens only between onResume and onPause, and
 * billing is disconnected in onDestroy.
 */
package com.cocos.game;

import android.content.Intent;
import android.os.Bundle;

import app.analytics.AppsFlyerTracker;
import app.billing.BillingClientManager;
import app.billing.GoogleLogin;
import app.device.OrientationWatcher;
import app.facebook.FacebookLogin;

import com.cocos.lib.CocosActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Collections;

/**
 * The game's activity: wires the SDKs, the billing client and the orientation watcher, and runs
 * the Facebook and Google sign-in flows for the script side.
 */
public class AppActivity extends CocosActivity {
    /**
     * Marks the Google sign-in result in onActivityResult; any other request code goes to the
     * Facebook callback manager.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9001;
    /**
     * Set in onCreate; nothing in this class resets it, so it points at the last created activity.
     */
    private static AppActivity instance;

    private AppEventsLogger fbLogger;
    private FirebaseAnalytics firebaseAnalytics;
    private CallbackManager callbackManager;
    private OrientationWatcher orientationWatcher;

    public static AppActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set right after the base onCreate, so code run during the rest of this setup can already
        // reach the activity through getInstance.
        instance = this;
        AppsFlyerTracker.getInstance().setActivity(this);
        BillingClientManager.getInstance().init(this);
        fbLogger = AppEventsLogger.newLogger(this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The same manager must be handed every non-Google result in onActivityResult, or the
        // Facebook callback below never fires.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                FacebookLogin.onFacebookLoginSuccess(result.getAccessToken());
            }

            @Override
            public void onCancel() {
                FacebookLogin.handleLoginFailure(FacebookLogin.FailureType.CANCEL);
            }

            @Override
            public void onError(FacebookException error) {
                FacebookLogin.handleLoginFailure(FacebookLogin.FailureType.ERROR);
            }
        });
        // Created here but only started in onResume.
        orientationWatcher = new OrientationWatcher(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        orientationWatcher.startListening();
    }

    @Override
    protected void onPause() {
        // Paired with startListening in onResume, so the watcher runs only while the activity is
        // in the foreground.
        orientationWatcher.stopListening();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        BillingClientManager.getInstance().disconnect();
        super.onDestroy();
    }

    public AppEventsLogger getFBlogger() {
        return fbLogger;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    public void reqFBLogin() {
        // Asks only for the public profile; the answer comes back through onActivityResult to the
        // callback registered in onCreate.
        LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
    }

    public void googleLogin() {
        // Requests an ID token for the server client id from the string resources, plus the
        // account id, so both reach GoogleLogin on success.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestId()
                .build();
        startActivityForResult(GoogleSignIn.getClient(this, options).getSignInIntent(), RC_GOOGLE_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            try {
                // getResult throws ApiException when sign-in failed or was cancelled, so
                // onSignInSuccess runs only with an account.
                GoogleLogin.onSignInSuccess(GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class));
            } catch (ApiException e) {
                // Only the status code is passed on; for a cancelled sign-in LoginTest expects it
                // as the last value of the failure event.
                GoogleLogin.reportAuthFailure(e.getStatusCode());
            }
        } else {
            // Every other request code, including that of the Facebook login screen, goes to the
            // callback manager.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setOrientation(int orientation) {
        setRequestedOrientation(orientation);
    }

    // The window's attributes may only change on the UI thread.
    public void setGravity(final int gravity) {
        runOnUiThread(() -> getWindow().setGravity(gravity));
    }
}
