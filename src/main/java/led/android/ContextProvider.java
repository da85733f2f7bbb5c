/*
 * Static holder read wherever Android resources are needed, such as dp conversion and view
 * creation; get returns null until the first set.
 */
package led.android;

import android.content.Context;

/** The context of the running app, set by MainActivity. */
public class ContextProvider {
	private static Context context;

	public static void set(Context context) {
		ContextProvider.context = context;
	}

	public static Context get() {
		return context;
	}
}
