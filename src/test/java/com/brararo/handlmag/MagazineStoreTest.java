/*
 * Drives the magazine store against StandInServer: listing, the options menu, the offline state,
 * downloading to internal or external storage, and a failed page. It then covers the reader's
 * pinch zoom, tap to manuscript, and manuscript display. Downloads run on background threads, so
 * each step waits with Helper.waitFor for a visible result such as a toast or a row's button text.
 */
package com.brararo.handlmag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MagazineStoreTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the whole class; the store lists what this server returns.
        StandInServer.start();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ListView store() throws Exception {
        Content_Magazine activity = Robolectric.buildActivity(Content_Magazine.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listV_main);
        // Waits until both served magazines are laid out as rows.
        Helper.waitFor(() -> list.getChildCount() == 2);
        return list;
    }

    private static void yes() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the Yes button posts to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps Download on a row of the store, waits for the magazine's size and answers Yes. */
    private static ListView download(int row) throws Exception {
        ListView list = store();
        list.getChildAt(row).findViewById(R.id.btnAction).performClick();
        Content_Magazine activity = (Content_Magazine) list.getContext();
        // Yes is pressed only after the size lookup has set magSize above zero.
        Helper.waitFor(() -> activity.magSize > 0);
        yes();
        return list;
    }

    @Test
    public void listsServerMagazines() throws Exception {
        // Row 1 is the second magazine from the server.
        View row = store().getChildAt(1);
        assertEquals("ID : 2", text(row, R.id.ColImgID));
        assertEquals("Paediatrics Review", text(row, R.id.ColImgDesc));
        assertEquals("Issue Date : 2026-11-01", text(row, R.id.issuedate));
        assertEquals("Download", text(row, R.id.btnAction));
    }

    @Test
    public void menuOpensProfileRefreshesAndLogsOut() throws Exception {
        Content_Magazine activity = (Content_Magazine) store().getContext();
        shadowOf(activity).clickMenuItem(R.id.profile);
        assertEquals(Profile.class.getName(), Helper.nextStarted().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.refresh);
        // Refresh shows a toast and leaves hlmag2.db in the cache directory.
        assertTrue(ShadowToast.showedToast("Refresh Succeeded"));
        assertTrue(new File(activity.getCacheDir(), "hlmag2.db").isFile());
        // Waits for the refresh's progress view to hide before logging out.
        Helper.waitFor(() -> activity.findViewById(R.id.progressmag).getVisibility() == View.GONE);
        shadowOf(activity).clickMenuItem(R.id.logout);
        assertEquals(LoginActivity.class.getName(), Helper.nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverDownShowsEmptyState() throws Exception {
        // With the server down the fetch fails; the finally block restarts the server so later
        // tests still reach it.
        StandInServer.stop();
        try {
            Content_Magazine activity = Robolectric.buildActivity(Content_Magazine.class).setup().get();
            // The empty view replaces the list once the failed fetch returns.
            Helper.waitFor(() -> activity.findViewById(R.id.emptymag).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, activity.findViewById(R.id.listviewmag).getVisibility());
            assertEquals("No internet access.", ShadowToast.getTextOfLatestToast());
        } finally {
            StandInServer.start();
        }
    }

    @Test
    public void downloadStoresEveryPageThenReads() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Registers 100000 total, free and available blocks for internal storage, so there is room
        // for the download there.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        ListView list = download(0);
        Helper.waitFor(() -> "Download completed".equals(ShadowToast.getTextOfLatestToast()));
        for (String page : new String[]{"m1p1.png", "m1p2.png", "m1p3.png"}) {
            // Each stored page must match its source file's length.
            assertEquals(new File("stubs/data", page).length(), new File(app.getFilesDir(), "1/" + page).length());
        }
        // One database row per page.
        assertEquals(3, Helper.db().getAllMagazineDetails("1").size());
        // The manuscript comes from the server and is fuller than the text Helper.storeMagazine1
        // writes.
        assertEquals("<h2>Hypertension</h2><p>Managing blood pressure in primary care.</p>", Helper.db().getmanuscript("11"));
        assertEquals(String.valueOf(app.getFilesDir()), Helper.db().getdldir("1"));
        // The cover may land after the completion toast, so the test waits for it.
        Helper.waitFor(() -> new File(app.getFilesDir(), "1/m1cover.png").isFile());
        // Exactly one notification is posted for the download.
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // The row's button turns into Read; the progress bar is hidden and the other row keeps its
        // button.
        Helper.waitFor(() -> text(list.getChildAt(0), R.id.btnAction).equals("Read"));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.btnAction).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.pbProgress).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.btnAction).getVisibility());

        // Read opens the reader for magazine 1.
        list.getChildAt(0).findViewById(R.id.btnAction).performClick();
        Intent reader = Helper.nextStarted();
        assertEquals(Magazine_Content.class.getName(), reader.getComponent().getClassName());
        assertEquals("1", reader.getStringExtra("magazine_id"));
    }

    @Test
    public void failedPageLeavesMagazineUnstored() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // A directory in the place of page two's file makes writing that page fail.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "1/m1p2.png").mkdirs();
        ListView list = download(0);
        Helper.waitFor(() -> "Download failed. Try again later.".equals(ShadowToast.getTextOfLatestToast()));
        // checkmag answers "not exist", so no row for magazine 1 was kept.
        assertEquals("not exist", Helper.db().checkmag("1"));
        // The button stays Download, so the magazine can be fetched again.
        assertEquals("Download", text(list.getChildAt(0), R.id.btnAction));
    }

    @Test
    public void lowInternalSpaceDownloadsToExternal() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Zero free and available internal blocks push the download to external storage, which has
        // room and is mounted.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 0, 0);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ListView list = download(1);
        // After the first Yes the store reports usable external space, and a second Yes confirms
        // it.
        assertEquals("External memory detected with enough available storage.", ShadowToast.getTextOfLatestToast());
        yes();
        Helper.waitFor(() -> "Download completed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(app.getExternalFilesDir(null), "2/m2p2.png").isFile());
        // The stored download directory is the external files directory.
        assertEquals(String.valueOf(app.getExternalFilesDir(null)), Helper.db().getdldir("2"));
    }

    /**
     * Builds an event with one pointer per x value, ids counting from 0, all at y = 100.
     */
    private static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        long now = SystemClock.uptimeMillis();
        // No meta or button state, precision 1 on both axes, and device, edge flags, source and
        // flags all 0.
        return MotionEvent.obtain(now, now, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void readerPagesZoomAndOpenManuscripts() throws Exception {
        Helper.storeMagazine1(RuntimeEnvironment.getApplication().getFilesDir());
        Magazine_Content reader = Robolectric.buildActivity(Magazine_Content.class, new Intent().putExtra("magazine_id", "1")).setup().get();
        ViewPager pager = (ViewPager) reader.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        TouchImageView page = (TouchImageView) pager.getChildAt(0);
        assertNotNull(page.getDrawable());

        float[] before = new float[9];
        page.getImageMatrix().getValues(before);
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200));
        // The second pointer goes down with its index 1 shifted into the action, starting a
        // 200-pixel span.
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 400));
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 500));
        // The span grows from 200 to 400 and then to 1200, a sixfold pinch, so the scale must end
        // above twice its start.
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 1200));
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 1200));
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0));
        float[] after = new float[9];
        page.getImageMatrix().getValues(after);
        // The first scale step switched the view to a matrix scale type.
        assertEquals(ImageView.ScaleType.MATRIX, page.getScaleType());
        // Index 0 of the matrix values is the horizontal scale.
        assertTrue(after[0] > before[0] * 2);
        // A pinch starts no activity.
        assertNull(Helper.nextStarted());

        page.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        // A quick down and up is a single tap, which clicks the page and opens its manuscript,
        // content 11.
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100));
        Intent manuscript = Helper.nextStarted();
        assertEquals(ManuscriptWebView.class.getName(), manuscript.getComponent().getClassName());
        assertEquals("11", manuscript.getStringExtra("content_id"));
    }

    @Test
    public void manuscriptShowsHtmlOrEmptyState() throws Exception {
        Helper.storeMagazine1(RuntimeEnvironment.getApplication().getFilesDir());
        ManuscriptWebView shown = Robolectric.buildActivity(ManuscriptWebView.class, new Intent().putExtra("content_id", "11")).setup().get();
        WebView web = (WebView) shown.findViewById(R.id.webView);
        // The manuscript HTML is wrapped in a body with a 20px font.
        assertEquals("<html><body style='font-size: 20px'><h2>Hypertension</h2></body></html>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals(View.GONE, shown.findViewById(R.id.emptymag).getVisibility());

        // Content 12 holds "No Manuscript", which shows the empty view instead of the web view.
        ManuscriptWebView none = Robolectric.buildActivity(ManuscriptWebView.class, new Intent().putExtra("content_id", "12")).setup().get();
        assertEquals(View.VISIBLE, none.findViewById(R.id.emptymag).getVisibility());
        assertNotEquals(View.VISIBLE, none.findViewById(R.id.webView).getVisibility());
    }
}
