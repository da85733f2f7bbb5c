/*
 * Static view helpers: idName(3) gives "ui_tag_3", and setBackground passes the drawable straight
 * to View.setBackground.
 */
package led.gui;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewSupport {
	/** The id resource (res/values/ids.xml) of the view with UITag n. */
	public static String idName(int n) {
		return "ui_tag_" + n;
	}

	public static void setBackground(View view, Drawable background) {
		view.setBackground(background);
	}
}
