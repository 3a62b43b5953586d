/*
 * Shows the track-info dialog for an item using only the item's own title and description: after
 * removing dialog 3 and calling the player's helper methods, it sets artist, album, year and
 * shoutcast to empty strings, flags showingTrackInfo and shows dialog 2.
 */
package com.ixlerel.dev532338.app719647;

final class TrackInfoBlankRunnable implements Runnable
{
  private final Audioplayer_1589116798_bd2ad3c738 audioplayer;
  private final AudioItem item;

  TrackInfoBlankRunnable( Audioplayer_1589116798_bd2ad3c738 audioplayer, AudioItem item )
  {
    this.audioplayer = audioplayer;
    this.item = item;
  }

  @Override
  public final void run()
  {
    audioplayer.removeDialog(3);
    Audioplayer_1589116798_bd2ad3c738.access$4500(audioplayer);
    Audioplayer_1589116798_bd2ad3c738.access$4700(audioplayer);
    audioplayer.trackInfoTitle = item.title;
    audioplayer.trackInfoArtist = "";
    audioplayer.trackInfoAlbum = "";
    audioplayer.trackInfoYear = "";
    audioplayer.trackInfoShoutcast = "";
    audioplayer.trackInfoDescription = item.description;
    Audioplayer_1589116798_bd2ad3c738.access$4300(audioplayer);
    audioplayer.showingTrackInfo = true;
    audioplayer.showDialog(2);
  }
}
