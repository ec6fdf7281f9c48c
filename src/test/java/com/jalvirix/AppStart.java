/*
 * Starts the test server and reads the launcher activity class from the package manager's launch
 * intent. It builds that activity through setup and runs the main looper so network answers can
 * arrive. It then prints the application class and the visible texts, lays the window out at a
 * fixed 1080 by 1920 pixels, and saves a PNG of it.
 */
package com.jalvirix;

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

/**
 * The start: runs the stand-in server, launches the app's launcher activity from the manifest's
 * MAIN/LAUNCHER intent (Robolectric creates MyApplication from the manifest), prints what the first
 * screen shows and writes target/start.png. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Starts the server and sets its base URL property before the launcher activity is built.
		System.out.println("stand-in server at " + TestSupport.server().baseUrl());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Three seconds of looper time let the first screen's requests come back before its text
		// is read.
		TestSupport.pump(3000);
		View root = activity.getWindow().getDecorView();
		System.out.println("Application: " + activity.getApplication().getClass().getName());
		System.out.println("First screen (" + launcher.getSimpleName() + ") shows:\n" + TestSupport.screenText(root));
		// The decor view is measured and laid out by hand at an exact size, so the drawing has
		// fixed dimensions.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
	}
}
