/*
 * Walks the app's screens in a chain: each activity is built and set up, the main looper is
 * advanced in 100 ms steps for up to 5 s until another activity is started, and that intent
 * becomes the next screen. The loop ends when a screen starts nothing in time, and the portal is
 * stopped in finally even if a screen throws.
 */
package com.zenbelix.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import portal.PortalServer;

/**
 * Starts the app as its host would (README: mvn test -Dtest=LaunchApp): the portal stand-in on
 * 127.0.0.1, the manifest's launcher activity, then each activity the app starts by itself. Each
 * screen's activity and texts are printed and its picture written to target/launch/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		PortalServer portal = AppTestSupport.startPortal();
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// getLaunchIntentForPackage returns null when the manifest declares no launcher
			// activity, and then no screen runs.
			for (int screen = 1; intent != null; screen++) {
				// The class is loaded by name from the intent's component, and the intent itself
				// is passed so the activity sees its extras.
				Activity activity = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
						.setup().get();
				Intent next = null;
				long deadline = System.currentTimeMillis() + 5000;
				while (next == null && System.currentTimeMillis() < deadline) {
					// idleFor also advances the looper's clock, so delayed posts such as the
					// splash timer fire without real waiting.
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
					Thread.sleep(20);
					// The loop stops at the first started activity; any further starts by the same
					// screen are not followed.
					next = shadowOf(app).getNextStartedActivity();
				}
				show(screen, activity);
				intent = next;
			}
		} finally {
			AppTestSupport.stopPortal(portal);
		}
	}

	private static void show(int screen, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== screen " + screen + ": " + activity.getClass().getSimpleName());
		printTexts(root);
		// The decor view is measured and laid out at a fixed 480 by 800 so the drawing fills the
		// bitmap of that size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Files are named by screen number and class, e.g. 1-StarActivity.png.
		File file = new File("target/launch/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   picture: " + file.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A hidden or gone view prints nothing, and neither do any of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped; Buttons and EditTexts print too, being TextView subclasses.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
