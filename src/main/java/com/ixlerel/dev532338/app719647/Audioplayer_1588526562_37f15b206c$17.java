/*
 * Fills the player's info fields for one AudioItem when track info arrives, then removes dialog 3
 * and shows dialog 2.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1588526562_37f15b206c$17 implements InfoCallback {
  final Audioplayer_1588526562_37f15b206c outer;
  final AudioItem item;
  
   Audioplayer_1588526562_37f15b206c$17(final Audioplayer_1588526562_37f15b206c audioplayer_1588526562_37f15b206c, final AudioItem audioItem) {
    this.outer = audioplayer_1588526562_37f15b206c;
    this.item = audioItem;
  }
  
  @Override public final void onInfo(final TrackInfo trackInfo) {
    outer.removeDialog(3);
    Audioplayer_1588526562_37f15b206c.access$4500(outer);
    outer.infoTitle = item.title;
    // A null TrackInfo still leads to the dialog, with artist, album and genre blank; title and
    // URL always come from the item itself.
    if (trackInfo != null) {
      outer.infoArtist = trackInfo.artist;
      outer.infoAlbum = trackInfo.album;
      outer.infoGenre = trackInfo.genre;
    } else {
      outer.infoArtist = "";
      outer.infoAlbum = "";
      outer.infoGenre = "";
    }
    outer.infoComment = "";
    outer.infoUrl = item.url;
    Audioplayer_1588526562_37f15b206c.access$4300(outer);
    // Unlike the Runnable in $18, access$4700 runs here only after the fields are filled and
    // infoChanged is true.
    outer.infoChanged = true;
    Audioplayer_1588526562_37f15b206c.access$4700(outer);
    outer.showDialog(2);
  }
}
