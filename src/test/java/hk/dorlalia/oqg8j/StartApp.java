/*
 * Follows the chain of launches one activity at a time, building each with setup and saving its
 * whole window as a numbered PNG before taking the next intent it started.
 */
package hk.dorlalia.oqg8j;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host: starts the app as Android would, PicPaint from its launcher intent and then each of
 * the app's activities it starts in turn, and writes a PNG of each screen to target/screens.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.device();

		File dir = new File("target/screens");
		dir.mkdirs();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), PicPaint.class.getName());
		// The loop ends at a null intent or one without a component, such as an implicit pick or
		// share intent, since the class must be named to be built.
		for (int n = 1; intent != null && intent.getComponent() != null; n++) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			ShadowLooper.idleMainLooper();
			View root = activity.getWindow().getDecorView();
			Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(screen));
			File png = new File(dir, n + "-" + type.getSimpleName() + ".png");
			FileOutputStream out = new FileOutputStream(png);
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screen: " + png);
			// Only the next started intent is followed, so a screen that starts several activities
			// leaves the rest unvisited.
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}
}
