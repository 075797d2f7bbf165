/*
 * An IntentService that loads, expands and saves a Playlist on its worker thread, one intent at a
 * time, and reports each outcome by broadcast. The working playlist sits in the static
 * currentPlaylist: a successful load or expand sets it, and expand and save read it. The usual
 * order is therefore load (or setCurrentPlaylist), then expand, then save. Every status change is
 * mirrored to private SharedPreferences, so other components can query progress through the static
 * helpers without a service instance. Cancel intents are handled in onStartCommand on the main
 * thread and set flags that the worker checks around its steps.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio317385_PlaylistManager extends IntentService {
	/**
	 * Preferences file and key in which setStatus stores the status by enum name.
	 */
	private static final String PREFS_NAME = "com.weldalix.ostsinetroncintayanghilangterbaru.Audio317385.PlaylistManager";
	private static final String STATUS = "STATUS";
	private static final String ACTION_LOAD = "com.weldalix.ostsinetroncintayanghilangterbaru.Audio317385.PlaylistManager.action.LOAD";
	private static final String EXTRA_FILENAME = "com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.weldalix.ostsinetroncintayanghilangterbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String ACTION_SAVE = "com.weldalix.ostsinetroncintayanghilangterbaru.Audio317385.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.weldalix.ostsinetroncintayanghilangterbaru.Audio317385.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.weldalix.ostsinetroncintayanghilangterbaru.Audio317385.PlaylistManager.action.CANCEL";
	private static final String ACTION_ERROR = "com.weldalix.ostsinetroncintayanghilangterbaru.Audio317385.PlaylistManager.broadcast.ERROR";
	private static final String ACTION_PLAYLIST_LOADED = "com.weldalix.ostsinetroncintayanghilangterbaru.Audio317385.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.weldalix.ostsinetroncintayanghilangterbaru.Audio317385.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.weldalix.ostsinetroncintayanghilangterbaru.Audio317385.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_SAVED = "com.weldalix.ostsinetroncintayanghilangterbaru.Audio317385.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * Volatile because the worker thread writes these while onStartCommand and onDestroy read or
	 * set them on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	/**
	 * The job in progress is kept here so that cancel and onDestroy can reach it from the main
	 * thread.
	 */
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistStorage storage;
	/**
	 * Static, so it outlives a service instance and is shared with callers in the same process.
	 */
	private static Playlist currentPlaylist;

	public Audio317385_PlaylistManager() {
		super("Audio317385_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null in every case except a fresh read. Status becomes STALE when the file is too
	 * old, NOT_FOUND or ERROR_LOADING on exceptions, and stays as it was if storage reports
	 * finished or failed after open. A max age of 0 or less disables the age check; with 86400000
	 * ms, a file 90000000 ms old is STALE, and so is one dated in the future (negative age).
	 */
	private Playlist loadPlaylist(String filename, long oldestOkMillis) {
		Playlist playlist = null;
		storage = new Playlist.PlaylistStorage();
		if (storage != null) {
			try {
				// The time is taken before opening, so the age is measured against when the load
				// began.
				long now = System.currentTimeMillis();
				storage.open(this, filename);
				if (!storage.isFinished() && !storage.isFailed()) {
					long age = now - storage.lastModified;
					if (oldestOkMillis <= 0 || (age >= 0 && age <= oldestOkMillis)) {
						playlist = storage.read(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (final FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet; a stored name that is not a PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper cwrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cwrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(STATUS)) {
				status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty filename ends in ERROR_SAVING and an error broadcast
	 * before any storage is created; success ends in SAVED and a saved broadcast carrying the
	 * filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		storage = new Playlist.PlaylistStorage(playlist);
		if (storage != null) {
			try {
				storage.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction(ACTION_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(intent);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * commit writes synchronously, so the stored status is in place before the caller's next step
	 * or broadcast.
	 */
	private void setStatus(PlaylistStatus playlistStatus) {
		status = playlistStatus;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor e = prefs.edit();
			if (e != null) {
				e.putString(STATUS, playlistStatus.name());
				e.commit();
			}
		}
	}

	/**
	 * The broadcast carries the current status name, so callers set the status before calling
	 * this; filename and id extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent ebroadcast = new Intent();
		ebroadcast.setAction(ACTION_ERROR);
		ebroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		ebroadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			ebroadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			ebroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(ebroadcast);
	}

	/**
	 * These helpers read the stored status rather than the field, so they work from any context,
	 * whether or not the service is running.
	 */
	static boolean isExpanding(ContextWrapper cwrapper) {
		return getStatus(cwrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper cwrapper) {
		PlaylistStatus curr = getStatus(cwrapper);
		return curr == PlaylistStatus.LOADING || curr == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper cwrapper) {
		PlaylistStatus curr = getStatus(cwrapper);
		return curr == PlaylistStatus.SAVING || curr == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Storage is marked cancelled unless a save is under way; the expander is cancelled if running
	 * or pending.
	 */
	@Override
	public void onDestroy() {
		// save cannot be cancelled
		if (status != PlaylistStatus.SAVING) {
			if (storage != null && (storage.isActive() || storage.isWorking())) {
				storage.state = Playlist.PlaylistStorage.StorageState.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the IntentService worker thread, handling queued intents one after another.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra(EXTRA_FILENAME);
				// The default maximum age is 86400000 ms, that is 24 hours.
				long oldestOkMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist playlist = loadPlaylist(filename, oldestOkMillis);
				// A storage that reports finished is treated as a cancelled load, matching
				// loadPlaylist, which reads nothing in that state.
				if (cancelled || (storage != null && storage.isFinished())
						|| (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else if (playlist != null) {
					if (playlist != null) {
						Intent loaded = new Intent();
						loaded.setAction(ACTION_PLAYLIST_LOADED);
						loaded.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						loaded.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(loaded);
					}
				}
				else {
					Intent notLoaded = new Intent();
					notLoaded.setAction(ACTION_PLAYLIST_NOT_LOADED);
					notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
					notLoaded.putExtra(EXTRA_STATUS, status.name());
					notLoaded.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(notLoaded);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				boolean savePlaylist = false;
				setStatus(PlaylistStatus.EXPANDING);
				// get the current playlist in progress
				Playlist playlist = null;
				// The static is copied to a local so that a setCurrentPlaylist call during
				// expansion does not change the source.
				final Playlist sourcePlaylist = currentPlaylist;
				String playlistId = null;
				if (sourcePlaylist != null) {
					playlistId = sourcePlaylist.id;
					// Each id defaults to 0, and all four must name string-array resources, since
					// getStringArray throws Resources.NotFoundException for an id that names none.
					int filesArray = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesArray = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsIndicesArray = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesArray = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
							0);
					String filename = intent
							.getStringExtra(EXTRA_FILENAME);
					// Only an empty filename disables saving; a null one passes this check and is
					// then rejected by savePlaylist with ERROR_SAVING.
					if (!"".equals(filename)) {
						savePlaylist = intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					// A cancel seen before expansion starts ends the intent with
					// CANCELLED_EXPANDING and nothing is built.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					else {
						Resources res = getResources();
						if (sourcePlaylist != null && res != null) {
							expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
							if (expander != null) {
								String[] files = res.getStringArray(filesArray);
								String[] titles = res.getStringArray(titlesArray);
								String[] descriptionIndices = res.getStringArray(descriptionsIndicesArray);
								String[] trackTypes = res.getStringArray(typesArray);
								expander.sourceUri = sourcePlaylist.sourceUri;
								expander.folder = sourcePlaylist
										.folder;
								expander.title = sourcePlaylist.title;
								expander.extraData = sourcePlaylist.extraData;
								// Expansion runs synchronously here; onStartCommand can cancel it
								// from the main thread through expander.cancel.
								playlist = expander.expand(files, titles, descriptionIndices, trackTypes).build();
							}
						}
					}

					// Cancellation is checked after expansion too, and a playlist built in the
					// meantime is discarded.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if(playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent loaded = new Intent();
							loaded.setAction(ACTION_PLAYLIST_EXPANDED);
							loaded.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the source before the broadcast and
							// before any save.
							currentPlaylist = playlist;
							loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							sendBroadcast(loaded);
						}

						// A requested save runs after the expanded broadcast, moving status from
						// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						if (savePlaylist) {
							savePlaylist(playlist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					// With no current playlist there is no id to report, so the error broadcast
					// carries neither extra.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// Saves whatever currentPlaylist holds when this intent is handled, which may be
				// null and then ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				// load playlist to be saved
				Playlist playlist = currentPlaylist;
				// determine filename
				String filename = intent
						.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before it is queued for the worker, so a
	 * cancel can interrupt work in progress. cancelled is only ever set to true, so later intents
	 * handled by this same instance see it set. The cancel intent is still passed to super and
	 * queued, reaching the empty branch in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (storage != null) {
					storage.state = Playlist.PlaylistStorage.StorageState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
