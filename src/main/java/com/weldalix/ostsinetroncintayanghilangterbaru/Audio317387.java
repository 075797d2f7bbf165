/*
 * Shows a list of audio tracks with play, pause, previous, next, shuffle and repeat controls, and
 * lets the user set a track as ringtone, notification or alarm sound, share it or view its track
 * info. The playlist is built in onCreate from bundled resource arrays, or it is requested from
 * Audio317387_PlaylistManager, whose broadcasts hand back a loaded or expanded list. onStart binds
 * AudioService and AudioCacheService and registers four broadcast receivers; onStop saves the
 * playlist, unbinds and unregisters them, so every binding and receiver lives only between onStart
 * and onStop. The shared fields playlist and audioService connect all of this, and
 * isPlayingCurrentPlaylist decides whether service broadcasts and controls apply to the list on
 * screen. Shuffle and repeat modes are kept in shared preferences, and those preferences, not the
 * playlist objects, are what getShuffleMode and getRepeatMode read.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener for the control buttons and its own track click and
 * context menu listener for the PlaylistAdapter rows, so refreshList passes this for each of those
 * roles.
 */
public class Audio317387 extends AndromoActivity
        implements View.OnClickListener,
        PlaylistAdapter.OnTrackClickListener,
        PlaylistAdapter.OnTrackContextMenuListener {

    private static boolean firstLaunch = true;

    /**
     * Static, so one helper is shared by every instance of this screen; isParentReachable is its
     * only use here.
     */
    private static AndromoActivity.NavigationHelper activityHelper = new AndromoActivity.NavigationHelper();

    /**
     * -1 means no title index has been chosen yet; onCreate replaces it with
     * AppTitles.getDefaultIndex, and the share actions use it to pick the app title when no track
     * text is available.
     */
    int themeIndex = -1;

    /**
     * Holds the request code (1 ringtone, 2 notification, 3 alarm) across the permission dialogs,
     * the write settings screen and the permission result callback; -1 means nothing is pending,
     * and every path that finishes or abandons a request resets it to -1.
     */
    private int pendingRequestCode = -1;
    /**
     * Playlist position of the track waiting to be set as a sound; paired with pendingRequestCode
     * and reset to -1 together with it.
     */
    private int pendingTrackIndex = -1;

    /**
     * Overwritten in onStart from PodcastPreferences.getPlayerType, so the value given here holds
     * only until the first onStart.
     */
    private StreamType streamType = StreamType.STREAM;

    // Recycler view that holds the list of tracks
    protected RecyclerView recyclerView;

    // Layout manager that handles the list of tracks
    protected LinearLayoutManager layoutManager;

    // Refresh menu item so we can show/hide the progress indicator
    private MenuItem refreshMenuItem;
    /**
     * Remembers a progress request made while refreshMenuItem was still null, so
     * onCreateOptionsMenu can show the progress once the menu exists; it is also saved and
     * restored across recreation under StartProgressWhenActionReady.
     */
    private boolean refreshInProgress;

    // Toast for displaying repeat and shuffle state
    private Toast toast = null;

    // Color of the UI elements so we can apply/change as needed
    private int primaryColor = 0xDFFFFFFF;
    /**
     * Tint for the shuffle and repeat indicators when their mode is off; applyThemeColors sets it
     * equal to primaryColor unless the theme defines a toolbar style, in which case it becomes
     * that style's inactive color.
     */
    private int secondaryColor = 0xDFFFFFFF;
    /**
     * Background color for the music controls, stored only when onToolbarSwatchReady receives a
     * value other than -1.
     */
    private int toolbarSwatchColor;

    /**
     * Set true in onRetainCustomNonConfigurationInstance and back to false in onPause.
     */
    private boolean retainingInstance;

    // The service that handles playing audio tracks
    private AudioService audioService;
    /**
     * True only between onServiceConnected and onServiceDisconnected or onStop; audioService
     * itself is not cleared when this turns false.
     */
    private boolean serviceBound = false;
    /**
     * Set as soon as bindService is called, before the connection arrives, so onStart does not
     * bind twice while a bind is still pending and onStop can unbind a connection that has not yet
     * reported in.
     */
    private boolean serviceBindRequested = false;

    // Play the first track as soon as the list and the service are ready
    private boolean expandOnResume;

    // This service downloads, caches and manages the local cache for
    // network based tracks.
    private AudioCacheService cacheService;
    /**
     * Set when cacheConnection connects and cleared on disconnect or in onStop; onStart binds the
     * cache service only while it is false.
     */
    private boolean cacheServiceBound = false;

    /**
     * Each receiver field is null while unregistered; registerBroadcastReceivers creates a
     * receiver only when its field is null and unregisterBroadcastReceivers nulls it again, so
     * paired onStart and onStop calls never register one twice.
     */
    private AudioServiceReceiver serviceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private AudioCacheServiceReceiver cacheReceiver;

    /**
     * Newest sync task started by AudioCacheServiceReceiver, kept so onStop can cancel it.
     */
    private Audio317387.CacheSyncTask cacheSyncTask;
    private AudioCacheStore cacheLoader;

    /**
     * Decided in onCreate from the track types and files arrays, and saved across recreation; when
     * true the playlist comes from the playlist manager service, is saved in onStop and is
     * refreshed in onRestart.
     */
    private boolean playlistExpandable;

    // Whether we should show the refresh menu item
    private boolean needsRefresh;

    // Menu item state setting
    private boolean ringtoneMenuEnabled = true;
    /**
     * Like ringtoneMenuEnabled and the two flags below, this gates both adding the entry in
     * onCreateTrackContextMenu and acting on it in onContextItemSelected.
     */
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share item from the toolbar menu altogether.
     */
    private boolean shareOptionShown = true;

    /**
     * The list shown on screen; null until built in onCreate or delivered by the playlist manager,
     * and it may be replaced by the service's own Playlist instance in onServiceConnected so both
     * sides then share one object.
     */
    private Playlist playlist;

    /**
     * updateSeekBar looks this view up again on every call and onStop sets it to null, so other
     * code checks for null before using it.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Cleared in playTrackAt and onStop; updateSeekBar treats a null value as the cue to reload
     * the title from the service.
     */
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Last text put in the title view, kept even when the view is missing; it is saved and
     * restored, and compared against the no_track string to decide whether the title should be
     * blanked on stop.
     */
    private String statusText;

    /**
     * True while track info dialog 2 is on screen; the dialog's OK button and cancel listener
     * reset it, and onCreate uses it to choose the playlist load age.
     */
    boolean showingTrackInfo;
    View trackInfoView;
    /**
     * Vertical scroll of the track info description, read from the dialog's scroll view in
     * onSaveInstanceState and reapplied in onPrepareDialog.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Item whose track info is being fetched; it is parcelled into the saved state so a recreated
     * activity can continue showing info for the same track.
     */
    AudioItem pendingTrackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * Declared volatile so a write from one thread is visible to reads on another;
     * isDifferentFromLastHtml compares against it and it is saved under the key LastBad7Html.
     */
    volatile String lastBadHtml;

    /**
     * Toggled on each blink tick; it holds the visibility the time view gets on the next tick, not
     * the current one.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity, so runnables posted to it run on the thread that created the
     * activity, which for an Activity is the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * While playback is paused this runnable alternates the elapsed time view between visible and
     * invisible; the Preparing, Stopped and Playing states stop the timer and force the view
     * visible so it does not stay hidden.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Rotation read from the default display in onCreate; -1 until then.
     */
    private int lastRotationIndex = -1;

    /**
     * Connection to the playback service; on connect it stores the service, refreshes the seek
     * bar, restarts blinking if paused, reconciles the two playlists and redraws the mode
     * indicators.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            LocalBinder binder = (LocalBinder) service;
            // The binder must be a LocalBinder; the service is read from its serviceRef.
            audioService = (AudioService) binder.serviceRef.get();

            serviceBound = true;

            updateSeekBar();

            // A service already paused when we connect gets the blinking time display straight
            // away, since no Paused broadcast will arrive for a state that already holds.
            if (audioService.getState() == AudioService.State.Paused) {
                if (blinkTimer != null) {
                    blinkTimer.start();
                }
            }

            // Both checks are needed: the playlist may not be built or loaded yet when the
            // connection arrives.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // The service gets our list only when it has none or an empty one. As at every
                // setPlaylist call in this class, resumePosition is set to 0 and play-when-ready is
                // turned off alongside it.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    // Service doesn't have a playlist yet, give it ours
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;
                    audioService.setPlayWhenReady(false);
                } else if (playlist.hasSameSource(servicePlaylist)) {
                    // Make our playlist the same as the one active in the service.
                    playlist = servicePlaylist;

                    // Don't autoplay
                    audioService.resumePosition = 0;
                    audioService.setPlayWhenReady(false);

                    // Update the layout
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }

                // The request is handled once and then cleared, so a later reconnect does not
                // start the first track again.
                if (expandOnResume) {
                    playTrackAt(0);
                    expandOnResume = false;
                }
            }

            // Indicators are drawn from the stored preferences, so they reflect the user's last
            // choice even when the service holds another list.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService keeps its old reference, so code that checks
            // audioService for null still sees a value after this.
            serviceBound = false;
        }
    };
    /**
     * Connection to the cache service; once connected it asks the service to load this screen's
     * cache file, and the LOADED broadcast for that file starts the cache sync.
     */
    private ServiceConnection cacheConnection =
            new ServiceConnection() {
                @Override
                public final void onServiceConnected(ComponentName className, IBinder service) {
                    LocalBinder binder = (LocalBinder) service;
                    cacheService = (AudioCacheService) binder.serviceRef.get();
                    // Must be set before requestCache so onStop unbinds even if the load is still
                    // under way.
                    cacheServiceBound = true;

                    // The sync runs once the service reports the file loaded (cacheReceiver).
                    cacheService.requestCache("Audio317387_cache.dat");
                }

                @Override
                public final void onServiceDisconnected(ComponentName className) {
                    // Clearing cacheLoader with the flag keeps no loader around for a service that
                    // is gone.
                    cacheServiceBound = false;
                    cacheLoader = null;
                }
            };

    // This receiver is registered by the activity to respond to broadcasts
    // from the AudioService.
    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Broadcasts from AudioService update the title, seek bar, elapsed time, play and pause
         * buttons and row states, but only while the service is playing the list this screen
         * shows.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Ignore broadcasts unless the service is playing our playlist
            if (!isPlayingCurrentPlaylist()) {
                // Without this return, a state or position from another list would be drawn over
                // this screen's controls.
                return;
            }

            if ("com.weldalix.ostsinetroncintayanghilangterbaru.broadcast.STATE_CHANGED".equals(action)) {
                // The extra must hold the name of an AudioService.State constant; State.valueOf
                // throws for a missing or unknown name.
                String letterCode = intent.getStringExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.STATE");
                intent.getIntExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.PLAYER_TYPE", 0);
                switch (AudioService.State.valueOf(letterCode)) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        // Preparing counts as playing for the buttons, so pause is offered while
                        // the track loads.
                        updatePlayPauseButtons(true);
                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if (seekBar != null) {
                            // Progress and elapsed time restart at zero for the new track; the
                            // real duration is set once updateSeekBar sees a prepared player.
                            seekBar.setProgress(0);
                        }

                        setCurrentTimeText("0:00");

                        break;

                    case Stopped:
                        // Clear the seek bar and elapsed time
                        if (seekBar == null) {
                            // onStop sets seekBar to null, so it is looked up again before it is
                            // reset.
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTimeText("0:00");

                        updatePlayPauseButtons(false);
                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // The title is blanked when playback stops, except when it already reads
                        // the no_track text, which stays visible.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    case Playing:
                        // updateSeekBar reads the new duration and, because the service is
                        // playing, schedules the once a second progress updater.
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            // The Paused state starts the blinking time, and the three other
                            // states stop it.
                            blinkTimer.start();
                        }
                        break;
                }

                // Every row is redrawn after any state change so each row can show the new play
                // state; recyclerView is assumed set, as onCreate assigns it before any receiver
                // is registered.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.weldalix.ostsinetroncintayanghilangterbaru.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position is in the same unit as the seek bar's max, which updateSeekBar
                    // takes from getDuration, and TimeFormatter turns it into the elapsed time
                    // text.
                    int seekPosition = intent.getIntExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.weldalix.ostsinetroncintayanghilangterbaru.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no_track string; a non-empty text is
                // replaced by an empty one when the service is stopped and the title is not
                // already no_track, matching the blanking done on the Stopped state.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null &&
                        audioService.getState() == AudioService.State.Stopped &&
                        statusText != null &&
                        !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
            } else if (!"com.weldalix.ostsinetroncintayanghilangterbaru.broadcast.TRACK_CHANGED".equals(action)
                    && "com.weldalix.ostsinetroncintayanghilangterbaru.broadcast.ERROR".equals(action)) {
                // An ERROR broadcast shows its message in the title bar; one without a message
                // leaves the title unchanged.
                String errorMessage = intent.getStringExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        /**
         * The LOADED broadcast is filtered by filename, so loads of other cache files do not start
         * a sync for this screen.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Once this screen's cache is loaded, its entries are synced with the playlist.
            if ("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCache.broadcast.LOADED".equals(intent.getAction())
                    && "Audio317387_cache.dat".equals(intent.getStringExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FILENAME"))) {
                // A new task is created for each load because an AsyncTask can run only once; the
                // field keeps the newest so onStop can cancel it.
                cacheSyncTask = new CacheSyncTask();
                cacheSyncTask.activity = Audio317387.this;
                cacheSyncTask.execute();
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.weldalix.ostsinetroncintayanghilangterbaru.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.weldalix.ostsinetroncintayanghilangterbaru.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Handles the playlist manager's replies: a loaded or expanded list replaces ours, keeps
         * the user's modes and is synced with the service; a missing saved list starts an
         * expansion; an expansion error hides the refresh progress.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean fragAndServiceSame = false;
                if (audioService != null) {
                    Playlist playlistFromService = audioService.getPlaylist();
                    // True when the service has no playlist or one from the same source; when
                    // audioService is null it stays false, which also guards the audioService use
                    // further down.
                    fragAndServiceSame = playlistFromService == null || playlistFromService.hasSameSource(playlist);
                }

                // Save settings before the playlist is dropped
                Playlist.RepeatMode saveRepeat = getRepeatMode();
                // The modes are read from preferences before the list is swapped, so the new list
                // does not bring in modes of its own.
                Playlist.ShuffleMode saveShuffle = getShuffleMode();

                // The manager keeps the loaded list as a static in-memory copy, and this reads it;
                // null means nothing usable was loaded and the broadcast is ignored.
                Playlist updatedPlaylist = Audio317387_PlaylistManager.getCachedPlaylist();

                if (updatedPlaylist != null) {
                    playlist = updatedPlaylist;

                    // Restore user settings
                    playlist.repeatMode = saveRepeat;
                    playlist.shuffleMode = saveShuffle;

                    // Sync the loaded playlist with the one the service is playing.
                    applyPlaylist(playlist);

                    // Apply the playlist to the UI
                    refreshList();

                    // Update shuffle and repeat indicators
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // Writes the list back through the manager and refreshes the in-memory copy,
                    // so the restored modes are stored with it.
                    savePlaylist();

                    if (fragAndServiceSame) {
                        // audioService cannot be null here, since fragAndServiceSame is true only
                        // when the service exists.
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }

                    updateSeekBar();

                    // The Paused check restarts blinking because a list replaced while paused gets
                    // no new Paused broadcast.
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.State.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            } else if ("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist, build the default one
                expandPlaylist();
            } else if ("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same rule as for a loaded list: true only with a service that has no list or one
                // from the same source, which again keeps audioService non-null below.
                boolean fragAndServiceSame = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().hasSameSource(playlist));

                // Save settings before the playlist is dropped
                Playlist.RepeatMode saveRepeat = getRepeatMode();
                Playlist.ShuffleMode saveShuffle = getShuffleMode();

                Playlist updatedPlaylist = Audio317387_PlaylistManager.getCachedPlaylist();
                if (updatedPlaylist != null) {
                    playlist = updatedPlaylist;

                    // Restore user settings
                    playlist.repeatMode = saveRepeat;
                    playlist.shuffleMode = saveShuffle;

                    // Sync the loaded playlist with the one the service is playing.
                    applyPlaylist(playlist);

                    // Apply the playlist to the UI
                    refreshList();

                    // Update shuffle and repeat indicators
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (fragAndServiceSame) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                }

                // Progress is hidden whether or not an expanded list came back, so the spinner
                // never waits on a reply that carried no list.
                hideRefreshProgress();
            } else if (!"com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra must name a PlaylistStatus constant; of those, only
                // ERROR_EXPANDING has an effect here, stopping the refresh spinner.
                String statusCode = intent.getStringExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.STATUS");
                if (statusCode != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusCode);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Sets a track as ringtone, notification or alarm sound once WRITE_EXTERNAL_STORAGE is held.
     * With the permission it calls setAsSound right away; without it, it asks the system directly
     * or first shows a rationale dialog, and the result arrives in onRequestPermissionsResult
     * under the same request code. The request code and track index are stored first so that
     * dialog and callback can find them later.
     */
    private void requestStoragePermissionAndSet(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;

        if (PackageManager.PERMISSION_GRANTED !=
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The dialog passes one listener for both buttons, so the switch below tells yes
                // from no by the button id.
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                switch (id) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;

                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audio317387.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        break;

                                    default:
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            // Request codes match the context menu groups: 1 ringtone, 2 notification, 3 alarm;
            // any other code sets nothing.
            switch (requestCode) {
                case 1: // Ringtone
                    setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2: // Notification sound
                    setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3: // Alarm sound
                    setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }

            // The request is done once the sound is set, so the pending state is cleared for the
            // next one.
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Builds the share text for a track. With a title, the artist, album and year that are
     * non-empty are added in brackets, separated by commas, for example title Song, artist A,
     * empty album, year 2001 gives Song (A, 2001), and album only with year gives Song (Album,
     * 2001). A shareable uri is appended after a space. With no title, the uri alone is used. The
     * result is then passed through the listening_to string resource.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        // Build a string of track title (artist, album, year) and, if wanted, the uri
        String nowPlayingText = "";
        String trackTitle = "";
        String artistName = "";
        String albumName = "";
        String yearString = "";
        boolean hasArtistName;
        boolean hasAlbumName;
        boolean hasYearString;

        if (audioItem != null) {
            trackTitle = audioItem.title;
            if (trackTitle != null && trackTitle.length() > 0) {
                artistName = audioItem.artist;
                albumName = audioItem.album;
                yearString = audioItem.year;
                hasArtistName = artistName != null && artistName.length() > 0;
                hasAlbumName = albumName != null && albumName.length() > 0;
                hasYearString = yearString != null && yearString.length() > 0;

                nowPlayingText = trackTitle;
                // Brackets are added only when at least one of artist, album or year is present,
                // so a bare title stays without empty brackets.
                if (hasArtistName || hasAlbumName || hasYearString) {
                    nowPlayingText = nowPlayingText + " (";
                    if (hasArtistName) {
                        nowPlayingText = nowPlayingText + artistName;
                        if (hasAlbumName) {
                            nowPlayingText = nowPlayingText + ", " + albumName;
                        }

                        if (hasYearString) {
                            nowPlayingText = nowPlayingText + ", " + yearString;
                        }
                    } else if (hasAlbumName) {
                        nowPlayingText = nowPlayingText + albumName;
                        if (hasYearString) {
                            nowPlayingText = nowPlayingText + ", " + yearString;
                        }
                    } else if (hasYearString) {
                        nowPlayingText = nowPlayingText + yearString;
                    }

                    nowPlayingText = nowPlayingText + ")";
                }

                // Append the uri
                if (audioItem.isUriShareable()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText = nowPlayingText + " ";
                    }
                    nowPlayingText = nowPlayingText + audioItem.uri;
                }
            } else {
                // No title, use the uri instead
                trackTitle = audioItem.uri;
                if (trackTitle != null && trackTitle.length() > 0) {
                    nowPlayingText = audioItem.uri;
                }
            }
        }

        // A null item reaches this line with an empty text, so the result is the listening_to
        // resource formatted with an empty argument.
        nowPlayingText = getString(R.string.listening_to, nowPlayingText);

        return nowPlayingText;
    }

    /**
     * A null TelephonyManager counts as having phone service, so ringtone entries are hidden only
     * when the phone type is reported as PHONE_TYPE_NONE.
     */
    private boolean hasPhoneService() {
        // Ringtones can only be set on a device with phone service
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * When the refresh menu item exists, its action view is expanded to show progress and the
     * deferred flag is cleared; otherwise the request is remembered in refreshInProgress for
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Clears the deferred flag even without a menu item, so a later onCreateOptionsMenu does not
     * show a spinner for work that has already ended.
     */
    void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshInProgress = false;
    }

    /**
     * The text is stored before the view is looked up, so statusText is saved and restored even if
     * the view is not there yet.
     */
    private void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }

        if (titleView != null) {
            titleView.setText(trackTitle);
        }
    }

    /**
     * Looks the view up lazily, because the controls come from a ViewStub inflated in onCreate.
     */
    private void setCurrentTimeText(String times) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(times);
        }
    }

    private void setTotalTimeText(String times) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(times);
        }
    }

    /**
     * Refreshes the seek bar and elapsed time once a second while the service plays, reposting
     * itself each run; it stops when the service is not playing, when audioService is null or when
     * seekBar is null.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService == null) {
                return;
            }

            if (seekBar != null) {
                int currentPosition = audioService.getCurrentPosition();
                // -1 from getCurrentPosition means there is no position, which is shown as 0:00.
                if (currentPosition != -1) {
                    seekBar.setProgress(currentPosition);
                    setCurrentTimeText(TimeFormatter.format(currentPosition));
                } else {
                    seekBar.setProgress(currentPosition);
                    setCurrentTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    // Schedule next update
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Syncs the seek bar with the service. When the service plays this screen's list, it enables
     * the bar, sets max and progress from a prepared player, fills in the total time, schedules
     * progressUpdater while playing, attaches the drag listener and updates the play and pause
     * buttons. In any other case the bar is disabled so dragging cannot seek a track from another
     * list.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    // The max is the track duration, so progress values and seek positions use the
                    // same unit that getCurrentPosition and seekTo use.
                    seekBar.setMax(audioService.getDuration());

                    // A null title view means playTrackAt or onStop has just cleared it, so the
                    // title is reloaded from the service here.
                    if (titleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int currentPosition = audioService.getCurrentPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    // A duration of -1 means it is not known and is shown as 0:00.
                    int totalTimeMilliSecs = audioService.getDuration();
                    if (totalTimeMilliSecs != -1) {
                        setTotalTimeText(TimeFormatter.format(totalTimeMilliSecs));
                    } else {
                        setTotalTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // Schedule next update
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    // A service that is not yet prepared has no duration, so only the progress is
                    // reset.
                    seekBar.setProgress(0);
                }

                // Setting the listener on each call replaces the one set before, so one drag fires
                // one seek.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only drags by the user seek; progress set in code, by the updater or by
                        // broadcasts, has fromUser false and does not loop back into seekTo.
                        if (fromUser && audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }

                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) { }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) { }
                });

                // This call also hides the play button only when the service plays our list,
                // because updatePlayPauseButtons checks that itself.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // Disabled when there is no service or it plays another list.
                seekBar.setEnabled(false);
            }
        }
    }

    // True when the html differs from the last bad response
    private boolean isDifferentFromLastHtml(String html) {
        // Returns true only for a non-null value that differs from lastBadHtml; null always gives
        // false. onPrepareDialog passes the item uri here to decide whether a live stream lookup
        // is made.
        if (html != null) {
            if (!html.equals(lastBadHtml)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the playlist into the RecyclerView: the first call creates the adapter, passing this
     * activity for context and both listener roles, and later calls only swap the list. It then
     * scrolls to the first row saved by savePlaybackState and, if a start was requested, plays the
     * first track.
     */
    private void refreshList() {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(
                        new PlaylistAdapter(
                                this,
                                this,
                                this,
                                playlist,
                                R.layout.audio_list_row_audio317387));
            } else {
                PlaylistAdapter adapter =
                        (PlaylistAdapter) recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore scroll position
            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            if (settings != null) {
                int firstVisibleRowIndex = settings.getInt("listIndex", 0);
                if (layoutManager != null) {
                    // listIndex is written by savePlaybackState, which the refresh menu calls
                    // before expanding, so a refreshed list comes back at the same place.
                    layoutManager.scrollToPosition(firstVisibleRowIndex);
                }
            }

            if (expandOnResume && playlist != null && audioService != null) {
                boolean playlistsSame = playlist.hasSameSource(audioService.getPlaylist());
                // The first track starts only when the service is stopped, or paused on a list
                // from another source, so a paused track from this list is not replaced.
                if (audioService.isStopped() || (audioService.isPaused() && !playlistsSame)) {
                    playTrackAt(0);
                }

                expandOnResume = false;
            }
        }
    }

    /**
     * Applies a shuffle mode to our list and to the service's list, redraws the indicator, stores
     * the mode under PLAYLIST_MODE and shows the given message as a toast. The service's list is
     * shuffled only when its order differs from ours, so a list both sides share is not shuffled a
     * second time.
     */
    private void setPlaylistMode(Playlist.ShuffleMode mode, String modeDescription) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
                servicePlaylist.shuffle();
            }
        }

        // Update indicators
        updateShuffleIndicator(mode);

        // Save shuffle mode to user preferences
        SharedPreferences settings = getSharedPreferences("com.weldalix.ostsinetroncintayanghilangterbaru.AudioActivity", Context.MODE_PRIVATE);
        // The mode goes into the shared AudioActivity preferences, which getShuffleMode reads, so
        // the choice survives restarts; commit writes it before returning.
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // Show toast
        if (modeDescription != null && modeDescription.length() > 0) {
            showToast(modeDescription);
        }
    }

    /**
     * Tints the shuffle indicator: primary color for SHUFFLE and secondary color otherwise. For
     * SHUFFLE only the tint changes and the current drawable is kept.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);

                    break;

                case SHUFFLE:
                    shuffleIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Tints the repeat indicator: primary color for ONE_TRACK and ALL_TRACKS, with a repeat one
     * icon for ONE_TRACK, and the plain icon in the secondary color for OFF.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

                    break;

                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    repeatIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Sends the repeat mode to the service, copies it into our list, redraws the indicator, stores
     * it under REPEAT_MODE and shows the optional message.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String modeDescription) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        // Update our copy of the list
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        // Update the UI
        updateRepeatIndicator(mode);

        // Save repeat mode to user preferences
        SharedPreferences settings = getSharedPreferences("com.weldalix.ostsinetroncintayanghilangterbaru.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        // Show toast
        if (modeDescription != null && modeDescription.length() > 0) {
            showToast(modeDescription);
        }
    }

    /**
     * Preferences are the source of the repeat mode; Enum.valueOf never returns null, so the
     * fallbacks to the playlist, the service and OFF are reached only when getSharedPreferences
     * returns null. A stored name that is not a RepeatMode constant makes valueOf throw.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences settings = getSharedPreferences("com.weldalix.ostsinetroncintayanghilangterbaru.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            repeatMode = Playlist.RepeatMode.valueOf(settings.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }

        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Same pattern as getRepeatMode for the PLAYLIST_MODE key, defaulting to SEQUENTIAL when
     * nothing is stored; the fallbacks run only without a preferences object.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences settings = getSharedPreferences("com.weldalix.ostsinetroncintayanghilangterbaru.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(settings.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }

        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    /**
     * Shows play or pause, never both. The pause button appears only when the caller reports
     * playing and the service is playing this screen's list, so a track from another list leaves
     * play visible here.
     */
    private void updatePlayPauseButtons(boolean isActuallyPlaying) {
        boolean isPlaying = isActuallyPlaying && isPlayingCurrentPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One listener serves both yes and no, so callers tell the buttons apart by id; cancelling the
     * dialog goes to cancelListener instead.
     */
    private void showConfirmDialog(
            String text,
            DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {

        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(text)
                .setPositiveButton(android.R.string.yes, listener)
                .setNegativeButton(android.R.string.no, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Checks run in order: external storage mounted, playlist present, index valid, item not a
     * live stream and, for a ringtone, phone service present. Each failure shows its own toast.
     * When all pass, SetRingtoneService is started with the item, the playlist folder and the
     * sound type.
     */
    private void setAsSound(int trackIndex, int soundType) {
        // Verify external storage exists, if it doesn't, just show an error and return.
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }

                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        getSoundTypeName(soundType)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Ringtones need phone service, while notification and alarm sounds are
                        // set on any device.
                        if (!hasPhoneService() && soundType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(
                                    this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.SetRingtoneService.AUDIO_ITEM", item);
                            setRingtoneIntent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            setRingtoneIntent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.SetRingtoneService.RINGTONE_TYPE", soundType);
                            startService(setRingtoneIntent);
                        }
                    }
                } else {
                    Toast.makeText(
                            this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(
                        this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display names used in the error toasts; any other
     * type throws IllegalArgumentException, and the callers here only pass those three.
     */
    private String getSoundTypeName(int soundType) {
        String soundName;

        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                soundName = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                soundName = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                soundName = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }

        return soundName;
    }

    /**
     * One Toast is reused, so quick taps on shuffle or repeat replace the text shown instead of
     * queueing a toast per tap.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Starts the track at a list position: it marks the index current in our list, reads the item
     * from the adapter, sends our list to the service, then starts the service with the play
     * action and the index. A missing item or a null audioService ends the call without playing.
     * If not yet bound, it binds with the same intent; otherwise it refreshes the seek bar at
     * once.
     */
    private void playTrackAt(int trackIndex) {
        if (playlist != null) {
            // Mark the new track as the active track in the playlist.
            playlist.setCurrentIndex(trackIndex);
        }

        // recyclerView must already be set; onCreate assigns it before any path that leads here.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audioItem = null;
        if (adapter != null) {
            audioItem = adapter.getItem(trackIndex);
        }

        if (audioItem != null) {
            if (audioService != null) {
                // Resend the list to the service
                audioService.setPlaylist(playlist);
                // Zero resume position and play-when-ready turned off, as at every setPlaylist
                // call in this class, so the service does not play on its own before the play
                // intent arrives.
                audioService.resumePosition = 0;
                audioService.setPlayWhenReady(false);

                // Tell service the track number to play
                Intent intent = new Intent(
                        audioService.getPlayAction(),
                        null,
                        this,
                        audioService.getClass());

                intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.TRACK_INDEX", trackIndex);
                startService(intent);
                // Clearing the title view makes updateSeekBar reload the title for the new track.
                titleView = null;

                if (!serviceBound) {
                    serviceBindRequested = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    // Refresh the seek bar with data from current track
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Sends the service's stop action through startService; without a service reference nothing is
     * sent.
     */
    private void stopPressed() {
        if (audioService != null) {
            startService(
                    new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass()));
        }
    }

    /**
     * The gate for most service actions here: true only when both the service and our list exist
     * and the service's list comes from the same source as ours.
     */
    private boolean isPlayingCurrentPlaylist() {
        // True when the service is playing the playlist we are showing
        return audioService != null
                && playlist != null
                && playlist.hasSameSource(audioService.getPlaylist());
    }

    /**
     * Checks the cache service's path for the uri on disk; false without a cache service or for a
     * null or empty uri. CacheSyncTask calls this from its background thread.
     */
    private boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

    /**
     * Saves the first fully visible row, the player state and the current track index into this
     * activity's own preferences; when no row is fully visible, position -1 is stored as 0.
     */
    private void savePlaybackState() {
        if (layoutManager != null) {
            int firstVisibleRowIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleRowIndex == -1) {
                firstVisibleRowIndex = 0;
            }

            // Save the list position and current track
            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisibleRowIndex);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing the maximum age in
     * milliseconds; the answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcasts to
     * PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent(
                "com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager.action.LOAD", null,
                this, Audio317387_PlaylistManager.class);
        intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.FILENAME", "Audio317387_playlist.json");
        intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Sets the manager's in-memory copy to our list before asking the service to save it under the
     * same filename loadPlaylist reads.
     */
    private void savePlaylist() {
        Intent intent = new Intent(
                "com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager.action.SAVE", null,
                this, Audio317387_PlaylistManager.class);

        intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.FILENAME", "Audio317387_playlist.json");

        // Update the memory copy
        Audio317387_PlaylistManager.setCachedPlaylist(playlist);

        startService(intent);
    }

    /**
     * Hands a newly loaded list to the service while keeping the service's current track. If the
     * service has a different list from another source, it returns without handing anything over.
     * Otherwise it finds the playing item in the new list, for example the service at index 3
     * playing item X, and the new list holding X at index 5 after a reorder: the item at index 3
     * is not X, so indexOf finds 5 and that becomes the current index.
     */
    private void applyPlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.verify();
                // Both callers pass the playlist field itself, so this compares the service's list
                // with the new one.
                if (!servicePlaylist.isSameAs(playlist)) {
                    if (!servicePlaylist.hasSameSource(newPlaylist)) {
                        return;
                    }

                    int activeIndex = servicePlaylist.getCurrentIndex();
                    // The new list's item at the service's stored index may not be the one it is
                    // playing, for example after a reorder. In that case the item is searched in
                    // the new list, first by item and then by uri.
                    if (activeIndex == -1 ||
                            !AudioItem.areSame(newPlaylist.getItem(activeIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            activeIndex = newPlaylist.indexOf(currentItem);
                            if (activeIndex == -1) {
                                // Try by matching the uri
                                activeIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            activeIndex = -1;
                        }
                    }

                    // An index not found stays -1 and is not applied, so the new list keeps its
                    // own current index.
                    if (newPlaylist.isValidIndex(activeIndex)) {
                        newPlaylist.setCurrentIndex(activeIndex);
                    }
                }

                // Make sure the loaded playlist gets same state as the service
                newPlaylist.playerState = audioService.getState();
            }

            // Reached also when the service has no list, which hands it the new one directly.
            audioService.setPlaylist(newPlaylist);
            audioService.resumePosition = 0;
        }
    }

    /**
     * Seeds the manager's in-memory copy with an empty list carrying the path, modes and owner,
     * then asks the manager to expand it from the track resource arrays and save the result to the
     * playlist file. The reply arrives as PLAYLIST_EXPANDED or ERROR, and the refresh progress
     * shown here is hidden by either reply.
     */
    private void expandPlaylist() {
        // Launch playlist manager with intent to expand the playlist
        Intent intent = new Intent(
                "com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio317387_PlaylistManager.class);
        Playlist.Builder builder = new Playlist.Builder(this);
        // The same path as in onCreate's bundled list, so lists built either way report the same
        // source.
        builder.playlistPath = "Audio317387/playlist_798632_245788_317387";
        builder.updateMode = Playlist.UpdateMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = this.getClass().getName();

        Audio317387_PlaylistManager.setCachedPlaylist(builder.build());

        intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.FILES_RES_ID", R.array.Audio317387_track_files);
        intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio317387_track_titles);
        intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio317387_track_descriptions);
        intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio317387_track_types);
        intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.FILENAME", "Audio317387_playlist.json");
        intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        showRefreshProgress();
    }

    /**
     * Registers the four receivers with their action filters; each is created only when its field
     * is null, so calling this on each onStart does not register a receiver twice.
     */
    private void registerBroadcastReceivers() {
        if (serviceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.weldalix.ostsinetroncintayanghilangterbaru.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.weldalix.ostsinetroncintayanghilangterbaru.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.weldalix.ostsinetroncintayanghilangterbaru.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.weldalix.ostsinetroncintayanghilangterbaru.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.weldalix.ostsinetroncintayanghilangterbaru.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            serviceReceiver = new AudioServiceReceiver();
            if (serviceReceiver != null) {
                registerReceiver(serviceReceiver, intentFilter);
            }
        }

        // Register a broadcast receiver to handle setting sounds
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.weldalix.ostsinetroncintayanghilangterbaru.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.weldalix.ostsinetroncintayanghilangterbaru.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        // Register a broadcast receiver to handle when the playlist manager loads, expands
        // and saves the playlist requested by the activity.
        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317387.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intentFilter);
            }
        }

        // Register a broadcast receiver to handle when the cache service has loaded the cache.
        if (cacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCache.broadcast.LOADED");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new AudioCacheServiceReceiver();
            registerReceiver(cacheReceiver, intentFilter);
        }
    }

    // Apply colors to the controls, based upon the given color or the
    // themed colors if the color is -1.
    private void applyThemeColors(int toolbarThemeColor) {
        // -1 means to take the primary color from the theme's toolbar style; if the theme defines
        // none, primaryColor keeps its earlier value, the field default on the first call.
        if (toolbarThemeColor == -1) {
            // Returns 0 if the theme does not define it
            int themeToolbarResId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (themeToolbarResId != 0) {
                primaryColor = ThemeUtils.getActiveColor(ThemeUtils.resolveStyle(this, themeToolbarResId));
            }
        } else {
            primaryColor = toolbarThemeColor;
        }

        // The secondary color defaults to the primary one, so indicators look the same as other
        // controls unless the theme says otherwise.
        secondaryColor = primaryColor;

        // See if the theme wants to override the secondary color
        int themeOverride = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (themeOverride != 0) {
            // A theme with a toolbar style derives an inactive color from it, based on the primary
            // color, for the off state of shuffle and repeat.
            secondaryColor = ThemeUtils.getInactiveColor(ThemeUtils.resolveStyle(this, themeOverride), primaryColor);
        }

        // Play
        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        // Pause
        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        // Track title
        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(primaryColor);
        }

        // Current time
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(primaryColor);
        }

        // Previous
        ImageView previous = (ImageView) findViewById(R.id.prev);
        if (previous != null) {
            previous.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        // Next
        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        // Shuffle indicator
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        // The indicators start in the secondary color; updateShuffleIndicator and
        // updateRepeatIndicator switch them to primary for active modes.
        if (shuffle != null) {
            shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        // Repeat indicator
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        // Total time
        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(primaryColor);
        }
    }

    /**
     * Unregisters and nulls each receiver, so registerBroadcastReceivers can create new ones on
     * the next onStart.
     */
    private void unregisterBroadcastReceivers() {
        if (serviceReceiver != null) {
            unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
    }

    /**
     * Sets the requested flag before binding so onStart and onStop see the pending bind;
     * BIND_AUTO_CREATE creates the service if it is not running.
     */
    private void bindAudioService() {
        serviceBindRequested = true;
        Intent intent = new Intent("com.weldalix.ostsinetroncintayanghilangterbaru.audio.action.START", null, this, AudioService.class);
        intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.PLAYER_TYPE", 0);
        bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Syncs the offline cache entries with the playlist and the player state.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Must be set before execute; the task reads this activity's playlist and both services
         * from the background thread.
         */
        Audio317387 activity;

        /**
         * @param params Parameters passed to the task (not used)
         * @return whether the list needs to be redrawn
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            // With a playback service, each playlist row's cache entry is checked: a complete
            // entry is marked incomplete unless caching is enabled and its file exists, queued
            // downloads restart when auto download is on, and a playing or streaming status on any
            // row other than the current track becomes STOPPED. The current track then gets
            // STREAMING, PLAYING or PAUSED from the service. Without a service, only the
            // completeness check runs. The result says whether any row changed.
            boolean needsRefresh = false;
            if (activity.playlist != null && activity.cacheService != null) {
                boolean clearCacheOnStart = CachePreferences.isCacheEnabled();
                boolean autoDownload = CachePreferences.isAutoQueueEnabled();
                if (activity.audioService != null) {
                    boolean arePlaylistsSame = activity.playlist.hasSameSource(activity.audioService.getPlaylist());

                    // When the service plays another list, an empty item is used so no row matches
                    // it and none is marked current.
                    AudioItem currentAudioItem = arePlaylistsSame ?
                            activity.audioService.getCurrentItem() : AudioItem.empty();
                    int playlistSize = activity.playlist.size();
                    // Checking isCancelled in the loop condition lets onStop's cancel end a long
                    // scan at the next row.
                    for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String audioUri = audioItem.uri;
                            boolean currentAudioItemMatchesThis = audioItem.matches(currentAudioItem);

                            if (activity.cacheService.contains(audioUri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(audioUri);
                                if (cacheItem.complete) {
                                    // Mark the entry incomplete if its file is gone
                                    boolean fileExists = clearCacheOnStart && activity.isCached(audioUri);
                                    if (!fileExists) {
                                        activity.cacheService.setComplete(audioUri, false);
                                        needsRefresh = true;
                                    }
                                }

                                CacheItem.Status itemStatus = cacheItem.status;
                                if (autoDownload && itemStatus == CacheItem.Status.QUEUED) {
                                    // Restart queued downloads
                                    if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                                        activity.cacheService.download(audioItem.uri, false, false);
                                    }
                                } else if ((itemStatus == CacheItem.Status.PLAYING
                                        || itemStatus == CacheItem.Status.STREAMING)
                                        && (!arePlaylistsSame || !currentAudioItemMatchesThis)) {
                                    // Only the current item can be playing or streaming
                                    activity.cacheService.setStatus(audioUri, CacheItem.Status.STOPPED);
                                    needsRefresh = true;
                                }
                            }

                            // Placed after the cache checks so the status from the service
                            // overrides the STOPPED set above for the current track.
                            if (arePlaylistsSame && currentAudioItemMatchesThis) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setStatus(audioUri, CacheItem.Status.STREAMING);
                                        needsRefresh = true;
                                    } else {
                                        activity.cacheService.setStatus(audioUri, CacheItem.Status.PLAYING);
                                        needsRefresh = true;
                                    }
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setStatus(audioUri, CacheItem.Status.PAUSED);
                                    needsRefresh = true;
                                }
                            }
                        }
                    }
                } else {
                    int playlistSize = activity.playlist.size();
                    for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            // Mark completed entries incomplete if their file is gone
                            String audioUri = audioItem.uri;
                            if (activity.cacheService.contains(audioUri)
                                    && activity.cacheService.getItem(audioUri).complete
                                    && !(clearCacheOnStart && activity.isCached(audioUri))) {
                                activity.cacheService.setComplete(audioUri, false);
                                needsRefresh = true;
                            }
                        }
                    }
                }
            }

            return new Boolean(needsRefresh);
        }

        /**
         * @param result Returned from doInBackground()
         */
        @Override
        protected final void onPostExecute(Object result) {
            // Runs on the main thread after doInBackground; rows are redrawn only when the task
            // was not cancelled and reported changes.
            Boolean needsRefresh = (Boolean) result;

            if (!isCancelled()) {
                if (needsRefresh && activity.recyclerView != null) {
                    // Redraw the rows
                    final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Audio317387_activity_title);

        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // View.NO_ID keeps the id from the inflated layout, which onToolbarSwatchReady later
            // looks up as music_controls.
            viewStub.setInflatedId(View.NO_ID);
            // A null result hides the stub so no empty space is left for the controls.
            View inflated = viewStub.inflate();
            if (inflated == null) {
                viewStub.setVisibility(View.GONE);
            }
        }

        // Get references to the controls and set their on click listeners
        if (playButton == null) {
            // The buttons are found only after the stub is inflated, since they live in the
            // music_controls layout.
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton indicatorShuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            indicatorShuffle.setOnClickListener(this);
        }

        ImageButton indicatorRepeat = (ImageButton) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            indicatorRepeat.setOnClickListener(this);
        }

        // Set up the recycler view
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Fixed size tells the RecyclerView that row changes do not change its own size, so it
        // need not lay itself out again on each update.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Set only if still -1, so a value chosen earlier is kept.
        if (themeIndex == -1) {
            themeIndex = AppTitles.getDefaultIndex(this);
        }

        // True when the saved state had a track info lookup or dialog; it makes the playlist load
        // below use an age of 0.
        boolean restoringTrackInfo = false;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // The key LastBad7Html must match the one used in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            // If user is getting metadata for an item, restore the item
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            restoringTrackInfo = pendingTrackInfoItem != null || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Restore the status text
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // Restoring these three keeps the refresh menu item and its spinner as they were
            // before recreation.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Reset on every create, so only a later request can trigger the automatic first track
        // start.
        expandOnResume = false;

        // While the manager is loading, its reply will arrive by broadcast, so no new load or
        // build is started; only on a fresh start is the expandable flag worked out again, and a
        // running expansion gets its spinner back.
        if (!Audio317387_PlaylistManager.isLoading(this)) {
            playlistExpandable =
                    Playlist.isExpandable(
                    this,
                     R.array.Audio317387_track_types,
                     R.array.Audio317387_track_files);

            // An expandable playlist can change, so the refresh menu item is shown.
            if (playlistExpandable) {
                needsRefresh = true;

                // Load the playlist from disk, or refresh it if it is older than a day
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                // Create a playlist from the bundled tracks
                Playlist.Builder builder = new Playlist.Builder(this);
                builder.playlistPath = "Audio317387/playlist_798632_245788_317387";

                builder = builder.addTracks(this,
                        R.array.Audio317387_track_files,
                        R.array.Audio317387_track_titles,
                        R.array.Audio317387_track_descriptions,
                        R.array.Audio317387_track_types);

                builder.updateMode = Playlist.UpdateMode.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.ownerClassName = this.getClass().getName();
                // The built list is shown at once; the service receives it in onServiceConnected
                // when the bind completes.
                playlist = builder.build();

                // Set the list into the UI
                refreshList();
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable =
                        Playlist.isExpandable(
                                this,
                                R.array.Audio317387_track_types,
                                R.array.Audio317387_track_files);
                needsRefresh = playlistExpandable;
            }

            if (Audio317387_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys then control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.showContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Save current orientation
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // A null display leaves lastRotationIndex at -1.
        if (display != null) {
            lastRotationIndex = display.getRotation();
        }

        // Theme colors are used until onToolbarSwatchReady applies the toolbar colors.
        applyThemeColors(-1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareOptionShown) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Show the progress indicator now if it was requested before the menu existed
        if (needsRefresh) {
            // Keeping the item lets showRefreshProgress and hideRefreshProgress expand and
            // collapse it later.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            // Clearing the reference makes later progress requests be stored in refreshInProgress
            // instead of touching a removed item.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handledMenuItem = true;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // Scrolls only when the service plays our list and its current index is valid;
                // otherwise a toast says there is no current track.
                if (isPlayingCurrentPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
                    recyclerView.scrollToPosition(playlist.getCurrentIndex());
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handledMenuItem = false;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                handledMenuItem = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    handledMenuItem = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    handledMenuItem = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    handledMenuItem = false;
                }
                break;

            case R.id.refresh:
                // The scroll position is saved first, so refreshList can restore it when the
                // expanded list arrives.
                savePlaybackState();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;

            case R.id.stop:
                stopPressed();
                break;

            case R.id.share:
                String nowPlayingText = "";
                // The share text comes from the service when it is ready. Otherwise it is built
                // from the playlist's current track. If both give nothing, the app's title is
                // used.
                if (audioService != null && audioService.isPrepared()) {
                    // This local shadows the statusText field; the field is not changed by
                    // sharing.
                    String statusText = audioService.getNowPlayingText();
                    if (statusText != null && statusText.length() > 0 && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, statusText);
                    }

                    AudioItem nowPlayingItem = audioService.getCurrentItem();
                    if (nowPlayingItem != null && nowPlayingItem.isUriShareable()) {
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText = nowPlayingText + " ";
                        }

                        nowPlayingText = nowPlayingText + nowPlayingItem.uri;
                    }
                } else {
                    // Service is not ready, use the current track of the playlist
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        AudioItem audioItem = playlist.getCurrentItem();
                        nowPlayingText = buildNowPlayingText(audioItem);
                    }
                }

                // With no service text and no current playlist track, the app's title is shared in
                // the listening_to format.
                if (nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.listening_to,
                            AppTitles.getTitle(this, themeIndex));
                }

                // The text is offered to any app that accepts plain text through ACTION_SEND.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                startActivity(intent);
                break;

            default:
                handledMenuItem = false;
                break;
        }

        return handledMenuItem || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns audio_event, the lowercased type name with _event appended.
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio317387_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50 is the request code used in requestWriteSettingsPermission. If writing settings is
        // now allowed and a request is pending, the flow goes on to the storage permission step;
        // otherwise the pending request is dropped.
        if (requestCode == 50) { // Returning from the write settings screen
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    requestStoragePermissionAndSet(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        final int viewId = v.getId();
        if (viewId == R.id.play) {
            if (audioService != null) {
                // Our list is handed to the service before play, so the track index in the intent
                // refers to this list.
                audioService.setPlaylist(playlist);
                audioService.resumePosition = 0;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // Without a playlist the index sent is 0.
                intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.PLAYER_TYPE", 0);
                startService(intent);

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
        } else if (viewId == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if (viewId == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else if (viewId == R.id.prev) {
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else {
                if (playlist != null) {
                    // No service action is sent, so moving through a list that is not playing only
                    // changes the highlighted row.
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(
                            this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (viewId == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceMode.MANUAL);

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(
                            this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (viewId == R.id.indicator_shuffle) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE, based on the stored mode.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                // Enable shuffle mode
                String shuffleOnMessage = getString(R.string.audio_shuffle_is_on);
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, shuffleOnMessage);
            } else {
                // Disable shuffle mode
                String shuffleOffMessage = getString(R.string.audio_shuffle_is_off);
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, shuffleOffMessage);
            }
        } else if (viewId == R.id.indicator_repeat) {
            String repeatMessage;
            // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, based on the stored
            // mode, with a toast for each step.
            Playlist.RepeatMode repeat = getRepeatMode();
            switch (repeat) {
                case OFF:
                    // Repeat current track
                    repeatMessage = getString(R.string.repeating_current_song);
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, repeatMessage);
                    break;

                case ONE_TRACK:
                    // Repeat all tracks
                    repeatMessage = getString(R.string.repeating_all_songs);
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, repeatMessage);
                    break;

                case ALL_TRACKS:
                    // Repeat off
                    repeatMessage = getString(R.string.repeat_is_off);
                    setRepeatMode(Playlist.RepeatMode.OFF, repeatMessage);
                    break;
            }
        }
    }

    @Override
    public void onTrackClick(final int positionInList) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (positionInList >= 0) {
            playTrackAt(positionInList);

            getAnalyticsEventName();
            getActivityTitleForAnalytics();
        }
    }

    private boolean canWriteSettings() {
        // From API 23 the app must be allowed to write system settings before it can set sounds;
        // earlier versions need no such check.
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * Stores the pending request, then asks the user to open the system write settings screen for
     * this package. The result returns to onActivityResult with code 50, which continues to the
     * storage permission step. No or cancel drops the pending request.
     */
    private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;

        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        switch (id) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;

                            case DialogInterface.BUTTON_POSITIVE:
                                Intent goToSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The data uri limits the settings screen to this app's package.
                                goToSettingsIntent.setData(Uri.parse("package:com.weldalix.ostsinetroncintayanghilangterbaru"));
                                startActivityForResult(goToSettingsIntent, 50);
                                break;

                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int positionInList) {
        if (playlist != null && this.playlist.isValidIndex(positionInList)) {
            AudioItem audioItem = playlist.getItem(positionInList);

            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                // Track info is offered only for a row with an item; a null item gets the generic
                // header instead.
                menu.add(6, positionInList, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Offer "Set as Ring Tone" only if device has phone service
            if (ringtoneMenuEnabled && hasPhoneService()) {
                menu.add(1, positionInList, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationMenuEnabled) {
                menu.add(2, positionInList, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmMenuEnabled) {
                menu.add(3, positionInList, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareMenuEnabled) {
                menu.add(4, positionInList, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        boolean handledMenuItem = true;
        final int itemId = menuItem.getItemId();

        if (itemId != RecyclerView.NO_POSITION) {
            AudioItem audioItem = null;
            Intent intent;

            switch (menuItem.getGroupId()) {
                case 1: // Ringtone sound
                    if (ringtoneMenuEnabled) {
                        // Sound setting needs the write settings right first, then storage
                        // permission; without the first, the flow goes through the settings screen
                        // and resumes in onActivityResult.
                        if (canWriteSettings()) {
                            requestStoragePermissionAndSet(1, itemId);
                        } else {
                            requestWriteSettingsPermission(1, itemId);
                        }
                    }
                    break;

                case 2: // Notification sound
                    if (notificationMenuEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermissionAndSet(2, itemId);
                        } else {
                            requestWriteSettingsPermission(2, itemId);
                        }
                    }
                    break;

                case 3: // Alarm sound
                    if (alarmMenuEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermissionAndSet(3, itemId);
                        } else {
                            requestWriteSettingsPermission(3, itemId);
                        }
                    }
                    break;

                case 4: // Share
                    if (shareMenuEnabled) {
                        String nowPlayingText = "";
                        if (playlist != null) {
                            audioItem = playlist.getItem(itemId);
                            if (audioItem != null) {
                                // buildNowPlayingText wraps even an empty text in listening_to, so
                                // the fallback to the app title applies only if that formatted
                                // result is empty.
                                nowPlayingText = buildNowPlayingText(audioItem);
                                if (nowPlayingText.length() == 0) {
                                    nowPlayingText = getString(R.string.listening_to,
                                            AppTitles.getTitle(this, themeIndex));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                                startActivity(intent);
                            } else {
                                Toast.makeText(
                                        this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(
                                    this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;

                case 6: // Track info
                    if (playlist != null) {
                        audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            audioItem.type.isLiveStream();

                            // The item is stored before showDialog(3) because onPrepareDialog
                            // reads pendingTrackInfoItem to start the lookup.
                            pendingTrackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;

                case 11: // Download and play
                    if (playlist != null) {
                        audioItem = playlist.getItem(itemId);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                            // A bound cache service is called directly; otherwise a DOWNLOAD
                            // intent starts the service with the uri and AUTOPLAY set to true.
                            if (cacheService != null) {
                                cacheService.download(audioItem.uri, false, true);
                            } else {
                                // Send the track to the cache service
                                Intent downloadIntent = new Intent(
                                        "com.weldalix.ostsinetroncintayanghilangterbaru.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);

                                downloadIntent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }

                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        }
                    }
                    break;

                case 12: // Download and queue
                    if (playlist != null) {
                        audioItem = playlist.getItem(itemId);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.uri, false, false);
                            } else {
                                // Send the track to the cache service
                                Intent downloadIntent = new Intent(
                                        "com.weldalix.ostsinetroncintayanghilangterbaru.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);

                                // Same as download and play, but with AUTOPLAY set to false, so
                                // the track is only queued.
                                downloadIntent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;

                case 13: // Cancel offline download
                    // Cancelling needs a bound cache service; without one nothing is done.
                    if (playlist != null && cacheService != null) {
                        audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;

                case 14: // Play this track
                    playTrackAt(itemId);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    break;

                case 15: // Play this track
                    playTrackAt(itemId);

                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    break;

                case 16: // Pause this track
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only when the row is the current track of the list
                        // the service is playing, so a tap on another row cannot pause unrelated
                        // playback.
                        if (playlist.hasSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                            audioService.resumePosition = 0;
                            audioService.setPlayWhenReady(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;

                case 17: // Stop this track
                    if (audioService != null && playlist != null) {
                        if (playlist.hasSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                            audioService.resumePosition = 0;
                            audioService.setPlayWhenReady(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;

                case 18: // Reset saved position
                    if (audioService != null && playlist != null) {
                        // The cache entry's size is set to 0 when a cache service exists; the
                        // current track is also rewound to 0 in the player. The rows are redrawn
                        // only if something changed.
                        boolean cacheUpdated = false;

                        if (playlist.hasSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                            audioService.resumePosition = 0;
                            audioService.setPlayWhenReady(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setSize(playlist.getUri(itemId), 0);
                            }
                            cacheUpdated = true;
                        } else if (cacheService != null) {
                            cacheService.setSize(playlist.getUri(itemId), 0);
                            cacheUpdated = true;
                        }

                        if (cacheUpdated) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 19: // Delete from cache
                    if (playlist != null) {
                        audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            // Deletes through the bound cache service, or starts the service with
                            // a DELETE intent carrying the uri when not bound.
                            if (cacheService != null) {
                                cacheService.deleteCache(audioItem.uri);
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.weldalix.ostsinetroncintayanghilangterbaru.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);

                                downloadIntent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FROM_URI", audioItem.uri);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;

                default:
                    handledMenuItem = super.onContextItemSelected(menuItem);
                    break;
            }
        } else {
            handledMenuItem = super.onContextItemSelected(menuItem);
        }

        return handledMenuItem;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the running lookup, clears its item and
                // removes dialog 3; with no task running, cancelling only closes the dialog.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Fill the track info views from the current data
            if (showingTrackInfo && trackInfoView != null) {
                TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title.setText(trackInfoTitle);
                    } else {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeader != null) {
                        artistHeader.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artist != null) {
                        artist.setText(trackInfoArtist);
                        artist.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeader != null) {
                        artistHeader.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artist != null) {
                        artist.setVisibility(View.GONE);
                    }
                }

                View albumHeader = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeader != null) {
                        albumHeader.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (album != null) {
                        album.setText(trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeader != null) {
                        albumHeader.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (album != null) {
                        album.setVisibility(View.GONE);
                    }
                }

                View yearHeader = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeader != null) {
                        yearHeader.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (year != null) {
                        year.setText(trackInfoYear);
                        year.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeader != null) {
                        yearHeader.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (year != null) {
                        year.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeader != null) {
                        shoutcastHeader.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcast != null) {
                        shoutcast.setText(trackInfoShoutcast);
                        shoutcast.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeader != null) {
                        shoutcastHeader.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcast != null) {
                        shoutcast.setVisibility(View.GONE);
                    }
                }

                View descriptionHeader = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeader != null) {
                        descriptionHeader.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (description != null) {
                        description.setText(trackInfoDescription);
                        description.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after layout, when the description
                            // has its height and trackInfoScrollY can be reached.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeader != null) {
                        descriptionHeader.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (description != null) {
                        description.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Create and fire off the track info task for the item
            final AudioItem item = pendingTrackInfoItem;
            // Live streams use WebTrackInfoTask unless the uri equals lastBadHtml, in which case
            // the dialog opens with an empty result at once. Other items use AssetTrackInfoTask
            // for assets and StreamTrackInfoTask for the rest.
            if (item != null) {
                if (item.type.isLiveStream()) {
                    if (isDifferentFromLastHtml(item.uri)) {
                        pendingTrackInfoItem = item;

                        WebTrackInfoTask task = new WebTrackInfoTask(new Audio317387SearchListener(this, item));
                        trackInfoTask = task;
                        task.execute(new String[]{item.uri});
                    } else {
                        // Same html as the last bad response, don't ask again
                        showTrackInfoDialog(item, SearchResult.empty());
                    }
                } else {
                    pendingTrackInfoItem = item;

                    TrackInfoCallback trackInfoListener = new Audio317387TrackInfoCallback(this, item);

                    if (item.isAsset()) {
                        AssetTrackInfoTask task = new AssetTrackInfoTask(trackInfoListener);
                        trackInfoTask = task;

                        try {
                            String uriString = item.uri;
                            String audioFolder = playlist != null ? playlist.folder : null;
                            // A non-empty playlist folder is put in front of the asset name, so
                            // folder music and uri a.mp3 open music/a.mp3.
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                uriString = audioFolder + "/" + uriString;
                            }

                            AssetFileDescriptor afd = getAssets().openFd(uriString);
                            task.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException ex) {
                            // If the asset cannot be opened, the lookup state is cleared and the
                            // info dialog is shown through the handler without metadata.
                            ex.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Audio317387ShowInfoRunnable(this, item));
                            }
                        }
                    } else {
                        StreamTrackInfoTask task = new StreamTrackInfoTask(trackInfoListener);
                        trackInfoTask = task;
                        task.execute(new String[]{item.uri});
                    }
                }
            } else {
                if (handler != null) {
                    // With no pending item there is nothing to look up, so an error runnable is
                    // posted.
                    handler.post(new Audio317387ErrorRunnable(this));
                }
            }
        }
    }

    /**
     * Ends a lookup and shows dialog 2. It clears the pending state at once, then on the handler
     * removes the progress dialog and fills the fields. A non-empty result adds the song title
     * below the item title, for example Radio then two line breaks then the song, plus a status
     * block with online or offline (status 0), listeners, peak, maximum and bitrate. Artist, album
     * and year are emptied and the description comes from the item.
     */
    void showTrackInfoDialog(final AudioItem item, final SearchResult result) {
        pendingTrackInfoItem = null;
        trackInfoTask = null;

        if (handler != null) {
            handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            Audio317387.this.removeDialog(3);

                            // The comparison is against the SearchResult.empty() instance, so an
                            // empty result gives the item title and no status block.
                            if (result != null && result != SearchResult.empty()) {
                                String newLine = System.getProperty("line.separator");
                                if (result.getSongTitle().length() > 0) {
                                    trackInfoTitle = item.title + newLine + newLine + result.getSongTitle();
                                } else {
                                    trackInfoTitle = item.title;
                                }

                                trackInfoShoutcast =
                                        (result.status == 0 ? getString(R.string.metadata_status_offline)
                                                : getString(R.string.metadata_status_online))
                                                + newLine
                                                + getString(R.string.metadata_current_listeners, result
                                                .currentListeners, result.listenerLimit)
                                                + newLine
                                                + getString(R.string.metadata_peak_listeners, result
                                                .peakListeners)
                                                + newLine
                                                + getString(R.string.metadata_max_listeners, result
                                                .maxListeners)
                                                + newLine
                                                + getString(R.string.metadata_bitrate, result.bitrate);
                            } else {
                                trackInfoTitle = item.title;
                                trackInfoShoutcast = "";
                            }

                            trackInfoArtist = "";
                            trackInfoAlbum = "";
                            trackInfoYear = "";
                            trackInfoDescription = item.description;
                            trackInfoScrollY = 0;
                            showingTrackInfo = true;
                            showDialog(2);

                            isDifferentFromLastHtml(item.uri);
                        }
                    }
            );
        }
    }

    /**
     * A new track info dialog starts at the top, like the one showTrackInfoDialog opens.
     */
    void prepareTrackInfoDialog() {
        trackInfoScrollY = 0;
    }

    /**
     * The track info fields are set, so the lookup is over: a later cancel or save no longer sees
     * it.
     */
    void updateTrackInfoFields() {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
    }

    @Override
    protected void onPause() {
        super.onPause();

        savePlaybackState();

        retainingInstance = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                MenuItem checkedMenuItem =
                        submenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ?
                                R.id.shuffle_mode_off : R.id.shuffle_mode_on);

                if (checkedMenuItem != null) {
                    checkedMenuItem.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                MenuItem checkedMenuItem = null;
                switch (repeatMode) {
                    case OFF:
                        checkedMenuItem = submenu.findItem(R.id.repeat_mode_off);
                        break;

                    case ONE_TRACK:
                        checkedMenuItem = submenu.findItem(R.id.repeat_mode_single);
                        break;

                    case ALL_TRACKS:
                        checkedMenuItem = submenu.findItem(R.id.repeat_mode_all);
                        break;

                    default:
                        checkedMenuItem = submenu.findItem(R.id.repeat_mode_off);
                        break;
                }

                if (checkedMenuItem != null) {
                    checkedMenuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        // An empty result array, which the system can deliver when the request is interrupted,
        // counts as denied.
        boolean permissionGranted = grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED;

        switch (requestCode) {
            case 1:
                if (permissionGranted) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (permissionGranted) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (permissionGranted) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // The request has been serviced, clean up
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.refreshAds();

            PlaylistStatus status = Audio317387_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L); // One day
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needsRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        streamType = PodcastPreferences.getPlayerType(this);

        // Start the audio service
        if (!serviceBound && !serviceBindRequested) {
            bindAudioService();
        }
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Create receivers to respond to service state changes
        registerBroadcastReceivers();

        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Audio317387_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        // Cancel the task, if there is one
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinds a completed bind or one still connecting. Resetting both flags lets the next
        // onStart bind again.
        if (serviceBound || serviceBindRequested) {
            // Unbinding also ends a bind still in progress; both flags reset so the next onStart
            // binds again.
            unbindService(playerConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }

        unregisterBroadcastReceivers();

        // The views are looked up again after restart, so no stale reference outlives the stopped
        // state.
        titleView = null;
        seekBar = null;
        hideRefreshProgress();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected boolean isParentReachable() {
        return Audio317387.activityHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onToolbarSwatchReady(int toolbarSwatchColor, int toolbarThemeColor) {
        if (toolbarSwatchColor != -1) {
            this.toolbarSwatchColor = toolbarSwatchColor;

            // Set the music controls background color
            LinearLayout nowPlayingLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (nowPlayingLayout != null) {
                nowPlayingLayout.setBackgroundColor(this.toolbarSwatchColor);
            }
        }

        applyThemeColors(toolbarThemeColor);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from the activity_000_classes string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }
}
