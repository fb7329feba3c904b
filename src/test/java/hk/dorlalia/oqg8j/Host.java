/*
 * Shared device setup for the Robolectric tests: the application and its default preferences, a
 * media-store content provider under the 'media' authority, mounted external storage with free
 * space, and a save-service binder that bindService hands out. waitFor pumps the main looper until
 * a condition holds; started and open move from an activity's started intent to the opened
 * activity; jpeg, saved and near build the input picture and check what was written.
 */
package hk.dorlalia.oqg8j;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;

import com.welsalin.commons.saveFileService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import android.widget.Toast;

/** What the Android device and its user do for the tests. */
final class Host {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** The device's media store: it keeps the inserted rows' mime types and files, and serves the files. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Parallel lists indexed by row id minus one, holding each insert's mime_type and _data in
		 * order.
		 */
		private final List<String> types = new ArrayList<String>();
		private final List<String> files = new ArrayList<String>();

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues values) {
			types.add(values.getAsString("mime_type"));
			files.add(values.getAsString("_data"));
			// Ids start at 1 and equal the row count after the insert, so the third insert returns
			// the URI ending in 3.
			return ContentUris.withAppendedId(uri, types.size());
		}

		private int row(Uri uri) {
			String id = uri.getLastPathSegment();
			// Only a positive id up to the row count maps to a row: with three rows, '3' gives
			// index 2, while '0', '4' or a non-numeric segment give -1.
			return id.matches("[1-9][0-9]*") && Integer.parseInt(id) <= types.size() ? Integer.parseInt(id) - 1 : -1;
		}

		public String getType(Uri uri) {
			int row = row(uri);
			// Unknown rows type as null.
			return row < 0 ? null : types.get(row);
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			int row = row(uri);
			// A row inserted without _data cannot be opened; a known file is served read-only.
			if (row < 0 || files.get(row) == null) {
				throw new FileNotFoundException(uri.toString());
			}
			return ParcelFileDescriptor.open(new File(files.get(row)), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Queries return no cursor; update and delete report no rows changed.
			return null;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}
	}

	/** A device's toast shows a null text as empty; Robolectric's would throw. */
	@Implements(Toast.class)
	public static class NullTextToast extends ShadowToast {
		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration) {
			// Delegates to ShadowToast so the toast is still recorded for getTextOfLatestToast and
			// showedToast.
			return ShadowToast.makeText(context, text == null ? "" : text, duration);
		}
	}

	/** Mounted storage with free space, a media store, and the save service bindable. */
	static void device() {
		// Registering under 'media' lets MediaStore URIs such as EXTERNAL_CONTENT_URI reach
		// MediaProvider.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 100000 blocks with 50000 free and available, the ample case the space-error test
		// contrasts with 10 available blocks.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// Binding to saveFileService from the app returns the binder of a separately built and
		// created service instance.
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), saveFileService.class),
				Robolectric.buildService(saveFileService.class).create().get().onBind(null));
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static void waitFor(BooleanSupplier condition) {
		// Each pass idles the main looper, then sleeps 20 ms so background threads can post; the
		// deadline is checked first, so a condition never met fails with 'timed out' after about
		// 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The intent the activity started last, checked to be for the given class. */
	static Intent started(Activity from, Class<?> type) {
		// Pops the next started intent, so each call consumes one; none at all fails with 'nothing
		// started'.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup runs the activity through create, start, resume and visible, so its views are laid
		// out and clickable.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A JPEG of one colour, as a camera hands it over. */
	static byte[] jpeg(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 90; a single colour keeps decoded pixels close to it.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	static File[] saved() {
		File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
		// A missing DCIM/Camera folder counts as no saves instead of null.
		return files == null ? new File[0] : files;
	}

	static boolean near(int color, int expected) {
		// Red, green and blue must each lie within 39 of the expected value; alpha is ignored.
		// Against green, (20, 230, 15) passes and (0, 200, 0) fails.
		return Math.abs(Color.red(color) - Color.red(expected)) < 40 && Math.abs(Color.green(color) - Color.green(expected)) < 40
				&& Math.abs(Color.blue(color) - Color.blue(expected)) < 40;
	}
}
