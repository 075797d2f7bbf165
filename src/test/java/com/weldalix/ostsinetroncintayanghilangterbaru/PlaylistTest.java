/*
 * Exercises Playlist directly: how next and previous follow the repeat, advance and shuffle modes,
 * the JSON round trip through PlaylistStorage, and PlaylistExpander turning a playlist file or a
 * web playlist into tracks. It also checks TimeFormatter. soundtrack() builds the three-track
 * Audio317385 list from its four resource arrays, so every index below is 0, 1 or 2.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Playlist soundtrack() {
        Playlist.Builder builder = new Playlist.Builder(context);
        builder.playlistPath = "Audio317385/playlist_798632_245788_317385";
        // Tracks come from four parallel resource arrays: files, titles, descriptions and types.
        return builder.addTracks(context, R.array.Audio317385_track_files,
                R.array.Audio317385_track_titles, R.array.Audio317385_track_descriptions,
                R.array.Audio317385_track_types).build();
    }

    @Test
    public void theRepeatModeDecidesWhatFollowsATrack() {
        Playlist playlist = soundtrack();
        // Starting from the last index, 2, an automatic advance with repeat off returns -1 and
        // keeps 2, while a manual one wraps to 0. With ONE_TRACK, automatic stays on 0 and manual
        // still moves to 1. With ALL_TRACKS, automatic from 2 wraps to 0 and previous from 0 wraps
        // back to 2.
        playlist.setCurrentIndex(2);
        assertEquals(-1, playlist.next(Playlist.AdvanceMode.AUTOMATIC));
        assertEquals(2, playlist.getCurrentIndex());
        assertEquals(0, playlist.next(Playlist.AdvanceMode.MANUAL));
        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        assertEquals(0, playlist.next(Playlist.AdvanceMode.AUTOMATIC));
        assertEquals(1, playlist.next(Playlist.AdvanceMode.MANUAL));
        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        playlist.setCurrentIndex(2);
        assertEquals(0, playlist.next(Playlist.AdvanceMode.AUTOMATIC));
        assertEquals(2, playlist.previous());
    }

    @Test
    public void shufflingKeepsTheCurrentTrackAndPlaysEachOnce() {
        Playlist playlist = soundtrack();
        playlist.setCurrentIndex(1);
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        // Shuffling with index 1 current keeps that track as already played. Two automatic
        // advances reach the other two positions, and a third returns -1 because repeat is off.
        playlist.shuffle();
        Set<Integer> played = new HashSet<Integer>();
        played.add(playlist.getCurrentIndex());
        played.add(playlist.next(Playlist.AdvanceMode.AUTOMATIC));
        played.add(playlist.next(Playlist.AdvanceMode.AUTOMATIC));
        assertEquals(3, played.size());
        assertEquals(-1, playlist.next(Playlist.AdvanceMode.AUTOMATIC));
        assertTrue(playlist.hasSameOrder(playlist));
    }

    @Test
    public void aSavedCopyHasTheSameSourceButIsAnotherList() throws Exception {
        Playlist playlist = soundtrack();
        playlist.setCurrentIndex(1);
        // Saves with current index 1, then reads the file back through a fresh storage object.
        new Playlist.PlaylistStorage(playlist).save(context, "test.json");
        Playlist.PlaylistStorage storage = new Playlist.PlaylistStorage();
        storage.open(context, "test.json");
        Playlist copy = storage.read(context);
        assertTrue(copy.hasSameSource(playlist));
        // The copy is another list even though its source and order match.
        assertFalse(copy.isSameAs((Object) playlist));
        assertTrue(copy.hasSameOrder(playlist));
        assertEquals(1, copy.getCurrentIndex());
        assertEquals("Theme of the series", copy.getItem(0).description);
    }

    @Test(expected = java.io.FileNotFoundException.class)
    public void openingAMissingFileFails() throws Exception {
        new Playlist.PlaylistStorage().open(context, "missing.json");
    }

    @Test
    public void theExpanderReplacesAPlaylistFileByItsTracks() {
        new Playlist.Builder(context);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("id", "name");
        expander.folder = "Audio317387/playlist_798632_245788_317387";
        // The folder's playlist.m3u yields three tracks at positions 0 to 2, and the URL entry
        // follows at 3. Entry 2 keeps the relative name "malam.ogg" and counts as an asset, while
        // the web entry is cacheable.
        Playlist playlist = expander.expand(new String[]{"playlist.m3u", "http://host/a.mp3"},
                new String[]{"List", "Web"}, new String[]{"", ""},
                new String[]{"PLAYLIST", "URL"}).build();
        assertEquals(4, playlist.size());
        assertEquals("Malam", playlist.getItem(2).title);
        assertEquals("malam.ogg", playlist.getUri(2));
        assertTrue(playlist.getItem(2).isAsset());
        assertTrue(playlist.getItem(3).isCacheable());

        Playlist.PlaylistExpander broken = new Playlist.PlaylistExpander("id", "name");
        broken.folder = "nowhere";
        // With a folder that has no such file, build() returns null rather than an empty list.
        assertNull(broken.expand(new String[]{"playlist.m3u"}, new String[]{""}, new String[]{""},
                new String[]{"PLAYLIST"}).build());
    }

    @Test
    public void aRelativeEntryOfAWebPlaylistIsAnAddressBesideIt() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the base address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list/x.m3u", exchange -> {
            // The served playlist has one relative line, which must resolve against the playlist's
            // own directory.
            byte[] body = "b.mp3\n".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/list/";
        Playlist playlist = new Playlist.PlaylistExpander("id", "name").expand(
                new String[]{base + "x.m3u"}, new String[]{""}, new String[]{""},
                new String[]{"PLAYLIST"}).build();
        server.stop(0);
        assertEquals(base + "b.mp3", playlist.getUri(0));
        assertEquals(AudioItem.Type.URL, playlist.getItem(0).type);
    }

    @Test
    public void timesAreMinutesAndSecondsOrHours() {
        // -1 ms shows "0:00"; 65999 ms truncates to 65 s, shown as "1:05"; 3661000 ms is 1 h 1 min
        // 1 s and so gains an hour field.
        assertEquals("0:00", TimeFormatter.format(-1));
        assertEquals("1:05", TimeFormatter.format(65999));
        assertEquals("1:01:01", TimeFormatter.format(3661000));
    }
}
