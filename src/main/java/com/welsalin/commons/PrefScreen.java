package com.welsalin.commons;

import android.os.Bundle;
import android.preference.PreferenceActivity;

// The preferences screen, built from the app's xml/preferences
public class PrefScreen extends PreferenceActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(getResources().getIdentifier("preferences", "xml", getPackageName()));
	}
}
