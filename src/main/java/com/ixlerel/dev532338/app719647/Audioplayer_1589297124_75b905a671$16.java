/*
 * Receives the stream fetch result for one audio item and passes it, together with that item, to
 * the player through access$2900. An error whose status is -3 or -1 leaves its message in the
 * player's streamErrorMessage; any other error is dropped.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1589297124_75b905a671$16 implements StreamFetcher.FetchListener
{
	final AudioItem					item;
	final Audioplayer_1589297124_75b905a671	audioplayer;
	
	Audioplayer_1589297124_75b905a671$16 (Audioplayer_1589297124_75b905a671 the_audioplayer, AudioItem theItem)
	{
		audioplayer = the_audioplayer;
		item = theItem;
	}

	@Override
	public final void onStreamInfo (StreamInfo result)
	{
		Audioplayer_1589297124_75b905a671.access$2900 (audioplayer, item, result);
	}

	@Override
	public final void onError (String errorMessage, int status)
	{
		if (status == -3  ||  status == -1)
			audioplayer.streamErrorMessage = errorMessage;
	}
}
