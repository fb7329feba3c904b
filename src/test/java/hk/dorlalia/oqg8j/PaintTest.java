/*
 * Drives the paint flow in Robolectric: PicPaint gets a camera result or a blank-canvas click,
 * PaintActivity is opened with the intent PicPaint started, and drawing, saving, clip art, effects
 * and retake are checked through pixels, toasts and result codes. Each screen is opened with the
 * intent the one before it started, and results go back by receiveResult with that same intent.
 * The last three tests call the filter classes directly and record the progress codes they send.
 */
package hk.dorlalia.oqg8j;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welsalin.filters.ColorFilter;
import com.welsalin.filters.PointFilter;
import com.welsalin.filters.WholeImageFilter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics makes Canvas drawing and bitmap decoding produce real pixels for the colour
 * assertions.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintTest {

	/**
	 * Both flags false keep PicPaint on its button screen, starting neither camera nor logo;
	 * commit stores them before the activity opens.
	 */
	private static PicPaint startScreen() {
		Host.prefs().edit().putBoolean("default_photo_app", false).putBoolean("default_showlogo", false).commit();
		return Host.open(PicPaint.class, new Intent(Intent.ACTION_MAIN));
	}

	/** The camera hands PicPaint a picture; returns the paint screen's intent. */
	private static Intent fromCamera(PicPaint pic, Uri picture) {
		// receiveResult finds the request code by this exact started intent, so the camera launch
		// is fetched before the result is sent.
		Intent camera = Host.started(pic, CameraActivityZoom.class);
		// Latitude 22.25 reappears in the saved MediaStore row; fxButton false means no effect is
		// applied on open.
		shadowOf(pic).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(picture)
				.putExtra("fxButton", false).putExtra("latitude", 22.25).putExtra("longitude", 114.5));
		return Host.started(pic, PaintActivity.class);
	}

	/**
	 * A 200 by 150 solid blue JPEG: the save test relies on that width and on blue surviving away
	 * from the stroke.
	 */
	private static Uri shot() throws Exception {
		File file = new File(Host.app().getCacheDir(), "shot.jpg");
		Files.write(file.toPath(), Host.jpeg(200, 150, Color.BLUE));
		return Uri.fromFile(file);
	}

	private static Intent canvas(PicPaint pic) {
		pic.findViewById(R.id.canvasbutton).performClick();
		return Host.started(pic, PaintActivity.class);
	}

	private static View paintView(Activity paint) {
		// Idling first lets pending layout run, so width and height are real when read.
		ShadowLooper.idleMainLooper();
		return ((ViewGroup) paint.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** A finger drawn across the middle of the screen. */
	private static void stroke(Activity paint) {
		View view = paintView(paint);
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
		// Moves every 10 pixels along the vertical middle, so the stroke crosses the centre pixel
		// the save tests read.
		for (int x = 10; x <= view.getWidth(); x += 10) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, view.getWidth(), y, 0));
	}

	/** The screen's pixel at the centre, above the stroke line. */
	private static int centre(Activity paint) {
		View view = paintView(paint);
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		return screen.getPixel(view.getWidth() / 2, view.getHeight() / 2);
	}

	private static Bitmap savedPicture() {
		File[] files = Host.saved();
		assertEquals(1, files.length);
		try {
			byte[] jpeg = Files.readAllBytes(files[0].toPath());
			return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		} catch (java.io.IOException e) {
			// Turning the read failure into AssertionError fails the test without callers
			// declaring IOException.
			throw new AssertionError(e);
		}
	}

	@Test
	public void cameraPicturePaintedAndSavedClosesPicPaint() throws Exception {
		// saveFailureShowsWhySaveBitmapFailedAndStays skips Host.device() and gets the no-SD-card
		// toast, so saving here depends on this call.
		Host.device();
		PicPaint pic = Host.open(PicPaint.class, new Intent(Intent.ACTION_MAIN));
		Intent paintIntent = fromCamera(pic, shot());
		assertTrue(paintIntent.getBooleanExtra("cameraStart", false));
		PaintActivity paint = Host.open(PaintActivity.class, paintIntent);
		stroke(paint);
		shadowOf(paint).clickMenuItem(PaintActivity.SAVE_MENU_ID);

		// The latest toast is the assertion message, so a failed save shows its reason.
		assertEquals(ShadowToast.getTextOfLatestToast(), Activity.RESULT_OK, shadowOf(paint).getResultCode());
		Bitmap saved = savedPicture();
		assertEquals(200, saved.getWidth());
		// (100, 75) is the centre of the 200 by 150 shot, where the stroke ran; (5, 5) is an
		// untouched corner.
		assertTrue(Host.near(saved.getPixel(100, 75), Color.RED));
		assertTrue(Host.near(saved.getPixel(5, 5), Color.BLUE));
		ContentValues row = shadowOf(Host.app().getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals("image/jpeg", row.getAsString(MediaStore.Images.Media.MIME_TYPE));
		assertEquals(22.25, row.getAsDouble(MediaStore.Images.ImageColumns.LATITUDE), 0.001);

		shadowOf(pic).receiveResult(paintIntent, shadowOf(paint).getResultCode(), shadowOf(paint).getResultIntent());
		assertTrue(pic.isFinishing());
	}

	@Test
	public void blankCanvasPaintedAndSaved() {
		Host.device();
		Intent intent = canvas(startScreen());
		assertTrue(intent.getBooleanExtra("canvasStart", false));
		PaintActivity paint = Host.open(PaintActivity.class, intent);
		stroke(paint);
		shadowOf(paint).clickMenuItem(PaintActivity.SAVE_MENU_ID);
		Bitmap saved = savedPicture();
		assertTrue(Host.near(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2), Color.RED));
		assertTrue(Host.near(saved.getPixel(3, 3), Color.WHITE));
	}

	@Test
	public void saveFailureShowsWhySaveBitmapFailedAndStays() {
		PaintActivity paint = Host.open(PaintActivity.class, canvas(startScreen()));
		shadowOf(paint).clickMenuItem(PaintActivity.SAVE_MENU_ID);
		assertEquals("No SD card mounted", ShadowToast.getTextOfLatestToast());
		assertFalse(paint.isFinishing());
	}

	@Test
	public void unreadablePictureWarnsAndCloses() {
		// A file URI to a missing relative path: PaintActivity toasts and finishes while opening.
		PaintActivity paint = Host.open(PaintActivity.class, new Intent().setData(Uri.fromFile(new File("missing.jpg"))));
		assertEquals("The picture could not be opened", ShadowToast.getTextOfLatestToast());
		assertTrue(paint.isFinishing());
	}

	@Test
	public void clipArtFromGalleryIsDrawnWithTheChosenAlpha() {
		PaintActivity paint = Host.open(PaintActivity.class, canvas(startScreen()));
		shadowOf(paint).clickMenuItem(PaintActivity.CLIP_MENU_ID);
		Intent galleryIntent = Host.started(paint, ClipArtGallery.class);
		ClipArtGallery gallery = Host.open(ClipArtGallery.class, galleryIntent);
		Intent menuIntent = Host.started(gallery, MenuList.class);
		MenuList menu = Host.open(MenuList.class, menuIntent);
		ListView list = menu.getListView();
		// Five category rows, each a map with LABEL and ICON; row 3 is Things with the apple icon.
		assertEquals(5, list.getAdapter().getCount());
		Map<?, ?> things = (Map<?, ?>) list.getAdapter().getItem(3);
		assertEquals("Things", things.get("LABEL"));
		assertEquals(R.drawable.thing_apple, things.get("ICON"));
		shadowOf(list).performItemClick(3);
		// The menu's result reaches the gallery through the menu's own launch intent so the
		// request code matches.
		shadowOf(gallery).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());

		SeekBar alpha = (SeekBar) gallery.findViewById(R.id.alphaBar);
		TextView alphaText = (TextView) gallery.findViewById(R.id.alphaText);
		// Progress 0 shows alpha 2 and progress 50 shows 127, so the label shows the mapped alpha,
		// not the raw progress.
		alpha.setProgress(0);
		assertEquals("Alpha  2", alphaText.getText().toString());
		alpha.setProgress(50);
		assertEquals("Alpha  127", alphaText.getText().toString());
		gallery.findViewById(R.id.confirmbutton).performClick();
		Intent chosen = shadowOf(gallery).getResultIntent();
		assertEquals(R.drawable.thing_apple, chosen.getIntExtra(ClipArtGallery.ACTIVITY_PASSCLIPNAME, 0));
		assertEquals(127, chosen.getIntExtra(ClipArtGallery.ACTIVITY_PASSALPHAVALUE, 0));

		// The expected colour is taken from the clip's pixel (48, 48), which the test expects at
		// the view's centre once the clip is drawn.
		int clip = BitmapFactory.decodeResource(paint.getResources(), R.drawable.thing_apple).getPixel(48, 48);
		shadowOf(paint).receiveResult(galleryIntent, Activity.RESULT_OK, chosen);
		// At alpha 127 over white each channel moves about halfway to 255, e.g. 100 becomes (100 +
		// 255) / 2 = 177.
		int half = Color.rgb((Color.red(clip) + 255) / 2, (Color.green(clip) + 255) / 2, (Color.blue(clip) + 255) / 2);
		assertTrue(Host.near(centre(paint), half));
	}

	@Test
	public void clipArtCancelsAddNothingAndMenuFailureWarns() {
		PaintActivity paint = Host.open(PaintActivity.class, canvas(startScreen()));
		shadowOf(paint).clickMenuItem(PaintActivity.CLIP_MENU_ID);
		Intent galleryIntent = Host.started(paint, ClipArtGallery.class);

		// Three galleries opened from one launch intent cover three ways out: refusing, the back
		// key and a failed menu.
		ClipArtGallery refused = Host.open(ClipArtGallery.class, galleryIntent);
		Intent menuIntent = Host.started(refused, MenuList.class);
		// Selection 1 is handed back as if MenuList chose it; confirmnobutton still cancels.
		shadowOf(refused).receiveResult(menuIntent, Activity.RESULT_OK, new Intent().putExtra(MenuList.ACTIVITY_PASSSELECTION, 1));
		refused.findViewById(R.id.confirmnobutton).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
		assertTrue(refused.isFinishing());

		ClipArtGallery backed = Host.open(ClipArtGallery.class, galleryIntent);
		backed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(backed).getResultCode());
		assertTrue(backed.isFinishing());

		ClipArtGallery failed = Host.open(ClipArtGallery.class, galleryIntent);
		menuIntent = Host.started(failed, MenuList.class);
		Intent noText = new Intent(menuIntent);
		noText.removeExtra("text");
		// A launch that finishes in onCreate gets no onResume.
		MenuList broken = Robolectric.buildActivity(MenuList.class, noText).create().get();
		assertEquals(1, shadowOf(broken).getResultCode());
		// With the text extra MenuList stays open, so the missing extra caused the result code 1
		// above.
		assertFalse(Host.open(MenuList.class, menuIntent).isFinishing());
		shadowOf(failed).receiveResult(menuIntent, 1, new Intent());
		// Result code 1 from the menu makes the gallery warn about memory and close.
		assertEquals("Not enough memory", ShadowToast.getTextOfLatestToast());
		assertTrue(failed.isFinishing());

		shadowOf(paint).receiveResult(galleryIntent, Activity.RESULT_CANCELED, null);
		assertTrue(Host.near(centre(paint), Color.WHITE));
	}

	@Test
	public void effectTintsThePictureByMenuOrAtOnceWithFxButton() {
		Intent intent = canvas(startScreen());
		PaintActivity paint = Host.open(PaintActivity.class, intent);
		assertTrue(Host.near(centre(paint), Color.WHITE));
		shadowOf(paint).clickMenuItem(PaintActivity.EFFECT_MENU_ID);
		assertTrue(Host.near(centre(paint), Color.RED));

		// putExtra alters and returns the same intent, so this is the canvas launch plus fxButton
		// true, tinted without the menu.
		PaintActivity fx = Host.open(PaintActivity.class, intent.putExtra("fxButton", true));
		assertTrue(Host.near(centre(fx), Color.RED));
	}

	@Test
	public void retakeReopensCameraWithThePictureAndBackShowsStartScreen() throws Exception {
		PicPaint pic = Host.open(PicPaint.class, new Intent(Intent.ACTION_MAIN));
		Uri picture = shot();
		Intent paintIntent = fromCamera(pic, picture);
		PaintActivity paint = Host.open(PaintActivity.class, paintIntent);
		RoboMenu menu = new RoboMenu(paint);
		paint.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(PaintActivity.RETAKE_MENU_ID));
		shadowOf(paint).clickMenuItem(PaintActivity.RETAKE_MENU_ID);
		// Retake returns code 1; PicPaint answers it by starting the camera again with the same
		// picture as data.
		assertEquals(1, shadowOf(paint).getResultCode());
		shadowOf(pic).receiveResult(paintIntent, 1, shadowOf(paint).getResultIntent());
		assertEquals(picture, Host.started(pic, CameraActivityZoom.class).getData());

		Intent canvasIntent = canvas(pic);
		PaintActivity blank = Host.open(PaintActivity.class, canvasIntent);
		RoboMenu blankMenu = new RoboMenu(blank);
		blank.onCreateOptionsMenu(blankMenu);
		assertNull(blankMenu.findItem(PaintActivity.RETAKE_MENU_ID));
		blank.onBackPressed();
		// Back gives code 0, RESULT_CANCELED, and PicPaint then stays on its button screen.
		assertEquals(0, shadowOf(blank).getResultCode());
		shadowOf(pic).receiveResult(canvasIntent, 0, null);
		assertFalse(pic.isFinishing());
		assertNotNull(pic.findViewById(R.id.canvasbutton));
	}

	/** Records the what of each message instead of queueing it. */
	private static Handler recorder(final List<Integer> sent) {
		// sendMessage, sendEmptyMessage and their delayed forms all reach sendMessageAtTime, so
		// each send is recorded and never runs.
		return new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				sent.add(msg.what);
				return true;
			}
		};
	}

	@Test
	public void colorFilterKeepsColoursWithLuminanceAlphaOrTints() {
		Bitmap grey = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		grey.eraseColor(Color.rgb(90, 90, 90));
		ColorFilter filter = new ColorFilter();
		// Colour 0, flag false: grey 90 keeps green near 90 and gets alpha near 90, its luminance.
		int kept = filter.Filter(grey, 0, false, null).getPixel(1, 1);
		assertEquals(90, Color.alpha(kept), 1);
		assertEquals(90, Color.green(kept), 2);
		// Flag true gives alpha about 166, i.e. 255 minus 90 within the delta of 1.
		assertEquals(166, Color.alpha(filter.Filter(grey, 0, true, null).getPixel(1, 1)), 1);
		// Tint alpha 0x80 is 128: alpha about 45 matches 90 × 128 / 255 ≈ 45.2, and the colour
		// becomes red without green.
		int tint = filter.Filter(grey, 0x80FF0000, false, null).getPixel(1, 1);
		assertEquals(45, Color.alpha(tint), 1);
		assertEquals(0, Color.green(tint));
		assertTrue(Color.red(tint) > 240);
		assertEquals(0, filter.errorReturn);
	}

	@Test
	public void pointFilterReportsProgressOrItsErrorReturn() {
		List<Integer> sent = new ArrayList<Integer>();
		Bitmap src = Bitmap.createBitmap(10, 200, Bitmap.Config.ARGB_8888);
		PointFilter red = new PointFilter() {
			public int filterRGB(int x, int y, int rgb) {
				return Color.RED;
			}
		};
		// With a null destination the source is overwritten, as the red pixel on the last row (5,
		// 199) shows.
		assertEquals(0, red.filter(src, null, recorder(sent)));
		// Progress codes run 10 to 110 in steps of 10, eleven sends ending with 110.
		assertEquals(Arrays.asList(10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110), sent);
		assertEquals(Color.RED, src.getPixel(5, 199));

		sent.clear();
		PointFilter broken = new PointFilter() {
			public int filterRGB(int x, int y, int rgb) {
				throw new NullPointerException();
			}
		};
		// A filterRGB that throws makes filter return 1 and suppresses the final 110, unlike
		// WholeImageFilter.
		assertEquals(1, broken.filter(src, null, recorder(sent)));
		assertFalse(sent.contains(110));
	}

	@Test
	public void wholeImageFilterSends110EvenAfterAnError() {
		List<Integer> sent = new ArrayList<Integer>();
		WholeImageFilter blue = new WholeImageFilter() {
			protected int[] filterPixels(int width, int height, int[] inPixels, Rect space, Handler handler) {
				Arrays.fill(inPixels, Color.BLUE);
				return inPixels;
			}
		};
		Bitmap src = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		assertEquals(0, blue.filter(src, null, recorder(sent)));
		assertEquals(Color.BLUE, src.getPixel(7, 7));

		sent.clear();
		WholeImageFilter broken = new WholeImageFilter() {
			protected int[] filterPixels(int width, int height, int[] inPixels, Rect space, Handler handler) {
				return null;
			}
		};
		assertEquals(1, broken.filter(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), null, recorder(sent)));
		// A null pixel array makes filter return 1, yet 110 is still sent and is the only code
		// recorded.
		assertEquals(Arrays.asList(110), sent);
	}
}
