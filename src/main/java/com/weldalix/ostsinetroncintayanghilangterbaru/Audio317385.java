/*
 * Runs a playlist screen that lists audio tracks in a RecyclerView, with play, pause, previous,
 * next, seek, shuffle and repeat controls. Playback runs in a bound AudioService and offline
 * copies in a bound AudioCacheService. The playlist is either built at once from resource arrays
 * or loaded, expanded and saved by Audio317385_PlaylistManager, whose broadcasts replace the
 * playlist field and offer it to the player. onStart binds both services and registers four
 * receivers, and onStop undoes both and saves; in between, service broadcasts drive the title,
 * seek bar and buttons. Shuffle and repeat modes persist in shared preferences, and row context
 * menus set tones, share text or fetch track info.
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
import android.content.res.AssetManager;
import android.graphics.Color;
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
 * Implements the button click listener and the adapter's row click and row context menu callbacks,
 * so one instance handles every control on the screen. Most service commands are gated by
 * isPlayingPlaylist, because the player may hold a list for which hasSameSource does not match; in
 * that case buttons act only on the local list.
 */
public class Audio317385 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener,
        PlaylistAdapter.OnTrackContextMenuListener {
    /**
     * Request codes 1 to 3 double as the pending permission type. requestWritePermissionForSound
     * passes the type as the runtime permission request code, so onRequestPermissionsResult can
     * switch on it to pick ringtone, notification or alarm.
     */
    static final int REQUEST_RINGTONE_PERMISSION = 1;
    static final int REQUEST_NOTIFICATION_PERMISSION = 2;
    static final int REQUEST_ALARM_PERMISSION = 3;
    /**
     * Request code for the system write settings screen; onActivityResult matches it to resume the
     * saved tone request.
     */
    static final int REQUEST_MODIFY_SYSTEM_SETTINGS = 50;
    /**
     * Name of the playlist file handed to the manager service for load, expand and save.
     */
    public static final String PLAYLIST_DATA_FILENAME = "Audio317385_playlist.json";
    /**
     * Shared preferences file holding the PLAYLIST_MODE and REPEAT_MODE names; getShuffleMode and
     * getRepeatMode read it and the two set methods write it.
     */
    public static final String SAVE_SETTINGS_NAME = "com.weldalix.ostsinetroncintayanghilangterbaru.AudioActivity";
    /**
     * Cache file requested from the cache service once bound. The LOADED broadcast is acted on
     * only when its FILENAME extra equals this name, so loads for other files are ignored.
     */
    public static final String CACHE_FILENAME = "Audio317385_cache.dat";
    /**
     * Context menu group IDs. onContextItemSelected switches on the group, while the item ID
     * carries the row's playlist index, so one group value serves every row.
     */
    protected static final int MENU_GROUP_SET_RINGTONE = 1;
    protected static final int MENU_GROUP_SET_NOTIFICATION = 2;
    protected static final int MENU_GROUP_SET_ALARM = 3;
    protected static final int MENU_GROUP_SHARE = 4;
    protected static final int MENU_GROUP_TRACK_INFO = 6;
    protected static final int MENU_GROUP_START = 11;
    protected static final int MENU_GROUP_DOWNLOAD = 12;
    protected static final int MENU_GROUP_DELETE = 13;
    protected static final int MENU_GROUP_PLAYBACK_BASE = 14;
    protected static final int MENU_GROUP_STREAMING_BASE = 15;
    protected static final int MENU_GROUP_PAUSE = 16;
    protected static final int MENU_GROUP_STOP = 17;
    protected static final int MENU_GROUP_SET_AT_POSITION = 18;
    protected static final int MENU_GROUP_RE_DOWNLOAD = 19;
    /**
     * Managed dialog IDs passed to showDialog and removeDialog: DIALOG_GET_TRACK_INFO is the
     * progress dialog shown while metadata is read, and DIALOG_TRACK_INFO shows the result.
     */
    protected static final int DIALOG_TRACK_INFO = 2;
    protected static final int DIALOG_GET_TRACK_INFO = 3;
    /**
     * Keys written into the activity's own preferences by savePlaybackState.
     */
    protected static final String KEY_CURRENT_TRACK = "currentTrack";
    protected static final String KEY_PLAYER_STATE = "playerState";
    /**
     * Index meaning no track; it is also the value the layout manager returns when no row
     * qualifies, which savePlaybackState maps to 0.
     */
    private static final int NO_TRACK_INDEX = -1;
    /**
     * Maximum age of the saved playlist file passed to the manager: 24 × 60 × 60 × 1000 =
     * 86,400,000 milliseconds, one day.
     */
    private static final long DEFAULT_MAX_PLAYLIST_AGE_MILLISECS = 86400000L;
    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate; each restores one
     * field of the track info dialog, the refresh action or the title text.
     */
    private static final String LAST_BAD_7HTML_KEY = "LastBad7Html";
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    private static final String START_PROGRESS_DIALOG_WHEN_READY_KEY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
    private static final String IS_PLAYLIST_EXPANDABLE_KEY = "PlaylistIsExpandable";
    private static final String STATUS_TEXT_KEY = "StatusText";
    /**
     * Format for the analytics event name; getEventName fills the first slot with the lower-cased
     * prefix and the second with an empty string.
     */
    private static final String EVENT_NAME_FORMAT = "%1$s%2$s_event";
    private static boolean firstRun = true;
    /**
     * Static, so it is shared by every instance of this screen; isParentReachable asks it whether
     * the parent screen can be reached.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    protected RecyclerView recycler;
    protected LinearLayoutManager layoutManager;
    /**
     * Index for AppTitles. It stays -1 until onCreate replaces it with the default, and it picks
     * the app title used as the share text fallback.
     */
    int themeIndex = -1;
    /**
     * Values shown by the track info dialog. showTrackInfo or the info callbacks fill them, they
     * are copied into the saved state bundle, and onPrepareDialog reads them each time the dialog
     * is shown. trackInfoScrollY is the description's saved scroll offset.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. It is kept across recreation through
     * GETTING_TRACK_INFO_KEY and cleared when the lookup ends or is cancelled.
     */
    AudioItem pendingTrackItem;
    /**
     * Running metadata lookup, if any; the progress dialog's cancel listener and onDestroy cancel
     * it through this reference.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared by isNewHtml with a live stream URI; a match makes the info dialog show without a
     * metadata lookup. It is saved and restored with instance state.
     */
    volatile String lastBadHtml;
    /**
     * True while the track info dialog should be visible. Its OK and cancel handlers clear it, and
     * onCreate uses it to choose the playlist load age.
     */
    boolean showingTrackInfo;
    /**
     * Type and row of a tone request that is waiting on a permission step; -1 in both means
     * nothing is pending. They are set before any dialog or request because the answer arrives
     * later, in onActivityResult or onRequestPermissionsResult, which have only these fields to go
     * on.
     */
    private int pendingPermissionType = -1;
    private int pendingTrackIndex = NO_TRACK_INDEX;
    /**
     * Set when the refresh animation is asked for before the options menu exists;
     * onCreateOptionsMenu starts the animation at that point.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; it is forced on for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Result of Playlist.isExpandable over the track type and file arrays. It decides whether
     * onStop saves through the manager and whether onRestart reloads or expands.
     */
    private boolean playlistExpandable;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;
    /**
     * When true, the next service connection or adapter refresh starts the first track; onCreate
     * sets it false.
     */
    private boolean resumePending;
    private int toolbarSwatchColor;
    /**
     * Last text shown as the track title. It is saved with instance state and compared with the
     * no-track text when the player stops.
     */
    private String statusText;
    /**
     * The screen's playlist. After the playback service connects, it may become the service's own
     * list object when hasSameSource matches, and the manager broadcasts replace it with the
     * loaded or expanded list.
     */
    private Playlist playlist;
    /**
     * Read from PodcastPreferences in onStart.
     */
    private StreamType playerType = StreamType.STREAM;
    /**
     * Content view of the track info dialog, inflated in onCreateDialog; onPrepareDialog and
     * onSaveInstanceState look up its children.
     */
    private View trackInfoView;
    /**
     * The refresh action item while the menu keeps it; null before the menu is created or once the
     * item is removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * One Toast reused by showToast, so a new message replaces the one on screen instead of
     * queueing behind it.
     */
    private Toast toast = null;
    /**
     * Tints for the controls. 0xDF in the alpha byte is 223 of 255, about 87% opacity over white.
     * applyToolbarColors replaces both values.
     */
    private int activeColor = 0xDFFFFFFF;
    private int inactiveColor = 0xDFFFFFFF;
    /**
     * Views looked up lazily and cached. titleView and seekBar are dropped in onStop. playTrack
     * also drops titleView, which tells setupSeekBar to take the title from the service again.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * serviceStarted means bindService was called; serviceBound means the connection arrived.
     * onStop unbinds when either is true, and onStart binds only when both are false.
     */
    private boolean serviceBound = false;
    private boolean serviceStarted = false;
    /**
     * Null until the playback connection arrives and again after onDestroy; nearly every action
     * checks it first.
     */
    private AudioService audioService;
    /**
     * Each receiver is non-null exactly while it is registered, from onStart to onStop, which
     * keeps onStart from registering it twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * cacheBound follows the cache connection. audioCacheService is null until the connection
     * arrives, and cache actions then fall back to starting the service with an intent.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private AudioCacheStore cacheSession;
    /**
     * Feature switches checked both when the row context menu is built and when its selections are
     * handled; all start enabled.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;
    /**
     * Decides whether the share item is shown as an action or removed from the options menu.
     */
    private boolean shareMenuEnabled = true;
    /**
     * Reconciliation pass started by each matching cache LOADED broadcast; kept so onStop can
     * cancel it.
     */
    private CacheRefreshTask cacheRefreshTask;
    /**
     * Visibility to apply on the next blink tick. It flips after each tick, so the current time
     * alternates between shown and hidden while paused.
     */
    private boolean blinkVisible = false;
    /**
     * Tick action for the pause blink. Each call applies blinkVisible to the current time view and
     * then flips it, so two ticks give one hide and one show. It does nothing until that view has
     * been looked up.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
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
     * Created on the thread that builds the activity, so posted runnables run there; showTrackInfo
     * and the info error paths post their dialog work through it.
     */
    private final Handler handler = new Handler();
    /**
     * Screen rotation recorded in onCreate.
     */
    private int displayRotation = -1;
    /**
     * Playback connection. Once bound, it enables the seek bar and restarts the pause blink, then
     * reconciles playlists with the service. If the service has no tracks, it gets this list. If
     * hasSameSource matches, this screen adopts the service's object, so both share one current
     * index and order. Otherwise each side keeps its own list and isPlayingPlaylist stays false.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder exposes the service through serviceRef; the cast holds for the playback
            // service bound with this connection.
            LocalBinder binder = (LocalBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            // Seek bar setup runs first, so the bar's range and position reflect the service
            // before the playlist checks below.
            setupSeekBar();
            if (audioService.getState() == AudioService.State.Paused) {
                if (blinker != null) {
                    blinker.start();
                }
            }

            // Update the playlist
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    // A fresh service gets this list paused at the start, with resumePosition 0
                    // and no automatic play.
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;
                    audioService.setPlayWhenReady(false);
                } else if (playlist.hasSameSource(servicePlaylist)) {
                    // Same sources
                    playlist = servicePlaylist;
                    audioService.resumePosition = 0;
                    audioService.setPlayWhenReady(false);

                    // The adapter must show the adopted list; otherwise row highlights and the
                    // current index would follow the screen's previous copy.
                    PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }

                // If playback should resume, start playing now
                if (resumePending) {
                    // A pending resume starts from the first row and is then consumed, so it runs
                    // once.
                    playTrack(0);
                    resumePending = false;
                }
            }

            // The indicators are redrawn from the saved modes once the service is available.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag drops here. audioService keeps its reference, so playTrack still sees
            // it as non-null and rebinds.
            serviceBound = false;
        }
    };
    /**
     * Cache connection; on connect it asks the service to open this screen's cache file.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            LocalBinder binder = (LocalBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            // The cache file is opened only after binding; until then audioCacheService is null
            // and cache actions fall back to starting the service with an intent. The refresh
            // pass runs once the service reports the file loaded (AudioCacheServiceReceiver).
            audioCacheService.requestCache(CACHE_FILENAME);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // A lost connection also forgets the cache session.
            cacheBound = false;
            cacheSession = null;
        }
    };
    /**
     * Polls the player once a second. It writes the position into the seek bar and time text, and
     * it reposts itself only while the player is playing, so it stops on its own after a pause or
     * stop. setupSeekBar starts it again. A position of -1 means unknown and shows as 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPos = audioService.getCurrentPosition();
                    if (currentPos != -1) {
                        seekBar.setProgress(currentPos);
                        setCurrentTimeText(TimeFormatter.format(currentPos));
                    } else {
                        seekBar.setProgress(currentPos);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Event name for analytics
     */
    private static String getEventName() {
        String prefix = "Audio";
        // With the prefix "Audio", this yields "audio" + "" + "_event", which is "audio_event".
        return String.format(EVENT_NAME_FORMAT, prefix.toLowerCase(), "");
    }

    /**
     * Builds share text for one item: the title, then any of artist, album and year in
     * parentheses, then the URI when isUriShareable allows it. For title "Song", artist "Band" and
     * year "1999" with no album, the text is "Song (Band, 1999)". Without a title, only the URI is
     * used, and a null item gives empty text. The result always goes through the listening_to
     * format.
     */
    private String getNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                text = title;
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean artistPresent = (artist != null && artist.length() > 0);
                boolean albumPresent = (album != null && album.length() > 0);
                boolean yearPresent = (year != null && year.length() > 0);
                // Parentheses appear only when at least one extra field is present, and each later
                // field gets a leading comma only when an earlier one was written.
                if (artistPresent || albumPresent || yearPresent) {
                    text += " (";
                    if (artistPresent) {
                        text += artist;
                        if (albumPresent) {
                            text += ", " + album;
                        }
                        if (yearPresent) {
                            text += ", " + year;
                        }
                    } else if (albumPresent) {
                        text += album;
                        if (yearPresent) {
                            text += ", " + year;
                        }
                    } else if (yearPresent) {
                        text += year;
                    }
                    text += ")";
                }
                // A space separates the URI from any text before it.
                if (item.isUriShareable()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.uri;
                }
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Second step of setting a tone, after the write settings check. It records the request, then
     * asks for WRITE_EXTERNAL_STORAGE if that permission is missing. When the system says a reason
     * should be shown, a yes/no dialog comes first: yes issues the request with the pending type
     * as the request code, and no or cancel drops the pending values. If the permission is already
     * held, it calls setAsSound directly and clears the pending values itself, since no callback
     * will.
     */
    private void requestWritePermissionForSound(int permissionType, int index) {
        this.pendingPermissionType = permissionType;
        this.pendingTrackIndex = index;

        boolean alreadyHaveIt;

        alreadyHaveIt = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);

        if (!alreadyHaveIt) {
            // Don't have permission
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // One listener serves both buttons and tells them apart by whichButton. The
                // request is carried by the pending fields rather than by parameters, so it
                // survives until the result arrives.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        switch (whichButton) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                // No -- reset pending values
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                // Yes -- ask for permission
                                ActivityCompat.requestPermissions(Audio317385.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingPermissionType);
                                break;
                            default:
                                // Cancel
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                };
                // The cancel listener covers back presses and outside taps, which fire neither
                // button.
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        listener, cancelListener);
            } else {
                // Request permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionType);
            }
        } else {
            // Have the permission -- just go ahead and use it!
            switch (permissionType) {
                // The request codes match the three tone types one to one.
                case REQUEST_RINGTONE_PERMISSION:
                    setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case REQUEST_NOTIFICATION_PERMISSION:
                    setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case REQUEST_ALARM_PERMISSION:
                    setAsSound(index, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }

            // Reset pending data
            pendingPermissionType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Asks the manager service to load the saved playlist file, passing its name and the maximum
     * age in milliseconds. The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast handled by PlaylistManagerReceiver.
     */
    private void startPlaylistLoad(long maxAgeMilliSecs) {
        Intent intent = new Intent("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317385.PlaylistManager.action.LOAD",
                null, this, Audio317385_PlaylistManager.class);
        // Tell the service which file to load
        intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.FILENAME",
                PLAYLIST_DATA_FILENAME);
        // Set the maximum age of the saved file
        intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMilliSecs);
        // Start the service
        startService(intent);
    }

    /**
     * Returns false when the cache service is not bound or the URI is null or empty; otherwise it
     * checks for a file at the path the service assigns to that URI.
     */
    private boolean cacheFileExists(String fromUri) {
        return audioCacheService != null && fromUri != null && fromUri.length() > 0
                && new File(audioCacheService.getPath(fromUri)).exists();
    }

    /**
     * Shows the final track info dialog for an item. The task and pending item are cleared at
     * once, so a later cancel or save no longer treats the lookup as running. The dialog work is
     * posted to the handler, so it runs later on the handler's thread whichever thread calls this.
     */
    void showTrackInfo(final AudioItem item, final SearchResult result) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is removed rather than dismissed, so the next lookup
                    // creates a fresh one and runs onPrepareDialog again.
                    removeDialog(DIALOG_GET_TRACK_INFO);
                    // Without search data, the dialog shows the item title alone and no stream
                    // status.
                    if ((result == null) || (result == SearchResult.empty())) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        // When there is a song title, the title gets a blank line and then the
                        // song: "Morning Radio", separator, separator, "Track Name". The status
                        // text stacks online or offline, current listeners with the limit, peak,
                        // max and bitrate on separate lines.
                        String lineSeparator = System.getProperty("line.separator");
                        if (result.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + lineSeparator
                                    + lineSeparator + result.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        trackInfoShoutcast = (result.status != 0
                                ? getString(R.string.metadata_status_online)
                                : getString(R.string.metadata_status_offline))
                                + lineSeparator
                                + getString(R.string.metadata_current_listeners,
                                result.currentListeners, result.listenerLimit) + lineSeparator
                                + getString(R.string.metadata_peak_listeners,
                                result.peakListeners) + lineSeparator
                                + getString(R.string.metadata_max_listeners,
                                result.maxListeners) + lineSeparator
                                + getString(R.string.metadata_bitrate,
                                result.bitrate);
                    }
                    // Artist, album and year are blanked, so onPrepareDialog hides those sections.
                    // The description comes from the item, and the scroll restarts at the top.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            };

            handler.post(runnable);
        }
    }

    /**
     * A new track info dialog starts at the top, like the one showTrackInfo opens.
     */
    void prepareTrackInfoDialog() {
        trackInfoScrollY = 0;
    }

    /**
     * The track info fields are set, so the lookup is over: a later cancel or save no longer sees
     * it.
     */
    void updateTrackInfo() {
        trackInfoTask = null;
        pendingTrackItem = null;
    }

    /**
     * Tints the shuffle button. SEQUENTIAL and any other value restore the plain icon with the
     * inactive tint; SHUFFLE keeps the icon and applies the active tint. Nothing happens when the
     * button is absent from the layout.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            switch (mode) {
                case SEQUENTIAL:
                    // Turn off
                    shuffleButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies a shuffle mode to the local list and to the service's list, redraws the indicator,
     * saves the mode name and optionally shows a toast. The options menu passes null, which means
     * no toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastText) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            // Shuffling reorders the local list right away.
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        // The service list is shuffled only when hasSameOrder finds it differs from the freshly
        // shuffled local list; when the two already match, both keep that one order.
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                boolean doListsMatch = (playlist != null)
                        && servicePlaylist.hasSameOrder(playlist);
                if (!doListsMatch) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        // Save the shuffle state
        SharedPreferences prefs = getSharedPreferences(SAVE_SETTINGS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // commit writes synchronously, so the saved mode is in place before getShuffleMode
                // reads it again.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // Show message if not blank
        if ((toastText != null) && (toastText.length() > 0)) {
            showToast(toastText);
        }
    }

    /**
     * Tints the repeat indicator: OFF and unknown values show the plain icon inactive, ONE_TRACK
     * shows the repeat-one icon active, and ALL_TRACKS shows the plain icon active.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView circleView = (ImageView) findViewById(R.id.indicator_repeat);
        if (circleView != null) {
            switch (mode) {
                case OFF:
                    // Turn off
                    circleView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    circleView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    circleView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_one_black_24dp));
                    circleView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    circleView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    circleView.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    circleView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    circleView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    circleView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Sends the mode to the service, sets it on the local list, redraws the indicator and saves
     * the name under REPEAT_MODE. Unlike shuffle, the service receives the mode through its own
     * setter rather than a field on its list.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        // Save the mode
        SharedPreferences prefs = getSharedPreferences(SAVE_SETTINGS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        // Show message if not blank
        if ((toastText != null) && (toastText.length() > 0)) {
            showToast(toastText);
        }
    }

    /**
     * Yes/no dialog; both buttons share one click listener, which tells them apart by the button
     * constant it receives.
     */
    private void showConfirmDialog(String messageText,
                                   DialogInterface.OnClickListener positiveListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(messageText)
                .setPositiveButton(android.R.string.yes, positiveListener)
                .setNegativeButton(android.R.string.no, positiveListener)
                .setOnCancelListener(cancelListener).create()
                .show();
    }

    /**
     * Shows exactly one of play and pause. Pause shows when start is true and the service is
     * playing this screen's list; otherwise play shows. A service busy with another list therefore
     * always leaves the play button visible here.
     */
    private void updatePlayPauseButtons(boolean start) {
        start = (start && isPlayingPlaylist());

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(start ? View.GONE : View.VISIBLE);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(start ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True for any non-null URI other than lastBadHtml; when lastBadHtml is null, every non-null
     * URI counts as new.
     */
    private boolean isNewHtml(String html) {
        return ((html != null) && !html.equals(lastBadHtml));
    }

    /**
     * First step of setting a tone when canWriteSettings is false. Yes opens the system screen for
     * this package with REQUEST_MODIFY_SYSTEM_SETTINGS and keeps the pending values, so
     * onActivityResult can continue. No or cancel clears them.
     */
    private void requestSettingsPermission(int permissionType, int index) {
        this.pendingPermissionType = permissionType;
        this.pendingTrackIndex = index;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                switch (whichButton) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        // No -- reset pending values
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        // Yes -- ask for permission
                        // WRITE_SETTINGS is granted through the system settings screen
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.weldalix.ostsinetroncintayanghilangterbaru"));
                        startActivityForResult(intent, REQUEST_MODIFY_SYSTEM_SETTINGS);
                        break;
                    default:
                        // Cancel
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        };

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                listener, cancelListener);
    }

    // Hands the given playlist to the service, keeping the service's current track selected
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a bound service or a list to hand over.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.verify();
                // When isSameAs finds the service list is this screen's list, the index is already
                // right and only the state is copied. When hasSameSource fails, the method returns
                // without handing anything to the service.
                if (!servicePlaylist.isSameAs(playlist)) {
                    if (!servicePlaylist.hasSameSource(newPlaylist)) {
                        return;
                    }
                    // Keeps the service's index only while the new list's item at it is the item
                    // actually playing; otherwise the item is looked up in the new list, first by
                    // item and then by URI.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == NO_TRACK_INDEX
                            || !AudioItem.areSame(newPlaylist.getItem(trackIndex),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == NO_TRACK_INDEX) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            trackIndex = NO_TRACK_INDEX;
                        }
                    }
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The new list takes over the player's state, so rows show playing or paused
                // correctly.
                newPlaylist.playerState = audioService.getState();
            }
            // When the service had no list at all, the new list is handed over directly with its
            // own index.
            audioService.setPlaylist(newPlaylist);
            audioService.resumePosition = 0;
        }
    }

    /**
     * Null or empty text is ignored. The shared toast is created once with empty text, and each
     * message is swapped into it.
     */
    private void showToast(String text) {
        if ((text != null) && (text.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Derives the active and inactive tints and applies them to the control bar. Color.WHITE means
     * there is no swatch color, so the active tint comes from the toolbar theme style; any other
     * color is used as is. The inactive tint starts equal to the active one and is then derived
     * from it through the theme, so a red toolbar gives red controls and a theme-derived shade for
     * shuffle and repeat. If the theme attribute resolves to 0, the earlier values stay.
     */
    private void applyToolbarColors(int toolbarColor) {
        if (toolbarColor == Color.WHITE) {
            int containerThemeResId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (containerThemeResId != 0) {
                activeColor = ThemeUtils.getActiveColor(ThemeUtils.resolveStyle(this, containerThemeResId));
            }
        } else {
            activeColor = toolbarColor;
        }
        inactiveColor = activeColor;
        int containerThemeResId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (containerThemeResId != 0) {
            inactiveColor = ThemeUtils.getInactiveColor(
                    ThemeUtils.resolveStyle(this, containerThemeResId), activeColor);
        }
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        // Shuffle and repeat start inactive here; their update methods retint them to match the
        // current modes.
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
    }

    /**
     * Sets a playlist item as a ringtone, notification or alarm sound by handing it to
     * SetRingtoneService. Each check that fails ends in a long toast: external storage must be
     * mounted, a playlist and a valid item must exist, live streams are refused, and a ringtone
     * needs telephony. The service gets the item, the playlist folder and the tone type, and it
     * reports the outcome by broadcast.
     */
    private void setAsSound(final int index, int type) {
        final String externalState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalState)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Only ringtones need a phone radio; notification and alarm sounds do not.
                        if (hasTelephony() || (type != RingtoneManager.TYPE_RINGTONE)) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.SetRingtoneService.AUDIO_ITEM",
                                    item);
                            intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.folder);
                            intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.SetRingtoneService.RINGTONE_TYPE",
                                    type);
                            startService(intent);
                        } else {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast errorToast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                    errorToast.show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for messages. Every caller in this class
     * passes one of the three handled types, and any other value throws.
     */
    private String getSoundTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Parent navigation is checked through the shared helper with the "material" key.
     */
    @Override
    protected boolean isParentReachable() {
        return Audio317385.navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio317385_activity_title);
    }

    /**
     * The parent screen classes come from a string array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Negative indexes are ignored; a valid click starts that track through playTrack.
     */
    @Override
    public final void onTrackClick(int index) {
        if (index >= 0) {
            playTrack(index);
            getEventName();
            getActivityTitleForAnalytics();
        }
    }

    /**
     * Builds a row's context menu. Every entry's item ID is the row index, so
     * onContextItemSelected can find the track. Track info needs a non-null item, the ringtone
     * entry also needs telephony, and the other entries follow their feature switches. Invalid
     * indexes get no entries.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int index) {
        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                AudioItem item = playlist.getItem(index);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    menu.add(MENU_GROUP_TRACK_INFO, index, Menu.NONE, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (ringtoneAllowed
                        && hasTelephony()) {
                    menu.add(MENU_GROUP_SET_RINGTONE, index, Menu.NONE, R.string.audio_context_menu_ringtone);
                }
                if (notificationAllowed) {
                    menu.add(MENU_GROUP_SET_NOTIFICATION, index, Menu.NONE, R.string.audio_context_menu_notification_sound);
                }
                if (alarmAllowed) {
                    menu.add(MENU_GROUP_SET_ALARM, index, Menu.NONE, R.string.audio_context_menu_alarm_sound);
                }
                if (shareAllowed) {
                    menu.add(MENU_GROUP_SHARE, index, Menu.NONE, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * After the system write settings screen, a granted permission moves on to the storage
     * permission step with the saved type and row; otherwise the pending request is dropped. The
     * base class still receives every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_MODIFY_SYSTEM_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingTrackIndex != -1) {
                    requestWritePermissionForSound(pendingPermissionType, pendingTrackIndex);
                }
            } else {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sets up the screen in order: inflates the control bar into its stub, wires each control to
     * onClick, prepares the list, restores saved state, then chooses how to get the playlist
     * before applying ads and colors.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Audio317385_activity_title);
        LinearLayout linearLayout;
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the id that the inflated layout gives its root, instead of replacing it
            // with the stub's inflated id.
            viewStub.setInflatedId(View.NO_ID);
            View inflatedView = viewStub.inflate();
            if (inflatedView == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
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
        ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.next);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        recycler = (RecyclerView) findViewById(R.id.recycler);
        // Tells the RecyclerView that its own size does not depend on the adapter's contents.
        recycler.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);
        if (themeIndex == -1) {
            themeIndex = AppTitles.getDefaultIndex(this);
        }
        boolean checkTrackInfo = false;
        // Restoring happens before the playlist choice below because showingTrackInfo and the
        // pending item decide the load age.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            lastBadHtml = savedInstanceState.getString(LAST_BAD_7HTML_KEY);
            pendingTrackItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
            // True when the info dialog was open or a lookup was running.
            checkTrackInfo = (pendingTrackItem != null) || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);

            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            // The saved title is put back at once, so it shows before the service reconnects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_DIALOG_WHEN_READY_KEY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
            playlistExpandable = savedInstanceState.getBoolean(IS_PLAYLIST_EXPANDABLE_KEY);
        }

        // A newly created screen never resumes automatically.
        resumePending = false;

        // When the manager is already busy, only a fresh launch recomputes expandability, since a
        // restored state already carries it. The refresh animation restarts if an expansion is
        // under way.
        if (Audio317385_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio317385_track_types, R.array.Audio317385_track_files);
                // Force the refresh icon to appear
                needRefreshAction = playlistExpandable;
            }
            if (Audio317385_PlaylistManager.isExpanding(this)) {
                // The service is loading or expanding the playlist
                startRefreshAnimation();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio317385_track_types, R.array.Audio317385_track_files);
            // An expandable list is loaded from the saved file, normally with the one-day limit,
            // or with age 0 when the track info dialog is open or being fetched.
            if (playlistExpandable) {
                // Force the refresh icon to appear
                needRefreshAction = true;
                // Load the saved playlist
                startPlaylistLoad(!showingTrackInfo && !checkTrackInfo
                        ? DEFAULT_MAX_PLAYLIST_AGE_MILLISECS : 0L);
            } else {
                // A fixed list is built straight from the four track arrays with the saved shuffle
                // and repeat modes and shown at once, without any request to the manager.
                Playlist.Builder builder = new Playlist.Builder(this);
                builder.playlistPath = "Audio317385/playlist_798632_245788_317385";
                Playlist.Builder tracksBuilder = builder.addTracks(this,
                        R.array.Audio317385_track_files,
                        R.array.Audio317385_track_titles,
                        R.array.Audio317385_track_descriptions,
                        R.array.Audio317385_track_types);
                tracksBuilder.updateMode = Playlist.UpdateMode.AUTOMATIC;
                tracksBuilder.shuffleMode = getShuffleMode();
                tracksBuilder.repeatMode = getRepeatMode();
                tracksBuilder.ownerClassName = getClass().getName();
                playlist = tracksBuilder.build();
                // Refresh the list display
                refreshAdapter();
            }
        }
        // The hardware volume keys control music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        linearLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.showContentAd(this, linearLayout);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // White means there is no swatch yet, so the tints come from the theme;
        // onToolbarSwatchReady reapplies them with real colors.
        applyToolbarColors(Color.WHITE);
    }

    /**
     * Handles row context menu picks: the item ID is the playlist position and the group ID
     * selects the action. A position of -1 and unknown groups go to the base class, and all
     * handled cases return true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean retVal = true;
        int position = item.getItemId();
        if (position == NO_TRACK_INDEX) {
            retVal = super.onContextItemSelected(item);
        } else {
            AudioItem audioItem;
            switch (item.getGroupId()) {
                // Tone entries first need WRITE_SETTINGS when it is missing, then the storage
                // permission. Each step keeps the tone type and row in the pending fields.
                case MENU_GROUP_SET_RINGTONE:
                    if (ringtoneAllowed) {
                        if (canWriteSettings()) {
                            requestWritePermissionForSound(REQUEST_RINGTONE_PERMISSION, position);
                        } else {
                            requestSettingsPermission(REQUEST_RINGTONE_PERMISSION, position);
                        }
                    }
                    break;
                case MENU_GROUP_SET_NOTIFICATION:
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            requestWritePermissionForSound(REQUEST_NOTIFICATION_PERMISSION, position);
                        } else {
                            requestSettingsPermission(REQUEST_NOTIFICATION_PERMISSION, position);
                        }
                    }
                    break;
                case MENU_GROUP_SET_ALARM:
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            requestWritePermissionForSound(REQUEST_ALARM_PERMISSION, position);
                        } else {
                            requestSettingsPermission(REQUEST_ALARM_PERMISSION, position);
                        }
                    }
                    break;
                // Builds share text from the row's item and starts an ACTION_SEND intent with it
                // as plain text. A missing list or item shows an error toast instead.
                case MENU_GROUP_SHARE:
                    if (shareAllowed) {
                        Intent sendIntent = null;
                        if (playlist != null) {
                            audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String nowPlaying = getNowPlayingText(audioItem);
                                // Empty text falls back to the app title in the listening_to
                                // format.
                                if (nowPlaying.length() == 0) {
                                    nowPlaying = getString(R.string.listening_to,
                                            AppTitles.getTitle(this, themeIndex));
                                }
                                sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            } else {
                                Toast
                                        .makeText(this, R.string.error_could_not_get_selected_item,
                                                Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                // The item is stored before showDialog, so onPrepareDialog can start the metadata
                // lookup for it.
                case MENU_GROUP_TRACK_INFO:
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.type.isLiveStream();
                            pendingTrackItem = audioItem;
                            showDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                    break;
                // Start and download both queue a cacheable, non-live item, and start also asks
                // for autoplay. Without a bound cache service, the request goes out as a DOWNLOAD
                // intent carrying the URI and the AUTOPLAY flag.
                case MENU_GROUP_START:
                    if (playlist != null) {
                        AudioItem workingItem = playlist.getItem(position);
                        if ((workingItem != null) && workingItem.isCacheable()
                                && !workingItem.type.isLiveStream()) {
                            if (audioCacheService == null) {
                                // Tell the service to cache the file
                                Intent intent = new Intent(
                                        "com.weldalix.ostsinetroncintayanghilangterbaru.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FROM_URI",
                                        workingItem.uri);
                                intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.AUTOPLAY", true);
                                startService(intent);
                            } else {
                                audioCacheService.download(workingItem.uri, false, true);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        }
                    }
                    break;
                // Same as start, but without autoplay.
                case MENU_GROUP_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem workingItem = playlist.getItem(position);
                        if ((workingItem != null)
                                && workingItem.isCacheable()
                                && !workingItem.type.isLiveStream()) {
                            if (audioCacheService == null) {
                                // Tell the service to cache the file
                                Intent intent = new Intent(
                                        "com.weldalix.ostsinetroncintayanghilangterbaru.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FROM_URI",
                                        workingItem.uri);
                                intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.AUTOPLAY", false);
                                startService(intent);
                            } else {
                                audioCacheService.download(workingItem.uri, false, false);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it nothing happens.
                case MENU_GROUP_DELETE:
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem workingItem = playlist.getItem(position);
                        if (workingItem != null) {
                            audioCacheService.cancelDownload(workingItem.uri);
                        }
                    }
                    break;
                // Both play entries start the row through playTrack.
                case MENU_GROUP_PLAYBACK_BASE:
                case MENU_GROUP_STREAMING_BASE:
                    playTrack(position);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                // Pause and stop act only on the current row of the list the service is playing,
                // and autoplay is turned off before the service command is sent.
                case MENU_GROUP_PAUSE:
                    if ((playlist != null)
                            && (audioService != null)
                            && isPlayingPlaylist()
                            && playlist.isCurrentIndex(position)) {
                        audioService.resumePosition = 0;
                        audioService.setPlayWhenReady(false);
                        Intent streamIntent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(streamIntent);
                    }
                    break;
                case MENU_GROUP_STOP:
                    if ((playlist != null)
                            && (audioService != null)
                            && isPlayingPlaylist()
                            && playlist.isCurrentIndex(position)) {
                        audioService.resumePosition = 0;
                        audioService.setPlayWhenReady(false);
                        Intent streamIntent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(streamIntent);
                    }
                    break;
                // Rewinds a row. If it is the current row of the playing list, the player seeks to
                // 0. With the cache service bound, the cached size for the row's URI is set to 0.
                // Rows are redrawn only when one of these happened.
                case MENU_GROUP_SET_AT_POSITION:
                    if ((playlist != null) && (audioService != null)) {
                        boolean refresh;
                        if (isPlayingPlaylist() && playlist.isCurrentIndex(position)) {
                            audioService.resumePosition = 0;
                            audioService.setPlayWhenReady(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                // Set the cache position
                                audioCacheService.setSize(playlist.getUri(position), 0);
                            }
                            refresh = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setSize(playlist.getUri(position), 0);
                            refresh = true;
                        } else {
                            refresh = false;
                        }
                        if (refresh) {
                            // Force a refresh
                            RecyclerView.Adapter adapter = recycler.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached copy, either directly or through a DELETE intent when the
                // cache service is not bound.
                case MENU_GROUP_RE_DOWNLOAD:
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService == null) {
                                // Tell the service to delete the cached file
                                Intent intent = new Intent(
                                        "com.weldalix.ostsinetroncintayanghilangterbaru.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FROM_URI",
                                        audioItem.uri);
                                startService(intent);
                            } else {
                                audioCacheService.deleteCache(audioItem.uri);
                            }
                        }
                    }
                    break;
                default:
                    retVal = super.onContextItemSelected(item);
                    break;
            }
        }
        return retVal;
    }

    /**
     * Shows the current playlist: the first call creates the adapter, and later calls swap the
     * list into it. It then scrolls to the saved first visible row. If a resume is pending, it
     * starts the first track when the service is stopped, or paused on a list for which
     * hasSameSource fails.
     */
    private void refreshAdapter() {
        if (recycler != null) {
            if (recycler.getAdapter() == null) {
                PlaylistAdapter playlistAdapter = new PlaylistAdapter(this,
                        this, this, playlist, R.layout.audio_list_row_audio317385);
                recycler.setAdapter(playlistAdapter);
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) recycler.getAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }

            // Scroll to the last position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // listIndex comes from the activity's own preferences, written by
                // savePlaybackState; it is 0 when nothing was saved.
                int listIndex = prefs.getInt("listIndex", 0);
                if (layoutManager != null) {
                    layoutManager.scrollToPosition(listIndex);
                }
            }

            if (resumePending && (playlist != null) && (audioService != null)) {
                // Check if the playlist changed in the service
                boolean sameSource = playlist.hasSameSource(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !sameSource)) {
                    playTrack(0);
                }
                resumePending = false;
            }
        }
    }

    /**
     * Reads the saved repeat mode name from SAVE_SETTINGS_NAME, defaulting to OFF when nothing is
     * stored. The later fallbacks apply only when no mode was read.
     */
    private Playlist.RepeatMode getRepeatMode() {
        SharedPreferences prefs = getSharedPreferences(SAVE_SETTINGS_NAME, Context.MODE_PRIVATE);
        Playlist.RepeatMode repeatMode = null;
        if (prefs != null) {
            repeatMode = Playlist.RepeatMode.valueOf(
                    prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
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
     * Same as getRepeatMode but for shuffle: the stored name, defaulting to SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        SharedPreferences prefs = getSharedPreferences(SAVE_SETTINGS_NAME, Context.MODE_PRIVATE);
        Playlist.ShuffleMode shuffleMode = null;
        if (prefs != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(
                    prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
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
     * Receives the toolbar colors: a non-white header color becomes the control bar background,
     * and the toolbar color drives the control tints.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarHeaderColor, int toolbarColor) {
        if (toolbarHeaderColor != Color.WHITE) {
            toolbarSwatchColor = toolbarHeaderColor;
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(toolbarSwatchColor);
            }
        }
        applyToolbarColors(toolbarColor);
    }

    /**
     * Saves the first fully visible row, or 0 when no row is fully visible. With a playlist, it
     * also saves the player state name and the current index. It runs on pause and before a manual
     * refresh.
     */
    private void savePlaybackState() {
        // Save the playlist index
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == NO_TRACK_INDEX) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    // Save the player state and current song
                    if (playlist != null) {
                        editor.putString(KEY_PLAYER_STATE, playlist.playerState.name());
                        editor.putInt(KEY_CURRENT_TRACK, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True only when the service is bound and hasSameSource matches its list against this screen's
     * list. Most commands and all player broadcasts are gated on this.
     */
    private boolean isPlayingPlaylist() {
        return ((audioService != null)
                && (playlist != null)
                && playlist.hasSameSource(audioService.getPlaylist()));
    }

    /**
     * Before API 23 this permission is granted at install, so the check passes.
     */
    private boolean canWriteSettings() {
        // Settings.System.canWrite was introduced in API level 23
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                || Settings.System.canWrite(this);
    }

    /**
     * Reports a phone radio: false only when the phone type is PHONE_TYPE_NONE. Without a
     * TelephonyManager it assumes telephony.
     */
    private boolean hasTelephony() {
        boolean hasIt;
        TelephonyManager telephonyManager
                = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            hasIt = true;
        } else {
            switch (telephonyManager.getPhoneType()) {
                case TelephonyManager.PHONE_TYPE_NONE:
                    hasIt = false;
                    break;
                default:
                    hasIt = true;
                    break;
            }
        }
        return hasIt;
    }

    /**
     * Stops the pause blink and leaves the time visible, since a tick may have hidden it.
     */
    private void stopBlinking() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the seek bar and current time back to 0:00, looking the bar up again if it was dropped.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Expands the refresh action view as a progress indicator. Before the menu exists, the request
     * is remembered and onCreateOptionsMenu replays it.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            // Remember to start progress bar when the action item is ready
            startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the refresh view and drops any deferred start.
     */
    void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Connects the seek bar to the player, enabling it only while the service plays this list. If
     * the player is prepared, the bar's range becomes the duration, the title is taken from the
     * service when titleView is null, the position and total time are shown, and polling starts
     * while playing. An unprepared player leaves the bar at 0, and in every other case the bar is
     * disabled.
     */
    private void setupSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    if (titleView == null) {
                        String nowPlaying = audioService.getNowPlayingText();
                        setTrackTitle(nowPlaying);
                    }
                    int currentPos = audioService.getCurrentPosition();
                    if (currentPos != -1) {
                        seekBar.setProgress(currentPos);
                        setCurrentTimeText(TimeFormatter.format(currentPos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // User drags seek the player only while it plays this list; the time text follows
                // the drag either way.
                seekBar.setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar,
                                                          int progress,
                                                          boolean fromUser) {
                                if (fromUser && (audioService != null)) {
                                    if (isPlayingPlaylist()) {
                                        audioService.seekTo(progress);
                                    }
                                    setCurrentTimeText(
                                            TimeFormatter.format(progress));
                                }
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }
                        });
                // The buttons follow the service's playing flag.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Keeps statusText in step with the label, so it can be saved and compared with the no-track
     * text.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Plays a row: sets it current, hands the whole list to the service, and sends the play action
     * with the row as TRACK_INDEX. The item is read from the adapter, so the adapter must hold
     * this list. Without an item or a service, nothing is sent.
     */
    private void playTrack(int index) {
        AudioItem audioItem = null;
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
        if (adapter != null) {
            audioItem = adapter.getItem(index);
        }
        if ((audioItem != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.resumePosition = 0;
            audioService.setPlayWhenReady(false);

            // Tell the service to start playback
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            // Play the selected track
            intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.TRACK_INDEX", index);

            startService(intent);
            // Clearing titleView makes setupSeekBar take the new title from the service.
            titleView = null;
            // If the connection was lost, the play intent is also used to bind again, and setup
            // follows in onServiceConnected. Otherwise setup restarts the progress updater now.
            if (!serviceBound) {
                serviceStarted = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                // Restart the progress updater
                setupSeekBar();
            }
        }
    }

    /**
     * Dispatches the control bar buttons by view id.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            Intent intent;
            int viewId = view.getId();
            // Play hands the list to the service and starts it at the list's current row, or at 0
            // when there is no list.
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;
                    intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                // Previous and next go to the service while it plays this list. Otherwise only the
                // local current row moves and the rows are redrawn, so the next play starts from
                // there.
                if (isPlayingPlaylist()) {
                    intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingPlaylist()) {
                    intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle) {
                // The shuffle button toggles between SEQUENTIAL and SHUFFLE.
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    // Turn on
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    // Turn off
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat) {
                // The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, announcing
                // each step.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Inflates the options menu. Share is either shown as an action with its icon or removed.
     * Refresh is kept only when needRefreshAction is set, and keeping it replays a deferred
     * refresh animation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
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
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    /**
     * Cancels any running metadata lookup and drops the service reference.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
    }

    /**
     * Handles the options items; a false result falls through to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Scrolls to the current row only when the service plays this list and the index is
            // valid.
            case R.id.goto_current_track:
                if (isPlayingPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
                    recycler.scrollToPosition(playlist.getCurrentIndex());
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            // A manual refresh saves the scroll state and asks the manager to expand the lists
            // again.
            case R.id.refresh:
                savePlaybackState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            // Share text prefers the prepared player: its now playing text, unless that is empty
            // or the no-track text, plus the URI when isUriShareable allows. Without a prepared
            // player it uses the local current item, and with nothing at all it uses the app
            // title.
            case R.id.share: {
                String nowPlaying = "";
                if (audioService != null && audioService.isPrepared()) {
                    String serviceText = audioService.getNowPlayingText();
                    if (serviceText != null && serviceText.length() > 0
                            && !serviceText.equals(getString(R.string.no_track))) {
                        nowPlaying = getString(R.string.listening_to, serviceText);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isUriShareable()) {
                        if (nowPlaying.length() > 0) {
                            nowPlaying = nowPlaying + " ";
                        }
                        nowPlaying = nowPlaying + currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != NO_TRACK_INDEX) {
                    nowPlaying = getNowPlayingText(playlist.getCurrentItem());
                }
                String shareText = nowPlaying.length() == 0
                        ? getString(R.string.listening_to, AppTitles.getTitle(this, themeIndex))
                        : nowPlaying;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(sendIntent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            // Stop is sent whenever the service is bound, whichever list it is playing.
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll and playback state each time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        savePlaybackState();
        retainingInstance = false;
    }

    /**
     * Fills managed dialogs before each showing. For DIALOG_TRACK_INFO, each section's heading,
     * rule and text are shown with the value, or hidden when the value is null or empty; the title
     * falls back to track_has_no_title. For DIALOG_GET_TRACK_INFO, it starts the lookup for
     * pendingTrackItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && (trackInfoView != null)) {
                View view;
                TextView textView;
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                view = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                view = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                view = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                view = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                view = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView
                                = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted, so it runs after the newly set text has been
                            // laid out.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GET_TRACK_INFO) {
            // Chooses the lookup: live streams read web metadata unless the URI equals
            // lastBadHtml, asset tracks read the bundled file, and other tracks read the stream.
            // Each task is kept in trackInfoTask so a cancel can stop it.
            final AudioItem item = pendingTrackItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    // Check if this is new HTML
                    if (isNewHtml(item.uri)) {
                        pendingTrackItem = item;
                        // Start reading the stream metadata
                        WebTrackInfoTask webTask = new WebTrackInfoTask(
                                new Audio317385SearchListener(this, item));
                        trackInfoTask = webTask;
                        webTask.execute(new String[]{item.uri});
                    } else {
                        // Show the information without metadata
                        showTrackInfo(item, SearchResult.empty());
                    }
                } else {
                    pendingTrackItem = item;
                    TrackInfoCallback listener = new Audio317385TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        // Start reading the track metadata
                        AssetTrackInfoTask assetTask = new AssetTrackInfoTask(listener);
                        trackInfoTask = assetTask;
                        try {
                            AssetManager assetManager = getAssets();
                            String trackPathname = item.uri;
                            String playlistFolder = playlist != null ? playlist.folder : null;
                            // Asset paths are relative to the playlist folder when one is set; for
                            // example, folder "music" and URI "song.mp3" open "music/song.mp3".
                            if ((playlistFolder != null) && !"".equals(playlistFolder)) {
                                trackPathname = playlistFolder + "/" + trackPathname;
                            }
                            AssetFileDescriptor trackFd = assetManager.openFd(trackPathname);
                            assetTask.execute(new AssetFileDescriptor[]{trackFd});
                        } catch (IOException ioe) {
                            // An unreadable asset still shows its info, without metadata, through
                            // a posted runnable.
                            ioe.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                Runnable runnable = new Audio317385ShowInfoRunnable(this, item);

                                handler.post(runnable);
                            }
                        }
                    } else {
                        // Start reading the track metadata
                        StreamTrackInfoTask streamTask = new StreamTrackInfoTask(listener);
                        trackInfoTask = streamTask;
                        streamTask.execute(new String[]{item.uri});
                    }
                }
            } else if (handler != null) {
                // With no pending item, the progress dialog is removed and an error toast is
                // shown.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_GET_TRACK_INFO);
                        Toast.makeText(Audio317385.this, R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                    }
                };

                handler.post(runnable);
            }
        }
    }

    /**
     * Creates each managed dialog once per id, until it is removed.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // Inflate the custom layout
                trackInfoView
                        = inflater.inflate(R.layout.audio_track_info, null);
                // OK and cancel both clear showingTrackInfo, so the dialog is not restored after
                // recreation.
                android.support.v7.app.AlertDialog.Builder builder
                        = new android.support.v7.app.AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        });
                dialog = builder.create();
                break;
            // Cancelling the progress dialog stops the lookup and removes the dialog, so the next
            // request builds and prepares a new one.
            case DIALOG_GET_TRACK_INFO:
                ProgressDialog progressDialog
                        = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Checks the shuffle and repeat submenu items that match the saved modes before the menu
     * shows.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                int shuffleModeId
                        = (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                item = (subMenu.findItem(shuffleModeId));
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                int resId;
                Playlist.RepeatMode mode
                        = getRepeatMode();
                switch (mode) {
                    case ONE_TRACK:
                        resId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        resId = R.id.repeat_mode_all;
                        break;
                    case OFF:
                    default:
                        resId = R.id.repeat_mode_off;
                }
                item = subMenu.findItem(resId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Request codes equal the tone type, so a grant calls setAsSound with the pending row. A
     * denial does nothing. The pending values are cleared for every code, including codes passed
     * on to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_RINGTONE_PERMISSION:
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case REQUEST_NOTIFICATION_PERMISSION:
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case REQUEST_ALARM_PERMISSION:
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // Reset pending data
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * On return to an expandable screen, the ads refresh. An EXPANDED status expands again, a
     * SAVED status reloads the file with the one-day limit, and other statuses change nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.refreshAds();

            PlaylistStatus status = Audio317385_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(DEFAULT_MAX_PLAYLIST_AGE_MILLISECS);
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

    /**
     * Asks the manager service to expand the track lists. A bare playlist holding the path and the
     * saved modes is registered as current, then the intent carries the four array resource ids,
     * the file name and a request to save afterwards. The result arrives as PLAYLIST_EXPANDED.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(
                "com.weldalix.ostsinetroncintayanghilangterbaru.Audio317385.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audio317385_PlaylistManager.class
        );
        Playlist.Builder builder = new Playlist.Builder(this);
        builder.playlistPath = "Audio317385/playlist_798632_245788_317385";
        builder.updateMode = Playlist.UpdateMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        // The current playlist is set before the service starts, so the service finds it when
        // handling the intent.
        Audio317385_PlaylistManager.setCurrentPlaylist(builder.build());
        // Let the service know the track lists to expand
        intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio317385_track_files);
        intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio317385_track_titles);
        intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio317385_track_descriptions);
        intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio317385_track_types);
        // Tell the service where to put the file
        intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.FILENAME",
                PLAYLIST_DATA_FILENAME);
        // Request automatic save
        intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        // Start the service
        startService(intent);
        // The refresh animation runs until the EXPANDED broadcast or an ERROR_EXPANDING status
        // stops it.
        startRefreshAnimation();
    }

    /**
     * Saves the dialog, refresh and title state that onCreate restores. The description's scroll
     * offset is read from the live view only while the dialog shows.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (pendingTrackItem != null) {
            savedInstanceState.putParcelable(GETTING_TRACK_INFO_KEY, pendingTrackItem);
        }
        savedInstanceState.putString(LAST_BAD_7HTML_KEY, lastBadHtml);
        savedInstanceState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View container = trackInfoView.findViewById(R.id.scrollview);
            if (container != null) {
                trackInfoScrollY = container.getScrollY();
                savedInstanceState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
            }
        }
        savedInstanceState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        savedInstanceState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        savedInstanceState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        savedInstanceState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        savedInstanceState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        savedInstanceState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
        savedInstanceState.putBoolean(START_PROGRESS_DIALOG_WHEN_READY_KEY, startProgressWhenReady);
        savedInstanceState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
        savedInstanceState.putBoolean(IS_PLAYLIST_EXPANDABLE_KEY, playlistExpandable);
        savedInstanceState.putString(STATUS_TEXT_KEY, statusText);
    }

    /**
     * Marks that the instance is being retained across a configuration change.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Binds the player with a START intent unless a binding is already made or pending, binds the
     * cache service, and registers each receiver not yet registered. It then sets up the seek bar.
     */
    @Override
    protected void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        IntentFilter filter;
        // Bind to the service if needed.
        if (!serviceBound && !serviceStarted) {
            serviceStarted = true;
            Intent intent = new Intent("com.weldalix.ostsinetroncintayanghilangterbaru.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start because onStop always unbinds it.
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            filter = new IntentFilter("com.weldalix.ostsinetroncintayanghilangterbaru.broadcast.STATE_CHANGED");
            filter.addAction("com.weldalix.ostsinetroncintayanghilangterbaru.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.weldalix.ostsinetroncintayanghilangterbaru.broadcast.POSITION_CHANGED");
            filter.addAction("com.weldalix.ostsinetroncintayanghilangterbaru.broadcast.TRACK_CHANGED");
            filter.addAction("com.weldalix.ostsinetroncintayanghilangterbaru.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                // Register for player broadcasts
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            filter = new IntentFilter(
                    "com.weldalix.ostsinetroncintayanghilangterbaru.SetRingtoneService.RINGTONE_SET");
            filter.addAction(
                    "com.weldalix.ostsinetroncintayanghilangterbaru.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                // Register for ringtone broadcasts
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            // Listen for the playlist manager broadcasts
            filter = new IntentFilter(
                    "com.weldalix.ostsinetroncintayanghilangterbaru.Audio317385.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.weldalix.ostsinetroncintayanghilangterbaru.Audio317385.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.weldalix.ostsinetroncintayanghilangterbaru.Audio317385.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.weldalix.ostsinetroncintayanghilangterbaru.Audio317385.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                    "com.weldalix.ostsinetroncintayanghilangterbaru.Audio317385.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        if (audioCacheServiceReceiver == null) {
            filter = new IntentFilter(
                    "com.weldalix.ostsinetroncintayanghilangterbaru.AudioCache.broadcast.LOADED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            registerReceiver(audioCacheServiceReceiver, filter);
        }
        // Runs with whatever service reference is held; onServiceConnected runs it again once the
        // binding arrives.
        setupSeekBar();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the cache pass, unbinds both services, unregisters all receivers, drops
     * the cached views and stops the refresh animation.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            boolean saved = Audio317385_PlaylistManager.isSavingOrExpanding(this);
            if (!saved) {
                savePlaylist();
            }
        }
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        // A binding that was only requested still needs unbinding, which is why serviceStarted is
        // also checked.
        if (serviceBound || serviceStarted) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceStarted = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }
        titleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * Hands the current playlist to the manager as its current list, then starts a SAVE intent
     * naming the playlist file. The list is set first so the service sees it when the intent
     * arrives.
     */
    private void savePlaylist() {
        // Save the playlist
        Intent intent = new Intent("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317385.PlaylistManager.action.SAVE",
                null,
                this,
                Audio317385_PlaylistManager.class);
        intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.FILENAME",
                PLAYLIST_DATA_FILENAME);
        // Start the service with the updated playlist
        Audio317385_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Updates the title from a now playing broadcast. Null or empty text becomes the no-track
     * text. When the player is stopped and the title already shows something other than the
     * no-track text, the new text is replaced with an empty string.
     */
    private void updateNowPlayingText(String nowPlaying) {
        if ((nowPlaying != null) && (nowPlaying.length() != 0)) {
            if ((audioService != null)
                    && audioService.getState() == AudioService.State.Stopped
                    && (statusText != null)
                    && !statusText.equals(getString(R.string.no_track))) {
                // Ignore it
                nowPlaying = "";
            }
        } else {
            // Set to default
            nowPlaying
                    = getString(R.string.no_track);
        }
        setTrackTitle(nowPlaying);
    }

    /**
     * Background pass that reconciles the cache service's entries with this playlist; the activity
     * field must be set before execute. It returns whether any entry changed, and onPostExecute
     * then redraws the rows. The loops check isCancelled, so onStop can end a pass early.
     */
    final class CacheRefreshTask extends AsyncTask {
        Audio317385 activity;

        @Override
        protected final Object doInBackground(Object... params) {
            boolean modified;
            // Without a playlist or a cache service there is nothing to reconcile.
            if ((activity.playlist != null) && (activity.audioCacheService != null)) {
                boolean cacheEnabled = CachePreferences.isCacheEnabled();
                boolean autoQueue = CachePreferences.isAutoQueueEnabled();
                if (activity.audioService != null) {
                    boolean playingPlaylist = activity.playlist.hasSameSource(activity.audioService.getPlaylist());
                    // When the service plays another list, every row is compared with an empty
                    // item, so no row counts as current.
                    final AudioItem currentItem
                            = (playingPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty());
                    final int playlistCount = activity.playlist.size();
                    modified = false;
                    for (int i = 0; (i < playlistCount) && !isCancelled(); ++i) {
                        AudioItem playlistItem = activity.playlist.getItem(i);
                        if (playlistItem != null) {
                            String currentUrl = playlistItem.uri;
                            boolean matchesCurrent = playlistItem.matches(currentItem);
                            if (activity.audioCacheService.contains(currentUrl)) {
                                // Unmark offline flag if the file does not exist
                                CacheItem cacheItem
                                        = activity.audioCacheService.getItem(currentUrl);
                                // A complete entry is marked incomplete when caching is off or its
                                // file is gone.
                                if (cacheItem.complete
                                        && !(cacheEnabled && activity.cacheFileExists(currentUrl))) {
                                    activity.audioCacheService.setComplete(currentUrl, false);
                                    modified = true;
                                }
                                CacheItem.Status status
                                        = cacheItem.status;
                                // With auto queue on, QUEUED entries for cacheable, non-live
                                // tracks are sent to download. Otherwise a PLAYING or STREAMING
                                // status left on a row that is not the current track of this list
                                // is reset to STOPPED.
                                if (autoQueue
                                        && (status == CacheItem.Status.QUEUED)) {
                                    if (playlistItem.isCacheable() && !playlistItem.type.isLiveStream()) {
                                        // Queue this file for download
                                        activity.audioCacheService.download(playlistItem.uri, false, false);
                                    }
                                } else if (((status == CacheItem.Status.PLAYING)
                                        || (status == CacheItem.Status.STREAMING))
                                        && (!playingPlaylist || !matchesCurrent)) {
                                    activity.audioCacheService.setStatus(currentUrl, CacheItem.Status.STOPPED);
                                    modified = true;
                                }
                            }
                            // Now update the status of the current track
                            if (playingPlaylist && matchesCurrent) {
                                // The current row of the playing list gets STREAMING or PLAYING
                                // depending on how the player runs, or PAUSED; a stopped player
                                // leaves it unchanged.
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setStatus(currentUrl, CacheItem.Status.STREAMING);
                                        modified = true;
                                    } else {
                                        activity.audioCacheService.setStatus(currentUrl, CacheItem.Status.PLAYING);
                                        modified = true;
                                    }
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setStatus(currentUrl, CacheItem.Status.PAUSED);
                                    modified = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a player, only the completeness check runs.
                    final int playlistCount = activity.playlist.size();
                    modified = false;
                    for (int i = 0; (i < playlistCount) && !isCancelled(); ++i) {
                        AudioItem playlistItem = activity.playlist.getItem(i);
                        if (playlistItem != null) {
                            String currentUrl = playlistItem.uri;
                            // Unmark offline flag if the file does not exist
                            if (activity.audioCacheService.contains(currentUrl)
                                    && activity.audioCacheService.getItem(currentUrl).complete
                                    && !(cacheEnabled && activity.cacheFileExists(currentUrl))) {
                                activity.audioCacheService.setComplete(currentUrl, false);
                                modified = true;
                            }
                        }
                    }
                }
            } else {
                modified = false;
            }
            // Returned as an Object because the task is declared without type parameters.
            return new Boolean(modified);
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean modified = (Boolean) result;
            // Rows are redrawn only for an uncancelled pass that changed something.
            if (!isCancelled() && modified && (activity.recycler != null)) {
                // Force a refresh
                RecyclerView.Adapter adapter = activity.recycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Handles manager broadcasts: LOADED and EXPANDED install the new list, NOT_LOADED starts an
     * expansion, and ERROR stops the refresh animation when expansion failed.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean playerIsPlaylist;
            Playlist savedPlaylist;
            String action = intent.getAction();
            if ("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317385.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Taken before the list is replaced: true when the player holds no list or a list
                // for which hasSameSource matches, in which case it should get the new one.
                playerIsPlaylist = (audioService != null)
                        && ((audioService.getPlaylist() == null)
                        || audioService.getPlaylist().hasSameSource(playlist));

                // The modes are read before the loaded list is installed and copied onto it, so
                // the user's saved modes take precedence over those in the file.
                Playlist.RepeatMode previousRepeat = getRepeatMode();
                Playlist.ShuffleMode previousShuffle = getShuffleMode();

                savedPlaylist = Audio317385_PlaylistManager.getCurrentPlaylist();

                if (savedPlaylist != null) {
                    playlist = savedPlaylist;

                    // Match the saved state
                    playlist.repeatMode = previousRepeat;
                    playlist.shuffleMode = previousShuffle;

                    syncServicePlaylist(playlist);

                    refreshAdapter();

                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // A loaded list is saved back at once; an expanded list is saved by the
                    // manager itself.
                    savePlaylist();

                    if (playerIsPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                    setupSeekBar();

                    // A pause on this list restarts the blink.
                    if ((audioService != null) && isPlayingPlaylist()
                            && (audioService.getState() == AudioService.State.Paused)) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            } else if ("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317385.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // When no saved list could be loaded, the track lists are expanded afresh.
                expandPlaylist();
            } else if ("com.weldalix.ostsinetroncintayanghilangterbaru.Audio317385.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                playerIsPlaylist = (audioService != null)
                        && ((audioService.getPlaylist() == null)
                        || audioService.getPlaylist().hasSameSource(playlist));

                Playlist.RepeatMode previousRepeat = getRepeatMode();
                Playlist.ShuffleMode previousShuffle = getShuffleMode();

                savedPlaylist = Audio317385_PlaylistManager.getCurrentPlaylist();

                if (savedPlaylist != null) {
                    playlist = savedPlaylist;

                    // Match the saved state
                    playlist.repeatMode = previousRepeat;
                    playlist.shuffleMode = previousShuffle;

                    syncServicePlaylist(playlist);

                    refreshAdapter();

                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (playerIsPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                }
                // The expansion is over either way, so the animation stops even when no list
                // arrived.
                stopRefreshAnimation();
            } else if (!"com.weldalix.ostsinetroncintayanghilangterbaru.Audio317385.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.weldalix.ostsinetroncintayanghilangterbaru.Audio317385.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                PlaylistStatus status;
                // The STATUS extra names a PlaylistStatus; only ERROR_EXPANDING has an effect
                // here.
                String statusStr
                        = intent.getStringExtra("com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.STATUS");
                if (statusStr != null) {
                    status = PlaylistStatus.valueOf(statusStr);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts;
     * onReceive reads only the action.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.weldalix.ostsinetroncintayanghilangterbaru.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.weldalix.ostsinetroncintayanghilangterbaru.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Once this screen's cache is loaded, its entries are reconciled with the playlist.
            if ("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCache.broadcast.LOADED".equals(intent.getAction())
                    && CACHE_FILENAME.equals(intent.getStringExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FILENAME"))) {
                // A new task is created for each matching broadcast. Storing it lets onStop cancel
                // it, and activity is set before execute because the pass reads the playlist and
                // services through it.
                cacheRefreshTask = new CacheRefreshTask();
                cacheRefreshTask.activity = Audio317385.this;
                cacheRefreshTask.execute();
            }
        }
    }

    /**
     * Handles player broadcasts only while the service plays this screen's list, so events for
     * another list leave this screen untouched.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only deal with this broadcast if we are playing the playlist!
            if (isPlayingPlaylist()) {
                if ("com.weldalix.ostsinetroncintayanghilangterbaru.broadcast.STATE_CHANGED".equals(action)) {
                    String stateStr
                            = intent.getStringExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.STATE");
                    intent.getIntExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.PLAYER_TYPE", 0);
                    // Preparing shows the new title and the pause button and rewinds the display.
                    // Stopped resets the bar, shows play and clears any title other than the
                    // no-track text. Playing reconnects the seek bar. Paused shows play and starts
                    // the blink.
                    switch (AudioService.State.valueOf(stateStr)) {
                        case Preparing:
                            if (audioService != null) {
                                String nowPlaying = audioService.getNowPlayingText();
                                setTrackTitle(nowPlaying);
                            }
                            updatePlayPauseButtons(true);
                            stopBlinking();
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTimeText("0:00");
                            break;
                        case Stopped:
                            resetSeekBar();
                            updatePlayPauseButtons(false);
                            stopBlinking();
                            if ((statusText != null)
                                    && !statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                            break;
                        case Playing:
                            setupSeekBar();
                            updatePlayPauseButtons(true);
                            stopBlinking();
                            break;
                        case Paused:
                            updatePlayPauseButtons(false);
                            if (blinker != null) {
                                blinker.start();
                            }
                            break;
                        default:
                            break;
                    }
                    // Rows are redrawn after every state change, so each row's status matches the
                    // player.
                    RecyclerView.Adapter adapter = recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.weldalix.ostsinetroncintayanghilangterbaru.broadcast.POSITION_CHANGED".equals(action)) {
                    // A seek reported by the service moves the bar and the time text.
                    if (seekBar != null) {
                        int seekPosition = intent.getIntExtra(
                                "com.weldalix.ostsinetroncintayanghilangterbaru.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText(TimeFormatter.format(seekPosition));
                    }
                } else if ("com.weldalix.ostsinetroncintayanghilangterbaru.broadcast.NOW_PLAYING_TEXT_CHANGED"
                        .equals(action)) {
                    String nowPlaying = intent.getStringExtra(
                            "com.weldalix.ostsinetroncintayanghilangterbaru.extra.NOW_PLAYING_TEXT");
                    updateNowPlayingText(nowPlaying);
                } else if (!"com.weldalix.ostsinetroncintayanghilangterbaru.broadcast.TRACK_CHANGED".equals(action)
                        && "com.weldalix.ostsinetroncintayanghilangterbaru.broadcast.ERROR".equals(action)) {
                    // An error message replaces the title; a missing message leaves the title as
                    // it is.
                    String errorMessage = intent.getStringExtra(
                            "com.weldalix.ostsinetroncintayanghilangterbaru.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }
}
