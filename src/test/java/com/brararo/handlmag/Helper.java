/*
 * Test helpers for Robolectric. They poll the main looper while background threads finish, read
 * the next started activity, and seed the database and files with one downloaded magazine.
 */
package com.brararo.handlmag;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Waits for the app's background work, and reads what it started. */
class Helper {

    /** Idles the main looper until done holds, for at most 10 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = done.getAsBoolean();
        // Up to 100 rounds of a 100 ms sleep give the 10 s limit.
        for (int i = 0; i < 100 && !ok; i++) {
            Thread.sleep(100);
            // Idling runs main-thread callbacks queued by background work, such as AsyncTask
            // results.
            shadowOf(Looper.getMainLooper()).idle();
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for background work to start an activity, and returns its intent. */
    static Intent waitForStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent is kept in the array
        // instead of being read again.
        waitFor(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    static GlobalVariables globals() {
        return (GlobalVariables) RuntimeEnvironment.getApplication();
    }

    static DBController db() throws Exception {
        // Each call opens a new controller, which the caller never closes.
        return new DBController(RuntimeEnvironment.getApplication()).open();
    }

    /** Stores magazine 1 of stubs/data under dldir, its files and rows, as a download leaves it. */
    static void storeMagazine1(File dldir) throws Exception {
        File folder = new File(dldir, "1");
        folder.mkdirs();
        // Each row holds a content id, a page image and a manuscript.
        String[][] pages = {{"11", "m1p1.png", "<h2>Hypertension</h2>"}, {"12", "m1p2.png", "No Manuscript"}, {"13", "m1p3.png", "<h2>Arrhythmia</h2>"}};
        Files.copy(Paths.get("stubs/data/m1cover.png"), new File(folder, "m1cover.png").toPath());
        for (String[] page : pages) {
            Files.copy(Paths.get("stubs/data", page[1]), new File(folder, page[1]).toPath());
            // Inserts one row per page, all under magazine 1 with the same title, cover and date,
            // recording dldir as the download directory.
            db().insertMagazine("Cardiology Today", "Heart health in practice", "m1cover.png", "2026-10-01", page[2], page[1], 1, Integer.parseInt(page[0]), String.valueOf(dldir));
        }
    }
}
