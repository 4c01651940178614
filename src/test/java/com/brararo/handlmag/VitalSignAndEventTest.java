/*
 * Tests the vital-sign article list and the event counter against StandInServer, including the
 * empty state shown when the server is down.
 */
package com.brararo.handlmag;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VitalSignAndEventTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void vitalSignsListsArticles() throws Exception {
        ListView list = Robolectric.buildActivity(Content_VitalSign.class).setup().get().getListView();
        Helper.waitFor(() -> list.getCount() == 3);
        // Row 1 is the second article; getView with a null convertView inflates a fresh row to
        // read.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Sepsis screening", ((TextView) row.findViewById(R.id.ColImgDesc)).getText().toString());
        assertEquals("Issue Date : 2026-10-20", ((TextView) row.findViewById(R.id.issuedate)).getText().toString());
    }

    @Test
    public void vitalSignsWithoutServerShowsEmptyState() throws Exception {
        // Restarted in finally so that the other tests still have a server.
        StandInServer.stop();
        try {
            Content_VitalSign activity = Robolectric.buildActivity(Content_VitalSign.class).setup().get();
            Helper.waitFor(() -> "No internet access.".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("No articles available.", ((TextView) activity.findViewById(android.R.id.empty)).getText().toString());
        } finally {
            StandInServer.start();
        }
    }

    @Test
    public void openingEventsClearsTheCounter() throws Exception {
        // This user name appears in no other test, so StandInServer's per-user seen set starts
        // empty and all events count as unseen.
        Helper.globals().setUsername("fay");
        Helper.globals().setPassword("pw");
        // The receiver is called directly with an empty intent, without any alarm, to refresh the
        // event counter.
        new CheckNotif1().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        Helper.waitFor(() -> Helper.globals().getEventnotif().equals("02"));

        Content_Event events = Robolectric.buildActivity(Content_Event.class).setup().get();
        assertEquals(View.GONE, events.findViewById(R.id.textFour).getVisibility());

        // The count only reaches 00 once StandInServer's updateNotif has marked every event seen
        // for this user, so opening the screen must have sent it.
        new CheckNotif1().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        Helper.waitFor(() -> Helper.globals().getEventnotif().equals("00"));
    }
}
