/*
 * Runnable that shows dialog 2 for an item without fetched track info. Only the title and
 * description come from the item; artist, album, year and metadata are blanked.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1591533901_ee9684c989$18 implements Runnable {
	final Audioplayer_1591533901_ee9684c989 activity;
	final AudioItem item;

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audioplayer_1591533901_ee9684c989.access$4500(activity);
		// Unlike the $17 callback, access$4700 runs here before the fields are set.
		Audioplayer_1591533901_ee9684c989.access$4700(activity);
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoMetadata = "";
		activity.trackInfoDescription = item.description;
		Audioplayer_1591533901_ee9684c989.access$4300(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

	Audioplayer_1591533901_ee9684c989$18(final Audioplayer_1591533901_ee9684c989 activity,
			final AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}
}
