/*
 * Drives the camera screen through Robolectric. Each test opens PicPaint, takes the intent it
 * starts for CameraActivityZoom and opens that screen with it, then fires shutter input and hands
 * in a 320×240 green JPEG through the picture callback. The displayed child of the private
 * panelAnim animator tells which panel shows: 1 for the camera and 0 for the taken picture's save
 * panel. waitSaved counts the save service's unbind log lines to know when a save has ended. Host
 * supplies storage, the media store and the bindable save service, and the last tests call
 * SaveBitmap, SaveExifData and saveFileService directly.
 */
package hk.dorlalia.oqg8j;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ViewAnimator;

import com.welsalin.commons.IsaveFileService;
import com.welsalin.commons.SaveBitmap;
import com.welsalin.commons.SaveExifData;
import com.welsalin.commons.saveFileService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.constants.TagInfo;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Native graphics mode lets Bitmap compress and decode real JPEG bytes, so saved files can be
 * measured and their pixels read; the NullTextToast shadow keeps toasts with null text from
 * throwing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.NullTextToast.class)
public class CameraTest {

	/**
	 * Set by camera() and kept so the edit test can hand the camera screen's result back to the
	 * same PicPaint, together with the intent that started the camera.
	 */
	private PicPaint pic;
	private Intent cameraIntent;

	@Before
	public void defaultCamera() {
		// Clears the shadow camera's registered camera info so no test inherits cameras from an
		// earlier one.
		ShadowCamera.clearCameraInfo();
	}

	/** The camera screen as PicPaint starts it. */
	private CameraActivityZoom camera() {
		// Opening PicPaint with ACTION_MAIN must start CameraActivityZoom; Host.started pops that
		// intent, so a later getNextStartedActivity on PicPaint sees only what comes after it.
		pic = Host.open(PicPaint.class, new Intent(Intent.ACTION_MAIN));
		cameraIntent = Host.started(pic, CameraActivityZoom.class);
		return Host.open(CameraActivityZoom.class, cameraIntent);
	}

	static int panel(Activity activity) {
		// Reads the private panelAnim field by reflection; the tests expect 1 while the camera is
		// ready and 0 while a taken picture waits on the save panel.
		return ((ViewAnimator) ReflectionHelpers.getField(activity, "panelAnim")).getDisplayedChild();
	}

	/** The picture as the camera hands it over. */
	static void deliver(CameraActivityZoom activity) {
		// Calls the activity's picture callback directly with a 320×240 green JPEG and a null
		// Camera, as the camera would after the shutter.
		activity.PictureCallback.onPictureTaken(Host.jpeg(320, 240, Color.GREEN), null);
	}

	static void shoot(CameraActivityZoom activity) {
		// The view with id 2 is the control the tests click to shoot; the click only asks for a
		// picture, so deliver supplies the bytes right after.
		activity.findViewById(2).performClick();
		deliver(activity);
	}

	/** Runs until the camera screen has had the save service's last message for that many saves. */
	static void waitSaved(int saves) {
		// Each finished save logs 'service UnBound' once under the activity's tag, and ShadowLog
		// keeps entries for the whole test, so callers pass the running total: 2 means the second
		// save in the test has ended.
		Host.waitFor(() -> ShadowLog.getLogsForTag("Acme Labs").stream().filter(log -> log.msg.equals("service UnBound")).count() == saves);
	}

	/** The input takes a picture: the save screen shows; delete brings the camera back. */
	private static void captures(CameraActivityZoom activity, Runnable input) {
		// Checks the whole round trip: camera panel before, save panel after the input, and the
		// camera again once delete is clicked, so each call leaves the screen ready for the next
		// input.
		assertEquals(1, panel(activity));
		input.run();
		assertEquals(0, panel(activity));
		activity.findViewById(R.id.cameradeletebutton).performClick();
		assertEquals(1, panel(activity));
	}

	private static KeyEvent key(int code) {
		// Only a down event is built, since the tests expect each key to act on key down.
		return new KeyEvent(KeyEvent.ACTION_DOWN, code);
	}

	@Test
	public void touchKeysAndTrackballTakePictures() {
		// Each input in turn must reach the save panel: a click on the shutter view, the camera
		// and d-pad centre keys, a trackball press, and both volume keys through dispatchKeyEvent,
		// which must also report them handled.
		CameraActivityZoom activity = camera();
		captures(activity, () -> activity.findViewById(2).performClick());
		captures(activity, () -> activity.onKeyDown(KeyEvent.KEYCODE_CAMERA, key(KeyEvent.KEYCODE_CAMERA)));
		captures(activity, () -> activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, key(KeyEvent.KEYCODE_DPAD_CENTER)));
		captures(activity, () -> activity.onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
		captures(activity, () -> assertTrue(activity.dispatchKeyEvent(key(KeyEvent.KEYCODE_VOLUME_UP))));
		captures(activity, () -> assertTrue(activity.dispatchKeyEvent(key(KeyEvent.KEYCODE_VOLUME_DOWN))));

		// A fresh screen is opened after the change: with volume function 'none' the volume key is
		// still consumed but takes nothing, and with touch function 'long' a short click stays on
		// the camera while a long click shoots.
		Host.prefs().edit().putString("default_volumefunction", "none").putString("default_touchfunction", "long").commit();
		CameraActivityZoom other = camera();
		assertTrue(other.dispatchKeyEvent(key(KeyEvent.KEYCODE_VOLUME_UP)));
		other.findViewById(2).performClick();
		assertEquals(1, panel(other));
		captures(other, () -> other.findViewById(2).performLongClick());
	}

	@Test
	public void autofocusShootsOnlyAfterASuccessfulFocus() {
		// With autofocus on, the click only starts focusing; the picture is taken from the focus
		// callback, which the shadow camera runs only when asked.
		Host.prefs().edit().putBoolean("default_autofocus", true).commit();
		CameraActivityZoom activity = camera();
		Camera camera = ReflectionHelpers.getField(activity, "mCamera");
		activity.findViewById(2).performClick();
		assertEquals(1, panel(activity));
		// A failed focus toasts 'Focus failed' and leaves the camera panel in place, so nothing
		// was taken.
		shadowOf(camera).invokeAutoFocusCallback(false, camera);
		assertEquals("Focus failed", ShadowToast.getTextOfLatestToast());
		assertEquals(1, panel(activity));
		// A second click followed by a successful focus is what finally moves to the save panel.
		captures(activity, () -> {
			activity.findViewById(2).performClick();
			shadowOf(camera).invokeAutoFocusCallback(true, camera);
		});
	}

	/**
	 * Read in this order and compared against orientation normal, width 320, length 240 and white
	 * balance 0 in the delayed-save test.
	 */
	private static TagInfo[] exifTags = { TiffConstants.EXIF_TAG_ORIENTATION, TiffConstants.EXIF_TAG_EXIF_IMAGE_WIDTH,
			TiffConstants.EXIF_TAG_EXIF_IMAGE_LENGTH, TiffConstants.EXIF_TAG_WHITE_BALANCE_1 };

	/** Each named button lies whole inside the window, at its image's full size. */
	private static void insideWindow(Activity activity, String... names) {
		// Idling lets pending layout run before measuring. A button passes only if its global
		// visible rect is its full size and its width equals the drawable's intrinsic width plus
		// left and right padding, so a button squeezed or pushed off the window fails with its
		// name.
		ShadowLooper.idleMainLooper();
		for (String name : names) {
			ImageButton button = (ImageButton) activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
			Rect shown = new Rect();
			assertTrue(name, button.getGlobalVisibleRect(shown) && shown.width() == button.getWidth() && shown.height() == button.getHeight());
			assertEquals(name, button.getDrawable().getIntrinsicWidth() + button.getPaddingLeft() + button.getPaddingRight(), shown.width());
		}
	}

	@Test
	public void buttonsShowInsideTheScreenInBothOrientations() {
		// Gives the camera the effect values none and mono before any screen opens.
		CameraControlsTest.capabilities("effect", "none", "effect-values", "none,mono");
		for (String orientation : new String[] { "port", "land" }) {
			// Qualifiers apply to activities opened afterwards, so a new screen is opened per
			// orientation; the camera-panel buttons are checked only in landscape, the save-panel
			// buttons in both after a shot.
			RuntimeEnvironment.setQualifiers(orientation);
			CameraActivityZoom activity = Host.open(CameraActivityZoom.class, new Intent());
			if (orientation.equals("land")) {
				insideWindow(activity, "filtersbutton", "settingsbutton", "gallerybutton", "afbutton", "flashbutton", "videobutton");
			}
			shoot(activity);
			insideWindow(activity, "camerasavebutton", "cameraeditbutton", "camerapicwizbutton", "camerasharebutton", "cameradeletebutton");
		}
	}

	@Test
	public void delayedSaveWritesFileMediaRowAndExif() throws Exception {
		// Without Host.device there is no mounted storage, media store or bindable save service
		// for the save to use.
		Host.device();
		CameraActivityZoom activity = camera();
		shoot(activity);
		assertEquals(0, panel(activity));
		// The picture waits 9 seconds on the save panel and the camera comes back at the tenth
		// second with no button pressed, and that timed return starts a save.
		ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
		assertEquals(0, panel(activity));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(1, panel(activity));
		waitSaved(1);
		assertTrue(ShadowToast.showedToast("Picture saved"));

		File[] files = Host.saved();
		assertEquals(1, files.length);
		byte[] jpeg = Files.readAllBytes(files[0].toPath());
		// The 320×240 shot lands in DCIM/Camera 240 wide, so it was turned to portrait before
		// writing; the green check allows up to 39 per channel for JPEG loss.
		Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(240, picture.getWidth());
		assertTrue(Host.near(picture.getPixel(100, 100), Color.GREEN));

		// The first insert into the media store carries the file name as title, the JPEG mime type
		// and an orientation of 360.
		ContentValues row = shadowOf(Host.app().getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals(files[0].getName(), row.getAsString(MediaStore.Images.Media.TITLE));
		assertEquals("image/jpeg", row.getAsString(MediaStore.Images.Media.MIME_TYPE));
		assertEquals(360, (int) row.getAsInteger(MediaStore.Images.ImageColumns.ORIENTATION));

		// Sanselan reads the EXIF block back from the written file; make and model must be the
		// device's Build values.
		JpegImageMetadata exif = (JpegImageMetadata) Sanselan.getMetadata(files[0]);
		List<Integer> values = new ArrayList<Integer>();
		for (TagInfo tag : exifTags) {
			values.add(exif.findEXIFValue(tag).getIntValue());
		}
		assertEquals(Arrays.asList(SaveExifData.ORIENTATION_NORMAL, 320, 240, 0), values);
		assertEquals(Build.BRAND, exif.findEXIFValue(TiffConstants.TIFF_TAG_MAKE).getStringValue());
		assertEquals(Build.MODEL, exif.findEXIFValue(TiffConstants.TIFF_TAG_MODEL).getStringValue());
	}

	@Test
	public void customDirectorySavesInTheAppsFolder() {
		Host.device();
		// With the custom directory on, the one saved file must land in the PicPaint folder of
		// external storage.
		Host.prefs().edit().putBoolean("default_customdirectory", true).commit();
		CameraActivityZoom activity = camera();
		shoot(activity);
		activity.findViewById(R.id.camerasavebutton).performClick();
		waitSaved(1);
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "PicPaint").list().length);
	}

	@Test
	public void saveButtonSavesOnceAndShareSendsTheSavedPicture() {
		Host.device();
		CameraActivityZoom activity = camera();
		shoot(activity);
		// Save returns to the camera at once while the service writes in the background.
		activity.findViewById(R.id.camerasavebutton).performClick();
		assertEquals(1, panel(activity));
		waitSaved(1);
		// Idling another 20 seconds, past the timed save, proves an explicit save is not followed
		// by a second copy.
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		assertEquals(1, Host.saved().length);

		shoot(activity);
		// Share saves too, then starts ACTION_SEND whose stream URI the media store types as
		// image/jpeg, so it points at a row the save inserted.
		activity.findViewById(R.id.camerasharebutton).performClick();
		waitSaved(2);
		assertEquals(2, Host.saved().length);
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", Host.app().getContentResolver().getType((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)));
	}

	@Test
	public void editAndPicWizardReturnTheSavedPictureToPicPaint() {
		Host.device();
		CameraActivityZoom activity = camera();
		shoot(activity);
		// Edit saves, then finishes the camera with RESULT_OK, fxButton false and an orientation
		// extra.
		activity.findViewById(R.id.cameraeditbutton).performClick();
		waitSaved(1);
		assertTrue(activity.isFinishing());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertFalse(result.getBooleanExtra("fxButton", true));
		assertTrue(result.hasExtra("orientation"));
		// Handing that result to PicPaint must start PaintActivity on the same URI; its bitmap is
		// 240×320, the portrait form of the 320×240 shot, with green at its centre (120, 160).
		shadowOf(pic).receiveResult(cameraIntent, Activity.RESULT_OK, result);
		Intent paint = Host.started(pic, PaintActivity.class);
		assertEquals(result.getData(), paint.getData());
		assertFalse(paint.getBooleanExtra("fxButton", true));
		Bitmap edited = ReflectionHelpers.getField(Host.open(PaintActivity.class, paint), "mBitmap");
		assertEquals(240, edited.getWidth());
		assertEquals(320, edited.getHeight());
		assertTrue(Host.near(edited.getPixel(120, 160), Color.GREEN));

		// A second camera screen in the same test, so waitSaved counts two; the pic-wizard button
		// returns fxButton true instead.
		CameraActivityZoom wizard = camera();
		shoot(wizard);
		wizard.findViewById(R.id.camerapicwizbutton).performClick();
		waitSaved(2);
		assertTrue(shadowOf(wizard).getResultIntent().getBooleanExtra("fxButton", false));
	}

	@Test
	public void deleteBeforeOrAfterThePictureArrivesSavesNothing() {
		Host.device();
		CameraActivityZoom activity = camera();
		// The shutter fires and delete is pressed before the bytes arrive; the late picture must
		// then be dropped and the camera panel stay.
		activity.ShutterCallback.onShutter();
		activity.findViewById(R.id.cameradeletebutton).performClick();
		deliver(activity);
		assertEquals(1, panel(activity));

		shoot(activity);
		activity.findViewById(R.id.cameradeletebutton).performClick();
		assertEquals(1, panel(activity));
		// Twenty seconds covers the timed save; no file and no bound service connection shows the
		// deleted picture never reached the service.
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		assertEquals(0, Host.saved().length);
		assertTrue(shadowOf(Host.app()).getBoundServiceConnections().isEmpty());
		captures(activity, () -> activity.findViewById(2).performClick());
	}

	/**
	 * A ResolveInfo in package 'gallery' that the package manager returns for the view intents
	 * registered below.
	 */
	private static ResolveInfo viewer() {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = "gallery";
		info.activityInfo.name = "gallery.View";
		return info;
	}

	@Test
	public void galleryViewsTheLastPictureOrTheImageListOrWarns() {
		Host.device();
		// With checkActivities on, starting an intent that nothing resolves throws, which the
		// gallery button has to cope with.
		shadowOf(Host.app()).checkActivities(true);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri last = Host.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent viewLast = new Intent(Intent.ACTION_VIEW, last);
		Intent viewList = new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(viewLast, viewer());
		shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(viewList, viewer());

		// With no lastUri saved, the button views the whole external image list.
		CameraActivityZoom none = camera();
		none.findViewById(R.id.gallerybutton).performClick();
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(none).getNextStartedActivity().getData());

		// Once lastUri names the inserted row, a newly opened screen views that picture.
		Host.prefs().edit().putString("lastUri", last.toString()).commit();
		CameraActivityZoom saved = camera();
		saved.findViewById(R.id.gallerybutton).performClick();
		assertEquals(last, shadowOf(saved).getNextStartedActivity().getData());

		// With nothing left to view the last picture, the click must toast 'No gallery found'.
		shadowOf(Host.app().getPackageManager()).removeResolveInfosForIntent(viewLast, "gallery");
		saved.findViewById(R.id.gallerybutton).performClick();
		assertEquals("No gallery found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveErrorsEndIn666WithTheirMessageAndTheCameraReady() throws Exception {
		Host.device();
		CameraActivityZoom activity = camera();
		File storage = Environment.getExternalStorageDirectory();
		// One failure per pass: removed storage, then mounted storage with only 10 available
		// blocks, then ample space but a plain file at DCIM/Camera so the folder cannot be made.
		// Each must toast its message and leave the camera ready for the next pass.
		String[] expected = { "No SD card mounted", "Not enough free space on the SD card", "The file could not be written" };
		for (int i = 0; i < expected.length; i++) {
			if (i == 0) {
				ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
			} else if (i == 1) {
				ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
				ShadowStatFs.registerStats(storage, 100, 10, 10);
			} else {
				ShadowStatFs.registerStats(storage, 100000, 50000, 50000);
				new File(storage, "DCIM").mkdirs();
				new File(storage, "DCIM/Camera").createNewFile();
			}
			shoot(activity);
			activity.findViewById(R.id.camerasavebutton).performClick();
			// Unbind lines accumulate across passes, so pass i waits for the (i+1)th.
			waitSaved(i + 1);
			assertTrue(expected[i], ShadowToast.showedToast(expected[i]));
			captures(activity, () -> activity.findViewById(2).performClick());
		}
		// The blocking file is still a file afterwards, so no save turned it into a folder.
		assertFalse(new File(storage, "DCIM/Camera").isDirectory());
	}

	@Test
	public void jpegQualityFollowsThePreference() throws Exception {
		Host.device();
		// Seeded random opaque noise barely compresses, so file size follows the JPEG quality
		// closely, and every run gets the same pixels.
		Bitmap noise = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		Random random = new Random(1);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				noise.setPixel(x, y, random.nextInt() | 0xFF000000);
			}
		}
		List<Long> sizes = new ArrayList<Long>();
		for (String quality : new String[] { "50", "75", "85", "95", "max", "other" }) {
			// The quality string doubles as the file name, so each size is read back from
			// DCIM/Camera/<quality>.
			new SaveBitmap().saveBitmapUri(Host.app(), quality, null, false, quality, 270, false, noise);
			sizes.add(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + quality).length());
		}
		// Sizes must grow strictly from 50 through 75, 85 and 95 to max, and the unlisted 'other'
		// must give exactly the size of 75.
		for (int i = 1; i < 5; i++) {
			assertTrue(sizes.toString(), sizes.get(i - 1) < sizes.get(i));
		}
		assertEquals(sizes.get(1), sizes.get(5));
	}

	@Test
	public void saveBitmapCleansTheNameAndRotatesByOrientation() {
		Host.device();
		// A 40×20 bitmap saved at orientation 0 or 180 comes out 20 wide and at 90 or 270 stays 40
		// wide, as widths lists; each save gets its own mutable copy.
		Bitmap wide = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		int[] orientations = { 0, 90, 180, 270 };
		int[] widths = { 20, 40, 20, 40 };
		for (int i = 0; i < 4; i++) {
			// Space, question mark, colon, backslash, slash, star, angle brackets, bar and
			// exclamation mark each become an underscore, so the file is a_b_c_d_e_f_g_h_i_j_ plus
			// the index.
			String name = "a b?c:d\\e/f*g<h>i|j!" + i;
			assertNotNull(new SaveBitmap().saveBitmapUri(Host.app(), name, null, false, "85", orientations[i], false, wide.copy(Bitmap.Config.ARGB_8888, true)));
			File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a_b_c_d_e_f_g_h_i_j_" + i);
			assertEquals(widths[i], BitmapFactory.decodeFile(file.getPath()).getWidth());
		}
	}

	@Test
	public void orientationRounding() {
		// Values round to the nearest quarter turn with 45 going up; negative inputs give 0, and
		// 320 and 720 wrap to 0 instead of 360 or 720.
		int[] in = { -1, -100, 44, 45, 100, 180, 300, 320, 720 };
		int[] out = { 0, 0, 0, 90, 90, 180, 270, 0, 0 };
		for (int i = 0; i < in.length; i++) {
			assertEquals("" + in[i], out[i], SaveExifData.roundOrientation(in[i]));
		}
		// The EXIF code for an angle: 0 and 90 both give rotate-90, 180 gives rotate-180, 270
		// gives normal, and 45, off the quarter turns, gives undefined.
		assertEquals(SaveExifData.ORIENTATION_ROTATE_90, SaveExifData.getExifOrientation(0));
		assertEquals(SaveExifData.ORIENTATION_ROTATE_90, SaveExifData.getExifOrientation(90));
		assertEquals(SaveExifData.ORIENTATION_ROTATE_180, SaveExifData.getExifOrientation(180));
		assertEquals(SaveExifData.ORIENTATION_NORMAL, SaveExifData.getExifOrientation(270));
		assertEquals(SaveExifData.ORIENTATION_UNDEFINED, SaveExifData.getExifOrientation(45));
	}

	@Test
	public void saveServicePassesEveryMessageOnAndStopsAfterTheLastThread() throws Exception {
		// Started with startId 1, the service must already show a foreground notification before
		// any save.
		ServiceController<saveFileService> controller = Robolectric.buildService(saveFileService.class).create().startCommand(0, 1);
		assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
		IsaveFileService binder = (IsaveFileService) controller.get().onBind(null);
		final List<Integer> passed = new ArrayList<Integer>();
		Handler caller = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				passed.add(msg.what);
			}
		};
		for (int i = 0; i < 2; i++) {
			// Two saves of the three bytes 1, 2, 3 with mostly null arguments; each sends its
			// messages to caller, a handler on the main looper.
			binder.saveFile(caller, null, new byte[] { 1, 2, 3 }, null, Host.app(), false, null, 0, false, false, "85", 0, null, 0);
		}
		// The half-second sleep lets the save threads finish and post before the looper is
		// stepped.
		Thread.sleep(500);
		// The service stays running through five main-looper tasks and stops itself, with its
		// foreground state, only once the sixth has run.
		for (int i = 0; i < 6; i++) {
			assertFalse(shadowOf(controller.get()).isStoppedBySelf());
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		assertTrue(shadowOf(controller.get()).isForegroundStopped());
		ShadowLooper.idleMainLooper();
		// Codes 2, 17 and 666 arrive twice each in any interleaving, but the last one the caller
		// receives must be 2.
		assertEquals(2, passed.get(5).intValue());
		List<Integer> sorted = new ArrayList<Integer>(passed);
		java.util.Collections.sort(sorted);
		assertEquals(Arrays.asList(2, 2, 17, 17, 666, 666), sorted);
	}
}
