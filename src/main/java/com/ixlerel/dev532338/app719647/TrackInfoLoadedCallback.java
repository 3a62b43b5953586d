/*
 * Receives fetched track info for one item, fills the player's track-info fields and shows dialog
 * 2: title and description always come from the item, artist, album and year come from the
 * TrackInfo, and shoutcast is always emptied.
 */
package com.ixlerel.dev532338.app719647;

final class TrackInfoLoadedCallback implements InfoCallback
{
  private final Audioplayer_1589116798_bd2ad3c738 audioplayer;
  private final AudioItem item;

  TrackInfoLoadedCallback( Audioplayer_1589116798_bd2ad3c738 audioplayer, AudioItem item )
  {
    this.audioplayer = audioplayer;
    this.item = item;
  }

  @Override
  public final void onTrackInfo( TrackInfo trackInfo )
  {
    audioplayer.removeDialog(3);

    Audioplayer_1589116798_bd2ad3c738.access$4500(audioplayer);
    audioplayer.trackInfoTitle = item.title;
    // A null TrackInfo is treated as no metadata, so the three fields become empty strings rather
    // than null, the same values TrackInfoBlankRunnable sets.
    if (trackInfo != null) {
      audioplayer.trackInfoArtist = trackInfo.artist;
      audioplayer.trackInfoAlbum = trackInfo.album;
      audioplayer.trackInfoYear = trackInfo.year;
    }
    else {
      audioplayer.trackInfoArtist = "";
      audioplayer.trackInfoAlbum = "";
      audioplayer.trackInfoYear = "";
    }
    audioplayer.trackInfoShoutcast = "";
    audioplayer.trackInfoDescription = item.description;
    Audioplayer_1589116798_bd2ad3c738.access$4300(audioplayer);

    audioplayer.showingTrackInfo = true;
    Audioplayer_1589116798_bd2ad3c738.access$4700(audioplayer);
    audioplayer.showDialog(2);
  }
}
