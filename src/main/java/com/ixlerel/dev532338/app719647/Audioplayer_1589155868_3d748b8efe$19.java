/*
 * Runnable that removes dialog 3 and tells the user with a long toast that track info could not be
 * fetched.
 */
package com.ixlerel.dev532338.app719647;

import android.widget.Toast;

final class Audioplayer_1589155868_3d748b8efe$19 implements Runnable {
	
	final Audioplayer_1589155868_3d748b8efe audioplayer;

	Audioplayer_1589155868_3d748b8efe$19(final Audioplayer_1589155868_3d748b8efe audioplayer) {
		this.audioplayer = audioplayer;
	}

	@Override
	public final void run() {
		audioplayer.removeDialog(3);
		Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
