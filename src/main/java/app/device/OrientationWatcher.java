/*
 * Watches orientation sensor updates and sends an "UI.onOrientationChanged" event to script,
 * carrying the rotation as a string, only when CocosHelper's rotation value differs from the last
 * one sent. Callers start and stop delivery with startListening and stopListening.
 */
package app.device;

import android.content.Context;
import android.view.OrientationEventListener;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridgeWrapper;

/**
 * 监听屏幕的方向变化
 */
public class OrientationWatcher extends OrientationEventListener {

    /**
     * Last reported rotation. It is seeded in the constructor so the first sensor update does not
     * send an unchanged value.
     */
    private int rotation;
    public OrientationWatcher(Context context) {
        super(context);
        rotation = CocosHelper.getDeviceRotation();
    }

    public void stopListening() {
        disable();
    }

    public void startListening() {
        enable();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // The sensor angle is ignored. Only the rotation is compared, so frequent angle updates
        // produce no event until the rotation itself changes.
        if (CocosHelper.getDeviceRotation() != rotation) {
            rotation = CocosHelper.getDeviceRotation();
            JsbBridgeWrapper.getInstance().dispatchEventToScript("UI.onOrientationChanged", String.valueOf(rotation));
        }
    }
}
