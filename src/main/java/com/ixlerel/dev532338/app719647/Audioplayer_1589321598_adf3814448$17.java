/*
 * Fills the activity's track-info fields for one AudioItem once track info arrives, then shows
 * dialog 2 in place of dialog 3.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1589321598_adf3814448$17
  implements TrackInfoListener
{
  final Audioplayer_1589321598_adf3814448 activity;
  final AudioItem val$item;

  Audioplayer_1589321598_adf3814448$17(Audioplayer_1589321598_adf3814448 paramAudioplayer_1589321598_adf3814448, AudioItem paramAudioItem)
  {
    activity = paramAudioplayer_1589321598_adf3814448;
    val$item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    activity.removeDialog(3);
    Audioplayer_1589321598_adf3814448.access$4500(activity);
    activity.infoLocation = val$item.location;
    // A null TrackInfo still opens the dialog, with blank title, artist and album; location and
    // description always come from the item.
    if (paramTrackInfo != null)
    {
      activity.infoTitle = paramTrackInfo.title;
      activity.infoArtist = paramTrackInfo.artist;
      activity.infoAlbum = paramTrackInfo.album;
    }
    else
    {
      activity.infoTitle = "";
      activity.infoArtist = "";
      activity.infoAlbum = "";
    }
    // The comment is blank in both branches.
    activity.infoComment = "";
    activity.infoDescription = val$item.description;
    // access$4300 runs after all info fields are set, and showTrackInfo is set before access$4700
    // and the dialog.
    Audioplayer_1589321598_adf3814448.access$4300(activity);
    activity.showTrackInfo = true;
    Audioplayer_1589321598_adf3814448.access$4700(activity);
    activity.showDialog(2);
  }
}
