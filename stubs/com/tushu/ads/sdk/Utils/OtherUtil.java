package com.tushu.ads.sdk.Utils;

import android.content.Context;

/**
 * Stand-in for the ad SDK's activity hooks. With no ads there is nothing to follow, so each
 * hook does nothing.
 */
public class OtherUtil {
    public static void setInnerContext(Context context) {
    }

    public static void activityPause(Context context) {
    }

    public static void activityResume(Context context) {
    }
}
