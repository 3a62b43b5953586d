/*
 * When track info arrives for one item, this callback removes dialog 3 and fills the player's info
 * fields, then sets showTrackInfo and shows dialog 2. The title and path always come from the
 * item, and the comment is always cleared.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1589297124_75b905a671$17 implements InfoCallback
{
	final AudioItem					item;
	final Audioplayer_1589297124_75b905a671	audioplayer;
	
	Audioplayer_1589297124_75b905a671$17 (Audioplayer_1589297124_75b905a671 the_audioplayer, AudioItem theItem)
	{
		audioplayer = the_audioplayer;
		item = theItem;
	}

	@Override
	public final void onTrackInfo (TrackInfo track)
	{
		audioplayer.removeDialog (3);
		Audioplayer_1589297124_75b905a671.access$4500 (audioplayer);
		audioplayer.infoTitle = item.title;
		
		// With no track info, artist, album and genre become empty strings rather than keeping the
		// previous item's values.
		if (track != null)
		{
			audioplayer.infoArtist = track.artist;
			audioplayer.infoAlbum = track.album;
			audioplayer.infoGenre = track.genre;
		}
		else
		{
			audioplayer.infoArtist = "";
			audioplayer.infoAlbum = "";
			audioplayer.infoGenre = "";
		}
		
		audioplayer.infoComment = "";					
		audioplayer.infoPath = item.path;
		
		Audioplayer_1589297124_75b905a671.access$4300 (audioplayer);
		
		audioplayer.showTrackInfo = true;
		Audioplayer_1589297124_75b905a671.access$4700 (audioplayer);
		audioplayer.showDialog (2);
	}

}
