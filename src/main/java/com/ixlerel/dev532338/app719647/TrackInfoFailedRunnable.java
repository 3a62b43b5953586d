/*
 * Removes dialog 3 and tells the user that track info could not be fetched.
 */
package com.ixlerel.dev532338.app719647;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable
{
  private final Audioplayer_1589116798_bd2ad3c738 audioplayer;

  TrackInfoFailedRunnable( Audioplayer_1589116798_bd2ad3c738 audioplayer )
  {
    this.audioplayer = audioplayer;
  }

  @Override
  public final void run()
  {
    audioplayer.removeDialog(3);
    // A duration of 1 is Toast.LENGTH_LONG.
    Toast.makeText(audioplayer, R.string.unable_to_get_track_info, 1).show();
  }
}
