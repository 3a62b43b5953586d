/*
 * Handles a track-info result for one item. It removes dialog 3, fills the owner's info fields and
 * shows dialog 2. A null TrackInfo leaves artist, album and genre as empty strings rather than
 * null. The comment is always cleared, and the title and URL always come from the item, not from
 * the lookup.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1589065912_41633676d2$17 implements InfoCallback {
    final Audioplayer_1589065912_41633676d2 owner;
    final AudioItem item;

    Audioplayer_1589065912_41633676d2$17(final Audioplayer_1589065912_41633676d2 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        Audioplayer_1589065912_41633676d2.access$4500(this.owner);
        this.owner.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoAlbum = trackInfo.album;
            this.owner.infoGenre = trackInfo.genre;
        } else {
            final Audioplayer_1589065912_41633676d2 activity = this.owner;
            final String empty = "";
            activity.infoArtist = empty;
            this.owner.infoAlbum = empty;
            this.owner.infoGenre = empty;
        }
        this.owner.infoComment = "";
        this.owner.infoUrl = this.item.url;
        Audioplayer_1589065912_41633676d2.access$4300(this.owner);
        // Set just before showDialog(2) and after access$4300, matching the order used in $18.
        this.owner.infoDialogShown = true;
        Audioplayer_1589065912_41633676d2.access$4700(this.owner);
        this.owner.showDialog(2);
    }
}
