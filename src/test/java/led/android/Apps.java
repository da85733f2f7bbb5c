/*
 * Helpers for tests. start clears Record's static lists, wraps the elements in an App root, passes
 * them as the "app" extra and runs MainActivity through its whole start-up. find asks the engine
 * for a named instance, logged searches Robolectric's captured log, and idle advances the main
 * looper's clock.
 */
package led.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import led.core.Engine;
import led.core.Record;

/** Starts the app on a script, as the launching intent's "app" extra, and reads it back. */
public class Apps {
	public static MainActivity start(String elements) {
		// Record's lists are static and outlive each app, so they are cleared here to make every
		// test see only its own runs.
		Record.frames.clear();
		Record.read.clear();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.putExtra("app", "<App>" + elements + "</App>");
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	public static <T> T find(String name) {
		// The cast is unchecked, so a wrong type fails only where the caller uses the result.
		return (T) Engine.getInstance().findInstance(name);
	}

	/** Whether the app's log has a message holding that text. */
	public static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (String.valueOf(item.msg).contains(text))
				return true;
		return false;
	}

	public static void idle(long millis) {
		// idleFor runs every task due within that span; idle(0) runs only the ones already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
