/*
 * Drives the splash through StartTest.start, builds the activity named by the returned Intent, and
 * runs its looper for two seconds so background loads can fill the screen. It then prints the
 * class, title and every visible non-empty text, depth first. Only in native graphics mode does it
 * also draw the decor view into a bitmap and write it as a PNG file.
 */
package com.weltalia.zipzapdeals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

/**
 * The start command (start.sh, not part of the tests): launches the launcher, follows it to the
 * screen it routes to, prints that screen and its texts and, in native graphics mode, saves
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		Intent next = StartTest.start();
		// asSubclass makes the run fail at once if the routed component is not an Activity.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		long end = System.currentTimeMillis() + 2000;
		// waitFor runs the main looper between checks, so posted work gets two seconds to finish.
		Backend.waitFor(() -> System.currentTimeMillis() > end);
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
		View root = screen.getWindow().getDecorView();
		print(root);
		if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
			Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new android.graphics.Canvas(picture));
			try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
				// Quality 100 has no effect here because PNG is lossless.
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Saved target/start-screen.png");
		}
	}

	static void print(View view) {
		// A hidden or gone view ends the walk for its whole subtree, so no text under it is
		// printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
