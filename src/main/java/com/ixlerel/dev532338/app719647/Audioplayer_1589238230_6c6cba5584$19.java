/*
 * Removes dialog 3 and shows a toast with the unable_to_get_track_info string when track info
 * cannot be fetched.
 */
package com.ixlerel.dev532338.app719647;

import android.widget.Toast;

final class Audioplayer_1589238230_6c6cba5584$19 implements Runnable {
	final Audioplayer_1589238230_6c6cba5584 audioplayer;

	Audioplayer_1589238230_6c6cba5584$19(Audioplayer_1589238230_6c6cba5584 audioplayer) {
		this.audioplayer = audioplayer;
	}

	@Override
	public final void run() {
		audioplayer.removeDialog(3);
		Toast.makeText(audioplayer, R.string.unable_to_get_track_info, 1).show();
	}
}
