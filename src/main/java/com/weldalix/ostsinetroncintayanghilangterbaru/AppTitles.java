/*
 * Gives the app's title by index; there is only one, so the default index is 0 and every index
 * gives app_name.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import android.content.Context;

/**
 * The app's titles; the app has one, the name it shows under its icon.
 */
public final class AppTitles {
    private AppTitles() {
    }

    public static int getDefaultIndex(Context context) {
        return 0;
    }

    public static String getTitle(Context context, int index) {
        return context.getString(R.string.app_name);
    }
}
