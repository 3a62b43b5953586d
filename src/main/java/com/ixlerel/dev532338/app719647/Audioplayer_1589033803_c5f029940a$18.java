/*
 * For one AudioItem, removes dialog 3 and shows dialog 2 with only the item's title and
 * description, blanking artist, album, genre and comment.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1589033803_c5f029940a$18 implements Runnable {
    final AudioItem item;
    final Audioplayer_1589033803_c5f029940a outer;

    Audioplayer_1589033803_c5f029940a$18(final Audioplayer_1589033803_c5f029940a this$0, final AudioItem val$item) {
        this.outer = this$0;
        this.item = val$item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer_1589033803_c5f029940a.access$4500(this.outer);
        // Unlike the track-info callback, this calls access$4700 before the info fields are
        // filled, not after trackInfoReady is set.
        Audioplayer_1589033803_c5f029940a.access$4700(this.outer);
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoGenre = "";
        this.outer.infoComment = "";
        this.outer.infoDescription = this.item.description;
        Audioplayer_1589033803_c5f029940a.access$4300(this.outer);
        this.outer.trackInfoReady = true;
        this.outer.showDialog(2);
    }
}
