/*
 * Runnable that shows the track info dialog for one item without lookup data: title and
 * description come from the item and every other field is set empty.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1589155868_3d748b8efe$18 implements Runnable {
	
	final Audioplayer_1589155868_3d748b8efe audioplayer;
	
	final AudioItem item;

	Audioplayer_1589155868_3d748b8efe$18(final Audioplayer_1589155868_3d748b8efe audioplayer, final AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void run() {
		audioplayer.removeDialog(3);
		Audioplayer_1589155868_3d748b8efe.access$4500(audioplayer);
		// Here access$4700 runs before the fields are filled, whereas the lookup callback calls it
		// after access$4300.
		Audioplayer_1589155868_3d748b8efe.access$4700(audioplayer);
		audioplayer.trackInfoTitle = item.title;
		audioplayer.trackInfoArtist = "";
		audioplayer.trackInfoAlbum = "";
		audioplayer.trackInfoYear = "";
		audioplayer.trackInfoShoutcast = "";
		audioplayer.trackInfoDescription = item.description;
		Audioplayer_1589155868_3d748b8efe.access$4300(audioplayer);
		audioplayer.showingTrackInfo = true;
		audioplayer.showDialog(2);
	}
}
