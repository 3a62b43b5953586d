package com.ixlerel.dev532338.app719647;

/**
 * What a track info lookup found: the song playing (or the file's own title) and, for a live
 * stream, its server's status line. empty() is one shared value that stands for "nothing known".
 */
public class StreamInfo {

    private static final StreamInfo EMPTY = new StreamInfo("", 0, 0, 0, 0, 0, 0);

    /** Non-zero while the server is up and has a source. */
    public final int serverStatus;
    public final int currentListeners;
    public final int uniqueListeners;
    public final int peakListeners;
    public final int maxListeners;
    /** In kbit/s. */
    public final int bitrate;
    private final String songTitle;

    public StreamInfo(String songTitle, int serverStatus, int currentListeners, int uniqueListeners,
                      int peakListeners, int maxListeners, int bitrate) {
        this.songTitle = songTitle != null ? songTitle : "";
        this.serverStatus = serverStatus;
        this.currentListeners = currentListeners;
        this.uniqueListeners = uniqueListeners;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.bitrate = bitrate;
    }

    public static StreamInfo empty() {
        return EMPTY;
    }

    /** Never null; "" when unknown. */
    public String getSongTitle() {
        return songTitle;
    }

    /** A file's own tags as InfoLoadingTask.fromTags read them; null when absent or unknown. */
    public String title;
    public String artist;
    public String album;
    public String year;
}
