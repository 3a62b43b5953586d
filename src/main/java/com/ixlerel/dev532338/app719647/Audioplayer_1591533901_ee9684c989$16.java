/*
 * Callback for fetching track info for one audio item. A successful load hands the activity, item
 * and info to access$2900, and an error may keep the returned text on the activity.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1591533901_ee9684c989$16 implements TrackInfoFetcher.AudioLoadCallback {
	final Audioplayer_1591533901_ee9684c989 activity;
	final AudioItem item;

	@Override
	public final void onTrackInfoLoaded(final TrackInfo2 info) {
		Audioplayer_1591533901_ee9684c989.access$2900(activity, item, info);
	}

	/**
	 * Any other error code drops the text, leaving lastBadHtml as it was; nothing else reports the
	 * error here.
	 */
	@Override
	public final void onLoadError(final String dump, int code) {
		// Keep the returned text for error codes -3 and -1
		if (code == -3 || code == -1) {
			activity.lastBadHtml = dump;
		}
	}

	Audioplayer_1591533901_ee9684c989$16(final Audioplayer_1591533901_ee9684c989 activity,
			final AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}
}
