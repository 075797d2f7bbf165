package com.weldalix.ostsinetroncintayanghilangterbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlaylistScreensTest {
    private final Host host = new Host();

    @Test
    public void audio317385ShowsItsTracks() {
        Audio317385 screen = host.launch(Audio317385.class).get();
        PlaylistAdapter adapter = (PlaylistAdapter) screen.recycler.getAdapter();
        assertEquals(3, adapter.getItemCount());
        assertEquals("Kenangan", adapter.getItem(1).title);
    }

    @Test
    public void audio317387ExpandsThroughItsManagerAndSaves() {
        Audio317387 screen = host.launch(Audio317387.class).get();
        RecyclerView.Adapter<?> adapter = screen.recyclerView.getAdapter();
        assertEquals(3, adapter.getItemCount());
        assertEquals("Senja", ((PlaylistAdapter) adapter).getItem(1).title);
        assertTrue(new File(host.app.getFilesDir(), "Audio317387_playlist.json").exists());
        assertEquals(PlaylistStatus.SAVED, Audio317387_PlaylistManager.readStatus(host.app));
    }
}
