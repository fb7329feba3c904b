package hk.dorlalia.oqg8j;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.welsalin.commons.CameraProbe;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraControlsTest {

	static final int LOWLIGHT = Menu.FIRST + 3, FLASH = Menu.FIRST + 4, VIDEO = Menu.FIRST + 11;

	/** Capabilities on a camera opened before the screen opens its own; they are shared. */
	static void capabilities(String... pairs) {
		Camera camera = Camera.open();
		Camera.Parameters params = camera.getParameters();
		for (int i = 0; i < pairs.length; i += 2) {
			params.set(pairs[i], pairs[i + 1]);
		}
		camera.setParameters(params);
		camera.release();
	}

	@Before
	public void camera() {
		ShadowCamera.clearCameraInfo();
		capabilities("effect", "none", "effect-values", "none,mono,sepia,posterize,emboss-and-glow",
				"whitebalance", "auto", "whitebalance-values", "auto,incandescent,daylight,fluorescent",
				"scene-mode", "auto", "scene-mode-values", "auto,night,beach,theatre",
				"saturation", "5", "saturation-min", "0", "saturation-max", "10",
				"contrast", "2", "contrast-min", "0", "contrast-max", "4",
				"iso", "auto", "iso-values", "auto,100,200,400",
				"meter-mode", "meter-average", "meter-mode-values", "meter-average,meter-center,meter-spot",
				"flash-mode-values", "auto,on,off,torch");
	}

	private static CameraActivityZoom open() {
		return Host.open(CameraActivityZoom.class, new Intent());
	}

	private static String param(CameraActivityZoom activity, String key) {
		Camera camera = ReflectionHelpers.getField(activity, "mCamera");
		return camera.getParameters().get(key);
	}

	private static String text(CameraActivityZoom activity, String name) {
		TextView view = (TextView) activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
		return view.getVisibility() == View.GONE ? "-" : view.getText().toString();
	}

	private static void click(CameraActivityZoom activity, String name) {
		activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName())).performClick();
	}

	private static int panel(CameraActivityZoom activity) {
		return CameraTest.panel(activity);
	}

	private static void fling(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	private static int icon(MenuItem item) {
		return shadowOf(item.getIcon()).getCreatedFromResId();
	}

	private static int image(CameraActivityZoom activity, int id) {
		Drawable drawable = ((ImageButton) activity.findViewById(id)).getDrawable();
		return shadowOf(drawable).getCreatedFromResId();
	}

	@Test
	public void filtersPanelCarriesTheCameraValuesAndSetsTheChosenOne() {
		CameraActivityZoom activity = open();
		click(activity, "filtersbutton");
		assertEquals(2, panel(activity));
		assertEquals("Swipe for more filters", ShadowToast.getTextOfLatestToast());
		String[] effects = new String[5], whites = new String[4];
		for (int i = 0; i < 5; i++) {
			effects[i] = text(activity, "effectbutton" + (i + 1) + "text");
		}
		for (int i = 0; i < 4; i++) {
			whites[i] = text(activity, "whitebutton" + (i + 1) + "text");
		}
		assertArrayEquals(new String[] { "None", "Mono", "Sepia", "Emboss-and-g", "-" }, effects);
		assertArrayEquals(new String[] { "Auto", "Incandescent", "Fluorescent", "-" }, whites);

		click(activity, "effectbutton2");
		assertEquals("mono", param(activity, "effect"));
		assertEquals("Mono", text(activity, "filterseffects"));
		click(activity, "whitebutton3");
		assertEquals("fluorescent", param(activity, "whitebalance"));
		assertEquals("Fluorescent", text(activity, "filterswhite"));

		ViewAnimator flipper = (ViewAnimator) activity.findViewById(R.id.flipper);
		int[] seen = new int[4];
		for (int i = 0; i < 3; i++) {
			fling(flipper, 300, 50);
			seen[i] = flipper.getDisplayedChild();
		}
		fling(flipper, 50, 300);
		seen[3] = flipper.getDisplayedChild();
		assertArrayEquals(new int[] { 1, 2, 2, 1 }, seen);

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, panel(activity));
	}

	@Test
	public void sceneSetsItsFlashModeAndDisablesTheFlashItemButTheFirstSlot() {
		CameraActivityZoom activity = open();
		assertEquals("Beach", text(activity, "scenebutton3text"));
		assertEquals("-", text(activity, "scenebutton4text"));
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);

		click(activity, "scenebutton2");
		assertEquals("night", param(activity, "scene-mode"));
		assertEquals("Night", text(activity, "scenes"));
		activity.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(FLASH).isEnabled());
		assertEquals(R.drawable.flash_off_icon, icon(menu.findItem(FLASH)));

		click(activity, "scenebutton1");
		assertEquals("auto", param(activity, "scene-mode"));
		activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(FLASH).isEnabled());
		assertEquals(R.drawable.flash_on_icon, icon(menu.findItem(FLASH)));
	}

	@Test
	public void slidersMoveTheCameraRangeAndSurviveARestartWithTheFlashMode() {
		ActivityController<CameraActivityZoom> controller = Robolectric.buildActivity(CameraActivityZoom.class, new Intent()).setup();
		CameraActivityZoom activity = controller.get();
		click(activity, "settingsbutton");
		assertEquals(3, panel(activity));
		assertEquals("Exposure", text(activity, "brtText"));
		assertEquals("-", text(activity, "conText"));
		SeekBar exposure = (SeekBar) activity.findViewById(R.id.brtBar);
		SeekBar saturation = (SeekBar) activity.findViewById(R.id.satBar);
		assertEquals(5, saturation.getProgress());
		exposure.setProgress(10);
		assertEquals("6", param(activity, "exposure-compensation"));
		exposure.setProgress(0);
		assertEquals("-6", param(activity, "exposure-compensation"));
		saturation.setProgress(7);
		assertEquals("7", param(activity, "saturation"));
		shadowOf(activity).clickMenuItem(FLASH);
		controller.pause().stop().destroy();

		CameraActivityZoom again = open();
		assertEquals(0, ((SeekBar) again.findViewById(R.id.brtBar)).getProgress());
		assertEquals(7, ((SeekBar) again.findViewById(R.id.satBar)).getProgress());
		assertEquals("torch", param(again, "flash-mode"));
		SurfaceHolder.Callback preview = ReflectionHelpers.getField(again, "mPreview");
		preview.surfaceCreated(new ShadowSurfaceView.FakeSurfaceHolder() {
			public Rect getSurfaceFrame() {
				return new Rect(0, 0, 320, 240);
			}
		});
		assertEquals("torch", param(again, "flash-mode"));
	}

	@Test
	public void isoAndMeteringDialogsAndTheLowLightItem() {
		CameraActivityZoom activity = open();
		click(activity, "isobutton");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("200", param(activity, "iso"));
		click(activity, "meterbutton");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("meter-spot", param(activity, "meter-mode"));

		shadowOf(activity).clickMenuItem(LOWLIGHT);
		assertEquals("400", param(activity, "iso"));
		assertEquals("Low light on", ShadowToast.getTextOfLatestToast());
		shadowOf(activity).clickMenuItem(LOWLIGHT);
		assertEquals("auto", param(activity, "iso"));
		assertEquals("Low light off", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void flashMenuCyclesWithIconsAndToasts() {
		CameraActivityZoom activity = open();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		String[] modes = new String[4], toasts = new String[4];
		int[] icons = new int[4];
		for (int i = 0; i < 4; i++) {
			activity.onOptionsItemSelected(menu.findItem(FLASH));
			modes[i] = param(activity, "flash-mode");
			toasts[i] = ShadowToast.getTextOfLatestToast();
			icons[i] = icon(menu.findItem(FLASH));
		}
		assertArrayEquals(new String[] { "torch", "off", "auto", "auto" }, modes);
		assertArrayEquals(new String[] { "Torch", "Flash off", "Flash auto", "Flash on" }, toasts);
		assertArrayEquals(new int[] { R.drawable.flash_torch_icon, R.drawable.flash_off_icon, R.drawable.flash_auto_icon,
				R.drawable.flash_on_icon }, icons);
	}

	@Test
	public void flashSkipsAutoWhereItIsNotUsable() {
		String device = Build.DEVICE;
		ReflectionHelpers.setStaticField(Build.class, "DEVICE", "SonyEricssonX10i");
		try {
			capabilities("flash-mode-values", "auto,on,off");
			CameraActivityZoom activity = open();
			RoboMenu menu = new RoboMenu(activity);
			activity.onCreateOptionsMenu(menu);
			activity.onOptionsItemSelected(menu.findItem(FLASH));
			assertEquals("off", param(activity, "flash-mode"));
			activity.onOptionsItemSelected(menu.findItem(FLASH));
			assertEquals("Flash on", ShadowToast.getTextOfLatestToast());
		} finally {
			ReflectionHelpers.setStaticField(Build.class, "DEVICE", device);
		}
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeHasFlashAndVideoButtons() {
		CameraActivityZoom activity = open();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertNull(menu.findItem(FLASH));
		assertNull(menu.findItem(VIDEO));
		int[] images = new int[2];
		for (int i = 0; i < 2; i++) {
			click(activity, "flashbutton");
			images[i] = image(activity, R.id.flashbutton);
		}
		assertArrayEquals(new int[] { R.drawable.ui_flash_torch_button, R.drawable.ui_flash_off_button }, images);

		Camera camera = ReflectionHelpers.getField(activity, "mCamera");
		click(activity, "videobutton");
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void autofocusButtonTogglesAndFocusesWithoutShootingAndVideoItemOpensVideo() {
		CameraActivityZoom activity = open();
		Camera camera = ReflectionHelpers.getField(activity, "mCamera");
		click(activity, "afbutton");
		assertEquals(R.drawable.ui_auto_focus_active, image(activity, R.id.afbutton));
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		assertEquals(1, panel(activity));
		click(activity, "afbutton");
		assertEquals(R.drawable.ui_auto_focus, image(activity, R.id.afbutton));

		shadowOf(activity).clickMenuItem(VIDEO);
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void preferenceChangesReachTheOpenCamera() {
		CameraActivityZoom activity = open();
		Host.prefs().edit().putString("default_touchfunction", "long").commit();
		activity.findViewById(2).performClick();
		assertEquals(1, panel(activity));
		activity.findViewById(2).performLongClick();
		assertEquals(0, panel(activity));
		Host.prefs().edit().putString("email_preference", "Hello").commit();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void upgradeDialogOnTheFirstStartOpensTheMarket() {
		CameraActivityZoom activity = open();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("market://search?q=Acme", shadowOf(activity).getNextStartedActivity().getDataString());
		ShadowAlertDialog.reset();
		open();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void cameraErrorClosesTheScreenButCodeZeroIsIgnored() {
		CameraActivityZoom activity = open();
		Camera camera = ReflectionHelpers.getField(activity, "mCamera");
		Camera.ErrorCallback callback = ReflectionHelpers.getField(camera, "mErrorCallback");
		callback.onError(0, camera);
		assertFalse(activity.isFinishing());
		callback.onError(100, camera);
		assertEquals("Camera error", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(camera).isReleased());
		assertTrue(activity.isFinishing());
	}

	/** A camera whose flattened parameters hold only the given pairs. */
	private static Camera only(String... pairs) {
		Camera camera = Camera.open();
		Camera.Parameters params = camera.getParameters();
		for (String entry : params.flatten().split(";")) {
			params.remove(entry.split("=")[0]);
		}
		for (int i = 0; i < pairs.length; i += 2) {
			params.set(pairs[i], pairs[i + 1]);
		}
		camera.setParameters(params);
		return camera;
	}

	@Test
	public void probeParsesTheFlattenedParameters() {
		CameraProbe probe = new CameraProbe(only("flash-mode-values", "off, on", "broken", ""), "p");
		assertFalse(probe.getKeyValues().containsKey("broken"));
		assertEquals(" on", probe.getKeyValues().get("flash-mode-values")[1]);
		assertEquals(Arrays.asList("off", "on"), probe.getSupportedFlashModes());
		CameraProbe empty = new CameraProbe(only(), "p");
		assertNull(empty.getKeyValues());
		assertArrayEquals(new String[] { "none" }, empty.getIsoValues());
		assertArrayEquals(new String[] { "none" }, empty.getMeterValues());
	}

	@Test
	public void probeFiltersEffectsAndWhiteBalanceByPackage() {
		Camera camera = only("effect-values", "mono,posterize,aqua", "whitebalance-values", "daylight,incandescent");
		CameraProbe ours = new CameraProbe(camera, "hk.dorlalia.oqg8j");
		assertEquals(Arrays.asList("none", "mono"), ours.getEffectValues());
		assertEquals(Arrays.asList("auto", "incandescent"), ours.getWhiteBalValues());
		CameraProbe pro = new CameraProbe(camera, "com.example.piczoompro");
		assertEquals(Arrays.asList("none", "mono", "posterize", "aqua"), pro.getEffectValues());
		assertEquals(Arrays.asList("auto", "daylight", "incandescent"), pro.getWhiteBalValues());
	}

	@Test
	public void probeIsoAndMeteringDefaults() {
		CameraProbe probe = new CameraProbe(only("iso", "auto", "iso-max", "1600", "meter-mode", "center"), "p");
		assertArrayEquals(new String[] { "auto", "100", "200", "400", "1600" }, probe.getIsoValues());
		assertArrayEquals(new String[] { "meter-average", "meter-center", "meter-spot" }, probe.getMeterValues());
	}

	@Test
	public void probeSizes() {
		Point display = new Point(480, 800);
		CameraProbe big = new CameraProbe(only("picture-size-values", "2592x1944,1024x768",
				"preview-size-values", "176x144,640x480,800x600,1280x720"), "p");
		assertEquals(new Point(2592, 1944), big.getMaxPicRes());
		assertEquals(new Point(800, 600), big.getMaxPreview4x3Pt(display));
		assertEquals("1280x720", big.getMaxPreview(display));
		CameraProbe small = new CameraProbe(only("picture-size-values", "320x240,640x480", "preview-size", "640x480"), "p");
		assertEquals(new Point(640, 480), small.getMaxPicRes());
		assertEquals(display, small.getMaxPreview4x3Pt(display));
		assertEquals("640x480", small.getMaxPreview(display));
		CameraProbe none = new CameraProbe(only(), "p");
		assertEquals(new Point(2048, 1536), none.getMaxPicRes());
		assertEquals("432x240", none.getMaxPreview(new Point(450, 800)));
	}

	@Test
	public void probeZoomStepsRiseFromMinToMax() {
		String[] steps = new CameraProbe(only("zoom-supported", "true", "zoom", "1", "max-zoom", "5", "min-zoom", "1"), "p")
				.getZoomValueArray(false);
		assertEquals("1", steps[0]);
		assertEquals("5", steps[12]);
		for (int i = 1; i < steps.length; i++) {
			assertTrue(steps[i - 1] + " < " + steps[i], Double.parseDouble(steps[i - 1]) < Double.parseDouble(steps[i]));
		}
	}

	@Test
	public void stringToPointAndChop() {
		assertEquals(new Point(416, 480), CameraProbe.stringtoPoint("0640x480"));
		assertEquals(new Point(0, 0), CameraProbe.stringtoPoint("bad"));
		assertEquals(new Point(640, 480), CameraProbe.stringtoPoint("640x480x3"));
		CameraProbe probe = new CameraProbe(only(), "p");
		assertEquals("abc", probe.stringChop("abcdef", 3));
		assertEquals("ab", probe.stringChop("ab", 5));
	}
}
