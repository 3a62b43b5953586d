/*
 * Once track info for one AudioItem has loaded, removes dialog 3, fills the player's info fields
 * from the item and the info, sets trackInfoReady and shows dialog 2.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1589033803_c5f029940a$17 implements InfoCallback {
    final AudioItem item;
    final Audioplayer_1589033803_c5f029940a outer;

    Audioplayer_1589033803_c5f029940a$17(final Audioplayer_1589033803_c5f029940a this$0, final AudioItem val$item) {
        this.outer = this$0;
        this.item = val$item;
    }

    @Override
    public final void onInfoLoaded(final TrackInfo info) {
        this.outer.removeDialog(3);
        Audioplayer_1589033803_c5f029940a.access$4500(this.outer);
        this.outer.infoTitle = this.item.title;
        // A null info still shows the dialog, with artist, album and genre blank; title and
        // description come from the item in both cases.
        if (info != null) {
            this.outer.infoArtist = info.artist;
            this.outer.infoAlbum = info.album;
            this.outer.infoGenre = info.genre;
        } else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoGenre = "";
        }
        this.outer.infoComment = "";
        this.outer.infoDescription = this.item.description;
        Audioplayer_1589033803_c5f029940a.access$4300(this.outer);
        this.outer.trackInfoReady = true;
        Audioplayer_1589033803_c5f029940a.access$4700(this.outer);
        this.outer.showDialog(2);
    }
}
