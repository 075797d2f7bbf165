/*
 * Base screen for the app. onCreate sets the layout through the subclass's setContentView and then
 * shows or hides the support action bar. onPostCreate hands the subclass the theme's primary
 * colour, and the home button goes Up to the first parent class that loads. The subclass's answers
 * to the abstract questions steer each step, and NavigationHelper does the class lookup.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of the app's screens: it sets the screen's layout and its action bar, offers Up to a parent
 * screen when one is reachable, and tells the screen the bar's colour once the bar is ready.
 */
public abstract class AndromoActivity extends AppCompatActivity {
    protected abstract void setContentView();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean getHandleCustomWindowColor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar bar = getSupportActionBar();
        // With no action bar there is nothing to show or hide, and the screen goes on without one.
        if (bar != null) {
            if (isToolbarEnabled()) {
                // The Up arrow is shown only when a parent can be reached, the same test
                // onOptionsItemSelected makes before it acts.
                bar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                bar.hide();
            }
        }
    }

    /**
     * The screen's own onCreate has inflated its views by now, so they can take the bar's colour.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isToolbarEnabled()) {
            // Only screens that use the bar get the callback, and the swatch comes from the
            // theme's colorPrimary attribute.
            onToolbarSwatchReady(ThemeUtils.getAttrColor(this, R.attr.colorPrimary), Color.WHITE);
        }
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    /**
     * Called once the bar is ready with its colour as the swatch and the colour for the controls;
     * Color.WHITE means none, take the theme's.
     */
    protected void onToolbarSwatchReady(int swatch, int toolbarColor) {
    }

    /**
     * Finishes the menu that the screen inflated.
     */
    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean isDetail) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is taken over, and only when a parent is reachable; every other
        // item gets the default handling.
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            Class<?> parent = NavigationHelper.findParent(getParentClassNamesArray());
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing parent instance forward and closes the
            // screens above it, and finish() removes this one, so Up does not stack a new copy of
            // the parent.
            startActivity(new Intent(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finds the screen that Up leads to: the first class named in the screen's parent list that
     * exists.
     */
    public static class NavigationHelper {
        public boolean isReachable(Activity activity, String style) {
            return activity instanceof AndromoActivity
                    && findParent(((AndromoActivity) activity).getParentClassNamesArray()) != null;
        }

        /**
         * Returns the first name that Class.forName loads and skips names that fail; an empty
         * array, or one with no loadable name, gives null, which isReachable reads as unreachable.
         */
        static Class<?> findParent(String[] classNames) {
            for (String className : classNames) {
                try {
                    return Class.forName(className);
                } catch (ClassNotFoundException e) {
                    // Try the next one
                }
            }
            return null;
        }
    }
}
