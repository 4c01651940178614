/*
 * Shadow classes that replace Robolectric's tab shadows with ones declaring no @Implementation
 * methods of their own, so calls on TabHost, TabActivity and TabSpec run framework code;
 * NoSdkSandbox answers one hidden platform check.
 */
package com.brararo.handlmag;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabActivity, TabHost and TabSpec only record the tabs; these take
 * their place so the framework's code starts the tab activities and joins them to the tab host,
 * as on a device.
 */
public class TabShadows {

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * Named by string because the class is hidden from the SDK; always answering false means no
     * started intent is treated as an SDK sandbox one.
     */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
