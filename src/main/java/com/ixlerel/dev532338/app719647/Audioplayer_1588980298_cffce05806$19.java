/*
 * Removes dialog 3 and shows a toast saying track info could not be fetched.
 */
package com.ixlerel.dev532338.app719647;

import android.widget.Toast;

final class Audioplayer_1588980298_cffce05806$19 implements Runnable
{

	Audioplayer_1588980298_cffce05806$19(Audioplayer_1588980298_cffce05806 audioplayer)
	{
		this$0 = audioplayer;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}

	final Audioplayer_1588980298_cffce05806 this$0;
}
