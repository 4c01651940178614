/*
 * Robolectric tests of the Main tab screen: tab switching and refresh, the profile and logout
 * buttons, moving a downloaded magazine to external storage, and the alarm-driven counters shown
 * as badges. main() puts credentials into Helper.globals() before setup(), so each test starts
 * signed in. Robolectric only records started activities, so tests read the next started intent
 * and build the target activity themselves when they need its screen.
 */
package com.brararo.handlmag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    private static Main main() {
        Helper.globals().setUsername("ana");
        Helper.globals().setPassword("secret");
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    /** Clicks the Main button whose android:onClick names the given method. */
    private static void click(Main main, String label) {
        // Matches on button text, not on onClick: every child of the bar holding btnMoveAll is
        // cast to Button, so any other child type throws, and every child whose text equals label
        // is clicked; no match does nothing and does not fail.
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.btnMoveAll).getParent();
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (((Button) bar.getChildAt(i)).getText().toString().equals(label)) {
                bar.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void tabsStartTheirScreens() {
        Main main = main();
        assertEquals(4, main.getTabWidget().getChildCount());
        Class<?>[] screens = {Content_Library.class, Content_Magazine.class, Content_VitalSign.class, Content_Event.class};
        for (int tab = 0; tab < 4; tab++) {
            main.getTabHost().setCurrentTab(tab);
            assertEquals(screens[tab], main.getLocalActivityManager().getCurrentActivity().getClass());
        }
        Activity before = main.getLocalActivityManager().getCurrentActivity();
        // Refresh runs while the last tab, Content_Event, is current, and it must swap in a new
        // instance of the same class whose window becomes the tab host's current view.
        click(main, "Refresh");
        Activity after = main.getLocalActivityManager().getCurrentActivity();
        assertNotSame(before, after);
        assertEquals(Content_Event.class, after.getClass());
        assertSame(after.getWindow().getDecorView(), main.getTabHost().getCurrentView());
        assertEquals(View.VISIBLE, after.getWindow().getDecorView().getVisibility());
        assertEquals("Refresh Succeeded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileShowsSignedInUserAndLogoutSignsOut() throws Exception {
        Helper.db().insertUser("ana", "secret", "yes", "Ana Cruz");
        Main main = main();
        click(main, "Profile");
        assertEquals(Profile.class.getName(), Helper.nextStarted().getComponent().getClassName());
        // Profile is built separately because the recorded intent was never launched.
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        assertEquals("ana", ((TextView) profile.findViewById(R.id.txtusername)).getText().toString());

        click(main, "Logout");
        assertEquals(LoginActivity.class.getName(), Helper.nextStarted().getComponent().getClassName());
        assertEquals("false", Helper.db().isActive()[0]);
    }

    @Test
    public void moveAllMovesFilesAndRows() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File page = new File(app.getFilesDir(), "1/m1p1.png");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), new byte[]{1, 2, 3});
        // The row's last value is the internal folder holding the 3-byte page under 1/;
        // getdldir("1") below expects it to read the external folder once the move is done.
        Helper.db().insertMagazine("Cardiology Today", "d", "m1cover.png", "2026-10-01", "No Manuscript", "m1p1.png", 1, 11, String.valueOf(app.getFilesDir()));

        // Move All first asks for confirmation, and only the positive button of the latest dialog
        // starts the move.
        main().findViewById(R.id.btnMoveAll).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File moved = new File(app.getExternalFilesDir(null), "1/m1p1.png");
        // Files are checked only after the completion toast, so the 3-byte size and the missing
        // source prove a finished move.
        Helper.waitFor(() -> "Done moving magazines to External memory.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(moved.isFile());
        assertEquals(3, moved.length());
        assertFalse(page.exists());
        assertEquals(String.valueOf(app.getExternalFilesDir(null)), Helper.db().getdldir("1"));
    }

    @Test
    public void countersComeFromServerAndShowAsBadges() throws Exception {
        Main main = main();
        // Changed after Main is built: StandInServer counts unseen events per username in static
        // memory, so a name that no other test uses sees every event as unseen.
        Helper.globals().setUsername("eve");
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(3, alarms.size());
        // Sending each of the three PendingIntents runs its receiver once, as the alarm firing
        // would.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            alarm.operation.send();
        }
        Helper.waitFor(() -> Helper.globals().getArticlenotif().equals("03") && Helper.globals().getEventnotif().equals("02"));

        // With 00 the article badge must be GONE, while the nonzero event counter shows its
        // two-digit value.
        Helper.globals().setArticlenotif("00");
        Content_Magazine magazines = Robolectric.buildActivity(Content_Magazine.class).setup().get();
        TextView articles = (TextView) magazines.findViewById(R.id.textThree);
        TextView events = (TextView) magazines.findViewById(R.id.textFour);
        assertEquals(View.GONE, articles.getVisibility());
        assertEquals("02", events.getText().toString());
        assertEquals(View.VISIBLE, events.getVisibility());

        Helper.globals().setArticlenotif("05");
        // Runs main-looper tasks due in the next 100 seconds of fake time; the open screen must
        // pick up 05 from them without being rebuilt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        assertEquals("05", articles.getText().toString());
        assertEquals(View.VISIBLE, articles.getVisibility());
    }
}
