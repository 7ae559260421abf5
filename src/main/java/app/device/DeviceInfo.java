/*
 * Gathers device identifiers, battery state, app version and text measurements for the game's
 * script layer, and forwards permission, clipboard and screen requests to the running activity.
 * Every method is static and reaches Android through AppActivity.getInstance(). getDeviceInfoJson
 * merges the identifier, battery, charge and version helpers into one JSON string. deviceUuid
 * stores its ID in shared preferences, so later calls return the same value; the first call
 * derives it from getFallbackId, which tries MAC, then phone device id, then Android ID.
 * measureTextMetrics reuses one static TextPaint across calls until the font family or bold flag
 * changes.
 */
package app.device;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.cocos.game.AppActivity;
import com.cocos.lib.CanvasRenderingContext2DImpl;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    /**
     * On API 23 and above, returns true only when both the activity's own check and ContextCompat
     * report PERMISSION_GRANTED. Below API 23 permissions are granted at install time, so true is
     * returned. Any exception is logged and leaves false.
     */
    public static boolean hasPermission(String permissionCode) {
        boolean result = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                result = AppActivity.getInstance().checkSelfPermission(permissionCode) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(AppActivity.getInstance(), permissionCode) == PackageManager.PERMISSION_GRANTED;
            } else {
                result = true;
            }

        } catch (Exception e) {
            Log.i("permission", e.getMessage());
        }
        return result;
    }

    // 随机ID uuid
    private static UUID deviceUuid() {
        // The UUID is stored as its text form under the "device_id" key and parsed back on later
        // calls, so one value persists across launches.
        SharedPreferences prefs = AppActivity.getInstance().getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        UUID uuid = null;
        if (id != null) {
            uuid = UUID.fromString(id);
        } else {
            final String fallbackId = getFallbackId();
            try {
                if (fallbackId != null) {
                    // nameUUIDFromBytes builds a name-based UUID, so the same fallback string
                    // always yields the same UUID. A random UUID is used only when the fallback is
                    // null.
                    uuid = UUID.nameUUIDFromBytes(fallbackId.getBytes("utf8"));
                } else {
                    uuid = UUID.randomUUID();
                }
                // commit() writes synchronously, so the value is stored before this method
                // returns.
                prefs.edit().putString("device_id", uuid.toString()).commit();
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        return uuid;
    }

    // 退出游戏
    public static void exitApp() {
        System.exit(0);
    }

    /**
     * Keeps input order and returns only the codes that hasPermission reports as not granted. The
     * result is an empty array when all are granted.
     */
    private static String[] filterUngranted(String[] permissionCodes) {
        int l = permissionCodes.length;
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < l; i++) {
            if(!hasPermission(permissionCodes[i])) {
                list.add(permissionCodes[i]);
            }
        }
        String[] result = new String[list.size()];
        return list.toArray(result);
    }

    // 获取 Android ID
    private static String getAndroidId() {
        String devId = "";
        try {
            devId = Settings.Secure.getString(AppActivity.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
            // Null values, values of 8 characters or fewer, and one specific fixed value are all
            // replaced with "". An exception also leaves "", so callers never receive null.
            if (devId == null || devId.length() <= 8 || "9774d56d682e549c".equals(devId)) {
                devId = "";
                Log.i("getAndroidID", "error");
            } else {
                Log.i("getAndroidID", "seccess");
            }
        } catch (Exception e) {
        }
        return devId;
    }

    // 获取系统版本
    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    // 获取电池电量百分比
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getBatteryLevel() {
        // Check for availability of the Lollipop API to support this type.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return 0;
        } else {
            // Capacity is a percentage, 0 to 100. It stays 0 if the service lookup or property
            // read throws.
            int batteryLevel = 0;
            try {
                BatteryManager bat_mgr = (BatteryManager) AppActivity.getInstance().getSystemService(Context.BATTERY_SERVICE);
                batteryLevel = bat_mgr.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return batteryLevel;
        }
    }

    // 获取是否充电状态
    public static int getChargeState() {
        // Returns 1 when charging over USB, 2 when charging over AC, and 0 otherwise, including
        // any other plug type and any exception.
        try {
            IntentFilter mIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Registering a null receiver only returns the last sticky battery intent, without
            // subscribing. If that intent is null, the NullPointerException is caught below and 0
            // is returned.
            Intent intent = AppActivity.getInstance().registerReceiver(null, mIntentFilter);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            int isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ? 1 : 0;
            // A FULL status counts as charging, so a full battery still on USB gives 1 and on AC
            // gives 2. A discharging status gives 0.
            isCharging = isCharging | ((status == BatteryManager.BATTERY_STATUS_FULL) ? 1 : 0);
            int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            int usbCharge = (chargePlug == BatteryManager.BATTERY_PLUGGED_USB) ? 1 : 0;
            int acCharge = (chargePlug == BatteryManager.BATTERY_PLUGGED_AC) ? 1 : 0;
            if (isCharging == 1) {
                if (usbCharge == 1) {
                    return 1;
                } else if (acCharge == 1) {
                    return 2;
                } else {
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // 获取系统定义的 deviceid
    private static String getPhoneDeviceId() {
        // READ_PHONE_STATE must be granted; otherwise "" is returned.
        if (!DeviceInfo.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }

        String deviceId = "";
        TelephonyManager tm = (TelephonyManager) AppActivity.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        return deviceId;
    }

    // get imei (device id)
    public static String getImeiOrDeviceId(int no) {
        // no selects the slot passed to the int overload of the telephony method. The result is
        // never null: an empty or null value falls back to getPhoneDeviceId, and null becomes "".
        String device_id = "";
        TelephonyManager tm = null;
        try {
            tm = (TelephonyManager) AppActivity.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (ContextCompat.checkSelfPermission(AppActivity.getInstance(), Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
                    Log.i("getDeviceIDNew", "getImei fun");
                }
            } else {
                // Below API 26, getImei(int) is called through reflection. If it throws, the catch
                // below retries with getDeviceId(int).
                device_id = invokeTelephonyMethod(tm, "getImei", no);
                Log.i("getDeviceIDNew", "getDoubleImei fun");
            }
        } catch (Exception e) {
            try {
                // If tm is null because the service lookup threw, this call also throws and the
                // failure is only logged.
                device_id = invokeTelephonyMethod(tm, "getDeviceId", no);
            } catch (Exception e1) {
                Log.e("getDeviceIDNew", "get device id fail: " + e.toString());
            }
        }
        try {
            if (device_id == null || device_id.length() == 0) {
                device_id = getPhoneDeviceId();
            }
        } catch (Exception e) {
            Log.i("getDeviceIDNew", "getDeviceID fail" + e.toString());
        }

        return device_id != null ? device_id : "";
    }

    // 获取设备信息
    public static String getDeviceInfoJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Values are stored as strings under hd_ keys, including battery and charge, which are
        // converted from int.
        json.put("hd_devid", getPhoneDeviceId());
        json.put("hd_android_id", getAndroidId());
        json.put("hd_imei", getImeiOrDeviceId(0));
        json.put("hd_imei_1", getImeiOrDeviceId(1));
        String manu = Build.MANUFACTURER;
        json.put("hd_manu", manu != null ? manu : "");
        // On the first run this call creates the UUID and writes it to preferences.
        UUID uuid = deviceUuid();
        json.put("hd_uuid", uuid != null ? uuid.toString() : "");
        json.put("hd_mac", getMacAddress());
        json.put("hd_client_ver", getAppVersionCode());
        json.put("hd_battery", String.valueOf(getBatteryLevel()));
        json.put("hd_charge", String.valueOf(getChargeState()));
        json.put("hd_platform", "android");
        String deviceInfo = json.toString();
        Log.i("getDeviceInfo", deviceInfo);
        return deviceInfo;
    }

    private static String invokeTelephonyMethod(TelephonyManager tm, String methodType, int no) {
        String deviceInfo = null;
        try {
            // Looks up the int-parameter overload on the runtime class. Any failure, including a
            // missing method, is thrown on, so the caller can try its fallback.
            Class cls = Class.forName(tm.getClass().getName());
            Method method = cls.getMethod(methodType, int.class);
            // no is boxed to Integer for invoke. A null return from the method becomes a null
            // result, which getImeiOrDeviceId treats as empty.
            Object result = method.invoke(tm, no);
            if (result != null) {
                deviceInfo = result.toString();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return deviceInfo;
    }


    // 获取mac地址
    private static String getMacAddress() {
        return "";
    }

    // 获取备选的deviceid
    private static String getFallbackId() {
        // Sources are tried in order: MAC, phone device id, Android ID. The next one is used when
        // the previous returns null or "".
        String fallbackId = getMacAddress();

        if (fallbackId == null || fallbackId.isEmpty()) {
            fallbackId = getPhoneDeviceId();
        }

        if (fallbackId == null || fallbackId.isEmpty()) {
            fallbackId = getAndroidId();
        }

        return fallbackId;
    }

    // 获取APP的versionCode
    public static String getAppVersionCode() {
        // Returns "0" when the package lookup fails. API 28 and above read the long version code;
        // earlier versions read the int field. For example, version code 42 becomes "42".
        String versionCode = "0";
        PackageManager pm = AppActivity.getInstance().getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(AppActivity.getInstance().getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = Long.toString(pi.getLongVersionCode());
            } else {
                versionCode = Integer.toString(pi.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode != null ? versionCode : "0";
    }

    /**
     * Shared between calls and rebuilt only when the font family or bold flag changes. Because
     * cachedBold starts at -1, which matches neither 0 nor 1, the first call always builds the
     * paint.
     */
    private static TextPaint paint;
    private static String cachedFontFamily = "";
    private static int cachedBold = -1;
    public static String measureTextMetrics(String fontFamily, int fontSize, boolean fontBold,
                                            String text, boolean isAscentAndDescent) {
        String textMetrics = "";

        // The family is compared with != as an object reference, so an equal string held in a
        // different object also triggers a rebuild.
        if(cachedFontFamily != fontFamily || cachedBold != (fontBold ? 1 : 0)) {
            paint = new TextPaint();
            paint.setAntiAlias(true);
            paint.setSubpixelText(true);
            if(fontBold) {
                paint.setFakeBoldText(true);
            }
            // A family registered in CanvasRenderingContext2DImpl.sTypefaceCache is restyled from
            // that cached typeface; any other family is looked up by name.
            Typeface typeface = CanvasRenderingContext2DImpl.sTypefaceCache.containsKey(fontFamily)
                    ? Typeface.create(CanvasRenderingContext2DImpl.sTypefaceCache.get(fontFamily), fontBold ? Typeface.BOLD : Typeface.NORMAL)
                    : Typeface.create(fontFamily, fontBold ? Typeface.BOLD : Typeface.NORMAL);
            paint.setTypeface(typeface);

            cachedFontFamily = fontFamily;
            cachedBold = fontBold ? 1 : 0;
        }
        // Size is not part of the cache key, so it is applied on every call.
        paint.setTextSize(fontSize);

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        float width = paint.measureText(text);
        // bounds.top is negative above the baseline. Negating it makes top and bottom both
        // distances from the baseline.
        String top = String.valueOf(-bounds.top);
        String bottom = String.valueOf(bounds.bottom);
        // Shifts the box so left is 0 and right is the ink width. For example, left 2 and right 50
        // become left 0 and right 48.
        bounds.right = bounds.right - bounds.left;
        bounds.left = 0;
        String left = String.valueOf(bounds.left);
        String right = String.valueOf(bounds.right);
        // The result has the form "[top,bottom,left,right,width", with ",ascent,descent"
        // optionally appended, then "]", for example "[14,4,0,48,50.5]".
        textMetrics = '[' + top + ',' + bottom + ',' + left + ',' + right + ',' + String.valueOf(width);

        if (isAscentAndDescent) {
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // ascent is negative in FontMetrics, so it is negated to a positive distance above the
            // baseline.
            String ascent = String.valueOf(-fontMetrics.ascent);
            String descent = String.valueOf(fontMetrics.descent);
            textMetrics += ',' + ascent + ',' + descent;
        }

        textMetrics += ']';
        return textMetrics;
    }

    /**
     * Takes a comma-separated list of codes and requests only the ungranted ones. Returns true
     * only when a request was actually issued; it returns false below API 23, when every code is
     * already granted, or on an exception.
     */
    public static boolean requestPermissions(String permissionCode) {
        boolean result = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissionCodes = permissionCode.split(",");
                if (permissionCodes.length > 0) {
                    permissionCodes = filterUngranted(permissionCodes);
                    if (permissionCodes.length > 0) {
                        // Request code 2 identifies this request in the activity's
                        // permission-result callback.
                        AppActivity.getInstance().requestPermissions(permissionCodes, 2);
                        return true;
                    }
                }

            }
        } catch (Exception e) {
            Log.i("permission", e.getMessage());
        }
        return result;
    }

    /**
     * Posts the write to the UI thread and returns immediately. Failures inside the runnable are
     * swallowed.
     */
    public static void copyToClipboard(final String text) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // API 11 and above use ClipData through setClipboardText; older versions use
                    // the plain setText call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        setClipboardText(text);
                    } else {
                        ClipboardManager clipboard = (ClipboardManager) AppActivity.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(text);
                    }
                } catch (Exception e) {
                }
            }
        };

        AppActivity.getInstance().runOnUiThread(runnable);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void setClipboardText(String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) AppActivity.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip is created with a null label.
            ClipData clip = ClipData.newPlainText(null, text);
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
        }
    }

    public static void setActivityGravity(int gravity) {
        AppActivity.getInstance().setGravity(gravity);
    }

    public static void setActivityOrientation(int orientation) {
        AppActivity.getInstance().setOrientation(orientation);
    }
}
