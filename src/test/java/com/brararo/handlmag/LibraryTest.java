/*
 * Covers the library tab: the empty state, listing and opening a stored magazine, and the
 * long-press move and remove actions. It also covers the MagazineContents screen, which shows a
 * stored PDF path or falls back to the library.
 */
package com.brararo.handlmag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** The Library tab, as Main starts it. */
    private static Content_Library library() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The library is the tab Main shows first, so it is the current local activity after
        // setup.
        return (Content_Library) main.getLocalActivityManager().getCurrentActivity();
    }

    private static void longPress(ListView list, int action) {
        // Presses the first row; the listener does not use the view argument.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // The item index picks the action: 0 moves to external, 1 moves to internal, 2 removes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
    }

    @Test
    public void emptyLibrarySaysSo() {
        Content_Library library = library();
        assertEquals(0, library.getListView().getCount());
        TextView empty = (TextView) library.findViewById(android.R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No downloaded magazines.", empty.getText().toString());
    }

    @Test
    public void listsStoredMagazineWhenTabIsSelectedAgainAndOpensIt() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Stored after Main is set up, so the library has already loaded an empty list.
        Helper.storeMagazine1(app.getFilesDir());
        main.getTabHost().setCurrentTab(1);
        // Switching away and back resumes the library, which reloads from the database.
        main.getTabHost().setCurrentTab(0);
        ListView list = ((Content_Library) main.getLocalActivityManager().getCurrentActivity()).getListView();
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Cardiology Today", ((TextView) row.findViewById(R.id.ColImgDesc)).getText().toString());
        assertEquals("Issue Date : 2026-10-01", ((TextView) row.findViewById(R.id.issuedate)).getText().toString());
        // A drawable shows that the cover path built from the download directory points to the
        // copied file.
        assertNotNull(((ImageView) row.findViewById(R.id.ColImgPath)).getDrawable());

        list.performItemClick(row, 0, 0);
        Intent reader = Helper.nextStarted();
        assertEquals(Magazine_Content.class.getName(), reader.getComponent().getClassName());
        assertEquals("1", reader.getStringExtra("magazine_id"));
    }

    @Test
    public void movesBetweenStoragesAndRemovesOutsideTheTabHost() throws Exception {
        Helper.storeMagazine1(app.getFilesDir());
        // Built directly, so long presses act on this activity's own list.
        ListView list = Robolectric.buildActivity(Content_Library.class).setup().get().getListView();
        File internal = new File(app.getFilesDir(), "1");
        File external = new File(app.getExternalFilesDir(null), "1");

        longPress(list, 0);
        assertTrue(new File(external, "m1p3.png").isFile());
        // The old internal folder must be gone after the move.
        assertFalse(internal.exists());
        // The stored download directory now names external storage.
        assertEquals(String.valueOf(app.getExternalFilesDir(null)), Helper.db().getdldir("1"));

        longPress(list, 1);
        assertTrue(new File(internal, "m1cover.png").isFile());
        assertFalse(external.exists());
        assertEquals(String.valueOf(app.getFilesDir()), Helper.db().getdldir("1"));
        // Only the latest toast is checked, after the second move.
        assertEquals("Done.", ShadowToast.getTextOfLatestToast());

        longPress(list, 2);
        assertFalse(internal.exists());
        assertEquals(0, Helper.db().getAllMagazine().size());
        // The list is reloaded after removal, so it has no rows.
        assertEquals(0, list.getCount());
    }

    @Test
    public void storedPdfOpensInPdfView() {
        MagazineContents pdf = Robolectric.buildActivity(MagazineContents.class, new Intent().putExtra("magazine_content", "issue1.pdf")).setup().get();
        // The file name is expected to be resolved against internal storage.
        assertEquals(app.getFilesDir() + "/issue1.pdf", ((TextView) pdf.findViewById(R.id.pdfview)).getText().toString());
        shadowOf(pdf).clickMenuItem(R.id.logout);
        assertEquals(LoginActivity.class.getName(), Helper.nextStarted().getComponent().getClassName());
        // Logout also finishes the PDF screen.
        assertTrue(pdf.isFinishing());

        // An empty content name makes the screen start the library instead.
        Robolectric.buildActivity(MagazineContents.class, new Intent().putExtra("magazine_content", "")).setup();
        assertEquals(Content_Library.class.getName(), Helper.nextStarted().getComponent().getClassName());
    }
}
