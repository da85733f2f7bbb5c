/*
 * A ViewFlipper that animates even its initial page and claims every touch before its pages see
 * it.
 */
package led.gui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

/**
 * The flipper that shows a tile's pages one at a time. Its first page change animates too: a
 * tile waits for the end of each page's animation. It takes the touches of its pages, so that
 * they reach the tile's own swipe and click listeners.
 */
public class TileFlipper extends ViewFlipper {
	public TileFlipper(Context context) {
		super(context);
		setAnimateFirstView(true);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning true from the first down event sends the whole gesture to the flipper's own
		// touch handling, so no page receives it.
		return true;
	}
}
