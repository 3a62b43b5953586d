/*
 * Callback for a track-info lookup that fills the player's track-info fields for one item and
 * shows dialog 2 after removing dialog 3.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1589238230_6c6cba5584$17 implements InfoCallback {
	final Audioplayer_1589238230_6c6cba5584 audioplayer;
	final AudioItem item;

	Audioplayer_1589238230_6c6cba5584$17(Audioplayer_1589238230_6c6cba5584 audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		audioplayer.removeDialog(3);
		Audioplayer_1589238230_6c6cba5584.clearTrackInfo(audioplayer);
		audioplayer.trackInfoTitle = item.title;
		// Title and description always come from the item; artist, album and year come from
		// trackInfo, or become empty strings when it is null.
		if (trackInfo != null) {
			audioplayer.trackInfoArtist = trackInfo.artist;
			audioplayer.trackInfoAlbum = trackInfo.album;
			audioplayer.trackInfoYear = trackInfo.year;
		} else {
			audioplayer.trackInfoArtist = "";
			audioplayer.trackInfoAlbum = "";
			audioplayer.trackInfoYear = "";
		}
		audioplayer.trackInfoShoutcast = "";
		audioplayer.trackInfoDescription = item.description;
		// Views are refreshed before infoLoaded is set and updateInfoDisplay runs, so the display
		// sees the new values.
		Audioplayer_1589238230_6c6cba5584.refreshTrackInfoViews(audioplayer);
		audioplayer.infoLoaded = true;
		Audioplayer_1589238230_6c6cba5584.updateInfoDisplay(audioplayer);
		audioplayer.showDialog(2);
	}
}
