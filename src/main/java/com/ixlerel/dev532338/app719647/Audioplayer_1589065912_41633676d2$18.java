/*
 * Shows the info dialog for an item with only its title and URL, after removing dialog 3 and
 * blanking artist, album, genre and comment. It matches the null-TrackInfo path in $17, except
 * that access$4700 runs before the fields are set rather than after infoDialogShown.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1589065912_41633676d2$18 implements Runnable {
    final Audioplayer_1589065912_41633676d2 owner;
    final AudioItem item;

    Audioplayer_1589065912_41633676d2$18(final Audioplayer_1589065912_41633676d2 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audioplayer_1589065912_41633676d2.access$4500(this.owner);
        Audioplayer_1589065912_41633676d2.access$4700(this.owner);
        this.owner.infoTitle = this.item.title;
        final Audioplayer_1589065912_41633676d2 activity = this.owner;
        final String empty = "";
        activity.infoArtist = empty;
        this.owner.infoAlbum = empty;
        this.owner.infoGenre = empty;
        this.owner.infoComment = "";
        this.owner.infoUrl = this.item.url;
        Audioplayer_1589065912_41633676d2.access$4300(this.owner);
        this.owner.infoDialogShown = true;
        this.owner.showDialog(2);
    }
}
