/*
 * The start: runs the app in Robolectric, which stands in for Android. It serves stubs/ through the
 * promotion-server stand-in, creates FloatingViewActivity as Android would (create, start, resume,
 * visible), prints the app's log to the console, idles the main looper until the recommendation
 * poll has ended and writes a picture of the main window to target/main-window.png. The plain
 * test command leaves it out; the README names the command that runs it.
 */
package com.dm.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dm.ants.FloatingViewActivity;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		PromoServer server = new PromoServer(Paths.get("stubs")).useAsProxy();
		FloatingViewActivity activity = Robolectric.buildActivity(FloatingViewActivity.class)
				.create().start().resume().visible().get();
		// The poll reschedules itself every second until the fetch has ended.
		for (int i = 0; i < 60 && !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()
				.isZero(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		server.close();

		View window = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
				Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/main-window.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Main window written to target/main-window.png");
	}
}
