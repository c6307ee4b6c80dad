/*
 * Runs the app under Robolectric with native graphics, from the splash screen through at most five
 * screens, and keeps a picture of each. start() first starts the Backend singleton, then builds
 * and sets up SplashActivity. For each screen it runs the main looper, draws the screen, runs the
 * looper again, and follows the last activity that screen started by building it from the same
 * intent. save() draws the window's decor view into a bitmap and writes it as a PNG file named
 * after the screen's number and activity.
 */
package com.bellelin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.bellelin.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way the host does: the stand-in backend, then the launcher, then each
 * activity it starts, writing a PNG of every screen to target/screens/.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Started before any activity is built, so the splash screen's first calls already have a
		// backend to reach.
		Backend.get().start();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		// The five-screen cap keeps the run finite even if the screens start each other in a loop.
		// A null controller ends the run early.
		for (int screen = 1; controller != null && screen <= 5; screen++) {
			Activity activity = controller.get();
			// Advancing the main looper's clock 300 ms runs the messages due by then, so the
			// screen has laid out before it is drawn.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			save(activity, screen);
			// Two more seconds let delayed posts fire, such as a timed forward to the next screen.
			// getNextStartedActivity only sees intents started up to this point.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Intent next = shadowOf(activity).getNextStartedActivity();
			// The next activity class is looked up from the intent's component name. The same
			// intent is passed on, so its extras reach that screen.
			controller = next == null ? null
					: Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
		}
	}

	private static void save(Activity activity, int screen) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Width and height come from the laid-out decor view. A zero size would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// Creates target/screens and any missing parents. An existing directory is left as it is.
		dir.mkdirs();
		// For example, the first screen becomes "1-SplashActivity.png"; the number first keeps the
		// files in visiting order.
		try (FileOutputStream out = new FileOutputStream(new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"))) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
