// Stand-in for the Cocos engine's CocosHelper (the engine's Java library is not served): only the
// rotation of the running CocosActivity's display.
package com.cocos.lib;

import android.app.Activity;

public class CocosHelper {
    static Activity activity;

    public static int getDeviceRotation() {
        Activity current = activity;
        return current == null ? 0 : current.getWindowManager().getDefaultDisplay().getRotation();
    }
}
