/*
 * Exercises the audio cache end to end under Robolectric. A local HTTP server serves a track and a
 * page, Host runs every started service to completion, and each test reads the resulting
 * broadcasts, files and cache state. Covers downloading, refusing pages, saving and reloading the
 * cache, screens syncing their stored cache with their playlist, cancelling a download and
 * AudioCacheMap itself.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * Prefix of the service's actions and broadcasts, e.g. CACHE + "broadcast.DOWNLOADED"; EXTRA
     * prefixes the extra keys.
     */
    private static final String CACHE = Host.PACKAGE + ".AudioCache.";
    private static final String EXTRA = Host.PACKAGE + ".extra.";
    private final Host host = new Host();
    private HttpServer server;
    private String base;

    @Before
    public void serveATrackAndAPage() throws Exception {
        // AsyncTask background work runs inline, so Host.settle sees its results without waiting
        // on other threads.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 lets the system pick a free loopback port; base records it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Paths ending in .html get an HTML page and everything else gets an audio/ogg body,
            // which lets the tests tell the service a page from a track.
            boolean page = exchange.getRequestURI().getPath().endsWith(".html");
            byte[] body = (page ? "<html></html>" : "OggS track").getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", page ? "text/html; charset=utf-8" : "audio/ogg");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Clears earlier broadcasts, starts the command and settles. It then returns only the cache
     * broadcast names, e.g. "...AudioCache.broadcast.DOWNLOADED" as "DOWNLOADED".
     */
    private List<String> send(String action, String extra, String value) {
        shadowOf(host.app).clearBroadcastIntents();
        host.app.startService(new Intent(CACHE + "action." + action, null, host.app,
                AudioCacheService.class).putExtra(EXTRA + extra, value));
        host.settle();
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            if (intent.getAction().startsWith(CACHE + "broadcast.")) {
                actions.add(intent.getAction().substring((CACHE + "broadcast.").length()));
            }
        }
        return actions;
    }

    @Test
    public void aDownloadIsCachedOnceAndDeletedOnRequest() throws Exception {
        AudioCacheService service = host.service(AudioCacheService.class);
        String track = base + "song.ogg";
        assertTrue(send("DOWNLOAD", "FROM_URI", track).contains("DOWNLOADED"));
        // The file's path comes from the service, and the served bytes must land under the app
        // cache dir.
        File file = new File(service.getPath(track));
        assertEquals("OggS track", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertTrue(file.getPath().startsWith(host.app.getCacheDir().getPath()));
        assertTrue(service.isCached(track));

        // A second download of the same URI is answered from the cache instead of being fetched
        // again.
        assertTrue(send("DOWNLOAD", "FROM_URI", track).contains("ALREADY_IN_CACHE"));
        assertTrue(send("DELETE", "FROM_URI", track).contains("DELETED"));
        assertFalse(file.exists());
        assertFalse(service.isCached(track));
    }

    @Test
    public void aWebPageIsRefused() {
        AudioCacheService service = host.service(AudioCacheService.class);
        String page = base + "index.html";
        assertTrue(send("DOWNLOAD", "FROM_URI", page).contains("ERROR"));
        // A refused page leaves the ERROR status in the map and no file at the generated path.
        assertEquals(CacheItem.Status.ERROR, service.getStatus(page));
        assertFalse(new File(service.getPath(page)).exists());
    }

    @Test
    public void aSavedCacheLoadsIntoANewService() {
        String track = base + "song.ogg";
        send("DOWNLOAD", "FROM_URI", track);
        String path = host.service(AudioCacheService.class).getPath(track);
        assertTrue(send("SAVE_CACHE", "FILENAME", "test_cache.dat").contains("SAVED"));

        // Built apart from Host, so this service shares no state with the one that saved the
        // cache.
        AudioCacheService fresh = Robolectric.buildService(AudioCacheService.class).create().get();
        fresh.requestCache("test_cache.dat");
        host.settle();
        assertTrue(fresh.isCached(track));
        assertEquals(path, fresh.getPath(track));
    }

    @Test
    public void eachScreenLoadsItsCacheWhenItStarts() {
        host.launch(Audio317385.class);
        host.launch(Audio317387.class);
        List<String> files = new ArrayList<String>();
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            if ((CACHE + "broadcast.LOADED").equals(intent.getAction())) {
                files.add(intent.getStringExtra(EXTRA + "FILENAME"));
            }
        }
        // Each screen's LOADED broadcast names a file called after that screen, in launch order.
        assertEquals("[Audio317385_cache.dat, Audio317387_cache.dat]", files.toString());
    }

    @Test
    public void aScreenSyncsWithItsStoredCacheOnceItHasLoaded() throws Exception {
        String queued = base + "a.ogg";
        String gone = base + "b.ogg";
        // The screen's playlist holds both tracks, while the stored cache marks one as queued and
        // the other as complete before the screen starts.
        host.saveAudio317387Playlist("URL", new String[]{queued, gone}, new String[]{"A", "B"});
        AudioCacheMap stored = new AudioCacheMap();
        stored.setStatus(queued, CacheItem.Status.QUEUED);
        stored.setComplete(gone, true);
        host.app.startService(new Intent(host.app, AudioCacheSaver.class)
                .putExtra(EXTRA + "AUDIO_CACHE", stored).putExtra(EXTRA + "FILENAME", "Audio317387_cache.dat"));
        host.settle();
        host.launch(Audio317387.class);
        AudioCacheService service = host.service(AudioCacheService.class);
        // Once the cache has loaded, the queued entry counts as cached and the other entry's
        // complete flag is cleared.
        assertTrue(service.isCached(queued));
        assertFalse(service.getItem(gone).complete);
    }

    @Test
    public void aScreenSyncsAgainWhenItComesBackToAServiceThatHoldsItsCache() throws Exception {
        String gone = base + "b.ogg";
        host.saveAudio317387Playlist("URL", new String[]{gone}, new String[]{"B"});
        ActivityController<Audio317387> screen = host.launch(Audio317387.class);
        AudioCacheService service = host.service(AudioCacheService.class);
        // Marked complete while the screen runs; stopping and restarting the screen must clear it
        // again.
        service.setComplete(gone, true);
        screen.pause().stop();
        screen.restart().start().resume();
        host.settle();
        assertFalse(service.getItem(gone).complete);
    }

    @Test
    public void aCancelledDownloadLeavesNoFile() {
        String track = base + "song.ogg";
        // The cancel arrives before the download it targets; the last broadcast must be CANCELLED,
        // with no partial file left behind.
        host.app.startService(new Intent(FileDownloader.ACTION_CANCEL, null, host.app, FileDownloader.class)
                .putExtra(FileDownloader.EXTRA_FROM_URI, track));
        host.app.startService(new Intent(host.app, FileDownloader.class)
                .putExtra(FileDownloader.EXTRA_FROM_URI, track)
                .putExtra(FileDownloader.EXTRA_TO_PATH, host.app.getCacheDir() + "/song.ogg"));
        host.settle();
        Intent last = shadowOf(host.app).getBroadcastIntents().get(
                shadowOf(host.app).getBroadcastIntents().size() - 1);
        assertEquals(Host.PACKAGE + ".FileDownloader.broadcast.CANCELLED", last.getAction());
        assertFalse(new File(host.app.getCacheDir(), "song.ogg").exists());
    }

    @Test
    public void theMapReportsStatusChangesAndSurvivesAParcel() {
        AudioCacheMap map = new AudioCacheMap();
        final List<String> changes = new ArrayList<String>();
        map.setListener((uri, status) -> changes.add(uri + " " + status));
        map.setStatus("a", CacheItem.Status.QUEUED);
        // Repeating the same status must not notify again, and setComplete notifies nothing, so
        // only two changes are expected.
        map.setStatus("a", CacheItem.Status.QUEUED);
        map.setSizeAndStatus("a", 10, CacheItem.Status.DOWNLOADING);
        map.setComplete("a", true);
        assertEquals("[a QUEUED, a DOWNLOADING]", changes.toString());
        // The generated path keeps the extension but not the query string.
        assertTrue(map.generatePath("http://x/song.mp3?x=1").endsWith(".mp3"));

        Parcel parcel = Parcel.obtain();
        map.writeToParcel(parcel, 0);
        // Rewinds the parcel so the copy reads from the start.
        parcel.setDataPosition(0);
        AudioCacheMap copy = AudioCacheMap.CREATOR.createFromParcel(parcel);
        assertTrue(copy.isCached("a"));
        assertEquals(10, copy.getItem("a").size);
        assertFalse(copy.contains("b"));
    }
}
