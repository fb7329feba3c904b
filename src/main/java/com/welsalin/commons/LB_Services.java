package com.welsalin.commons;

import android.location.Location;

// The last location fix, for tagging saved pictures
public class LB_Services
{
	public boolean locationAcquired = false;
	public Location mLocation;
}
