/*
 * Removes dialog 3 and shows a long toast (duration 1 is Toast.LENGTH_LONG) saying that track info
 * could not be obtained.
 */
package com.ixlerel.dev532338.app719647;

import android.widget.Toast;

final class Audioplayer_1589297124_75b905a671$19 implements Runnable
{
	final Audioplayer_1589297124_75b905a671	audioplayer;
	
	Audioplayer_1589297124_75b905a671$19 (Audioplayer_1589297124_75b905a671 the_audioplayer)
	{
		audioplayer = the_audioplayer;
	}

	@Override
	public final void run()
	{
		audioplayer.removeDialog (3);
		Toast.makeText (audioplayer, R.string.unable_to_get_track_info, 1).show();
	}
}
