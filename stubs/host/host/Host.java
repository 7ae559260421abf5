// Stand-in for the device around the app: what Robolectric lacks and a real phone has. The start
// (ScriptConsole) and the tests share it: prepare() before the first call, launch() for the
// activity, settle() to let the main looper and the SDKs' background work run. Activities that the
// app starts are answered there by the stand-in registered for them in screens.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.cocos.lib.JsbBridgeWrapper;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.android.gms.measurement.AppMeasurementService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

public final class Host {
    /** Started activity's class name to the stand-in that answers it. */
    static final Map<String, Consumer<IntentForResult>> screens = new HashMap<>();
    static PlayStore playStore;
    /** The activity that launch() started. */
    static Activity top;

    private Host() {
    }

    /** Grants the manifest's permissions as at install, sets the install source, binds the app's own services. */
    public static Application prepare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        shadowOf(pm).setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");

        ComponentName measurement = new ComponentName(app, AppMeasurementService.class);
        AppMeasurementService service = Robolectric.setupService(AppMeasurementService.class);
        Intent bind = new Intent("com.google.android.gms.measurement.START").setComponent(measurement);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, measurement, service.onBind(bind));

        // The device's own values: an Android id, made at random as at a phone's first boot, and a
        // battery, not charging.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, String.format("%016x", new Random().nextLong()));
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 85);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING).putExtra(BatteryManager.EXTRA_PLUGGED, 0));

        // A phone has an accelerometer, which OrientationEventListener reads.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        // No Google Play services here: their advertising id service can't be bound.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");

        ShadowLog.setLoggable("FA", Log.VERBOSE);
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        AppsFlyerLib.getInstance().setDebugLog(true);

        screens.clear();
        playStore = new PlayStore(app);
        playStore.install();
        SignIn.install();
        return app;
    }

    /** Starts the manifest's launcher activity and brings it to resumed. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        top = controller.get();
        return controller;
    }

    /** Runs the main looper, its clock moving with real time, for the given time. */
    public static void settle(long millis) {
        await(() -> false, millis);
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            answerStartedActivities();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return condition.getAsBoolean();
    }

    private static void answerStartedActivities() {
        ShadowApplication device = shadowOf(RuntimeEnvironment.getApplication());
        for (IntentForResult started = device.getNextStartedActivityForResult(); started != null;
                started = device.getNextStartedActivityForResult()) {
            ComponentName component = started.intent.getComponent();
            Consumer<IntentForResult> screen = component == null ? null : screens.get(component.getClassName());
            if (screen != null) {
                screen.accept(started);
            }
        }
    }

    /** Waits for the first event of that name sent to script; returns its argument, or null. */
    public static String awaitEvent(String name, long millis) {
        String prefix = name + " ";
        String event = awaitFirst(JsbBridgeWrapper.TAG, e -> e.startsWith(prefix), millis);
        return event == null ? null : event.substring(prefix.length());
    }

    /** Waits for a log line of that tag that contains the text; returns the line, or null. */
    public static String awaitLog(String tag, String text, long millis) {
        return awaitFirst(tag, m -> m.contains(text), millis);
    }

    private static String awaitFirst(String tag, Predicate<String> match, long millis) {
        await(() -> logs(tag).stream().anyMatch(match), millis);
        return logs(tag).stream().filter(match).findFirst().orElse(null);
    }

    /** The log lines of that tag so far. */
    public static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (tag.equals(item.tag)) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    /** The events dispatched to script so far, each as "name arg". */
    public static List<String> events() {
        return logs(JsbBridgeWrapper.TAG);
    }
}
