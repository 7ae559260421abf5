// Stand-in for the Cocos engine's script side: the start of the app under Robolectric. It launches
// the app from its manifest, then reads one call a line from standard input,
// `<JniCall class> <method> [args...]`, and calls that static method of com.zenrilin.JniCall as the
// engine's reflection bridge would. It prints each return value; the log, with every event sent
// to script (tag JsbBridge), goes to standard output.
package host;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScriptConsole {
    static final long SETTLE_MILLIS = Long.getLong("settle.millis", 2000);

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ScriptConsole.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Host.prepare();
        ActivityController<? extends Activity> app = Host.launch();
        Host.settle(SETTLE_MILLIS);
        System.out.println("> ready: " + app.get().getClass().getName());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] words = line.trim().split("\\s+");
            if (words.length < 2) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                Object value = call(words);
                Host.settle(SETTLE_MILLIS);
                System.out.println("> returned: " + value);
            } catch (InvocationTargetException e) {
                System.out.println("> error: " + e.getCause());
            } catch (Exception e) {
                System.out.println("> error: " + e);
            }
        }
        app.pause().stop().destroy();
        Host.settle(200);
    }

    static Object call(String[] words) throws Exception {
        Class<?> type = Class.forName("com.zenrilin.JniCall." + words[0]);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(words[1]) && method.getParameterCount() == words.length - 2) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = convert(words[i + 2], types[i]);
                }
                return method.invoke(null, values);
            }
        }
        throw new NoSuchMethodException(words[0] + "." + words[1] + " with " + (words.length - 2) + " arguments");
    }

    static Object convert(String word, Class<?> type) {
        if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(word);
        }
        return word;
    }
}
