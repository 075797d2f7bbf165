/*
 * Both methods have empty bodies, so the passed layout stays untouched; the private constructor
 * blocks instances.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not rebuilt here: it shows no ad and leaves the content
 * ad slot empty.
 */
public final class AdManager {
    private AdManager() {
    }

    public static void showContentAd(Activity activity, LinearLayout adLayout) {
    }

    public static void refreshAds() {
    }
}
