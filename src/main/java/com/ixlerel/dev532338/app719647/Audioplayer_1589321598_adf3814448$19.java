/*
 * Closes dialog 3 and shows the unable_to_get_track_info message as a toast with duration 1, which
 * is Toast.LENGTH_LONG.
 */
package com.ixlerel.dev532338.app719647;

import android.widget.Toast;

final class Audioplayer_1589321598_adf3814448$19
  implements Runnable
{
  final Audioplayer_1589321598_adf3814448 activity;

  Audioplayer_1589321598_adf3814448$19(Audioplayer_1589321598_adf3814448 paramAudioplayer_1589321598_adf3814448)
  {
    activity = paramAudioplayer_1589321598_adf3814448;
  }

  @Override
  public final void run()
  {
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
  }
}
