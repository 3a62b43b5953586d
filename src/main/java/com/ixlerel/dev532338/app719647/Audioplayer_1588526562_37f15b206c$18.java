/*
 * Runnable that sets the player's info to the AudioItem's title and URL, with artist, album, genre
 * and comment blank. It then removes dialog 3 and shows dialog 2, like the null-TrackInfo path of
 * $17, except that access$4700 runs here before the fields change.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1588526562_37f15b206c$18 implements Runnable {
  final Audioplayer_1588526562_37f15b206c outer;
  final AudioItem item;
  
   Audioplayer_1588526562_37f15b206c$18(final Audioplayer_1588526562_37f15b206c audioplayer_1588526562_37f15b206c, final AudioItem audioItem) {
    this.outer = audioplayer_1588526562_37f15b206c;
    this.item = audioItem;
  }
  
  @Override public final void run() {
    outer.removeDialog(3);
    Audioplayer_1588526562_37f15b206c.access$4500(outer);
    Audioplayer_1588526562_37f15b206c.access$4700(outer);
    outer.infoTitle = item.title;
    outer.infoArtist = "";
    outer.infoAlbum = "";
    outer.infoGenre = "";
    outer.infoComment = "";
    outer.infoUrl = item.url;
    Audioplayer_1588526562_37f15b206c.access$4300(outer);
    outer.infoChanged = true;
    outer.showDialog(2);
  }
}
