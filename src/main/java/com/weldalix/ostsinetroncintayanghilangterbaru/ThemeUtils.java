/*
 * Small static helpers that read a single colour or reference attribute, each falling back to a
 * fixed value when the attribute is unset.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

/**
 * Reads colours from the current theme and from the style that the toolbar_theme attribute names.
 */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    public static int getAttrColor(Context context, int attr) {
        // The attribute array has one element, so the colour sits at index 0. White is returned
        // when the attribute is unset, and the array is recycled whatever happens.
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, Color.WHITE);
        } finally {
            a.recycle();
        }
    }

    /**
     * The resource an attribute of the current theme points at, 0 when it has none.
     */
    public static int getAttrResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        // With resolveRefs false, resolution stops at the reference, so value.data is a resource
        // id only when the type says reference; a literal colour gives 0.
        return context.getTheme().resolveAttribute(attr, value, false)
                && value.type == TypedValue.TYPE_REFERENCE ? value.data : 0;
    }

    public static Resources.Theme resolveStyle(Context context, int styleId) {
        // A fresh theme holds only what styleId applies, independent of the context's own theme.
        Resources.Theme theme = context.getResources().newTheme();
        theme.applyStyle(styleId, true);
        return theme;
    }

    /**
     * The style's primary text colour.
     */
    public static int getActiveColor(Resources.Theme theme) {
        TypedArray a = theme.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        try {
            return a.getColor(0, Color.WHITE);
        } finally {
            a.recycle();
        }
    }

    /**
     * The active colour faded by the style's disabled alpha.
     */
    public static int getInactiveColor(Resources.Theme theme, int activeColor) {
        TypedArray a = theme.obtainStyledAttributes(new int[]{android.R.attr.disabledAlpha});
        try {
            // The default is half alpha; for example, an opaque colour (alpha 255) times 0.5 is
            // 127.5, which rounds to 128.
            float alpha = a.getFloat(0, 0.5f);
            return Color.argb(Math.round(Color.alpha(activeColor) * alpha), Color.red(activeColor),
                    Color.green(activeColor), Color.blue(activeColor));
        } finally {
            a.recycle();
        }
    }
}
