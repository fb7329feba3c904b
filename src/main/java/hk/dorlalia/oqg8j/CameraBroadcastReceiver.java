/*
 * When the broadcast arrives and the default_photo_app preference is on, which it also is while
 * unset, stops the broadcast and opens the PicPaint activity with camerabuttonStart set to true.
 */
package hk.dorlalia.oqg8j;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CameraBroadcastReceiver extends BroadcastReceiver {
	public static final String PicPaint = "com.example.picpaint";

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent cameraIntent = new Intent(context, PicPaint.class);
		cameraIntent.putExtra("camerabuttonStart", true);
		// A receiver's context is not an activity, so the launch needs a new task.
		cameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (prefs.getBoolean("default_photo_app", true)) {
			abortBroadcast();
			context.startActivity(cameraIntent);
			System.gc();
		}

	}

}
