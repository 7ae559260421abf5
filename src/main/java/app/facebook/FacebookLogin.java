/*
 * Sends Facebook login results to the Cocos script layer as a "FacebookLogin" event carrying a
 * JSON array string. A success sends ["onAuthSucc", userId, token]. A failure sends
 * ["onAuthFail","0","0",code], with handleLoginFailure mapping CANCEL to 1 and ERROR to 2.
 */
package app.facebook;

import android.util.Log;

import com.cocos.lib.JsbBridgeWrapper;

import org.json.JSONArray;

public class FacebookLogin {

    public enum FailureType {
        CANCEL,
        ERROR
    }

    /**
     * The two "0" entries fill the user-id and token positions, so the code sits at index 3 for
     * both outcomes.
     */
    public static void sendAuthFailure(int failureType) {
        try {
            JSONArray arr = new JSONArray();
            arr.put("onAuthFail");
            arr.put("0");
            arr.put("0");
            arr.put(failureType);

            JsbBridgeWrapper.getInstance().dispatchEventToScript("FacebookLogin", arr.toString());
        } catch (Exception ex) {
            Log.i("facebook login", ex.getMessage());
        }
    }

    /**
     * Dispatch errors are only logged, so the script layer may receive nothing.
     */
    public static void sendAuthSuccess(String aId, String token) {
        try {
            JSONArray arr = new JSONArray();
            arr.put("onAuthSucc");
            arr.put(aId);
            arr.put(token);

            JsbBridgeWrapper.getInstance().dispatchEventToScript("FacebookLogin", arr.toString());
        } catch (Exception ex) {
            Log.i("facebook login", ex.getMessage());
        }
    }

    public static void onFacebookLoginSuccess(com.facebook.AccessToken loginResult) {
        // Forwards the token's user id and token string unchanged.
        sendAuthSuccess(loginResult.getUserId(), loginResult.getToken());
    }

    public static void handleLoginFailure(FailureType failureType) {
        // Maps enum to wire code: CANCEL is 1 and ERROR is 2.
        switch (failureType) {
            case CANCEL:
                sendAuthFailure(1);
                break;
            case ERROR:
                sendAuthFailure(2);
                break;
            default:
                sendAuthFailure(3);
        }
    }
}
