/*
 * Handles the outcome of a stream info fetch for one audio item, passing a successful result and
 * that item back to the player.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1589155868_3d748b8efe$16 implements StreamInfoFetcher.FetchListener {
	
	final Audioplayer_1589155868_3d748b8efe audioplayer;
	
	final AudioItem item;

	Audioplayer_1589155868_3d748b8efe$16(final Audioplayer_1589155868_3d748b8efe audioplayer, final AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(final StreamInfo data) {
		Audioplayer_1589155868_3d748b8efe.access$2900(audioplayer, item, data);
	}

	@Override
	public final void onError(final String html, final int responseCode) {
		// Only these two codes store the HTML on the player; any other code leaves lastBadHtml as
		// it was.
		if (responseCode == -3 || responseCode == -1) {
			audioplayer.lastBadHtml = html;
		}
	}
}
