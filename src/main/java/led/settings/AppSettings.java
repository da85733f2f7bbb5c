/*
 * Each get wraps the same private preferences file, "led.settings", so a value written through one
 * instance is seen by all of them. The permission-dialog flag is false until it is set.
 */
package led.settings;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, kept in SharedPreferences. */
public class AppSettings {
	private static final String PERMISSION_DIALOG_IGNORED = "permissionDialogIgnored";

	private final SharedPreferences preferences;

	private AppSettings(Context context) {
		preferences = context.getSharedPreferences("led.settings", Context.MODE_PRIVATE);
	}

	public static AppSettings get(Context context) {
		return new AppSettings(context);
	}

	public boolean isPermissionDialogIgnored() {
		return preferences.getBoolean(PERMISSION_DIALOG_IGNORED, false);
	}

	public void setPermissionDialogIgnored(boolean ignored) {
		// apply updates the in-memory preferences at once and writes the file in the background,
		// so a get made right afterwards already reads the new value.
		preferences.edit().putBoolean(PERMISSION_DIALOG_IGNORED, ignored).apply();
	}
}
