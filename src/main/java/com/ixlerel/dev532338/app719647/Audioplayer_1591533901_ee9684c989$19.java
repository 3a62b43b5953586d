/*
 * Runnable for a failed track-info lookup: it removes dialog 3 and shows a toast.
 */
package com.ixlerel.dev532338.app719647;

import android.widget.Toast;

final class Audioplayer_1591533901_ee9684c989$19 implements Runnable {
	final Audioplayer_1591533901_ee9684c989 activity;

	@Override
	public final void run() {
		activity.removeDialog(3);
		// Duration 1 is Toast.LENGTH_LONG.
		Toast.makeText(activity,
				R.string.unable_to_get_track_info, 1).show();
	}

	Audioplayer_1591533901_ee9684c989$19(final Audioplayer_1591533901_ee9684c989 activity) {
		super();
		this.activity = activity;
	}
}
