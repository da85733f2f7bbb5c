package led.gui;

import android.content.Context;
import android.widget.ViewFlipper;

/**
 * The flipper that shows a tile's pages one at a time. Its first page change animates too: a
 * tile waits for the end of each page's animation.
 */
public class TileFlipper extends ViewFlipper {
	public TileFlipper(Context context) {
		super(context);
		setAnimateFirstView(true);
	}
}
