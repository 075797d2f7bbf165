/*
 * Keeps tracks in insertion order, plus an order array that maps play positions to track indices.
 * next, previous and hasSameOrder walk positions and translate them through indexAt: in SEQUENTIAL
 * mode a position is its index, and in SHUFFLE the drawn order applies. add keeps order as long as
 * items, and the order is drawn lazily the first time SHUFFLE needs it. Builder fills a list from
 * resource arrays, PlaylistExpander replaces .m3u entries with the lines they list, and
 * PlaylistStorage writes and reads tracks, order, modes and current index as JSON. All three reach
 * Playlist's private members directly.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

/**
 * A list of tracks with a current index, a play order for shuffling and the repeat mode that
 * decides what follows the last track. The screens build one with Builder; the playlist managers
 * expand one with PlaylistExpander and keep it on disk with PlaylistStorage.
 */
public class Playlist {
    public enum ShuffleMode {
        SEQUENTIAL,
        SHUFFLE
    }

    public enum RepeatMode {
        OFF,
        ONE_TRACK,
        ALL_TRACKS
    }

    public enum UpdateMode {
        AUTOMATIC
    }

    /**
     * MANUAL is a user's next or previous; AUTOMATIC is the end of a track.
     */
    public enum AdvanceMode {
        MANUAL,
        AUTOMATIC
    }

    /**
     * The application's assets, kept by the first Builder so that a PlaylistExpander can read the
     * playlist files that lie there.
     */
    private static AssetManager assets;

    public String id = "";
    public String name = "";
    public String title = "";
    public String sourceUri = "";
    public String folder = "";
    public String extraData = "";
    public String ownerClassName = "";
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public UpdateMode updateMode = UpdateMode.AUTOMATIC;
    public AudioService.State playerState = AudioService.State.Stopped;
    /**
     * Tracks in insertion order; currentIndex, the entries of order and the adapter's row
     * positions are all indices into this list.
     */
    private final ArrayList<AudioItem> items = new ArrayList<AudioItem>();
    /**
     * The play order while shuffling: order[position] is an index into items.
     */
    private int[] order = new int[0];
    /**
     * A list that is given the SHUFFLE mode without a drawn order draws one before it plays.
     */
    private boolean orderDrawn;
    /**
     * -1 when there is no current track; setCurrentIndex stores only -1 or a valid index.
     */
    private int currentIndex = -1;

    /**
     * True when one of the track types names a playlist file, which the playlist manager expands
     * into the tracks it lists.
     */
    public static boolean isExpandable(Context context, int typesId, int filesId) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(typesId);
        String[] files = res.getStringArray(filesId);
        // Stops at the shorter array, so a type without a matching file is not checked; a name
        // that is not an AudioItem.Type makes valueOf throw IllegalArgumentException.
        for (int i = 0; i < types.length && i < files.length; ++i) {
            if (AudioItem.Type.valueOf(types[i]) == AudioItem.Type.PLAYLIST) {
                return true;
            }
        }
        return false;
    }

    /**
     * The screens and the service share their playlists, so they change them on the main thread
     * only.
     */
    public static void verify() {
        // A thread without a looper gets null from myLooper, so it fails this check too.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Playlists are changed on the main thread only");
        }
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public AudioItem getItem(int index) {
        // Out-of-range indices, including -1, give null, so getCurrentItem is null when there is
        // no current track.
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getUri(int index) {
        return isValidIndex(index) ? items.get(index).uri : null;
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); ++i) {
            // Returns the first index whose track matches, so among duplicates the earliest wins;
            // -1 when none matches.
            if (items.get(i).matches(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); ++i) {
            // TextUtils.equals treats two nulls as equal, so a null uri finds a track whose uri is
            // null.
            if (TextUtils.equals(items.get(i).uri, uri)) {
                return i;
            }
        }
        return -1;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public boolean isCurrentIndex(int index) {
        // Without the -1 test, index -1 would count as current whenever there is no current track.
        return index != -1 && index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public void setCurrentIndex(int index) {
        // Any out-of-range value, e.g. 5 in a three-track list, clears the current track instead
        // of failing.
        currentIndex = isValidIndex(index) ? index : -1;
    }

    /**
     * Draws a new play order. The current track comes first, so it plays on undisturbed.
     */
    public void shuffle() {
        // Set before positionOf below, which calls drawnOrder and would otherwise call shuffle
        // again without end.
        orderDrawn = true;
        Random random = new Random();
        // Fisher–Yates: each slot, from the end, swaps with a random slot at or before it, which
        // gives every order the same chance.
        for (int i = order.length - 1; i > 0; --i) {
            int j = random.nextInt(i + 1);
            int swap = order[i];
            order[i] = order[j];
            order[j] = swap;
        }
        int position = positionOf(currentIndex);
        // Swaps the current track to the front: in SHUFFLE with order [2,0,1] and current index 0,
        // position is 1 and the order becomes [0,2,1]. With no current track, position is -1 and
        // nothing moves.
        if (position > 0) {
            order[position] = order[0];
            order[0] = currentIndex;
        }
    }

    /**
     * Moves to the track that follows in play order and returns its index. At the end of a track
     * ONE_TRACK repeats it, and past the last track only ALL_TRACKS starts again, so -1 means
     * playback ends; a user's next always wraps around.
     */
    public int next(AdvanceMode mode) {
        if (items.isEmpty()) {
            return -1;
        }
        // ONE_TRACK repeats a track only when it ends; a manual next still moves on.
        if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK
                && isValidIndex(currentIndex)) {
            return currentIndex;
        }
        // With no current track, positionOf gives -1, so play starts at position 0.
        int position = positionOf(currentIndex) + 1;
        if (position >= items.size()) {
            // With three tracks and the current one at position 2, position becomes 3. An
            // automatic advance under OFF returns -1 and leaves currentIndex as it was; ALL_TRACKS
            // or a manual next wrap to position 0.
            if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.OFF) {
                return -1;
            }
            position = 0;
        }
        // Translates the play position back to a track index before storing it.
        currentIndex = indexAt(position);
        return currentIndex;
    }

    /**
     * Moves back one track in play order, from the first to the last.
     */
    public int previous() {
        if (items.isEmpty()) {
            return -1;
        }
        // Repeat modes play no part here. From the first position, or with no current track (-1 -
        // 1 = -2), it wraps to the last position.
        int position = positionOf(currentIndex) - 1;
        if (position < 0) {
            position = items.size() - 1;
        }
        currentIndex = indexAt(position);
        return currentIndex;
    }

    /**
     * The same playlist, however it was loaded: a saved copy and a fresh expansion of it agree.
     */
    public boolean hasSameSource(Playlist other) {
        // Compares identity fields only; the tracks, their order and the current index may differ.
        return other != null && TextUtils.equals(id, other.id)
                && TextUtils.equals(sourceUri, other.sourceUri);
    }

    /**
     * This very list object.
     */
    public boolean isSameAs(Object other) {
        return this == other;
    }

    /**
     * The same tracks in the same play order.
     */
    public boolean hasSameOrder(Playlist other) {
        if (other == null || other.size() != size()) {
            return false;
        }
        for (int position = 0; position < size(); ++position) {
            // Walks both lists in play order, so the same tracks shuffled differently do not
            // match. In SHUFFLE, indexAt may draw either list's order on first use.
            if (!getItem(indexAt(position)).matches(other.getItem(other.indexAt(position)))) {
                return false;
            }
        }
        return true;
    }

    private int indexAt(int position) {
        return shuffleMode == ShuffleMode.SHUFFLE ? drawnOrder()[position] : position;
    }

    private int[] drawnOrder() {
        if (!orderDrawn) {
            shuffle();
        }
        return order;
    }

    private int positionOf(int index) {
        if (shuffleMode != ShuffleMode.SHUFFLE) {
            return index;
        }
        int[] order = drawnOrder();
        // Linear search; an index absent from order, such as -1, gives -1, which next turns into
        // position 0 and previous into the last position.
        for (int position = 0; position < order.length; ++position) {
            if (order[position] == index) {
                return position;
            }
        }
        return -1;
    }

    private void add(AudioItem item) {
        // order grows with items, and the new track's index goes at the end: adding a fourth track
        // to [2,0,1] gives [2,0,1,3]. orderDrawn is unchanged, so after a shuffle the new track
        // plays last until shuffle runs again.
        items.add(item);
        int[] longer = new int[items.size()];
        System.arraycopy(order, 0, longer, 0, order.length);
        longer[order.length] = order.length;
        order = longer;
    }

    /**
     * Builds a screen's playlist from its four track arrays; the tracks lie under
     * assets/playlistPath.
     */
    public static class Builder {
        public String playlistPath = "";
        public UpdateMode updateMode = UpdateMode.AUTOMATIC;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public String ownerClassName = "";
        private final ArrayList<AudioItem> tracks = new ArrayList<AudioItem>();

        public Builder(Context context) {
            // Each Builder replaces the shared static assets, through which readPlaylistFile opens
            // asset playlists, so a Builder must have been made before an asset playlist is
            // expanded.
            assets = context.getApplicationContext().getAssets();
        }

        public Builder addTracks(Context context, int filesId, int titlesId, int descriptionsId,
                                 int typesId) {
            Resources res = context.getResources();
            String[] files = res.getStringArray(filesId);
            String[] titles = res.getStringArray(titlesId);
            String[] descriptions = res.getStringArray(descriptionsId);
            String[] types = res.getStringArray(typesId);
            // Driven by files: titles, descriptions and types must be at least as long, and each
            // type must name an AudioItem.Type.
            for (int i = 0; i < files.length; ++i) {
                tracks.add(new AudioItem(files[i], titles[i], descriptions[i],
                        AudioItem.Type.valueOf(types[i])));
            }
            return this;
        }

        public Playlist build() {
            Playlist playlist = new Playlist();
            playlist.id = playlistPath;
            // The last path segment: "music/ost" gives "ost", and a path without a slash is kept
            // whole because lastIndexOf returns -1.
            playlist.name = playlistPath.substring(playlistPath.lastIndexOf('/') + 1);
            playlist.folder = playlistPath;
            // hasSameSource compares id and this sourceUri, so a saved copy of the list matches
            // the screen's freshly built one.
            playlist.sourceUri = "asset:///" + playlistPath;
            playlist.updateMode = updateMode;
            playlist.shuffleMode = shuffleMode;
            playlist.repeatMode = repeatMode;
            playlist.ownerClassName = ownerClassName;
            for (AudioItem track : tracks) {
                // add fills order with 0..n-1, while orderDrawn stays false and currentIndex stays
                // -1, so a SHUFFLE build draws its order on first use.
                playlist.add(track);
            }
            return playlist;
        }
    }

    /**
     * Turns each playlist file (.m3u) among the tracks into the tracks it lists, read from the
     * assets or from a URL; other tracks are kept as they are. A file that cannot be read fails
     * the whole expansion.
     */
    public static class PlaylistExpander {
        private enum State {
            PENDING,
            RUNNING,
            DONE,
            FAILED,
            CANCELLED
        }

        public String sourceUri = "";
        public String folder = "";
        public String title = "";
        public String extraData = "";
        private final String id;
        private final String name;
        private final ArrayList<AudioItem> tracks = new ArrayList<AudioItem>();
        /**
         * Volatile so that a cancel from another thread is seen by the loops in expand and
         * readPlaylistFile, which go on only while RUNNING.
         */
        private volatile State state = State.PENDING;

        public PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions,
                                       String[] types) {
            state = State.RUNNING;
            try {
                for (int i = 0; i < files.length && state == State.RUNNING; ++i) {
                    AudioItem.Type type = AudioItem.Type.valueOf(types[i]);
                    if (type == AudioItem.Type.PLAYLIST) {
                        readPlaylistFile(files[i], descriptions[i]);
                    } else {
                        tracks.add(new AudioItem(files[i], titles[i], descriptions[i], type));
                    }
                }
                // A cancelled run keeps CANCELLED, so build returns null for it.
                if (state == State.RUNNING) {
                    state = State.DONE;
                }
            } catch (IOException e) {
                e.printStackTrace();
                state = State.FAILED;
            }
            return this;
        }

        /**
         * An entry is a line that is not a comment; "#EXTINF:seconds,title" names the entry
         * below it. Relative entries lie beside the playlist file: assets beside an asset, and
         * beside a web playlist the address resolved against the playlist's URL.
         */
        private void readPlaylistFile(String file, String description) throws IOException {
            // Only http and https files count as web playlists; any other name is opened as an
            // asset.
            boolean remote = file.startsWith("http://") || file.startsWith("https://");
            // Asset playlists are looked up under folder: folder "music" and file "a.m3u" open
            // "music/a.m3u".
            InputStream in = remote ? new URL(file).openStream() : assets.open(folder + "/" + file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            try {
                String entryTitle = null;
                String line;
                while ((line = reader.readLine()) != null && state == State.RUNNING) {
                    line = line.trim();
                    if (line.startsWith("#EXTINF:")) {
                        // Everything after the first comma is the title: "#EXTINF:215,Theme" gives
                        // "Theme".
                        entryTitle = line.substring(line.indexOf(',') + 1).trim();
                    } else if (line.length() > 0 && !line.startsWith("#")) {
                        boolean url = line.contains("://");
                        // A relative entry of a web playlist is resolved against the playlist's
                        // URL, so "b.mp3" in ".../p/list.m3u" becomes ".../p/b.mp3". In an asset
                        // playlist it stays as written and is typed ASSET.
                        if (remote && !url) {
                            line = new URL(new URL(file), line).toString();
                            url = true;
                        }
                        if (entryTitle == null) {
                            // Without a preceding #EXTINF, the title is the last path segment,
                            // e.g. "dir/song.mp3" gives "song.mp3".
                            entryTitle = line.substring(line.lastIndexOf('/') + 1);
                        }
                        tracks.add(new AudioItem(line, entryTitle, description,
                                url ? AudioItem.Type.URL : AudioItem.Type.ASSET));
                        // Cleared so that an #EXTINF title names only the next entry.
                        entryTitle = null;
                    }
                }
            } finally {
                // Closing the reader also closes the asset or network stream under it.
                reader.close();
            }
        }

        /**
         * Null unless the expansion ran to its end.
         */
        public Playlist build() {
            if (state != State.DONE) {
                return null;
            }
            // The expanded list starts SEQUENTIAL, with repeat OFF, no current track and an empty
            // ownerClassName.
            Playlist playlist = new Playlist();
            playlist.id = id;
            playlist.name = name;
            playlist.sourceUri = sourceUri;
            playlist.folder = folder;
            playlist.title = title;
            playlist.extraData = extraData;
            for (AudioItem track : tracks) {
                playlist.add(track);
            }
            return playlist;
        }

        public boolean isPending() {
            return state == State.PENDING;
        }

        public boolean isRunning() {
            return state == State.RUNNING;
        }

        public boolean isCancelled() {
            return state == State.CANCELLED;
        }

        public void cancel() {
            state = State.CANCELLED;
        }
    }

    /**
     * A playlist kept as a JSON file in the app's files dir. open reads the file, read turns it
     * into a playlist, save writes one; state follows the work and a manager sets CANCELLED.
     */
    public static class PlaylistStorage {
        public enum StorageState {
            IDLE,
            ACTIVE,
            WORKING,
            DONE,
            FAILED,
            CANCELLED
        }

        /**
         * Volatile so that a CANCELLED set from another thread stops the read loop in open.
         */
        public volatile StorageState state = StorageState.IDLE;
        /**
         * Set by open from File.lastModified, in milliseconds since the epoch.
         */
        public long lastModified;
        private Playlist playlist;
        /**
         * Text read by open and parsed by read, so read needs a successful open first.
         */
        private String json;

        public PlaylistStorage() {
        }

        /**
         * save writes the playlist given here; the no-argument constructor serves open and read.
         */
        public PlaylistStorage(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Reads the file and its time; FileNotFoundException when there is none.
         */
        public void open(Context context, String filename) throws IOException {
            // Relative to getFilesDir, the folder that openFileOutput in save writes to, so the
            // same filename finds the saved file.
            File file = new File(context.getFilesDir(), filename);
            if (!file.exists()) {
                throw new FileNotFoundException(file.getPath());
            }
            state = StorageState.ACTIVE;
            lastModified = file.lastModified();
            byte[] data = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int read = 0;
                // Loops because one read may return fewer bytes than asked for; it stops at end of
                // stream or once state leaves ACTIVE.
                while (read < data.length && state == StorageState.ACTIVE) {
                    int count = in.read(data, read, data.length - read);
                    if (count < 0) {
                        break;
                    }
                    read += count;
                }
            } finally {
                in.close();
            }
            json = new String(data, "UTF-8");
        }

        public Playlist read(Context context) throws IOException {
            try {
                // Every key must be present; a missing key or a bad enum name becomes an
                // IOException with state FAILED.
                JSONObject object = new JSONObject(json);
                Playlist loaded = new Playlist();
                loaded.id = object.getString("id");
                loaded.name = object.getString("name");
                loaded.title = object.getString("title");
                loaded.sourceUri = object.getString("sourceUri");
                loaded.folder = object.getString("folder");
                loaded.extraData = object.getString("extraData");
                loaded.ownerClassName = object.getString("ownerClassName");
                loaded.shuffleMode = ShuffleMode.valueOf(object.getString("shuffleMode"));
                loaded.repeatMode = RepeatMode.valueOf(object.getString("repeatMode"));
                JSONArray tracks = object.getJSONArray("tracks");
                for (int i = 0; i < tracks.length(); ++i) {
                    JSONObject track = tracks.getJSONObject(i);
                    AudioItem item = new AudioItem(track.getString("uri"), track.getString("title"),
                            track.getString("description"),
                            AudioItem.Type.valueOf(track.getString("type")));
                    item.artist = track.getString("artist");
                    item.album = track.getString("album");
                    item.year = track.getString("year");
                    loaded.add(item);
                }
                JSONArray order = object.getJSONArray("order");
                // Copies no more entries than there are tracks, and missing entries keep the
                // values add gave: two stored entries for three tracks leave order[2] = 2.
                for (int i = 0; i < order.length() && i < loaded.order.length; ++i) {
                    loaded.order[i] = order.getInt(i);
                }
                // The stored order counts as drawn only in SHUFFLE; a SEQUENTIAL list switched to
                // SHUFFLE later draws a fresh order.
                loaded.orderDrawn = loaded.shuffleMode == ShuffleMode.SHUFFLE;
                // A stored index that is out of range becomes -1.
                loaded.setCurrentIndex(object.getInt("currentIndex"));
                state = StorageState.DONE;
                return loaded;
            } catch (JSONException | IllegalArgumentException e) {
                state = StorageState.FAILED;
                throw new IOException(e);
            }
        }

        public void save(Context context, String filename) throws IOException {
            state = StorageState.WORKING;
            try {
                JSONObject object = new JSONObject();
                object.put("id", playlist.id);
                object.put("name", playlist.name);
                object.put("title", playlist.title);
                object.put("sourceUri", playlist.sourceUri);
                object.put("folder", playlist.folder);
                object.put("extraData", playlist.extraData);
                object.put("ownerClassName", playlist.ownerClassName);
                object.put("shuffleMode", playlist.shuffleMode.name());
                object.put("repeatMode", playlist.repeatMode.name());
                // -1 is stored as is and restores as no current track.
                object.put("currentIndex", playlist.currentIndex);
                JSONArray tracks = new JSONArray();
                JSONArray order = new JSONArray();
                for (int i = 0; i < playlist.size(); ++i) {
                    AudioItem item = playlist.items.get(i);
                    JSONObject track = new JSONObject();
                    track.put("uri", item.uri);
                    track.put("title", item.title);
                    track.put("description", item.description);
                    track.put("type", item.type.name());
                    track.put("artist", item.artist);
                    track.put("album", item.album);
                    track.put("year", item.year);
                    tracks.put(track);
                    // order is saved in every mode, one entry per track, so read can restore it.
                    order.put(playlist.order[i]);
                }
                object.put("tracks", tracks);
                object.put("order", order);
                // MODE_PRIVATE replaces any earlier file of that name, and the file is readable by
                // this app only.
                FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
                try {
                    out.write(object.toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                // DONE is set only after the bytes are written and the stream is closed.
                state = StorageState.DONE;
            } catch (JSONException e) {
                state = StorageState.FAILED;
                throw new IOException(e);
            }
        }

        /**
         * Ended by a cancel.
         */
        public boolean isFinished() {
            return state == StorageState.CANCELLED;
        }

        public boolean isFailed() {
            return state == StorageState.FAILED;
        }

        public boolean isActive() {
            return state == StorageState.ACTIVE;
        }

        public boolean isWorking() {
            return state == StorageState.WORKING;
        }
    }
}
