/*
 * Fades a view in or out over duration milliseconds and applies the target visibility only once
 * the animation ends.
 */
package com.brararo.handlmag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class AndroidUtils {
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static void animateView(final View view, final int toVisibility, float toAlpha, int duration) {
        boolean show = false;
        if (toVisibility == View.VISIBLE) {
            show = true;
        }
        // Showing starts from fully transparent and fades to toAlpha. Hiding keeps the view
        // visible while it fades to 0, then onAnimationEnd sets toVisibility, for example GONE.
        if (show) {
            view.setAlpha(0);
        }
        view.setVisibility(View.VISIBLE);
        view.animate()
                .setDuration(duration)
                .alpha(show ? toAlpha : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(toVisibility);
                    }
                });
    }
}
