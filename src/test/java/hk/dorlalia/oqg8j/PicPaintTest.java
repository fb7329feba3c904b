/*
 * Robolectric tests of what PicPaint starts on launch: the camera, the logo screen or its own
 * buttons depending on preferences, plus the start-screen buttons, the preference screen, crash
 * mail on the next start, the hardware camera button, shared images and the version dialogs. Most
 * tests set preferences, open PicPaint with a MAIN intent and check the next started activity or
 * the latest alert dialog, whose buttons are pressed through click.
 */
package hk.dorlalia.oqg8j;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.Menu;
import android.view.MotionEvent;

import com.welsalin.commons.PrefScreen;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PicPaintTest {

	private static PicPaint start() {
		return Host.open(PicPaint.class, new Intent(Intent.ACTION_MAIN));
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling lets anything the click queued on the main looper run before the test reads the
		// result.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void defaultStartShowsStartScreenAndOpensCamera() {
		// With no preferences set PicPaint starts the camera at once while its button views still
		// exist.
		PicPaint activity = start();
		assertNotNull(activity.findViewById(R.id.camerabutton));
		Host.started(activity, CameraActivityZoom.class);
	}

	@Test
	public void logoOpensInsteadOfCameraAndClosesAfterTwoSecondsOrTouch() {
		Host.prefs().edit().putBoolean("default_photo_app", false).commit();
		Intent logo = Host.started(start(), PopCrowdScreen.class);
		PopCrowdScreen timed = Host.open(PopCrowdScreen.class, logo);
		// After 1900 ms the logo is still open and 200 ms later it has closed, so it shuts between
		// 1.9 and 2.1 seconds.
		ShadowLooper.idleMainLooper(1900, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertFalse(timed.isFinishing());
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue(timed.isFinishing());
		PopCrowdScreen touched = Host.open(PopCrowdScreen.class, logo);
		touched.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(touched.isFinishing());
	}

	@Test
	public void startScreenButtons() {
		Host.prefs().edit().putBoolean("default_photo_app", false).putBoolean("default_showlogo", false).commit();
		PicPaint activity = start();
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.camerabutton).performClick();
		Host.started(activity, CameraActivityZoom.class);

		activity.findViewById(R.id.textbutton).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		Uri picked = Uri.parse("content://media/external/images/media/5");
		// The picked image's URI becomes the data of the PaintActivity launch.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, Host.started(activity, PaintActivity.class).getData());

		activity.findViewById(R.id.canvasbutton).performClick();
		assertTrue(Host.started(activity, PaintActivity.class).getBooleanExtra("canvasStart", false));

		activity.findViewById(R.id.upgradebutton).performClick();
		// The upgrade button asks first; the positive button opens a market search.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://search?q=Sample Studio", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void preferencesScreenChangesTheNextStart() {
		PicPaint activity = start();
		Host.started(activity, CameraActivityZoom.class);
		shadowOf(activity).clickMenuItem(Menu.FIRST);
		PrefScreen screen = Host.open(PrefScreen.class, Host.started(activity, PrefScreen.class));
		ListPreference quality = (ListPreference) screen.findPreference("default_jpg_quality");
		assertEquals("85", quality.getValue());
		assertEquals(Arrays.asList("50", "75", "85", "95", "max"), Arrays.asList(quality.getEntryValues()));
		CheckBoxPreference photoApp = (CheckBoxPreference) screen.findPreference("default_photo_app");
		assertTrue(photoApp.isChecked());
		// CheckBoxPreference persists setChecked, so the next start, with the logo still on by
		// default, goes to PopCrowdScreen.
		photoApp.setChecked(false);
		Host.started(start(), PopCrowdScreen.class);
	}

	@Test
	public void recordedCrashIsOfferedByMailOnTheNextStartOnly() {
		// Clearing the default handler first ensures the one found afterwards was installed during
		// PicPaint's start.
		Thread.setDefaultUncaughtExceptionHandler(null);
		Host.started(start(), CameraActivityZoom.class);
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

		PicPaint asked = start();
		// The recorded crash replaces the camera with a dialog on the next start.
		assertNull(shadowOf(asked).getNextStartedActivity());
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// The started intent wraps the mail under EXTRA_INTENT; its text holds the exception line.
		Intent mail = shadowOf(asked).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: boom"));

		// The third start goes straight to the camera, so the report is offered once.
		Host.started(start(), CameraActivityZoom.class);
	}

	@Test
	public void cameraButtonStartsCameraAndItsCancelClosesTheApp() {
		// In answer to the camera-button broadcast a PicPaint launch with camerabuttonStart true
		// is started.
		Host.app().sendOrderedBroadcast(new Intent(Intent.ACTION_CAMERA_BUTTON), null);
		ShadowLooper.idleMainLooper();
		Intent launch = shadowOf(Host.app()).getNextStartedActivity();
		assertTrue(launch.getBooleanExtra("camerabuttonStart", false));
		PicPaint activity = Host.open(PicPaint.class, launch);
		Intent camera = Host.started(activity, CameraActivityZoom.class);
		// Cancelling the camera on such a launch finishes PicPaint.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sharedImageOpensPaintScreen() {
		Uri shared = Uri.parse("content://media/external/images/media/9");
		// ACTION_SEND with EXTRA_STREAM skips the camera and hands that URI to PaintActivity as
		// data.
		PicPaint activity = Host.open(PicPaint.class, new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, shared));
		assertEquals(shared, Host.started(activity, PaintActivity.class).getData());
	}

	@Test
	public void outdatedVersionShowsCheckDialogEveryThirdStart() {
		// An outdated version with shownUpdate 3 shows the dialog instead of the camera; at 4 it
		// starts the camera, matching a check every third start.
		Host.prefs().edit().putBoolean("currentVersion", false).putInt("shownUpdate", 3).commit();
		PicPaint activity = start();
		assertNull(shadowOf(activity).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New version", shadowOf(dialog).getTitle().toString());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://search?q=Brightfield", shadowOf(activity).getNextStartedActivity().getDataString());

		Host.prefs().edit().putInt("shownUpdate", 4).commit();
		Host.started(start(), CameraActivityZoom.class);
	}

	@Test
	public void killedVersionShowsOnlyTheCheckDialog() {
		// killVersion blocks even the camera button: nothing starts and only the expiry dialog
		// shows; its negative button opens the purchase page.
		Host.prefs().edit().putBoolean("killVersion", true).commit();
		PicPaint activity = start();
		activity.findViewById(R.id.camerabutton).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Version expired", shadowOf(dialog).getTitle().toString());
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("http://www.brightfield.example/purchase", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
