/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * picking the job from the intent action and reporting each outcome as a broadcast. A loaded or
 * expanded playlist is kept in a static field, so an EXPAND or SAVE works on whatever the last
 * successful LOAD or EXPAND left there. Each step records a PlaylistStatus in a field and in
 * private shared preferences, which the static isLoading, isSaving and isExpanding helpers read
 * from other components. A CANCEL intent is seen in onStartCommand on the main thread, where it
 * sets a flag and marks the current loader and expander cancelled; the handlers check these after
 * their work returns.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio317387_PlaylistManager extends IntentService
{
    /**
     * Latest status passed to setStatus; broadcastError and the NOT_LOADED broadcast send its
     * name, so setStatus must run before those sends.
     */
    private volatile PlaylistStatus status;
    /**
     * These fields are volatile because onStartCommand and onDestroy touch them on the main thread
     * while onHandleIntent runs on the worker thread.
     */
    private volatile Playlist.PlaylistStorage loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent and never cleared in this class, so for the rest of this
     * instance's life each later LOAD and EXPAND reports a cancel.
     */
    private volatile boolean cancelRequested;
    /**
     * Written after a successful LOAD or EXPAND and read by EXPAND and SAVE; being static, it
     * outlives the service instance between requests.
     */
    private static Playlist cachedPlaylist;
    
    public Audio317387_PlaylistManager() {
        // The name given to super names the worker thread; status starts as UNKNOWN in memory
        // only, and preferences change only when setStatus is called.
        super("Audio317387_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }
    
    static Playlist getCachedPlaylist() {
        return Audio317387_PlaylistManager.cachedPlaylist;
    }
    
    /**
     * Returns the stored playlist or null, leaving the reason in the status. Example: maxAgeMillis
     * 86400000 and a file last modified 90000000 ms ago gives age 90000000 above the limit, so
     * STALE; zero or a negative limit skips the age check.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        this.loader = new Playlist.PlaylistStorage();
        if (this.loader != null) {
            try {
                // The time is taken before open, so age is measured from when the load began.
                final long currentTimeMillis = System.currentTimeMillis();
                this.loader.open(this, filename);
                // Returns null without a new status, so the status stays LOADING and
                // onHandleIntent decides whether this was a cancel.
                if (this.loader.isFinished() || this.loader.isFailed()) {
                    return null;
                }
                // A positive maximum age rejects stored copies that are too old or dated in the future
                if (maxAgeMillis > 0L) {
                    final long age = currentTimeMillis - this.loader.lastModified;
                    if (age < 0L || age > maxAgeMillis) {
                        this.setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                }
                final Playlist loaded = this.loader.read(this);
                this.setStatus(PlaylistStatus.FRESH);
                return loaded;
            }
            catch (FileNotFoundException ex) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
                return null;
            }
            catch (IOException ex) {
                // Any other I/O failure records ERROR_LOADING and falls through to the final null.
                ex.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }
    
    /**
     * Returns UNKNOWN when no status has been stored. valueOf throws IllegalArgumentException if
     * the stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        // Same preferences file and key that setStatus writes, so this reflects the last status
        // committed by any instance of the service.
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager", MODE_PRIVATE);
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        if (sharedPreferences != null) {
            if (sharedPreferences.contains("STATUS")) {
                status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }
    
    static void setCachedPlaylist(final Playlist cachedPlaylist) {
        Audio317387_PlaylistManager.cachedPlaylist = cachedPlaylist;
    }
    
    /**
     * A null playlist or a null or empty filename is rejected before any storage object is made;
     * otherwise a new storage object replaces loader, and because the status is SAVING, onDestroy
     * leaves it running.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
            return;
        }
        this.setStatus(PlaylistStatus.SAVING);
        this.loader = new Playlist.PlaylistStorage(playlist);
        if (this.loader == null) {
            return;
        }
        try {
            this.loader.save(this, filename);
            this.setStatus(PlaylistStatus.SAVED);
            final Intent intent = new Intent();
            intent.setAction("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.FILENAME", filename);
            // PLAYLIST_SAVED carries only the filename, not the playlist id.
            this.sendBroadcast(intent);
        }
        catch (IOException ex) {
            ex.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
        }
    }
    
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager", MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("STATUS", status.name());
                // commit writes synchronously, so a receiver that calls readStatus after any
                // broadcast sent later in this thread sees the new value.
                edit.commit();
            }
        }
    }
    
    /**
     * The ERROR broadcast always carries the status name; filename and playlist id are added only
     * when non-null, so receivers must allow for either extra being absent.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.sendBroadcast(intent);
    }
    
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * EXPANDING counts as loading here and as saving in isSaving, so during an expand both helpers
     * return true.
     */
    static boolean isLoading(final ContextWrapper contextWrapper) {
        final PlaylistStatus read = readStatus(contextWrapper);
        return read == PlaylistStatus.LOADING || read == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSaving(final ContextWrapper contextWrapper) {
        final PlaylistStatus read = readStatus(contextWrapper);
        return read == PlaylistStatus.SAVING || read == PlaylistStatus.EXPANDING;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        // A save in progress is never marked cancelled here; a loader is only marked if it reports
        // active or working.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isActive() || this.loader.isWorking())) {
            this.loader.state = Playlist.PlaylistStorage.StorageState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager.action.LOAD".equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.FILENAME");
                // Without the extra, the limit is 86400000 ms, one day.
                final long maxAge = intent.getLongExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // An empty or missing filename fails before any storage is touched, and the error
                // broadcast then has no filename extra.
                if (filename == null || "".equals(filename)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                    return;
                }
                final Playlist playlist = this.loadPlaylist(filename, maxAge);
                // After the load returns, the cancel flag, a loader that reports finished, or an
                // expander cancelled during an earlier expand each turn the result into
                // CANCELLED_LOADING, and any playlist just read is discarded.
                if (this.cancelRequested || (this.loader != null && this.loader.isFinished()) || (this.expander != null && this.expander.isCancelled())) {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {
                        final Intent loaded = new Intent();
                        loaded.setAction("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // The cache is set before the broadcast, so a receiver calling
                        // getCachedPlaylist sees the new playlist.
                        Audio317387_PlaylistManager.cachedPlaylist = playlist;
                        loaded.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.FILENAME", filename);
                        this.sendBroadcast(loaded);
                    }
                }
                else {
                    final Intent notLoaded = new Intent();
                    notLoaded.setAction("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status tells why nothing loaded: STALE, NOT_FOUND, ERROR_LOADING, or
                    // still LOADING when open left the loader finished or failed.
                    notLoaded.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.STATUS", this.status.name());
                    notLoaded.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.FILENAME", filename);
                    this.sendBroadcast(notLoaded);
                }
            }
            else if ("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                final Playlist cachedPlaylist = Audio317387_PlaylistManager.cachedPlaylist;
                if (cachedPlaylist != null) {
                    final String playlistId = cachedPlaylist.id;
                    // Missing ids default to 0; each of the four must name a string array
                    // resource, because getStringArray throws Resources.NotFoundException for an
                    // id it cannot find.
                    final int filesArray = intent.getIntExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesArray = intent.getIntExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsArray = intent.getIntExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int typesArray = intent.getIntExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.FILENAME");
                    // A null filename passes the empty check, so with the flag true savePlaylist
                    // then gets null and reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expandedPlaylist;
                    // The cancel flag is checked before any resources are read, and the error
                    // broadcast carries the cached playlist's id.
                    if (this.cancelRequested) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, cachedPlaylist.id);
                        return;
                    }
                    else if (cachedPlaylist != null) {
                        final Resources resources = this.getResources();
                        if (resources != null) {
                            // A new expander replaces any earlier one and takes the cached id and
                            // name, then the remaining metadata is copied across before expanding.
                            this.expander = new Playlist.PlaylistExpander(cachedPlaylist.id, cachedPlaylist.name);
                            if (this.expander != null) {
                                final String[] files = resources.getStringArray(filesArray);
                                final String[] titles = resources.getStringArray(titlesArray);
                                final String[] descriptionIndices = resources.getStringArray(descriptionsArray);
                                final String[] trackTypes = resources.getStringArray(typesArray);
                                expander.sourceUri = cachedPlaylist.sourceUri;
                                expander.folder = cachedPlaylist.folder;
                                expander.title = cachedPlaylist.title;
                                expander.extraData = cachedPlaylist.extraData;
                                // The four arrays are passed in this fixed order: files, titles,
                                // description indices, track types.
                                expandedPlaylist = expander.expand(files, titles, descriptionIndices, trackTypes).build();
                            }
                            else {
                                expandedPlaylist = null;
                            }
                        }
                        else {
                            expandedPlaylist = null;
                        }
                    }
                    else {
                        expandedPlaylist = null;
                    }
                    // A cancel during expand wins over a playlist that was already built.
                    if (this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // Uses the id captured from the cached playlist before expanding, not one
                        // from the built result.
                        this.broadcastError(null, playlistId);
                        return;
                    }
                    if (expandedPlaylist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            final Intent expanded = new Intent();
                            expanded.setAction("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the cache before the broadcast, so a
                            // later SAVE or EXPAND works on it.
                            Audio317387_PlaylistManager.cachedPlaylist = expandedPlaylist;
                            expanded.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                            this.sendBroadcast(expanded);
                        }
                        if (saveAfterExpanding) {
                            // The save runs on this same worker thread after the EXPANDED
                            // broadcast, moving the status on to SAVING and then SAVED or
                            // ERROR_SAVING.
                            this.savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                }
                else {
                    // No cached playlist exists, so the error broadcast carries neither a filename
                    // nor a playlist id.
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            }
            else if ("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager.action.SAVE".equals(action)) {
                this.setStatus(PlaylistStatus.SAVING);
                // Saves whatever is cached now; with nothing cached, savePlaylist reports
                // ERROR_SAVING.
                this.savePlaylist(Audio317387_PlaylistManager.cachedPlaylist, intent.getStringExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.FILENAME"));
            }
            // The CANCEL action is handled in onStartCommand
        }
    }
    
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread as each intent arrives, so a CANCEL takes effect while the
        // worker thread is still busy with an earlier request.
        if (intent != null && "com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelRequested = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistStorage.StorageState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // Stopping the service leads to onDestroy, which again cancels a loader or expander
            // that is still active.
            this.stopSelf();
        }
        // The CANCEL intent is still handed to super and queued, but no branch of onHandleIntent
        // matches it.
        return super.onStartCommand(intent, flags, startId);
    }
}
