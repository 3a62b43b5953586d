/*
 * Receives fetched track info for one item, fills the outer player's track-info fields, removes
 * dialog 3 and then shows dialog 2. A null result still opens the dialog, with the item's title
 * and description and empty artist, album and year.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1589211291_54c535318e$17 implements TrackInfoCallback {

    final Audioplayer_1589211291_54c535318e this$0;
    final AudioItem val$item;

    Audioplayer_1589211291_54c535318e$17(Audioplayer_1589211291_54c535318e _this, AudioItem audioitem) {
        this$0 = _this;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this$0.removeDialog(3);
        Audioplayer_1589211291_54c535318e.access$4500(this$0);
        this$0.trackInfoTitle = val$item.title;
        if (trackInfo != null) {
            this$0.trackInfoArtist = trackInfo.artist;
            this$0.trackInfoAlbum = trackInfo.album;
            this$0.trackInfoYear = trackInfo.year;
        } else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        // Cleared every time so that a value left by an earlier item is not shown.
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Audioplayer_1589211291_54c535318e.access$4300(this$0);
        this$0.showingTrackInfo = true;
        Audioplayer_1589211291_54c535318e.access$4700(this$0);
        this$0.showDialog(2);
    }
}
