package au.spnb;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service the app reports to. It sends nothing anywhere: each call is
 * only written to the log.
 */
public final class FraiAgent
{
	private static final String TAG = "FraiAgent";

	public static void onStartSession(Context context, String key)
	{
		Log.i(TAG, "start session " + context.getClass().getSimpleName() + " " + key);
	}

	public static void onEndSession(Context context)
	{
		Log.i(TAG, "end session " + context.getClass().getSimpleName());
	}

	public static void onEvent(String event)
	{
		Log.i(TAG, "event " + event);
	}

	public static void onError(String errorId, String message, String errorClass)
	{
		Log.w(TAG, "error " + errorId + " " + message + " " + errorClass);
	}
}
