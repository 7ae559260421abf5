/*
 * Static pass-throughs to DeviceInfo for device data, permissions, activity orientation and
 * gravity, the clipboard, app exit and text measurement; each returns DeviceInfo's result
 * unchanged and keeps no state of its own.
 */
package com.zenrilin.JniCall;

import app.device.DeviceInfo;

import org.json.JSONException;

public class DeviceJniCall {
    /**
     * A JSONException raised while DeviceInfo builds the JSON is not caught here and reaches the
     * caller.
     */
    public static String getDeviceInfo() throws JSONException {
        return DeviceInfo.getDeviceInfoJson();
    }

    public static String getVersionCode() {
        return DeviceInfo.getAppVersionCode();
    }

    public static int getAndroidVerNum() {
        return DeviceInfo.getSdkVersion();
    }

    public static boolean checkPermission(String permName) {
        return DeviceInfo.hasPermission(permName);
    }

    /**
     * The permissions arrive as one string and are handed over whole; splitting it, if any, is
     * left to DeviceInfo.
     */
    public static boolean requestPermissions(String permissions) {
        return DeviceInfo.requestPermissions(permissions);
    }

    public static void setOrientation(int orientation) {
        DeviceInfo.setActivityOrientation(orientation);
    }
    public static void setGravity(int gravity) {
        DeviceInfo.setActivityGravity(gravity);
    }

    public static void exit() {
        DeviceInfo.exitApp();
    }

    public static void setClipboard(String str) {
        DeviceInfo.copyToClipboard(str);
    }

    public static String measureText(String fontName, int fontSize, boolean isBold, String limitSize, boolean isTtfPath) {
        return DeviceInfo.measureTextMetrics(fontName, fontSize, isBold, limitSize, isTtfPath);
    }

}
