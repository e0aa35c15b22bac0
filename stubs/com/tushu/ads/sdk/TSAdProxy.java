package com.tushu.ads.sdk;

import android.content.Context;

/**
 * Stand-in for the ad SDK's entry point. No ads are shown: both calls do nothing.
 */
public class TSAdProxy {
    private static final TSAdProxy INSTANCE = new TSAdProxy();

    public static TSAdProxy getInstance() {
        return INSTANCE;
    }

    public void showAD(Context context) {
    }

    public void showInterstitialAd(Context context) {
    }
}
