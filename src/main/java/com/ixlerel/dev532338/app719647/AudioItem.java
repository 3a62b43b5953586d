package com.ixlerel.dev532338.app719647;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One entry of a playlist. The uri is a file name inside the playlist's asset folder, or an
 * http(s) address for a remote track or live stream.
 */
public class AudioItem implements Parcelable {

    /**
     * The kind of entry, as named in a screen's track types array. PLAYLIST marks a list of tracks
     * (an M3U file in the assets or at a URL) that a PlaylistExpander replaces by its tracks.
     */
    public enum Type {
        TRACK, LIVE_STREAM, PLAYLIST;

        public boolean isLiveStream() {
            return this == LIVE_STREAM;
        }

        /** An unknown or empty name counts as TRACK. */
        static Type parse(String name) {
            for (Type type : values()) {
                if (type.name().equalsIgnoreCase(name == null ? "" : name.trim())) {
                    return type;
                }
            }
            return TRACK;
        }
    }

    private static final AudioItem EMPTY = new AudioItem(null, null, null, Type.TRACK);

    public String title;
    public String uri;
    public String description;
    public String artist;
    public String album;
    public String year;
    public Type type;

    public AudioItem(String uri, String title, String description, Type type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /** The shared placeholder item: it is the same item as no other. */
    public static AudioItem empty() {
        return EMPTY;
    }

    public boolean isRemote() {
        return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    public boolean isAsset() {
        return uri != null && uri.length() > 0 && !uri.contains("://") && !uri.startsWith("/");
    }

    /** Only a remote address means something to whoever the uri is shared with. */
    public boolean hasShareableUri() {
        return isRemote();
    }

    public boolean isSameItem(AudioItem other) {
        return other != null && uri != null && uri.equals(other.uri)
                && TextUtils.equals(title, other.title) && type == other.type;
    }

    public static boolean areSame(AudioItem a, AudioItem b) {
        return a == b || (a != null && a.isSameItem(b));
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
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
        out.writeString(type.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        public AudioItem createFromParcel(Parcel in) {
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), null);
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            item.type = Type.valueOf(in.readString());
            return item;
        }

        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
