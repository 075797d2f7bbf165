package com.weldalix.ostsinetroncintayanghilangterbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private final Host host = new Host();

    @Before
    public void tracksLastTwoSeconds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shows(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        host.settle();
    }

    private void tapRow(Activity screen, int row) {
        RecyclerView recycler = (RecyclerView) screen.findViewById(R.id.recycler);
        recycler.findViewHolderForAdapterPosition(row).itemView.performClick();
        host.settle();
    }

    @Test
    public void aTappedRowPlaysAndThePlayerControlsFollowIt() {
        Activity screen = host.launch(Audio317385.class).get();
        tapRow(screen, 1);
        assertEquals("Kenangan", text(screen, R.id.track_title));
        assertEquals("0:02", text(screen, R.id.time_total));
        assertTrue(shows(screen, R.id.pause));

        tap(screen, R.id.pause);
        assertTrue(shows(screen, R.id.play));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BlinkTimer.INTERVAL_MILLIS));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.time_current).getVisibility());
        tap(screen, R.id.play);
        assertTrue(shows(screen, R.id.pause));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.time_current).getVisibility());

        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1000, true);
        host.settle();
        assertEquals(1000, host.service(AudioService.class).getCurrentPosition());
        assertEquals("0:01", text(screen, R.id.time_current));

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
        tap(screen, R.id.indicator_repeat);
        assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
        tapRow(screen, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        host.settle();
        assertEquals("Malam", text(screen, R.id.track_title));
        assertTrue(host.service(AudioService.class).isPlaying());

        tap(screen, R.id.indicator_repeat);
        assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        host.settle();
        assertEquals("Pagi", text(screen, R.id.track_title));

        tap(screen, R.id.indicator_repeat);
        assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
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
        assertNotEquals(play.getColorFilter(), shuffle.getColorFilter());
        tap(screen, R.id.indicator_shuffle);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(play.getColorFilter(), shuffle.getColorFilter());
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
    public void shareWhilePlayingSendsTheNowPlayingText() {
        Activity screen = host.launch(Audio317385.class).get();
        tapRow(screen, 0);
        shadowOf(screen).clickMenuItem(R.id.share);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Cinta Yang Hilang", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
