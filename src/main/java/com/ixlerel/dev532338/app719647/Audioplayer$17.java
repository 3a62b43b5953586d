/*
 * Callback that gets track info for one audio item. It removes dialog 3, fills the player's
 * track-info fields from the item and the result, then opens dialog 2.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer$17 implements InfoCallback {
    final Audioplayer this$0;
    final AudioItem val$item;

    Audioplayer$17(final Audioplayer this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Audioplayer.access$4500(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        // A null result still opens the dialog, with artist, album and year set to empty strings
        // instead of null.
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        }
        else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        // Set to empty on both branches, because neither the item nor the result supplies it here.
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Audioplayer.access$4300(this.this$0);
        this.this$0.showingTrackInfo = true;
        Audioplayer.access$4700(this.this$0);
        this.this$0.showDialog(2);
    }
}
