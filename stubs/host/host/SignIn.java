// Stand-ins for the two sign-in services that Robolectric lacks, Google Play services' sign-in and
// the Facebook app's login. Each answers, through the activity result, the request that its library
// starts (SignInHubActivity, FacebookActivity), and signs in with the account set up on the device:
// stubs/data/sign-in-accounts.properties. Tests may make them answer cancelled or failed.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.io.InputStream;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public final class SignIn {
    public enum Answer { SIGNED_IN, CANCELLED, FAILED }

    public static volatile Answer google = Answer.SIGNED_IN;
    public static volatile Answer facebook = Answer.SIGNED_IN;
    private static final Properties accounts = new Properties();

    private SignIn() {
    }

    static void install() throws Exception {
        google = Answer.SIGNED_IN;
        facebook = Answer.SIGNED_IN;
        // The ids, tokens and emails come from this resource, not from a sign-in server, so every
        // sign-in answers with the same fixed account.
        try (InputStream in = SignIn.class.getResourceAsStream("/sign-in-accounts.properties")) {
            accounts.load(in);
        }
        Host.screens.put(SignInHubActivity.class.getName(), SignIn::answerGoogle);
        Host.screens.put(FacebookActivity.class.getName(), SignIn::answerFacebook);
    }

    private static void answerGoogle(IntentForResult started) {
        Intent result = new Intent();
        if (google == Answer.SIGNED_IN) {
            try {
                long expires = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + 3600;
                result.putExtra("googleSignInAccount", GoogleSignInAccount.zab(new JSONObject()
                        .put("id", accounts.getProperty("google.id"))
                        .put("tokenId", accounts.getProperty("google.idToken"))
                        .put("email", accounts.getProperty("google.email"))
                        .put("expirationTime", String.valueOf(expires))
                        .put("obfuscatedIdentifier", accounts.getProperty("google.email"))
                        .put("grantedScopes", new JSONArray().put("openid").put("profile")).toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        } else {
            result.putExtra("googleSignInStatus", new Status(google == Answer.CANCELLED
                    ? 12501 : CommonStatusCodes.INTERNAL_ERROR));
        }
        answer(started, google == Answer.SIGNED_IN ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
    }

    private static void answerFacebook(IntentForResult started) {
        LoginClient.Request request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        LoginClient.Result result;
        if (facebook == Answer.SIGNED_IN) {
            long now = System.currentTimeMillis();
            result = LoginClient.Result.createTokenResult(request, new AccessToken(
                    accounts.getProperty("facebook.token"), request.getApplicationId(), accounts.getProperty("facebook.userId"),
                    request.getPermissions(), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                    new Date(now + TimeUnit.DAYS.toMillis(60)), new Date(now), new Date(now + TimeUnit.DAYS.toMillis(90))));
        } else if (facebook == Answer.CANCELLED) {
            result = LoginClient.Result.createCancelResult(request, "User canceled log in.");
        } else {
            result = LoginClient.Result.createErrorResult(request, "Login failed", "The login service is not reachable");
        }
        answer(started, facebook == Answer.CANCELLED ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", result));
    }

    private static void answer(IntentForResult started, int resultCode, Intent result) {
        // Every result is delivered to the activity that launch() started, whichever activity made
        // the request. Android instead returns a result to the activity that asked for it.
        shadowOf(Host.top).receiveResult(started.intent, resultCode, result);
    }
}
