// Stand-in for the Cocos engine's JsbBridgeWrapper (the engine's Java library is not served).
// The engine hands each event to the script side; here it is logged under the tag "JsbBridge",
// so a run and a test can read it.
package com.cocos.lib;

import android.util.Log;

public class JsbBridgeWrapper {
    public static final String TAG = "JsbBridge";
    private static final JsbBridgeWrapper instance = new JsbBridgeWrapper();

    public static JsbBridgeWrapper getInstance() {
        return instance;
    }

    public void dispatchEventToScript(String eventName, String arg) {
        Log.i(TAG, eventName + " " + arg);
    }
}
