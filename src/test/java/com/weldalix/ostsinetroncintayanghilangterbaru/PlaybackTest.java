/*
 * Drives the playlist screens and AudioService under Robolectric to check playback: tapping rows,
 * the player buttons, seeking, repeat and shuffle, refresh, go-to-current and share. Every test
 * launches screens and looks up the service through one Host. Each helper that clicks something
 * calls host.settle afterwards, so the assertions that follow read the state after the click. The
 * @Before hook makes every track the fake media player opens last 2000 ms. Idling the main looper
 * for 2100 ms therefore carries a track past its end and lets a test watch what the service plays
 * next.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * One Host per test instance, so every launched screen and every host.service lookup in a test
     * share it.
     */
    private final Host host = new Host();

    @Before
    public void tracksLastTwoSeconds() {
        // Every data source reports a 2000 ms duration and no preparation delay. That is why the
        // total time reads "0:02" and why 2100 ms of idling always ends the current track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shows(Activity screen, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both read false.
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        host.settle();
    }

    private void tapRow(Activity screen, int row) {
        RecyclerView recycler = (RecyclerView) screen.findViewById(R.id.recycler);
        // Only rows the RecyclerView has laid out have a view holder. For an off-screen row this
        // lookup returns null and the click throws, which is why the far-down row further on is
        // started through onTrackClick instead.
        recycler.findViewHolderForAdapterPosition(row).itemView.performClick();
        host.settle();
    }

    private void refresh(Activity screen) {
        // Feeds the refresh item of the screen's options menu straight to onOptionsItemSelected,
        // then settles so the refreshed list is in place before anything is read.
        screen.onOptionsItemSelected(shadowOf(screen).getOptionsMenu().findItem(R.id.refresh));
        host.settle();
    }

    /**
     * Lets each track run to its end until the player stops; returns the titles it played.
     */
    private List<String> playedUntilStopped() {
        AudioService service = host.service(AudioService.class);
        List<String> played = new ArrayList<String>();
        // The cap of ten titles ends the loop if the service never stops, so an unwanted repeat
        // fails the size assertions instead of hanging the test.
        while (!service.isStopped() && played.size() < 10) {
            // The title is read before idling, so the list records each track as it starts,
            // beginning with the one already playing.
            played.add(service.getNowPlayingText());
            // 2100 ms is just past the 2000 ms track length, so exactly one track ends per pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            host.settle();
        }
        return played;
    }

    @Test
    public void aTappedRowPlaysAndThePlayerControlsFollowIt() {
        // Row 1 of Audio317385 is "Kenangan"; the total time "0:02" comes from the 2000 ms
        // duration, and the pause button shows while it plays.
        Activity screen = host.launch(Audio317385.class).get();
        tapRow(screen, 1);
        assertEquals("Kenangan", text(screen, R.id.track_title));
        assertEquals("0:02", text(screen, R.id.time_total));
        assertTrue(shows(screen, R.id.pause));

        tap(screen, R.id.pause);
        assertTrue(shows(screen, R.id.play));
        // While paused, one BlinkTimer interval hides the elapsed time; pressing play must make it
        // visible again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BlinkTimer.INTERVAL_MILLIS));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.time_current).getVisibility());
        tap(screen, R.id.play);
        assertTrue(shows(screen, R.id.pause));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.time_current).getVisibility());

        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // Calls the listener directly with fromUser true, as a drag would: 1000 ms puts the
        // service at position 1000 and the elapsed label at "0:01".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1000, true);
        host.settle();
        assertEquals(1000, host.service(AudioService.class).getCurrentPosition());
        assertEquals("0:01", text(screen, R.id.time_current));

        // Next from "Kenangan" gives "Rindu", and prev returns to "Kenangan".
        tap(screen, R.id.next);
        assertEquals("Rindu", text(screen, R.id.track_title));
        tap(screen, R.id.prev);
        assertEquals("Kenangan", text(screen, R.id.track_title));

        shadowOf(screen).clickMenuItem(R.id.stop);
        host.settle();
        assertTrue(shows(screen, R.id.play));
        assertTrue(host.service(AudioService.class).isStopped());
    }

    @Test
    public void whileAnotherListPlaysNextAndPreviousOnlyMoveTheMarkedRow() {
        // Row 0 of Audio317387 starts "Pagi". On Audio317385, next, next, prev then only shift the
        // activated row, ending on row 0, while the service keeps playing "Pagi" and the list
        // keeps its three rows.
        tapRow(host.launch(Audio317387.class).get(), 0);
        Audio317385 screen = host.launch(Audio317385.class).get();
        tap(screen, R.id.next);
        tap(screen, R.id.next);
        tap(screen, R.id.prev);
        PlaylistAdapter adapter = (PlaylistAdapter) screen.recycler.getAdapter();
        RecyclerView.ViewHolder marked = screen.recycler.findViewHolderForAdapterPosition(0);
        assertTrue(marked.itemView.isActivated());
        assertEquals("Pagi", host.service(AudioService.class).getNowPlayingText());
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void theNextTrackFollowsTheRepeatMode() {
        Audio317387 screen = host.launch(Audio317387.class).get();
        // Each tap on the repeat indicator advances the mode and announces it by toast: current
        // song, then all songs, then off.
        tap(screen, R.id.indicator_repeat);
        assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
        tapRow(screen, 2);
        // With one-track repeat, the end of row 2 "Malam" replays it and playback goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        host.settle();
        assertEquals("Malam", text(screen, R.id.track_title));
        assertTrue(host.service(AudioService.class).isPlaying());

        tap(screen, R.id.indicator_repeat);
        assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
        // With repeat all, the end of the last row wraps round to row 0 "Pagi".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        host.settle();
        assertEquals("Pagi", text(screen, R.id.track_title));

        tap(screen, R.id.indicator_repeat);
        assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
        // With repeat off, the end of the last row stops the service.
        tapRow(screen, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        host.settle();
        assertTrue(host.service(AudioService.class).isStopped());
    }

    @Test
    public void shuffleAndRepeatShowTheirStateAndOutliveTheScreen() {
        ActivityController<Audio317385> controller = host.launch(Audio317385.class);
        Activity screen = controller.get();
        ImageButton shuffle = (ImageButton) screen.findViewById(R.id.indicator_shuffle);
        ImageButton play = (ImageButton) screen.findViewById(R.id.play);
        // The play button's colour filter serves as the lit tint: shuffle starts with a different
        // filter and matches it once turned on.
        assertNotEquals(play.getColorFilter(), shuffle.getColorFilter());
        tap(screen, R.id.indicator_shuffle);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(play.getColorFilter(), shuffle.getColorFilter());
        // Repeat all is chosen from the menu, then the activity is recreated. The new instance
        // must show both modes checked in its menu and must light the repeat indicator.
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);

        controller.recreate();
        host.settle();
        screen = controller.get();
        Menu menu = shadowOf(screen).getOptionsMenu();
        screen.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
        assertEquals(((ImageButton) screen.findViewById(R.id.play)).getColorFilter(),
                ((ImageButton) screen.findViewById(R.id.indicator_repeat)).getColorFilter());
    }

    @Test
    public void aTrackPickedWhileShufflingIsFollowedByEveryOtherOnce() {
        Audio317385 screen = host.launch(Audio317385.class).get();
        // Row 0 "Cinta Yang Hilang" plays, then shuffle is turned on, and the end of that track
        // brings some second track.
        tapRow(screen, 0);
        tap(screen, R.id.indicator_shuffle);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        host.settle();
        List<String> heard = Arrays.asList("Cinta Yang Hilang",
                host.service(AudioService.class).getNowPlayingText());
        PlaylistAdapter adapter = (PlaylistAdapter) screen.recycler.getAdapter();
        int unheard = 0;
        // With three tracks and two heard, exactly one title is unheard, so the loop stops on that
        // row before passing the end of the list.
        while (heard.contains(adapter.getItem(unheard).title)) {
            ++unheard;
        }
        tapRow(screen, unheard);
        // Picking that row must start a fresh order led by it. It plays first, then all three
        // plays differ before the service stops.
        List<String> played = playedUntilStopped();
        assertEquals(adapter.getItem(unheard).title, played.get(0));
        assertEquals(3, new HashSet<String>(played).size());
        assertEquals(3, played.size());
    }

    @Test
    public void aKeptShuffleDrawsAnOrderForTheRefreshedList() {
        Audio317387 screen = host.launch(Audio317387.class).get();
        // Shuffle is on when row 2 starts, and refresh then replaces the list. Playback of the
        // refreshed list must still visit its three tracks once each and then stop.
        tap(screen, R.id.indicator_shuffle);
        tapRow(screen, 2);
        refresh(screen);
        List<String> played = playedUntilStopped();
        assertEquals(3, new HashSet<String>(played).size());
        assertEquals(3, played.size());
    }

    @Test
    public void aRefreshThatMovesThePlayingTrackKeepsItCurrent() throws Exception {
        // The saved file lists Senja then Malam, so launch loads it and row 0 is Senja. Refresh
        // expands the full list, where Senja sits at row 1. The service must keep Senja current,
        // the adapter must mark row 1, and next must go on to Malam.
        host.saveAudio317387Playlist("ASSET", new String[]{"senja.ogg", "malam.ogg"},
                new String[]{"Senja", "Malam"});
        Audio317387 screen = host.launch(Audio317387.class).get();
        tapRow(screen, 0);
        refresh(screen);
        assertEquals("Senja", host.service(AudioService.class).getCurrentItem().title);
        assertTrue(screen.recyclerView.findViewHolderForAdapterPosition(1).itemView.isActivated());
        tap(screen, R.id.next);
        assertEquals("Malam", text(screen, R.id.track_title));
    }

    @Test
    public void goToCurrentTrackScrollsToThePlayingRow() throws Exception {
        // Thirty rows share one asset, so only the position matters: row 24 lies far enough down
        // that scrolling to the top leaves it without a view holder.
        String[] files = new String[30];
        String[] titles = new String[30];
        for (int i = 0; i < 30; ++i) {
            files[i] = "malam.ogg";
            titles[i] = "Lagu " + i;
        }
        host.saveAudio317387Playlist("ASSET", files, titles);
        Audio317387 screen = host.launch(Audio317387.class).get();
        screen.onTrackClick(24);
        host.settle();
        // The second pass runs after the first pause tap, so go-to-current must also find a paused
        // track. The second pause tap leaves the service paused.
        for (int pass = 0; pass < 2; ++pass) {
            screen.recyclerView.scrollToPosition(0);
            // 100 ms of idling lets the scroll and layout run before the view holder lookup.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertNull(screen.recyclerView.findViewHolderForAdapterPosition(24));
            shadowOf(screen).clickMenuItem(R.id.goto_current_track);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertNotNull(screen.recyclerView.findViewHolderForAdapterPosition(24));
            tap(screen, R.id.pause);
        }
        assertTrue(host.service(AudioService.class).isPaused());
    }

    @Test
    public void shareWhilePlayingSendsTheNowPlayingText() {
        Activity screen = host.launch(Audio317385.class).get();
        // With row 0 playing, the share text names that track.
        tapRow(screen, 0);
        shadowOf(screen).clickMenuItem(R.id.share);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Cinta Yang Hilang", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
