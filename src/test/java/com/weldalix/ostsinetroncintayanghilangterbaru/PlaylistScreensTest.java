/*
 * Checks how the Audio317387 screen gets its list through Audio317387_PlaylistManager. On first
 * start it expands and saves; a later start loads a fresh saved file and expands again when the
 * file is stale; refresh expands too. Cancel and a missing filename produce errors. The manager
 * reports by broadcast, and broadcasts() turns each recorded intent into a short string and clears
 * the record, so each call sees only what happened since the previous one.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistScreensTest {
    /**
     * Prefix of the manager's action names; broadcasts() also strips MANAGER plus "broadcast."
     * from each recorded action.
     */
    private static final String MANAGER = Host.PACKAGE + ".Audio317387.PlaylistManager.";
    /**
     * Prefix of the manager's extra keys, such as EXTRA + "FILENAME" and EXTRA + "STATUS".
     */
    private static final String EXTRA = Host.PACKAGE + ".PlaylistManager.extra.";
    private final Host host = new Host();

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            // An action ending in broadcast.ERROR with STATUS CANCELLED_LOADING becomes "ERROR
            // CANCELLED_LOADING"; without a status only the stripped action is kept.
            String status = intent.getStringExtra(EXTRA + "STATUS");
            actions.add(intent.getAction().replace(MANAGER + "broadcast.", "")
                    + (status != null ? " " + status : ""));
        }
        // Clearing here is what lets a test call broadcasts() once to discard earlier intents and
        // then again to see only new ones.
        shadowOf(host.app).clearBroadcastIntents();
        return actions;
    }

    @Test
    public void audio317385ShowsItsTracks() {
        Audio317385 screen = host.launch(Audio317385.class).get();
        PlaylistAdapter adapter = (PlaylistAdapter) screen.recycler.getAdapter();
        assertEquals(3, adapter.getItemCount());
        assertEquals("Kenangan", adapter.getItem(1).title);
    }

    @Test
    public void audio317387ExpandsThroughItsManagerAndSaves() {
        // A first start expands the list, writes Audio317387_playlist.json and leaves the stored
        // status at SAVED.
        Audio317387 screen = host.launch(Audio317387.class).get();
        PlaylistAdapter adapter = (PlaylistAdapter) screen.recyclerView.getAdapter();
        assertEquals(3, adapter.getItemCount());
        assertEquals("Senja", adapter.getItem(1).title);
        assertTrue(new File(host.app.getFilesDir(), "Audio317387_playlist.json").exists());
        assertEquals(PlaylistStatus.SAVED, Audio317387_PlaylistManager.readStatus(host.app));
    }

    @Test
    public void aLaterStartLoadsAFreshFileAndExpandsAStaleOne() {
        host.launch(Audio317387.class).get();
        // Discards the first start's broadcasts so the second start is judged alone.
        broadcasts();
        Audio317387 again = host.launch(Audio317387.class).get();
        assertTrue(broadcasts().contains("PLAYLIST_LOADED"));
        assertEquals(3, again.recyclerView.getAdapter().getItemCount());

        File saved = new File(host.app.getFilesDir(), "Audio317387_playlist.json");
        // Backdates the file by two days (2 × 86400000 ms), so the next start reports it stale and
        // expands instead of loading.
        assertTrue(saved.setLastModified(System.currentTimeMillis() - 2 * 86400000L));
        host.launch(Audio317387.class);
        List<String> actions = broadcasts();
        // The action list is the failure message, to show what was broadcast instead.
        assertTrue(actions.toString(), actions.contains("PLAYLIST_NOT_LOADED STALE"));
        assertTrue(actions.contains("PLAYLIST_EXPANDED"));
    }

    @Test
    public void refreshExpandsAgainAndStopsItsSpinner() {
        Audio317387 screen = host.launch(Audio317387.class).get();
        broadcasts();
        MenuItem refresh = shadowOf(screen).getOptionsMenu().findItem(R.id.refresh);
        // While the refresh runs, the item's action view is expanded as a spinner. Settling lets
        // the expand finish, and the spinner must then collapse.
        screen.onOptionsItemSelected(refresh);
        assertTrue(refresh.isActionViewExpanded());
        host.settle();
        assertTrue(broadcasts().contains("PLAYLIST_EXPANDED"));
        assertFalse(refresh.isActionViewExpanded());
    }

    @Test
    public void cancelEndsALoadOrExpandThatIsRunning() {
        Audio317387_PlaylistManager manager = host.service(Audio317387_PlaylistManager.class);
        // The cancel arrives through onStartCommand before LOAD is handled. onHandleIntent is then
        // called directly, so LOAD and the following EXPAND run synchronously, and both must end
        // cancelled by that one request.
        manager.onStartCommand(new Intent(MANAGER + "action.CANCEL"), 0, 1);
        manager.onHandleIntent(new Intent(MANAGER + "action.LOAD")
                .putExtra(EXTRA + "FILENAME", "Audio317387_playlist.json"));
        assertEquals(PlaylistStatus.CANCELLED_LOADING, Audio317387_PlaylistManager.readStatus(host.app));
        Audio317387_PlaylistManager.setCachedPlaylist(new Playlist());
        manager.onHandleIntent(new Intent(MANAGER + "action.EXPAND"));
        List<String> actions = broadcasts();
        assertEquals("ERROR CANCELLED_LOADING", actions.get(0));
        assertEquals("ERROR CANCELLED_EXPANDING", actions.get(1));
    }

    @Test
    public void aMissingFilenameIsAnError() {
        // Neither intent carries the FILENAME extra, so each fails with its own status, in the
        // order the intents were started.
        host.app.startService(new Intent(MANAGER + "action.LOAD", null, host.app,
                Audio317387_PlaylistManager.class));
        host.app.startService(new Intent(MANAGER + "action.SAVE", null, host.app,
                Audio317387_PlaylistManager.class));
        host.settle();
        assertEquals("[ERROR ERROR_LOADING, ERROR ERROR_SAVING]", broadcasts().toString());
    }
}
