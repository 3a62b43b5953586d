/*
 * Fills the activity's track-info fields from a TrackInfo result. It then removes dialog 3 and
 * shows dialog 2.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1591533901_ee9684c989$17 implements TrackInfoCallback {
	final Audioplayer_1591533901_ee9684c989 activity;
	final AudioItem item;

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		activity.removeDialog(3);
		Audioplayer_1591533901_ee9684c989.access$4500(activity);
		activity.trackInfoTitle = item.title;
		// A null result still opens dialog 2, with artist, album and year set to empty strings
		// instead of null.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// Metadata is always cleared, and the title and description always come from the item, not
		// from trackInfo.
		activity.trackInfoMetadata = "";
		activity.trackInfoDescription = item.description;
		Audioplayer_1591533901_ee9684c989.access$4300(activity);
		activity.showingTrackInfo = true;
		Audioplayer_1591533901_ee9684c989.access$4700(activity);
		activity.showDialog(2);
	}

	Audioplayer_1591533901_ee9684c989$17(final Audioplayer_1591533901_ee9684c989 activity, final AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}
}
