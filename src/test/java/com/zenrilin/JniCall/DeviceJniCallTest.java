/*
 * Checks the DeviceJniCall entry points against a launched AppActivity under Robolectric: the
 * device info JSON, version numbers, permission checks and requests, orientation and gravity,
 * clipboard, text measuring and the orientation watcher. Inputs are set through Android settings,
 * shadows and sticky broadcasts before each call, and calls that post work to the UI thread are
 * followed by Host.settle before asserting.
 */
package com.zenrilin.JniCall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Surface;

import com.cocos.game.AppActivity;

import host.Host;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class DeviceJniCallTest {
    AppActivity activity;

    @Before
    public void start() throws Exception {
        Host.prepare();
        activity = (AppActivity) Host.launch().get();
    }

    @Test
    public void deviceInfoHasDeviceValuesAndAStableUuid() throws Exception {
        String androidId = "5a1f2c3d4e5f6789";
        // A fixed ANDROID_ID lets the test derive the uuid it expects.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        // The battery level comes from the BatteryManager capacity property, 80 here.
        shadowOf((BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        // The charging state is read from the sticky ACTION_BATTERY_CHANGED broadcast, so it must
        // be sent before getDeviceInfo.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));

        JSONObject info = new JSONObject(DeviceJniCall.getDeviceInfo());
        // These ids only have to be present; their values are not checked.
        for (String key : new String[] {"hd_devid", "hd_imei", "hd_imei_1", "hd_mac"}) {
            assertTrue(key, info.has(key));
        }
        assertEquals(androidId, info.getString("hd_android_id"));
        assertEquals(android.os.Build.MANUFACTURER, info.getString("hd_manu"));
        // The same value that getVersionCode returns in the versions test.
        assertEquals("1", info.getString("hd_client_ver"));
        assertEquals("80", info.getString("hd_battery"));
        // BATTERY_STATUS_CHARGING is 2 in the Android API, so hd_charge carries the raw status.
        assertEquals("2", info.getString("hd_charge"));
        assertEquals("android", info.getString("hd_platform"));
        // The device's own id names the uuid, which stays the same on each call.
        String uuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
        assertEquals(uuid, info.getString("hd_uuid"));
        assertEquals(uuid, new JSONObject(DeviceJniCall.getDeviceInfo()).getString("hd_uuid"));
        // The uuid is also saved under device_id in the device_id.xml preferences.
        assertEquals(uuid, activity.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).getString("device_id", null));
    }

    @Test
    public void versions() {
        assertEquals("1", DeviceJniCall.getVersionCode());
        // getAndroidVerNum returns the API level as a number, while getVersionCode returns a
        // string.
        assertEquals(35, DeviceJniCall.getAndroidVerNum());
    }

    @Test
    public void checkPermission() {
        // In this setup INTERNET is granted and CAMERA is not.
        assertTrue(DeviceJniCall.checkPermission(Manifest.permission.INTERNET));
        assertFalse(DeviceJniCall.checkPermission(Manifest.permission.CAMERA));
    }

    @Test
    public void requestPermissionsAsksOnlyForUngranted() {
        // The comma-separated list is split and only CAMERA, not yet granted, is requested; true
        // means a request was made.
        assertTrue(DeviceJniCall.requestPermissions(Manifest.permission.INTERNET + "," + Manifest.permission.CAMERA));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        // Request code 2 is what requestPermissions passes to the system.
        assertEquals(2, request.requestCode);
        // With every listed permission already granted, no request is made and false is returned.
        assertFalse(DeviceJniCall.requestPermissions(Manifest.permission.INTERNET));
    }

    @Test
    public void orientationAndGravity() {
        DeviceJniCall.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        DeviceJniCall.setGravity(Gravity.BOTTOM);
        // setGravity posts to the UI thread, so the test lets that task run before reading the
        // window.
        Host.settle(100);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(Gravity.BOTTOM, activity.getWindow().getAttributes().gravity);
    }

    @Test
    public void clipboardHoldsTextAfterUiThreadRuns() {
        DeviceJniCall.setClipboard("invite-code-42");
        // The clipboard is set from a UI-thread task, so the test waits before reading it.
        Host.settle(100);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void measureText() {
        // With both boolean flags false the bracketed list has five values, the third being 0;
        // with both true it has seven, and the sixth is positive.
        String[] plain = trimBrackets(DeviceJniCall.measureText("sans-serif", 20, false, "Hello", false));
        assertEquals(5, plain.length);
        assertEquals("0", plain[2]);
        String[] withMetrics = trimBrackets(DeviceJniCall.measureText("sans-serif", 20, true, "Hello", true));
        assertEquals(7, withMetrics.length);
        assertTrue(Float.parseFloat(withMetrics[5]) > 0);
    }

    /**
     * Fails first if the brackets are missing, then strips them and splits on commas.
     */
    static String[] trimBrackets(String metrics) {
        assertTrue(metrics, metrics.startsWith("[") && metrics.endsWith("]"));
        return metrics.substring(1, metrics.length() - 1).split(",");
    }

    @Test
    public void orientationWatcherSendsNewRotation() {
        // The test expects the watcher, once an accelerometer reading arrives, to send the
        // display's rotation, set here to 90 degrees.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0f, 0f}).build(), accelerometer);
        // The event payload is the rotation constant as a decimal string.
        assertEquals(String.valueOf(Surface.ROTATION_90), Host.awaitEvent("UI.onOrientationChanged", 2000));
    }
}
