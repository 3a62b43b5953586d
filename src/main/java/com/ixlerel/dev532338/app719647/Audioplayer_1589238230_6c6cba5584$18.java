/*
 * Fallback that shows the item's title and description with every other track-info field empty.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1589238230_6c6cba5584$18 implements Runnable {
	final Audioplayer_1589238230_6c6cba5584 audioplayer;
	final AudioItem item;

	Audioplayer_1589238230_6c6cba5584$18(Audioplayer_1589238230_6c6cba5584 audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void run() {
		audioplayer.removeDialog(3);
		Audioplayer_1589238230_6c6cba5584.clearTrackInfo(audioplayer);
		// Runs before the fields are filled and before infoLoaded is set, unlike the callback that
		// has track info.
		Audioplayer_1589238230_6c6cba5584.updateInfoDisplay(audioplayer);
		audioplayer.trackInfoTitle = item.title;
		audioplayer.trackInfoArtist = "";
		audioplayer.trackInfoAlbum = "";
		audioplayer.trackInfoYear = "";
		audioplayer.trackInfoShoutcast = "";
		audioplayer.trackInfoDescription = item.description;
		Audioplayer_1589238230_6c6cba5584.refreshTrackInfoViews(audioplayer);
		audioplayer.infoLoaded = true;
		audioplayer.showDialog(2);
	}
}
