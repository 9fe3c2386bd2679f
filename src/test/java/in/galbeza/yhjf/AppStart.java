/*
 * Opens the app from its launcher in a Robolectric test and follows on to the camera screen when
 * the launcher activity finishes at once. It then draws the shown window into a bitmap and writes
 * it out as a PNG.
 */
package in.galbeza.yhjf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: opens the app from its launcher on the Robolectric phone, prints
 * the screen that shows and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		AppHarness phone = new AppHarness();
		Activity shown = phone.launch();
		if (shown.isFinishing()) {
			shown = phone.next(CameraActivity.class);
		}
		View root = shown.getWindow().getDecorView();
		// Sized from the laid-out decor view; native graphics mode makes the drawing produce real
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, whose target folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Showing " + shown.getClass().getName() + ", screen saved to target/start.png");
	}
}
