package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the host's part only. Starts the Twitter stand-in and the launcher
 * Activity, plays the browser on the sign-in page for the screen name in -Dstart.user (default
 * alice), prints what the main screen shows and saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost.begin();
		Activity main = AppHost.signIn(System.getProperty("start.user", "alice")).get();
		AppHost.waitFor(() -> !main.getTitle().toString().startsWith("Loading"));
		View screen = main.getWindow().getDecorView();
		System.out.println("Title: " + main.getTitle() + "\n" + AppHost.texts(screen));
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}
}
