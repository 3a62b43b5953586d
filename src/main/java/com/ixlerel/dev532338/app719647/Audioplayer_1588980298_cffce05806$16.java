/*
 * Receives the outcome of a remote metadata fetch for one audio item and passes the stream info,
 * with that item, back to the player activity through access$2900.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1588980298_cffce05806$16 implements RemoteMetadataTask.FetchListener
{

	Audioplayer_1588980298_cffce05806$16(Audioplayer_1588980298_cffce05806 audioplayer, 
			AudioItem audioitem)
	{
		this$0 = audioplayer;
		item = audioitem;
	}

	@Override
	public final void onFetched(StreamInfo streaminfo)
	{
		Audioplayer_1588980298_cffce05806.access$2900(this$0, item, streaminfo);
	}

	@Override
	public final void onStatus(String s, int i)
	{
		// Only status codes -3 and -1 store the message in the activity's streamErrorMessage;
		// other codes are ignored.
		if(i == -3 || i == -1)
			this$0.streamErrorMessage = s;
	}

	final Audioplayer_1588980298_cffce05806 this$0;
	final AudioItem item;
}
