package app.billing;

import android.util.Log;

import com.cocos.lib.JsbBridgeWrapper;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONArray;

/**
 * Google 登录结果处理类
 * 主要职责:
 * 1. 处理登录成功/失败事件
 * 2. 将登录结果转发给 Cocos 层
 */
public class GoogleLogin {
    /**
     * 发送授权失败消息给 Cocos 层
     *
     * @param failureType 失败类型(错误码)
     */
    public static void sendAuthFailure(int failureType) {
        // Uses the same layout as the success message. The "0" strings fill the id and token
        // slots, so the script side finds the code at index 3.
        try {
            JSONArray args = new JSONArray();
            args.put("onAuthFail");
            args.put("0");  // 占位参数
            args.put("0");  // 占位参数
            args.put(failureType); // 错误代码

            JsbBridgeWrapper.getInstance().dispatchEventToScript("GoogleLogin", args.toString());
        } catch (Exception ex) {
            Log.i("google login", ex.getMessage());
        }
    }

    /**
     * 发送授权成功消息给 Cocos 层
     *
     * @param aId    用户唯一ID(对应 GoogleSignInAccount.getId())
     * @param token  ID Token(对应 GoogleSignInAccount.getIdToken())
     */
    public static void sendAuthSuccess(String aId, String token) {
        try {
            JSONArray args = new JSONArray();
            args.put("onAuthSucc");    // 成功事件标识
            args.put(aId);             // 用户唯一ID
            args.put(token);           // ID Token

            JsbBridgeWrapper.getInstance().dispatchEventToScript("GoogleLogin", args.toString());
        } catch (Exception ex) {
            Log.i("google login", ex.getMessage());
        }
    }

    /**
     * 公开方法：报告登录失败（供外部调用）
     *
     * @param type 失败类型
     */
    public static void reportAuthFailure(int type) {
        // Passes the code through unchanged. There is no enum mapping here, unlike the Facebook
        // failure path.
        sendAuthFailure(type);
    }

    /**
     * Google 登录成功回调处理
     *
     * @param account Google 账户实例
     */
    public static void onSignInSuccess(GoogleSignInAccount account) {
        // getIdToken returns null when the sign-in did not request an ID token, and null is then
        // what gets sent.
        sendAuthSuccess(account.getId(), account.getIdToken());
    }
}
