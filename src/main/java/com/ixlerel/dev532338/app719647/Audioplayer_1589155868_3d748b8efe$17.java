/*
 * Fills the player's track info fields for one item from a lookup result, then marks track info as
 * shown and opens dialog 2 in place of dialog 3.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1589155868_3d748b8efe$17 implements InfoCallback {
	
	final Audioplayer_1589155868_3d748b8efe audioplayer;
	
	final AudioItem item;

	Audioplayer_1589155868_3d748b8efe$17(final Audioplayer_1589155868_3d748b8efe audioplayer, final AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo data) {
		audioplayer.removeDialog(3);
		Audioplayer_1589155868_3d748b8efe.access$4500(audioplayer);
		// Title and description always come from the item itself, never from the lookup result.
		audioplayer.trackInfoTitle = item.title;

		if (data != null) {
			audioplayer.trackInfoArtist = data.artist;
			audioplayer.trackInfoAlbum = data.album;
			audioplayer.trackInfoYear = data.year;
		} else {
			audioplayer.trackInfoArtist = "";
			audioplayer.trackInfoAlbum = "";
			audioplayer.trackInfoYear = "";
		}

		audioplayer.trackInfoShoutcast = "";
		audioplayer.trackInfoDescription = item.description;
		Audioplayer_1589155868_3d748b8efe.access$4300(audioplayer);
		audioplayer.showingTrackInfo = true;
		Audioplayer_1589155868_3d748b8efe.access$4700(audioplayer);
		audioplayer.showDialog(2);
	}
}
