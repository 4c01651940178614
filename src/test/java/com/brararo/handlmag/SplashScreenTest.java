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
        Intent[] started = new Intent[1];
        Thread.sleep(5000);
        Helper.waitFor(() -> (started[0] = Helper.nextStarted()) != null);
        return started[0];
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
