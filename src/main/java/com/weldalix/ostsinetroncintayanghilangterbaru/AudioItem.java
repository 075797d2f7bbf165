/*
 * Parcelable value for one playlist track: a fixed URI, title, description and type, plus artist,
 * album and year that are filled in later and start empty. The type decides whether the track
 * plays from assets, can be cached and can be shared, and matches compares tracks by URI and title
 * only.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist. An asset's uri is relative to the playlist's folder under assets/;
 * any other uri is a URL.
 */
public class AudioItem implements Parcelable {
    /**
     * The track's kind, named in the screens' track type arrays.
     */
    public enum Type {
        ASSET,
        URL,
        LIVE_STREAM,
        PLAYLIST;

        public boolean isLiveStream() {
            return this == LIVE_STREAM;
        }
    }

    private static final AudioItem EMPTY = new AudioItem("", "", "", Type.ASSET);

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Fields are read in the order writeToParcel writes them. The type travels by its
            // name, so renaming a constant breaks reading a parcel written with the old name.
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(),
                    Type.valueOf(in.readString()));
            // Artist, album and year are set after construction because the constructor does not
            // take them.
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    public final String uri;
    public final String title;
    public final String description;
    public final Type type;
    public String artist = "";
    public String album = "";
    public String year = "";

    public AudioItem(String uri, String title, String description, Type type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /**
     * The one empty item, used where a track is needed but there is none.
     */
    public static AudioItem empty() {
        return EMPTY;
    }

    /**
     * Both null, or both the same track.
     */
    public static boolean areSame(AudioItem a, AudioItem b) {
        // For example areSame(null, null) is true, while areSame(null, x) and areSame(x, null) are
        // false, since matches rejects null.
        return a == null ? b == null : a.matches(b);
    }

    public boolean isAsset() {
        return type == Type.ASSET;
    }

    /**
     * Only a file at a URL can be downloaded into the cache.
     */
    public boolean isCacheable() {
        return type == Type.URL;
    }

    /**
     * A web address means something to whoever the text is shared with; an asset path does not.
     */
    public boolean isUriShareable() {
        return type == Type.URL || type == Type.LIVE_STREAM;
    }

    /**
     * Same uri and title.
     */
    public boolean matches(AudioItem other) {
        // Description, type and the tag fields are ignored, and TextUtils.equals treats two null
        // URIs or two null titles as equal.
        return other != null && TextUtils.equals(uri, other.uri) && TextUtils.equals(title, other.title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(type.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }
}
