package hk.dorlalia.oqg8j;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PicPaintTest {

	@Test
	public void defaultStartOpensCamera() {
		PicPaint activity = Robolectric.buildActivity(PicPaint.class).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CameraActivityZoom.class.getName(), next.getComponent().getClassName());
	}
}
