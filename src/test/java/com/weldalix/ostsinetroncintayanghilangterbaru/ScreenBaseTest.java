/*
 * Checks behaviour both playlist screens share: the title and control colours, the share action
 * with and without a playing track, a row's context-menu share, and go-to-current with nothing
 * playing. pickFromRowMenu is static so SetAsSoundTest can reach row menu entries the same way.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageButton;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreenBaseTest {
    private final Host host = new Host();

    /**
     * Long-presses a row and picks the entry with the given title from its context menu.
     */
    static void pickFromRowMenu(Activity screen, int row, String title) {
        RecyclerView recycler = (RecyclerView) screen.findViewById(R.id.recycler);
        // Builds the row's context menu as a long press would, then hands the first entry with a
        // matching title to the screen's onContextItemSelected.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        recycler.findViewHolderForAdapterPosition(row).itemView.createContextMenu(menu);
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            // contentEquals compares the CharSequence title as text.
            if (title.contentEquals(item.getTitle())) {
                screen.onContextItemSelected(item);
                return;
            }
        }
        // Fails the test when the row offers no entry with that title.
        throw new AssertionError("No " + title + " in the row's menu");
    }

    @Test
    public void theScreenShowsItsTitleAndColoursItsControlsFromTheBar() {
        Activity screen = host.launch(Audio317385.class).get();
        assertEquals("Soundtrack", screen.getTitle().toString());
        // The controls bar background is compared as an exact ARGB int, and the play button must
        // carry a white SRC_IN filter.
        assertEquals(0xFF00695C,
                ((ColorDrawable) screen.findViewById(R.id.music_controls).getBackground()).getColor());
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN),
                ((ImageButton) screen.findViewById(R.id.play)).getColorFilter());
    }

    @Test
    public void shareWithNothingPlayingSendsTheAppTitle() {
        Activity screen = host.launch(Audio317385.class).get();
        shadowOf(screen).clickMenuItem(R.id.share);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // With nothing playing, the share text falls back to the app title.
        assertEquals("Listening to OST Sinetron Cinta yang Hilang Terbaru",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aRowsShareSendsThatTrack() {
        Activity screen = host.launch(Audio317387.class).get();
        // Sharing from row 1's menu names that row's track, "Senja", even though nothing plays.
        pickFromRowMenu(screen, 1, "Share");
        assertEquals("Listening to Senja",
                shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void goToCurrentTrackSaysThatNoneIsPlaying() {
        Activity screen = host.launch(Audio317387.class).get();
        // With nothing playing, go-to-current only shows a toast.
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertEquals("No track is playing", ShadowToast.getTextOfLatestToast());
    }
}
