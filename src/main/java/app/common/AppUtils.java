/*
 * Static helpers for Android activities: converting dp to pixels, looking up resources, scaling
 * bitmaps, reading assets and files, creating directories on external storage, and keeping a
 * device id. getDeviceId uses getExternalDir, readFile and writeFile to keep one id in
 * SharedPreferences and in a file under external storage. getExternalDir uses isWithin so that a
 * created directory stays inside the storage root. loadKey reads an asset through readAsset,
 * reverses and splits it, then passes both parts to KeyCodec. The methods share no state.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.UUID;

public final class AppUtils
{
	public static int dpToPx(Activity activity, int dp)
	{
		float density = activity.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive results to the nearest pixel; for example, 3
		// dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int)(dp * density + 0.5F);
	}

	public static int getResourceId(String name, String type, Context context)
	{
		// getIdentifier returns 0 when no resource of that name and type exists in the app
		// package.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	// Scales by the factor; a factor of 0 leaves the bitmap as it is, a failure gives null
	public static Bitmap scaleBitmap(Bitmap bitmap, float scale)
	{
		if (scale != 0.0F)
		{
			try
			{
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				// The crop covers the whole bitmap and the last argument turns on filtering; for
				// example, a scale of 0.5 turns a 200x100 bitmap into 100x50.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
				bitmap = null;
			}
		}
		return bitmap;
	}

	public static String getVersion()
	{
		return "A1";
	}

	// Id kept in preferences and mirrored to a file on external storage
	public static String getDeviceId(Activity activity)
	{
		// The id is chosen in this order: the value already in preferences, then the content of
		// the external file, then the new random UUID.
		SharedPreferences preferences = activity.getSharedPreferences("x", Context.MODE_PRIVATE);
		String storedId = preferences.getString("id", "");
		// The UUID has its dashes removed, leaving 32 hex characters. It is only kept if neither
		// preferences nor the file supply an id.
		String deviceId = UUID.randomUUID().toString().replaceAll("-", "");
		if (storedId.equals(""))
		{
			if (isExternalStorageMounted())
			{
				File androidDir = new File(getExternalDir("Android"));
				File securityFile = new File(androidDir, "security");
				if (androidDir.exists())
				{
					if (securityFile.exists())
					{
						// readFile joins the file's lines without separators and returns "" if
						// reading fails.
						deviceId = readFile(securityFile.getAbsolutePath());
					}
					else
					{
						try
						{
							securityFile.createNewFile();
							writeFile(securityFile.getAbsolutePath(), deviceId);
						}
						catch (IOException exception)
						{
							exception.printStackTrace();
						}
					}
				}
				else
				{
					androidDir.mkdirs();
					try
					{
						securityFile.createNewFile();
						writeFile(securityFile.getAbsolutePath(), deviceId);
					}
					catch (IOException exception)
					{
						exception.printStackTrace();
					}
				}
			}
		}
		else
		{
			deviceId = storedId;
		}
		// The chosen id is written back every time, so later calls take the stored-id branch.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("id", deviceId);
		editor.commit();
		// The file is recreated if it was deleted while the id came from preferences. An existing
		// file is never overwritten here.
		if (isExternalStorageMounted())
		{
			File androidDir = new File(getExternalDir("Android"));
			File securityFile = new File(androidDir, "security");
			if (!androidDir.exists())
				androidDir.mkdirs();
			if (!securityFile.exists())
			{
				try
				{
					securityFile.createNewFile();
					writeFile(securityFile.getAbsolutePath(), deviceId);
				}
				catch (IOException exception)
				{
					exception.printStackTrace();
				}
			}
		}
		return deviceId;
	}

	public static String readAsset(Activity activity, String fileName)
	{
		String content = "";
		try
		{
			InputStream inputStream = activity.getResources().getAssets().open(fileName);
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			content = "";
			while (true)
			{
				String line = reader.readLine();
				if (line == null)
					break;
				// Lines are joined without line breaks. If reading fails partway, the text read so
				// far is returned, trimmed.
				content = content + line;
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		return content.trim();
	}

	// Creates the directory on external storage if needed; empty when storage is not mounted
	// or when the name leads outside of it
	public static String getExternalDir(String name)
	{
		String path;
		if (isExternalStorageMounted())
		{
			File base = Environment.getExternalStorageDirectory();
			File dir = new File(base, name);
			// A name such as "../x" resolves outside the storage root and yields "".
			if (isWithin(base, dir))
			{
				if (!dir.exists())
					dir.mkdirs();
				path = dir.getAbsolutePath();
			}
			else
			{
				path = "";
			}
		}
		else
		{
			path = "";
		}
		return path;
	}

	private static boolean isWithin(File base, File file)
	{
		try
		{
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// Appending the separator stops a sibling such as "/sdcard0" from matching the base
			// "/sdcard".
			return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
		}
		catch (IOException exception)
		{
			// A path that cannot be resolved is treated as outside the base.
			return false;
		}
	}

	private static void writeFile(String path, String text)
	{
		BufferedWriter writer = null;
		try
		{
			// Replaces any existing content and writes it as UTF-8.
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), "UTF-8"));
			writer.write(text);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		finally
		{
			if (writer != null)
			{
				try
				{
					writer.close();
				}
				catch (IOException ignored)
				{
				}
			}
		}
	}

	public static boolean isPortrait(Context context)
	{
		// The cast requires the context to be an Activity; any other context throws
		// ClassCastException.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// A square display counts as not portrait.
		return metrics.widthPixels < metrics.heightPixels;
	}

	public static String getAppPackage(Activity activity)
	{
		return activity.getPackageName();
	}

	private static String readFile(String path)
	{
		BufferedReader reader = null;
		StringBuffer buffer = new StringBuffer();
		try
		{
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			while (true)
			{
				String line = reader.readLine();
				if (line == null)
					break;
				buffer.append(line);
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException ignored)
				{
				}
			}
		}
		return buffer.toString();
	}

	private static boolean isExternalStorageMounted()
	{
		// MEDIA_MOUNTED means readable and writable; a read-only mount does not count.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	// The asset holds two '#'-separated parts in reverse; the decoded result must contain "00"
	public static String loadKey(Activity activity)
	{
		String assetText = readAsset(activity, "mW706");
		String reversed = new StringBuffer(assetText).reverse().toString();
		// The whole text is reversed before splitting, so the asset stores the two parts in
		// reverse order.
		String[] parts = reversed.split("#");
		try
		{
			// If the split gives fewer than two parts, an index exception is thrown here. Like the
			// "00" check, it is turned into a RuntimeException with no message.
			String key = KeyCodec.decode(parts[0], parts[1]);
			if (!key.contains("00"))
				throw new RuntimeException();
			return key;
		}
		catch (Exception exception)
		{
			throw new RuntimeException();
		}
	}
}
