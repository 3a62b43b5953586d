/*
 * Runnable that opens the track-info dialog for one audio item with no fetched tags. It removes
 * dialog 3, takes the title and description from the item, empties the other fields and opens
 * dialog 2.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer$18 implements Runnable {
    final Audioplayer this$0;
    final AudioItem val$item;

    Audioplayer$18(final Audioplayer this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer.access$4500(this.this$0);
        // Unlike the callback path, both helper calls run before any field is filled.
        Audioplayer.access$4700(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Audioplayer.access$4300(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
