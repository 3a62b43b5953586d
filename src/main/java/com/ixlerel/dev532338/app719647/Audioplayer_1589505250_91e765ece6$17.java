/*
 * Applies track info for one audio item to the activity. It closes dialog 3, copies title, artist
 * and album from the TrackInfo, or uses empty strings when none arrived, and records the item's
 * name and path. It then marks the info as loaded and opens dialog 2.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1589505250_91e765ece6$17 implements TrackInfoCallback {
    final Audioplayer_1589505250_91e765ece6 activity;
    final AudioItem audioItem;

    Audioplayer_1589505250_91e765ece6$17(Audioplayer_1589505250_91e765ece6 activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override // com.ixlerel.dev532338.app719647.TrackInfoCallback
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Audioplayer_1589505250_91e765ece6.access$4500(activity);
        activity.itemName = audioItem.name;
        if (null != trackInfo) {
            activity.infoTitle = trackInfo.title;
            activity.infoArtist = trackInfo.artist;
            activity.infoAlbum = trackInfo.album;
        } else {
            activity.infoTitle = "";
            activity.infoArtist = "";
            activity.infoAlbum = "";
        }
        activity.infoExtra = "";
        activity.itemPath = audioItem.path;
        Audioplayer_1589505250_91e765ece6.access$4300(activity);
        activity.infoLoaded = true;
        // Runs after infoLoaded is set to true, unlike the Runnable variant in the next file,
        // which calls this helper before filling the fields.
        Audioplayer_1589505250_91e765ece6.access$4700(activity);
        activity.showDialog(2);
    }
}
