package com.welsalin.commons;

import android.content.Context;

/**
 * Stand-in for the LED driver of one device family. No such device is here, so it reports the
 * LED as unsupported and switches nothing.
 */
public class Moto21LedFlashlight implements Flashlight
{
	public boolean isSupported(Context context)
	{
		return false;
	}

	public void setOn(boolean on, Context context)
	{
	}
}
