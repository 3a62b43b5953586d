/*
 * Shows track info for one AudioItem with only its location and description, leaving title,
 * artist, album and comment blank, then opens dialog 2 after removing dialog 3.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1589321598_adf3814448$18
  implements Runnable
{
  final Audioplayer_1589321598_adf3814448 activity;
  final AudioItem val$item;

  Audioplayer_1589321598_adf3814448$18(Audioplayer_1589321598_adf3814448 paramAudioplayer_1589321598_adf3814448, AudioItem paramAudioItem)
  {
    activity = paramAudioplayer_1589321598_adf3814448;
    val$item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    activity.removeDialog(3);
    Audioplayer_1589321598_adf3814448.access$4500(activity);
    // Unlike the track-info listener, this calls access$4700 before the fields are filled and
    // before showTrackInfo is set.
    Audioplayer_1589321598_adf3814448.access$4700(activity);
    activity.infoLocation = val$item.location;
    activity.infoTitle = "";
    activity.infoArtist = "";
    activity.infoAlbum = "";
    activity.infoComment = "";
    activity.infoDescription = val$item.description;
    Audioplayer_1589321598_adf3814448.access$4300(activity);
    activity.showTrackInfo = true;
    activity.showDialog(2);
  }
}
