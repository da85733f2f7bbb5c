/*
 * Runs as a Robolectric test with native graphics, so the drawing yields real pixels rather than a
 * blank bitmap.
 */
package led.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part of starting the app: starts MainActivity on the app script (-Dapp=FILE, else
 * assets/app.xml), runs the main looper for ten simulated seconds, writes the screen to
 * target/screen.png and prints the app's log.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		String app = System.getProperty("app");
		// A missing or empty property leaves the extra unset, and MainActivity then loads its own
		// script.
		if (app != null && !app.isEmpty())
			intent.putExtra("app", new String(Files.readAllBytes(new File(app).toPath()), "UTF-8"));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The ten simulated seconds let timed work, such as page cycling, run before the screen is
		// captured.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

		View screen = activity.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly 1080 by 1920, so the picture does not
		// depend on the simulated display. The path is relative to the working directory, and its
		// target folder must already exist.
		screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 1080, 1920);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			System.out.println(item.tag + ": " + item.msg + (item.throwable != null ? " " + item.throwable : ""));
	}
}
