/*
 * Every level is always enabled; exception logs the message text, "null" where the throwable has
 * none, together with its stack trace.
 */
package led.log;

import android.util.Log;

/** The app's log, written through android.util.Log. */
public class Logger {
	public boolean isEnabled() {
		return true;
	}

	public void trace(String tag, String msg) {
		Log.v(tag, msg);
	}

	public void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public void exception(String tag, Throwable e) {
		Log.e(tag, String.valueOf(e.getMessage()), e);
	}
}
