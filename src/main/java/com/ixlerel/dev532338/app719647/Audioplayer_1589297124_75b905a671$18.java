/*
 * Shows dialog 2 for one item with only its title and path filled in and every other info field
 * emptied. Unlike the track-info callback, it calls access$4700 before the fields are set rather
 * than after.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1589297124_75b905a671$18 implements Runnable
{
	final AudioItem					item;
	final Audioplayer_1589297124_75b905a671	audioplayer;
	
	Audioplayer_1589297124_75b905a671$18 (Audioplayer_1589297124_75b905a671 the_audioplayer, AudioItem theItem)
	{
		audioplayer = the_audioplayer;
		item = theItem;
	}

	@Override
	public final void run()
	{
		audioplayer.removeDialog (3);
		Audioplayer_1589297124_75b905a671.access$4500 (audioplayer);
		Audioplayer_1589297124_75b905a671.access$4700 (audioplayer);
		audioplayer.infoTitle = item.title;
		audioplayer.infoArtist = "";
		audioplayer.infoAlbum = "";
		audioplayer.infoGenre = "";
		audioplayer.infoComment = "";					
		audioplayer.infoPath = item.path;
		Audioplayer_1589297124_75b905a671.access$4300 (audioplayer);		
		audioplayer.showTrackInfo = true;
		audioplayer.showDialog (2);
	}
}
