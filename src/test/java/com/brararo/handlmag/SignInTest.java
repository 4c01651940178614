/*
 * Robolectric tests of sign-in and registration against StandInServer: sign-in from a stored user,
 * registration that stores the user and opens Main, field checks before any request, the no-server
 * message and the Facebook path. Registered names stay in StandInServer's static map for the whole
 * run, so each test uses its own.
 */
package com.brararo.handlmag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Passes the facebook flag and a fixed fbid as extras, then fills all six fields; blank
     * username and password are allowed so callers can reach the required-field check or the
     * Facebook path.
     */
    private static Registration registration(String facebook, String username, String password, String confirm) {
        Intent intent = new Intent().putExtra("facebook", facebook).putExtra("fbid", "fb-1001");
        Registration activity = Robolectric.buildActivity(Registration.class, intent).setup().get();
        type(activity, R.id.txtusername, username);
        type(activity, R.id.txtpassword, password);
        type(activity, R.id.txtconfirmpass, confirm);
        type(activity, R.id.txtfname, "Ana");
        type(activity, R.id.txtlname, "Cruz");
        type(activity, R.id.txtspecialty, "Cardiology");
        return activity;
    }

    private static String submitAndWaitForToast(Registration activity) throws Exception {
        // Clearing first stops a toast from an earlier step from satisfying the non-null wait.
        ShadowToast.reset();
        activity.findViewById(R.id.submit).performClick();
        Helper.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signInWithStoredUser() throws Exception {
        Helper.db().insertUser("ana", "secret", "yes", "Ana Cruz");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.txtusername, "ana");
        type(login, R.id.txtpassword, "wrong");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast());
        // A wrong password must show the message and start nothing.
        assertNull(Helper.nextStarted());

        type(login, R.id.txtpassword, "secret");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(Main.class.getName(), Helper.nextStarted().getComponent().getClassName());
        assertEquals("ana", Helper.globals().getUsername());
        assertEquals("secret", Helper.globals().getPassword());

        login.findViewById(R.id.btnRegister).performClick();
        Intent register = Helper.nextStarted();
        assertEquals(Registration.class.getName(), register.getComponent().getClassName());
        // The flag travels as the string false, not as a boolean extra.
        assertEquals("false", register.getStringExtra("facebook"));
    }

    @Test
    public void registerStoresUserAndOpensMain() throws Exception {
        registration("false", "bea", "pw1", "pw1").findViewById(R.id.submit).performClick();
        assertEquals(Main.class.getName(), Helper.waitForStarted().getComponent().getClassName());
        assertEquals("bea", Helper.globals().getUsername());
        // login() answers not exist for unknown users, so anything else means the user was also
        // saved locally.
        assertNotEquals("not exist", Helper.db().login("bea", "pw1"));

        // StandInServer's saveuser refuses a taken name with IsError 2, which the screen reports
        // as this toast.
        assertEquals("The username bea already exist", submitAndWaitForToast(registration("false", "bea", "pw2", "pw2")));
    }

    @Test
    public void checksFieldsBeforeAnyRequest() {
        registration("false", "cid", "pw", "other").findViewById(R.id.submit).performClick();
        assertEquals("Password does not match", ShadowToast.getTextOfLatestToast());
        registration("false", "", "pw", "pw").findViewById(R.id.submit).performClick();
        assertEquals("First Name, Last Name, Specialty, Username and Password are required fields", ShadowToast.getTextOfLatestToast());
        // A null latest dialog shows that neither case got as far as opening a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noServerSaysSo() throws Exception {
        // Restarting in finally matters because later tests in this JVM need the server; start()
        // works again since stop() cleared it.
        StandInServer.stop();
        try {
            assertEquals("Server not found", submitAndWaitForToast(registration("false", "dan", "pw", "pw")));
        } finally {
            StandInServer.start();
        }
        // A failed registration must leave no local user behind.
        assertEquals("not exist", Helper.db().login("dan", "pw"));
    }

    @Test
    public void backReturnsToLogin() {
        registration("false", "", "", "").findViewById(R.id.back).performClick();
        assertEquals(LoginActivity.class.getName(), Helper.nextStarted().getComponent().getClassName());
    }

    @Test
    public void facebookRegistrationUsesIdThenLogsOut() throws Exception {
        Registration activity = registration("true", "", "", "");
        assertEquals(View.GONE, activity.findViewById(R.id.txtusername).getVisibility());
        // Submit is expected to succeed with the hidden username and the password left empty.
        activity.findViewById(R.id.submit).performClick();
        assertEquals(Main.class.getName(), Helper.waitForStarted().getComponent().getClassName());
        // isActive() is read as flag then id: the flag reads true with a trailing comma, and the
        // id is the fbid extra.
        assertEquals("true,", Helper.db().isActive()[0]);
        assertEquals("fb-1001", Helper.db().isActive()[1]);

        // Logout here comes from the options menu.
        shadowOf(activity).clickMenuItem(R.id.logout);
        assertEquals(LoginActivity.class.getName(), Helper.nextStarted().getComponent().getClassName());
        assertEquals("false", Helper.db().isActive()[0]);
    }
}
