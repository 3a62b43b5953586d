/*
 * Opens the track-info dialog for one item without any fetched details. It removes dialog 3, takes
 * the title and description from the item, blanks artist, album, year and Shoutcast, and shows
 * dialog 2.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1589211291_54c535318e$18 implements Runnable {

    final Audioplayer_1589211291_54c535318e this$0;
    final AudioItem val$item;

    Audioplayer_1589211291_54c535318e$18(Audioplayer_1589211291_54c535318e _this, AudioItem audioitem) {
        this$0 = _this;
        val$item = audioitem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_1589211291_54c535318e.access$4500(this$0);
        Audioplayer_1589211291_54c535318e.access$4700(this$0);
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Audioplayer_1589211291_54c535318e.access$4300(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
