/*
 * Runs the Google and Facebook sign-in flows through the entry points and checks the event sent
 * back to the script side. Success sends onAuthSucc with the account id and the token, while
 * failure sends onAuthFail with two "0" strings and a code. SignIn sets how the sign-in answers
 * before the call.
 */
package com.zenrilin.JniCall;

import static org.junit.Assert.assertEquals;

import host.Host;
import host.SignIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void start() throws Exception {
        Host.prepare();
        Host.launch();
    }

    @Test
    public void googleSignsIn() {
        GooglegJniCall.GoogleLogin();
        assertEquals("[\"onAuthSucc\",\"104857600000000000001\",\"stand-in-google-id-token\"]", Host.awaitEvent("GoogleLogin", 10000));
    }

    @Test
    public void googleCancelled() {
        SignIn.google = SignIn.Answer.CANCELLED;
        GooglegJniCall.GoogleLogin();
        // The code is the status of the ApiException from a cancelled Google sign-in, passed on by
        // reportAuthFailure.
        assertEquals("[\"onAuthFail\",\"0\",\"0\",12501]", Host.awaitEvent("GoogleLogin", 10000));
    }

    @Test
    public void facebookSignsIn() {
        FBJniCall.FacebookLogin();
        assertEquals("[\"onAuthSucc\",\"100000000000001\",\"stand-in-facebook-access-token\"]", Host.awaitEvent("FacebookLogin", 10000));
    }

    @Test
    public void facebookCancelled() {
        SignIn.facebook = SignIn.Answer.CANCELLED;
        FBJniCall.FacebookLogin();
        // The test expects 1 for a Facebook cancel here and 2 for an error below.
        assertEquals("[\"onAuthFail\",\"0\",\"0\",1]", Host.awaitEvent("FacebookLogin", 10000));
    }

    @Test
    public void facebookFailed() {
        SignIn.facebook = SignIn.Answer.FAILED;
        FBJniCall.FacebookLogin();
        assertEquals("[\"onAuthFail\",\"0\",\"0\",2]", Host.awaitEvent("FacebookLogin", 10000));
    }

    @Test
    public void googleAdIdIsEmptyWithoutPlayServices() {
        // getGoogleAdId stays empty when the background fetch gets no id; the settle gives that
        // thread time to finish.
        Host.settle(500);
        assertEquals("", GooglegJniCall.GetGoogleAdId());
    }
}
