/*
 * Listens for a stream-info fetch for the activity and one AudioItem: a result is passed with the
 * item to the activity's access$2900, and a status message is kept in streamErrorMessage only for
 * codes -3 and -1.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1589321598_adf3814448$16
  implements StreamInfoFetcher.FetchListener
{
  final Audioplayer_1589321598_adf3814448 activity;
  final AudioItem val$item;

  Audioplayer_1589321598_adf3814448$16(Audioplayer_1589321598_adf3814448 paramAudioplayer_1589321598_adf3814448, AudioItem paramAudioItem)
  {
    activity = paramAudioplayer_1589321598_adf3814448;
    val$item = paramAudioItem;
  }

  @Override
  public final void onStreamInfo(StreamInfo paramStreamInfo)
  {
    Audioplayer_1589321598_adf3814448.access$2900(activity, val$item, paramStreamInfo);
  }

  @Override
  public final void onStatus(String paramString, int paramInt)
  {
    // Other status codes leave streamErrorMessage unchanged, so the last -3 or -1 message stays.
    if ((paramInt == -3) || (paramInt == -1))
      activity.streamErrorMessage = paramString;
  }
}
