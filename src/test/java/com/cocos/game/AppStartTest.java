/*
 * Launches the app from its manifest under Robolectric and checks that the application is
 * MyApplication, and that the launched activity is an AppActivity, is the one getInstance returns
 * and shares Robolectric's application.
 */
package com.cocos.game;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsFromManifest() throws Exception {
        assertTrue(Host.prepare() instanceof MyApplication);
        Activity activity = Host.launch().get();
        assertTrue(activity instanceof AppActivity);
        // Passes only if onCreate has stored this activity in the static instance.
        assertSame(activity, AppActivity.getInstance());
        assertSame(RuntimeEnvironment.getApplication(), activity.getApplication());
    }
}
