package com.welsalin.commons;

import android.content.Context;

// A device's LED flashlight, switched outside the camera parameters
public interface Flashlight
{
	public boolean isSupported(Context context);

	public void setOn(boolean on, Context context);
}
