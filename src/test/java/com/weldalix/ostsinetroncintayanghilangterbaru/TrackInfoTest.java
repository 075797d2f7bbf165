/*
 * Checks the track-info dialog of the playlist screens, each launched through the shared Host. The
 * AsyncTask executor is replaced so that lookups either run inline or wait in a list, and shown
 * then reads the latest dialog's fields. Live-stream cases start a local HttpServer that answers
 * only /7.html and counts its requests; stopServer shuts it down after each test.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    private final Host host = new Host();
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Reads a field of the most recent dialog; a hidden view reads as an empty string, so an empty
     * expectation passes for hidden or blank fields.
     */
    private static String shown(int id) {
        TextView view = (TextView) ShadowDialog.getLatestDialog().findViewById(id);
        return view.isShown() ? view.getText().toString() : "";
    }

    /**
     * A live stream whose status page, served on this machine, has the given body.
     */
    private AudioItem liveStream(final String body, final AtomicInteger hits) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the stream
        // URI; the server is kept in the field so stopServer can close it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            hits.incrementAndGet();
            byte[] page = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        return new AudioItem("http://127.0.0.1:" + server.getAddress().getPort() + "/stream",
                "Radio Cinta", "", AudioItem.Type.LIVE_STREAM);
    }

    @Test
    public void anAssetTrackShowsItsTagsAndTheDialogOutlivesTheScreen() throws Exception {
        // Runs each AsyncTask on the calling thread, so the lookup finishes inside the call that
        // starts it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Retriever lookups by file descriptor are keyed as asset@ plus the offset, which matches
        // the key built here from the track's asset offset; artist and year are set, album is not.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        DataSource track = DataSource.toDataSource("asset@" + host.app.getAssets()
                .openFd("Audio317385/playlist_798632_245788_317385/kenangan.ogg").getStartOffset());
        ShadowMediaMetadataRetriever.addMetadata(track, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Weldalix");
        ShadowMediaMetadataRetriever.addMetadata(track, MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");
        ActivityController<Audio317385> controller = host.launch(Audio317385.class);
        ScreenBaseTest.pickFromRowMenu(controller.get(), 1, "Track info");
        host.settle();
        assertEquals("Kenangan", shown(R.id.title_text));
        assertEquals("Weldalix", shown(R.id.artist_text));
        assertEquals("", shown(R.id.album_text));
        assertEquals("2024", shown(R.id.year_text));

        // Recreating the activity must leave the same info dialog showing, with its contents
        // intact.
        controller.recreate();
        host.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Weldalix", shown(R.id.artist_text));
    }

    @Test
    public void aLiveStreamShowsItsStatusPage() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Audio317387 screen = host.launch(Audio317387.class).get();
        screen.pendingTrackInfoItem = liveStream(
                "<html><body>5,1,10,100,3,128,Lagu Cinta</body></html>", new AtomicInteger());
        screen.showDialog(3);
        host.settle();
        assertTrue(shown(R.id.title_text).endsWith("Lagu Cinta"));
        String[] lines = shown(R.id.shoutcast_text).split("\n");
        assertEquals("Online", lines[0]);
        assertEquals("Listeners: 5 of 100", lines[1]);
        assertEquals("Bitrate: 128 kbps", lines[4]);
    }

    @Test
    public void aBadStatusPageIsRememberedAndNotFetchedAgain() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Audio317385 screen = host.launch(Audio317385.class).get();
        AtomicInteger hits = new AtomicInteger();
        AudioItem stream = liveStream("<html><body>Not here</body></html>", hits);
        // Opens the dialog twice on the same stream; a single hit at the end shows that the second
        // open relied on lastBadHtml and did not fetch the page again.
        for (int i = 0; i < 2; ++i) {
            screen.pendingTrackItem = stream;
            screen.showDialog(3);
            host.settle();
            assertEquals("Radio Cinta", shown(R.id.title_text));
            assertEquals("", shown(R.id.shoutcast_text));
        }
        assertEquals(1, hits.get());
        assertEquals(stream.uri, screen.lastBadHtml);
    }

    @Test
    public void cancellingTheProgressDialogStopsTheLookup() {
        final List<Runnable> waiting = new ArrayList<Runnable>();
        // Tasks are queued instead of run, so the lookup is still pending when the progress dialog
        // is cancelled.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        Audio317387 screen = host.launch(Audio317387.class).get();
        ScreenBaseTest.pickFromRowMenu(screen, 0, "Track info");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        progress.cancel();
        host.settle();
        assertFalse(progress.isShowing());
        assertNull(screen.trackInfoTask);
        // Running the queued task after the cancel must not open another dialog; get(0) also
        // proves that a task was queued.
        waiting.get(0).run();
        host.settle();
        assertEquals(progress, ShadowDialog.getLatestDialog());
    }
}
