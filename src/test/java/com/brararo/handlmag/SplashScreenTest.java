/*
 * Checks where SplashScreen leads: to LoginActivity when no user is active, and to Main, with the
 * stored user's credentials loaded into Helper.globals(), when one is.
 */
package com.brararo.handlmag;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private Intent afterSplash() throws Exception {
        Robolectric.buildActivity(SplashScreen.class).setup();
        // Blocks five seconds of real time before reading the started intent, so each test takes
        // at least that long.
        Thread.sleep(5000);
        return Helper.waitForStarted();
    }

    @Test
    public void noActiveUserOpensLogin() throws Exception {
        assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void activeUserOpensMainSignedIn() throws Exception {
        Helper.db().insertUser("ana", "secret", "yes", "Ana Cruz");
        assertEquals(Main.class.getName(), afterSplash().getComponent().getClassName());
        assertEquals("ana", Helper.globals().getUsername());
        assertEquals("secret", Helper.globals().getPassword());
    }
}
