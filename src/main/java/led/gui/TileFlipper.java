package led.gui;

import android.content.Context;
import android.widget.ViewFlipper;

/** The flipper that shows a tile's pages one at a time. */
public class TileFlipper extends ViewFlipper {
	public TileFlipper(Context context) {
		super(context);
	}
}
