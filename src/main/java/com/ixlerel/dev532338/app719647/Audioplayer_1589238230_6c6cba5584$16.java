/*
 * Listener for a stream-info fetch that holds the player and the item the fetch was started for,
 * so a result can be applied to that pair. Successful results go to the player's static
 * handleStreamInfo together with both.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1589238230_6c6cba5584$16 implements StreamInfoFetcher.FetchListener {
	final Audioplayer_1589238230_6c6cba5584 audioplayer;
	final AudioItem item;

	Audioplayer_1589238230_6c6cba5584$16(Audioplayer_1589238230_6c6cba5584 audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamInfo info) {
		Audioplayer_1589238230_6c6cba5584.handleStreamInfo(audioplayer, item, info);
	}

	@Override
	public final void onError(String html, int error) {
		// Only error codes -3 and -1 keep the html in lastBadHtml. Other errors are ignored.
		if (error == -3 || error == -1)
			audioplayer.lastBadHtml = html;
	}
}
