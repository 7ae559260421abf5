/*
 * Checks that each FireBJniCall event is logged by Firebase Analytics with its name and
 * parameters, by waiting for the SDK's Logging event line under the FA tag and checking that the
 * line holds each parameter.
 */
package com.zenrilin.JniCall;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import host.Host;

import java.util.List;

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

    /**
     * Asserts that Firebase Analytics logged the app event with each of the parameters; returns the
     * logged line.
     */
    static String assertLogged(String name, String... params) {
        // The comma after the name stops login from matching a longer name that begins with it.
        String line = Host.awaitLog("FA", "Logging event: origin=app,name=" + name + ",", 10000);
        assertNotNull(name, line);
        for (String param : params) {
            assertTrue(line, line.contains(param));
        }
        return line;
    }

    @Test
    public void login() {
        FireBJniCall.loginEvent();
        // loginEvent takes no method, and the test expects Google.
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
        // Both value and price carry the amount; the returned line marks where to search the logs
        // afterwards.
        String logged = assertLogged("purchase", "currency=USD", "item_id=gem_1", "value=1.99", "price=1.99");
        // Once the SDK has processed the event, it has read value and price as numbers.
        assertTrue(Host.await(() -> {
            List<String> lines = Host.logs("FA");
            return lines.subList(lines.indexOf(logged), lines.size()).stream()
                    .anyMatch(line -> line.startsWith("Background event processing time"));
        }, 10000));
        // A Key value expected warning from Bundle would mean a parameter was stored with a type
        // other than the one it was read as.
        assertTrue(Host.logs("Bundle").toString(),
                Host.logs("Bundle").stream().noneMatch(line -> line.contains("Key value expected")));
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
        // Custom parameters use the same key:value pairs as the Facebook call.
        assertLogged("level_up", "level=3", "mode=pvp");
    }
}
