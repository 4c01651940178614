/*
 * Checks that AndroidUtils.animateView fades a hidden view in to the given alpha and makes it
 * visible. It then checks that the view fades out and is left in the requested INVISIBLE state.
 */
package com.brararo.handlmag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilsTest {

    @Test
    public void fadesInToShowAndOutToHide() {
        View view = new View(RuntimeEnvironment.getApplication());
        // Attaching the view to an activity's window lets its animation run on the main looper.
        Robolectric.setupActivity(Activity.class).setContentView(view);
        view.setVisibility(View.GONE);
        AndroidUtils.animateView(view, View.VISIBLE, 0.6f, 200);
        // Right after the call, a view being shown starts from alpha 0.
        assertEquals(0f, view.getAlpha(), 0.001f);
        // Idling for 500 ms covers the 200 ms animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0.6f, view.getAlpha(), 0.001f);
        assertEquals(View.VISIBLE, view.getVisibility());
        AndroidUtils.animateView(view, View.INVISIBLE, 0.6f, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0f, view.getAlpha(), 0.001f);
        assertEquals(View.INVISIBLE, view.getVisibility());
    }
}
