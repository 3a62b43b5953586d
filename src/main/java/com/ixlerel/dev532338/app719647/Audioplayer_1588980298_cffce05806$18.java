/*
 * Shows the info dialog for one item using only its title and source, with artist, album, genre
 * and comment cleared.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1588980298_cffce05806$18 implements Runnable
{

	Audioplayer_1588980298_cffce05806$18(Audioplayer_1588980298_cffce05806 audioplayer, 
			AudioItem audioitem)
	{
		this$0 = audioplayer;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		Audioplayer_1588980298_cffce05806.access$4500(this$0);
		// Unlike the callback in $17, access$4700 is called here before the info fields are
		// filled, not after.
		Audioplayer_1588980298_cffce05806.access$4700(this$0);
		this$0.infoTitle = item.title;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoGenre = "";
		this$0.infoComment = "";
		this$0.infoSource = item.source;
		Audioplayer_1588980298_cffce05806.access$4300(this$0);
		this$0.infoDialogRequested = true;
		this$0.showDialog(2);
	}

	final Audioplayer_1588980298_cffce05806 this$0;
	final AudioItem item;
}
