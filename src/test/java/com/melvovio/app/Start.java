package com.melvovio.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): launches the app from its launcher icon, App.id set first to the "app"
 * property when given, then prints the screen that shows and saves its picture (target/screen.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		// An empty property means no app id, the same as starting from the launcher icon.
		String app = System.getProperty("app", "");
		Activity a = startApp(app.equals("") ? null : app);
		settle();
		System.out.println("Screen: " + a.getClass().getName());
		for (String t : texts(a))
			System.out.println("  " + t);
		View v = a.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so the decor view must have been laid
		// out. NATIVE graphics mode is what makes draw render real pixels.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File f = new File(System.getProperty("screen", "target/screen.png"));
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG is lossless, so the quality of 100 has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + f.getAbsolutePath());
	}
}
