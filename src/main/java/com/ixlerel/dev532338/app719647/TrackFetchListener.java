/*
 * Links a stream-info fetch for one audio item back to the player: a fetched StreamInfo goes with
 * the item to playTrack2, and for statuses -3 and -1 the returned HTML is kept in lastBadHtml.
 */
package com.ixlerel.dev532338.app719647;

final class TrackFetchListener implements StreamInfoFetcher.FetchListener
{
  private final Audioplayer_1589116798_bd2ad3c738 audioplayer;
  private final AudioItem item;

  TrackFetchListener( Audioplayer_1589116798_bd2ad3c738 audioplayer, AudioItem item )
  {
    this.audioplayer = audioplayer;
    this.item = item;
  }

  @Override
  public final void onStreamInfoFetched( StreamInfo streamInfo ) {
    audioplayer.playTrack2( item, streamInfo );
  }

  @Override
  public final void onFetchStatus( String html, int status ) {
    if ((status == -3) || (status == -1)) {
      audioplayer.lastBadHtml = html;
    }
  }
}
