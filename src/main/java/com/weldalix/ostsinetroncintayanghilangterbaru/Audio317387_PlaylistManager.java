package com.weldalix.ostsinetroncintayanghilangterbaru;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that runs LOAD, EXPAND and SAVE one at a time on its worker thread. CANCEL is
 * caught in onStartCommand so it reaches an intent already running. Each status is also stored in
 * shared preferences so other components can poll it through readStatus.
 */
public class Audio317387_PlaylistManager extends IntentService
{
    private volatile PlaylistStatus status;
    private volatile Playlist.PlaylistStorage loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelRequested;
    /**
     * LOAD and EXPAND replace this cached playlist, and SAVE writes it. EXPAND only works after
     * something has been cached.
     */
    private static Playlist cachedPlaylist;
    
    public Audio317387_PlaylistManager() {
        super("Audio317387_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }
    
    static Playlist getCachedPlaylist() {
        return Audio317387_PlaylistManager.cachedPlaylist;
    }
    
    /**
     * Returns null on cancel, read failure, stale copy, missing file or I/O error. A cancelled or
     * failed read sets no status of its own, so the status stays LOADING.
     */
    private Playlist loadPlaylist(final String s, final long n) {
        final Playlist playlist = null;
        this.loader = new Playlist.PlaylistStorage();
        if (this.loader != null) {
            try {
                final long currentTimeMillis = System.currentTimeMillis();
                this.loader.open(this, s);
                if (this.loader.isFinished() || this.loader.isFailed()) {
                    return null;
                }
                // A positive maximum age rejects stored copies that are too old or dated in the future
                if (n > 0L) {
                    // For example, with a maximum of 86400000 ms and a copy stored 25 hours ago,
                    // the age is 90000000 ms, so the copy is STALE.
                    final long n2 = currentTimeMillis - this.loader.lastModified;
                    if (n2 < 0L || n2 > n) {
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
                return playlist;
            }
            catch (IOException ex2) {
                ex2.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    
    /**
     * Returns UNKNOWN when no status has been stored. valueOf throws IllegalArgumentException if
     * the stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        final PlaylistStatus unknown = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager", 0);
        PlaylistStatus valueOf = unknown;
        if (sharedPreferences != null) {
            if (sharedPreferences.contains("STATUS")) {
                valueOf = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return valueOf;
    }
    
    static void setCachedPlaylist(final Playlist cachedPlaylist) {
        Audio317387_PlaylistManager.cachedPlaylist = cachedPlaylist;
    }
    
    private void savePlaylist(final Playlist playlist, final String s) {
        if (playlist == null || s == null || "".equals(s)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(s, null);
            return;
        }
        this.setStatus(PlaylistStatus.SAVING);
        this.loader = new Playlist.PlaylistStorage(playlist);
        if (this.loader == null) {
            return;
        }
        try {
            this.loader.save(this, s);
            this.setStatus(PlaylistStatus.SAVED);
            final Intent intent = new Intent();
            intent.setAction("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.FILENAME", s);
            this.sendBroadcast(intent);
        }
        catch (IOException ex) {
            ex.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(s, null);
        }
    }
    
    /**
     * commit writes synchronously. A receiver of the broadcast that follows therefore reads the
     * new status through readStatus.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager", 0);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("STATUS", status.name());
                edit.commit();
            }
        }
    }
    
    /**
     * The STATUS extra carries the current status, so setStatus must run before this call.
     */
    private void broadcastError(final String s, final String s2) {
        final Intent intent = new Intent();
        intent.setAction("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.STATUS", this.status.name());
        if (s != null) {
            intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.FILENAME", s);
        }
        if (s2 != null) {
            intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.PLAYLIST_ID", s2);
        }
        this.sendBroadcast(intent);
    }
    
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * EXPANDING counts as loading here and as saving in isSaving.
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
        // A save in progress is left to finish. Only a running or pending load is marked cancelled
        // when the service is destroyed.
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
                final String stringExtra = intent.getStringExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.FILENAME");
                // The default maximum age is 86400000 ms, which is one day. A value of zero or
                // less accepts a stored copy of any age.
                final long maxAge = intent.getLongExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (stringExtra == null || "".equals(stringExtra)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(stringExtra, null);
                    return;
                }
                final Playlist playlist = this.loadPlaylist(stringExtra, maxAge);
                // Cancellation is checked after the read, so a cancel that arrives mid-read
                // reports CANCELLED_LOADING and drops any result.
                if (this.cancelRequested || (this.loader != null && this.loader.isFinished()) || (this.expander != null && this.expander.isCancelled())) {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(stringExtra, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {
                        final Intent intent2 = new Intent();
                        intent2.setAction("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        intent2.addCategory("android.intent.category.DEFAULT");
                        // The cache is set before the broadcast, so receivers can fetch the
                        // playlist with getCachedPlaylist.
                        Audio317387_PlaylistManager.cachedPlaylist = playlist;
                        intent2.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.FILENAME", stringExtra);
                        this.sendBroadcast(intent2);
                    }
                }
                else {
                    final Intent intent3 = new Intent();
                    intent3.setAction("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    intent3.addCategory("android.intent.category.DEFAULT");
                    // Receivers learn the cause from this status: STALE, NOT_FOUND, ERROR_LOADING,
                    // or LOADING when the read failed without a status.
                    intent3.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.STATUS", this.status.name());
                    intent3.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.FILENAME", stringExtra);
                    this.sendBroadcast(intent3);
                }
            }
            else if ("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // Without a cached playlist, EXPAND ends with ERROR_EXPANDING and the error
                // broadcast carries no playlist id.
                final Playlist cachedPlaylist = Audio317387_PlaylistManager.cachedPlaylist;
                if (cachedPlaylist != null) {
                    final String playlistId = cachedPlaylist.id;
                    // All four array ids default to 0. getStringArray(0) throws
                    // Resources.NotFoundException, so callers must supply every id.
                    final int intExtra = intent.getIntExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int intExtra2 = intent.getIntExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int intExtra3 = intent.getIntExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int intExtra4 = intent.getIntExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String stringExtra2 = intent.getStringExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.FILENAME");
                    // A null filename passes this check. savePlaylist later rejects it with
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(stringExtra2)
                            && intent.getBooleanExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expandedPlaylist;
                    if (this.cancelRequested) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, cachedPlaylist.id);
                        expandedPlaylist = null;
                        return;
                    }
                    else if (cachedPlaylist != null) {
                        final Resources resources = this.getResources();
                        if (resources != null) {
                            this.expander = new Playlist.PlaylistExpander(cachedPlaylist.id, cachedPlaylist.name);
                            if (this.expander != null) {
                                final String[] stringArray = resources.getStringArray(intExtra);
                                final String[] stringArray2 = resources.getStringArray(intExtra2);
                                final String[] stringArray3 = resources.getStringArray(intExtra3);
                                final String[] stringArray4 = resources.getStringArray(intExtra4);
                                final Playlist.PlaylistExpander expander = this.expander;
                                expander.sourceUri = cachedPlaylist.sourceUri;
                                expander.folder = cachedPlaylist.folder;
                                expander.title = cachedPlaylist.title;
                                expander.extraData = cachedPlaylist.extraData;
                                expandedPlaylist = expander.expand(stringArray, stringArray2, stringArray3, stringArray4).build();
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
                    // A cancel during addTracks wins over a playlist that was already built.
                    if (this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                        return;
                    }
                    if (expandedPlaylist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            final Intent intent4 = new Intent();
                            intent4.setAction("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent4.addCategory("android.intent.category.DEFAULT");
                            // The expanded playlist replaces the cache before the broadcast, so a
                            // later SAVE writes the expanded version.
                            Audio317387_PlaylistManager.cachedPlaylist = expandedPlaylist;
                            intent4.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                            this.sendBroadcast(intent4);
                        }
                        // The save runs after the EXPANDED broadcast. Receivers therefore see
                        // EXPANDED first, then SAVED or an error.
                        if (saveAfterExpanding) {
                            this.savePlaylist(expandedPlaylist, stringExtra2);
                        }
                    }
                    else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                }
                else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            }
            else if ("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes whatever is cached. With nothing cached, it ends in ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);
                this.savePlaylist(Audio317387_PlaylistManager.cachedPlaylist, intent.getStringExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.FILENAME"));
            }
            // The CANCEL action is handled in onStartCommand
        }
    }
    
    @Override
    public int onStartCommand(final Intent intent, final int n, final int n2) {
        // This runs on the main thread, outside the worker queue, so the cancel flags reach a load
        // or expand already running. cancelRequested is never reset, so any intent still queued on
        // this instance is also treated as cancelled.
        if (intent != null && "com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelRequested = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistStorage.StorageState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // onDestroy then cancels anything still running, but a save in progress is left to
            // finish.
            this.stopSelf();
        }
        return super.onStartCommand(intent, n, n2);
    }
}
