package com.zenrilin.JniCall;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FireBJniCallTest {
    @Before
    public void start() throws Exception {
        Host.prepare();
        Host.launch();
    }

    /** Asserts that Firebase Analytics logged the app event with each of the parameters. */
    static void assertLogged(String name, String... params) {
        String line = Host.awaitLog("FA", "Logging event: origin=app,name=" + name + ",", 10000);
        assertNotNull(name, line);
        for (String param : params) {
            assertTrue(line, line.contains(param));
        }
    }

    @Test
    public void login() {
        FireBJniCall.loginEvent();
        assertLogged("login", "method=Google");
    }

    @Test
    public void signUp() {
        FireBJniCall.regEvent("email");
        assertLogged("sign_up", "method=email");
    }

    @Test
    public void purchase() {
        FireBJniCall.purchaseEvent("1.99", "gem_1");
        assertLogged("purchase", "currency=USD", "item_id=gem_1");
    }

    @Test
    public void tutorialBegin() {
        FireBJniCall.tutorialBeginEvent();
        assertLogged("tutorial_begin");
    }

    @Test
    public void tutorialComplete() {
        FireBJniCall.tutorialCompleteEvent();
        assertLogged("tutorial_complete");
    }

    @Test
    public void custom() {
        FireBJniCall.customEvent("level_up", "level:3,mode:pvp");
        assertLogged("level_up", "level=3", "mode=pvp");
    }
}
