/*
 * Supplies launch and savePng, which the other app tests use, and checks that the full build opens
 * on its text tab. launch goes through the package's launcher intent, so under the free runner it
 * starts the free build the same way.
 */
package com.appspot.swisscodemonkeys.leet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.ToggleButton;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the full app through its manifest's launcher entry and saves the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
	static LeetActivity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup takes the activity through create, start and resume until it is visible.
		return Robolectric.buildActivity(LeetActivity.class, launcher).setup().get();
	}

	static void savePng(LeetActivity activity, String file) throws IOException {
		// Idling first runs pending layout and posted work, so the decor view has its size and
		// final content before it is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void startsOnTheTextTab() throws IOException {
		LeetActivity activity = launch();
		assertTrue(((ToggleButton) activity.findViewById(R.id.texterButton)).isChecked());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.texterOptions).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.cowOptions).getVisibility());
		// The full build offers five converters.
		assertEquals(5, ((Spinner) activity.findViewById(R.id.ConvertSpinner)).getCount());
		savePng(activity, "target/full.png");
	}
}
