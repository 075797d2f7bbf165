/*
 * Keeps an in-memory map of audio download entries keyed by URI, starts downloads through
 * FileDownloader, and persists or restores that map by handing it to the AudioCacheSaver and
 * AudioCacheLoader services. Three receivers, registered in onCreate, turn those helpers'
 * broadcasts into entry status changes and AudioCache broadcasts for clients. The receivers and
 * public methods share the cache field, the saving and loading flags with their file names,
 * loadedFile and pendingFile. Switching to another cache file is ordered: requestCache saves the
 * loaded file first, and the saver receiver loads the pending file once that save ends. Clients
 * reach the service by binding or by start intents routed through onStartCommand.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheStore {
	/**
	 * Single client callback; it receives every entry status change right after the service has
	 * broadcast it.
	 */
	private AudioCacheStore.CacheListener listener;
	/**
	 * Starts as a fresh map, is replaced wholesale when a saved map is loaded, and is set to null
	 * in onDestroy, which is why each delegating method checks it.
	 */
	private AudioCacheStore cache = new AudioCacheMap();
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	/**
	 * Each flag is set when a saver or loader service is started and cleared by the matching
	 * receiver on SAVED, LOADED, CANCELLED or ERROR.
	 */
	private boolean saving, loading;
	/**
	 * Name of the file now in flight; receivers ignore broadcasts for any other name, and
	 * startSave and loadCache skip a request for the name already in flight.
	 */
	private String savingFile, loadingFile;
	/**
	 * Empty until the first successful load, which lets requestCache load directly instead of
	 * saving first.
	 */
	private String loadedFile = "";
	/**
	 * File asked for while a different one is loaded; it is loaded after the save of loadedFile
	 * ends, whatever the outcome.
	 */
	private String pendingFile = "";
	private final Handler handler = new Handler();

	/**
	 * Maps FileDownloader broadcasts onto entry statuses and republishes the relevant ones under
	 * AudioCache actions, so clients need only listen to this service. A broadcast whose URI is
	 * empty or not in the map is dropped.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.weldalix.ostsinetroncintayanghilangterbaru.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String uri = intent.getStringExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FROM_URI");
				if(uri != null && uri.length() > 0 && cache.contains(uri)) {
					String path = intent.getStringExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.TO_PATH");
					cache.setStatus(uri, CacheItem.Status.DOWNLOADING);
					Intent broadcast = new Intent();
					broadcast.setAction("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCache.broadcast.DOWNLOADING");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FROM_URI", uri);
					broadcast.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.TO_PATH", path);
					sendBroadcast(broadcast);
				}
			}
			if("com.weldalix.ostsinetroncintayanghilangterbaru.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				String uri = intent.getStringExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FROM_URI");
				if(uri != null && uri.length() > 0 && cache.contains(uri)) {
					String path = intent.getStringExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.TO_PATH");
					// The completed flag is set before the DOWNLOADED status is written.
					cache.setComplete(uri, true);
					cache.setStatus(uri, CacheItem.Status.DOWNLOADED);
					// The AUTOPLAY flag given when the download was started comes back here and is
					// passed on unchanged.
					boolean autoplay = intent.getBooleanExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.AUTOPLAY", false);
					Intent broadcast = new Intent();
					broadcast.setAction("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCache.broadcast.DOWNLOADED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FROM_URI", uri);
					broadcast.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.TO_PATH", path);
					broadcast.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.AUTOPLAY", autoplay);
					sendBroadcast(broadcast);
				}
			} else if("com.weldalix.ostsinetroncintayanghilangterbaru.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String uri = intent.getStringExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FROM_URI");
				if(uri != null && uri.length() > 0 && cache.contains(uri)) {
					// A cancelled download only updates the entry status; no dedicated AudioCache
					// broadcast is sent from this branch.
					cache.setStatus(uri, CacheItem.Status.CANCELLED);
				}
			} else if("com.weldalix.ostsinetroncintayanghilangterbaru.FileDownloader.broadcast.ERROR".equals(action)) {
				String uri = intent.getStringExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FROM_URI");
				if(uri != null && uri.length() > 0 && cache.contains(uri)) {
					cache.setStatus(uri, CacheItem.Status.ERROR);
					String errorMsg = intent.getStringExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.ERROR_MESSAGE");
					// With a message, ERROR carries it in the FILE extra; without one,
					// broadcastError sends ERROR with FILE set to an empty string.
					if(errorMsg != null && errorMsg.length() > 0) {
						Intent broadcast = new Intent();
						broadcast.setAction("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCache.broadcast.ERROR");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FILE", errorMsg);
						sendBroadcast(broadcast);
					} else {
						broadcastError();
					}
				}
			}
		}
	}

	/**
	 * Ends a save started by startSave. All three outcomes clear the saving state and then load
	 * any pending file, so a failed or cancelled save still lets a requested switch go ahead.
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String filename = intent.getStringExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FILENAME");
				if(filename != null && filename.equals(savingFile)) {
					Intent broadcast = new Intent();
					broadcast.setAction("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCache.broadcast.SAVED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FILENAME", filename);
					sendBroadcast(broadcast);
					saving = false;
					// Resetting the name lets a later save under the same name pass startSave's
					// equality check.
					savingFile = "";
					// Example: loadedFile is a.dat and requestCache("b.dat") set pendingFile to
					// b.dat and saved a.dat; SAVED for a.dat lands here and calls
					// loadCache("b.dat").
					if(pendingFile != null && pendingFile.length() > 0) {
						loadCache(pendingFile);
						pendingFile = "";
					}
				}
			} else if("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String filename = intent.getStringExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FILENAME");
				if(filename != null && filename.equals(savingFile)) {
					broadcastCancelled(filename);
					saving = false;
					savingFile = "";
					if(pendingFile != null && pendingFile.length() > 0) {
						loadCache(pendingFile);
						pendingFile = "";
					}
				}
			} else if("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String filename = intent.getStringExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FILENAME");
				if(filename != null && filename.equals(savingFile)) {
					broadcastError();
					saving = false;
					savingFile = "";
					if(pendingFile != null && pendingFile.length() > 0) {
						loadCache(pendingFile);
						pendingFile = "";
					}
				}
			}
		}
	}

	/**
	 * Ends a load started by loadCache. Only LOADED changes loadedFile; on CANCELLED or ERROR the
	 * previously loaded map and name stay in place.
	 */
	public class AudioCacheLoaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FILENAME");
				if(filename != null && filename.equals(loadingFile)) {
					loadedFile = filename;
					// The map is replaced by the parcelled one, so the forwarding listener
					// attached in onCreate belongs to the dropped map and must be attached again
					// below.
					cache = (AudioCacheMap)intent.getParcelableExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.AUDIO_CACHE");
					if(filename.equals(pendingFile)) {
						pendingFile = "";
					}
					cache.setListener(new CacheListener() {
							@Override
							public final void onStatusChanged(String uri, CacheItem.Status status) {
								broadcastStatus(uri, status);
								if(listener != null) {
									listener.onStatusChanged(uri, status);
								}
							}
						});
					// LOADED is sent only after the new map and its listener are in place, so a
					// client reacting to it queries the new entries.
					broadcastLoaded(filename);
					loading = false;
					loadingFile = "";
				}
			} else if("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String filename = intent.getStringExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FILENAME");
				if(filename != null && filename.equals(loadingFile)) {
					broadcastCancelled(filename);
					loading = false;
					loadingFile = "";
				}
			} else if("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				String filename = intent.getStringExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FILENAME");
				if(filename != null && filename.equals(loadingFile)) {
					broadcastError();
					loading = false;
					loadingFile = "";
				}
			}
		}
	}

	/**
	 * Sends the whole current map to AudioCacheSaver as a parcelable extra; the cast means cache
	 * must be an AudioCacheMap. Empty names are ignored, and a name already being saved is not
	 * sent twice.
	 */
	private void startSave(String filename) {
		if(filename == null || filename.length() <= 0) return;
		if(cache != null) {
			if(!filename.equals(savingFile)) {
				Intent intent = new Intent(this, AudioCacheSaver.class);
				intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.AUDIO_CACHE", (AudioCacheMap)cache);
				intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FILENAME", filename);
				saving = true;
				savingFile = filename;
				startService(intent);
			}
		}
	}

	/**
	 * The store methods below delegate to the current map. When cache is null, getters return an
	 * empty item, false, NONE or an empty string, and setters do nothing.
	 */
	@Override
	public final CacheItem getItem(String uri) {
		if(cache != null) {
			return cache.getItem(uri);
		} else {
			return CacheItem.empty();
		}
	}

	@Override
	public final boolean contains(String uri) {
		if(cache != null) {
			return cache.contains(uri);
		} else {
			return false;
		}
	}

	@Override
	public final boolean isCached(String uri) {
		if(cache != null) {
			return cache.isCached(uri);
		} else {
			return false;
		}
	}

	@Override
	public final CacheItem.Status getStatus(String uri) {
		if(cache != null) {
			return cache.getStatus(uri);
		} else {
			return CacheItem.Status.NONE;
		}
	}

	@Override
	public final String getPath(String uri) {
		if(cache != null) {
			return cache.getPath(uri);
		} else {
			return "";
		}
	}

	@Override
	public final String getFileName(String uri) {
		if(cache != null) {
			return cache.getFileName(uri);
		} else {
			return "";
		}
	}

	@Override
	public final String getCacheDirPath() {
		if(cache != null) {
			return cache.getCacheDirPath();
		} else {
			return "";
		}
	}

	@Override
	public final String generatePath(String uri) {
		if(cache != null) {
			return cache.generatePath(uri);
		} else {
			return "";
		}
	}

	/**
	 * Only one listener is held; a new call replaces the previous one, while the map keeps the
	 * service's own forwarding listener.
	 */
	@Override
	public final void setListener(AudioCacheStore.CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public final void setSize(final String uri, final int size) {
		if(cache != null) {
			cache.setSize(uri, size);
		}
	}

	@Override
	public final void setSizeAndStatus(final String uri, int size, CacheItem.Status status) {
		if(cache != null) {
			cache.setSizeAndStatus(uri, size, status);
		}
	}

	@Override
	public final void setStatus(String uri, CacheItem.Status status) {
		if(cache != null) {
			cache.setStatus(uri, status);
		}
	}

	@Override
	public final void setPath(String uri, String path) {
		if(cache != null) {
			cache.setPath(uri, path);
		}
	}

	@Override
	public final void setComplete(String uri, boolean complete) {
		if(cache != null) {
			cache.setComplete(uri, complete);
		}
	}

	/**
	 * Returns true when an existing file is reused or a download is started, and false for a
	 * missing map, an empty URI or caching switched off. Progress is reported later by
	 * FileDownloaderReceiver.
	 */
	public final boolean download(String uri, boolean overwrite, boolean autoplay) {
		if(cache == null || uri == null || uri.length() <= 0) return false;
		// A cached entry is reused only if its file still exists; if the file was removed, the
		// code falls through and downloads it again.
		if(!overwrite && cache.isCached(uri)) {
			String path = cache.getPath(uri);
			if(new File(path).exists()) {
				cache.setStatus(uri, CacheItem.Status.READY);
				Intent broadcast = new Intent();
				broadcast.setAction("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCache.broadcast.ALREADY_IN_CACHE");
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FROM_URI", uri);
				broadcast.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.TO_PATH", path);
				broadcast.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.AUTOPLAY", autoplay);
				sendBroadcast(broadcast);
				return true;
			}
		}
		// The preference is checked only after the reuse case, so files already on disk are still
		// served while caching is off.
		if(!CachePreferences.isCacheEnabled()) {
			return false;
		}
		// QUEUED marks the entry until the downloader's DOWNLOADING broadcast moves it on.
		cache.setStatus(uri, CacheItem.Status.QUEUED);
		new File(cache.getCacheDirPath()).mkdirs();
		// A path is generated on every download, including when overwrite is true.
		cache.setPath(uri, cache.generatePath(uri));
		Intent intent = new Intent(this, FileDownloader.class);
		intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FROM_URI", uri);
		intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.TO_PATH", cache.getPath(uri));
		intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.ACCEPT_HEADER", "audio/*");
		intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.AUTOPLAY", autoplay);
		// The overwrite argument only decides whether an existing file is reused; the downloader
		// itself always receives OVERWRITE false.
		intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.OVERWRITE", false);
		ArrayList<String> mimeTypes = new ArrayList<String>();
		mimeTypes.add("text/html");
		intent.putStringArrayListExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);
		startService(intent);
		return true;
	}

	/**
	 * Only an entry in DOWNLOADING gets a cancel request sent to FileDownloader; every other
	 * status, QUEUED included, is left unchanged here. The CANCELLED status arrives later through
	 * FileDownloaderReceiver.
	 */
	public final void cancelDownload(String uri) {
		if(cache == null || uri == null || uri.length() <= 0) return;
		CacheItem.Status status = cache.getStatus(uri);
		if(status == CacheItem.Status.QUEUED) {

		} else if(status == CacheItem.Status.DOWNLOADING) {
			Intent intent = new Intent("com.weldalix.ostsinetroncintayanghilangterbaru.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
			intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FROM_URI", uri);
			startService(intent);
		}
	}

	/**
	 * Returns false when caching is off or the entry is not cached, and true otherwise, before
	 * deletion has finished. The outcome is reported later as a DELETED or ERROR broadcast.
	 */
	public final boolean deleteCache(String uri) {
		if(cache == null || uri == null || uri.length() <= 0) return false;
		if(!CachePreferences.isCacheEnabled()) {
			return false;
		}
		if(!cache.isCached(uri)) {
			return false;
		}
		final String path = cache.getPath(uri);
		if(path != null && path.length() > 0) {
			if(new File(path).exists()) {
				// DeleteTask removes the file off the calling path and reports success through the
				// callback.
				new DeleteTask(new DeleteTask.DeleteCallback() {
						@Override
						public final void onResult(boolean success) {
							if(success) {
								// The entry is kept but marked incomplete and READY, so a later
								// download call fetches it anew instead of reusing it.
								cache.setComplete(uri, false);
								cache.setStatus(uri, CacheItem.Status.READY);
								Intent broadcast = new Intent();
								broadcast.setAction("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCache.broadcast.DELETED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								broadcast.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FROM_URI", uri);
								broadcast.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.TO_PATH", path);
								sendBroadcast(broadcast);
							} else {
								// ERROR here carries the formatted message in ERROR_MESSAGE and
								// the URI in FILE.
								String errorMsg = getString(R.string.unable_to_delete_file, path);
								Intent broadcast = new Intent();
								broadcast.setAction("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCache.broadcast.ERROR");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								broadcast.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.ERROR_MESSAGE", errorMsg);
								broadcast.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FILE", uri);
								sendBroadcast(broadcast);
							}
						}
					}).execute(path);
			} else {
				// If the file is already gone, the entry is reset at once and no DELETED broadcast
				// is sent.
				cache.setComplete(uri, false);
				cache.setStatus(uri, CacheItem.Status.READY);
			}
		}
		return true;
	}

	/**
	 * Starts AudioCacheLoader for the name; the map arrives in AudioCacheLoaderReceiver. A name
	 * already loading is not requested twice.
	 */
	final void loadCache(String filename) {
		if(filename == null || filename.length() <= 0) return;
		if(cache != null) {
			if(!filename.equals(loadingFile)) {
				Intent intent = new Intent(this, AudioCacheLoader.class);
				intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FILENAME", filename);
				loading = true;
				loadingFile = filename;
				startService(intent);
				// Clearing a matching pending name stops the saver receiver from loading the same
				// file again.
				if(filename.equals(pendingFile)) {
					pendingFile = "";
				}
			}
		}
	}

	// Saves the currently loaded cache first when another file is requested; the pending file is loaded once saving ends.
	// A file that is already loaded is reported loaded again, so a client binding anew runs its pass.
	public final void requestCache(String filename) {
		// The name must be non-null, since length() is called on it; an empty name is ignored.
		if(filename.length() <= 0) return;
		if(loadedFile == null || loadedFile.length() == 0) {
			loadCache(filename);
		} else if(!filename.equals(loadedFile)) {
			// Example: with a.dat loaded, requesting b.dat stores b.dat as pending and saves
			// a.dat; the load of b.dat follows in the saver receiver.
			pendingFile = filename;
			startSave(loadedFile);
		} else {
			pendingFile = "";
			broadcastLoaded(filename);
		}
	}

	final void broadcastLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FILENAME", filename);
		sendBroadcast(intent);
	}

	/**
	 * Generic failure signal; FILE is set to an empty string because no message or name is known.
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FILE", "");
		sendBroadcast(intent);
	}

	final void broadcastCancelled(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FILENAME", filename);
		sendBroadcast(intent);
	}

	/**
	 * The status travels as its enum name, so a receiver can turn it back with Status.valueOf.
	 */
	final void broadcastStatus(String uri, CacheItem.Status status) {
		Intent intent = new Intent();
		intent.setAction("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.STATUS", status.name());
		intent.putExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FILE", uri);
		sendBroadcast(intent);
	}

	/**
	 * On API 33 and above the receiver is registered as not exported, so broadcasts from other
	 * apps are not delivered to it; older versions use the plain overload.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if(Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Bound clients get the service itself through LocalBinder and call its public methods
		// directly.
		return new LocalBinder<AudioCacheService>(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind instead of onBind when clients bind again
		// after all had unbound.
		return true;
	}

    @Override
	public void onCreate() {
        // The shared EMPTY instance is swapped for a fresh map, so that status changes and
        // listener calls land on a map owned by this service.
        if(cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		// Each status change on the map is broadcast as STATUS_CHANGE and then forwarded to the
		// client listener, if one is set.
		cache.setListener(new AudioCacheStore.CacheListener() {
				@Override
				public final void onStatusChanged(String uri, CacheItem.Status status) {
					broadcastStatus(uri, status);
					if(listener != null) {
						listener.onStatusChanged(uri, status);
					}
				}
			});
		// Each receiver is registered at most once per service instance; the null checks guard
		// against doing it twice.
		if(downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.weldalix.ostsinetroncintayanghilangterbaru.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.weldalix.ostsinetroncintayanghilangterbaru.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.weldalix.ostsinetroncintayanghilangterbaru.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.weldalix.ostsinetroncintayanghilangterbaru.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();
			if(downloaderReceiver != null) {
				registerAppReceiver(downloaderReceiver, filter);
			}
		}
		if(saverReceiver == null) {
			IntentFilter filter = new IntentFilter("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver();
			if(saverReceiver != null) {
				registerAppReceiver(saverReceiver, filter);
				// Saving and loading state starts cleared, as no helper service has been started
				// by this instance yet.
				saving = false;
				savingFile = "";
			}
		}
		if(loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver();
			if(loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, filter);
				loading = false;
				loadingFile = "";
			}
		}
    }

    /**
     * Receivers are unregistered and the in-flight names cleared before startSave runs, so the
     * final save is not skipped as a duplicate; its completion is no longer observed. An empty
     * loadedFile means nothing is saved.
     */
    @Override
	public void onDestroy() {
		if(downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if(saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFile = "";
		}
		if(loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}
		startSave(loadedFile);
		if(cache != null) {
			// Detaching the listener stops the map from calling back into the destroyed service.
			cache.setListener((AudioCacheStore.CacheListener)null);
		}
		cache = null;
    }

    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent and its action must be non-null, since equals is called on the action
		// directly.
		final String action = intent.getAction();
		// START and SET_ITEM only get the service running; no further work is done for them here.
		if(action.equals("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCache.action.START")) {
		} else if(action.equals("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCache.action.SAVE_CACHE")) {
			String filename = intent.getStringExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FILENAME");
			// An absent or empty name falls back to the default cache file name; the load branch
			// below uses the same default.
			if(filename == null || filename.length() == 0) {
				filename = "com.weldalix.ostsinetroncintayanghilangterbaru_cache.dat";
			}
			startSave(filename);
		} else if(action.equals("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCache.action.LOAD_CACHE")) {
			String filename = intent.getStringExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FILENAME");
			if(filename == null || filename.length() == 0) {
				filename = "com.weldalix.ostsinetroncintayanghilangterbaru_cache.dat";
			}
			loadCache(filename);
		} else if(action.equals("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCache.action.SET_ITEM")) {
		} else if(action.equals("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCache.action.DOWNLOAD")) {
			String uri = intent.getStringExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.AUTOPLAY", false);
			download(uri, overwrite, autoplay);
		} else if(action.equals("com.weldalix.ostsinetroncintayanghilangterbaru.AudioCache.action.DELETE")) {
			String uri = intent.getStringExtra("com.weldalix.ostsinetroncintayanghilangterbaru.extra.FROM_URI");
			deleteCache(uri);
		}
        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed unless start intents are still pending.
        return START_NOT_STICKY;
    }
}
