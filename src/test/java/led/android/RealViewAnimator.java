package led.android;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets ViewAnimator's own code run under Robolectric, whose shadow of it changes pages without
 * their animations (so a tile would wait for an animation that never ends).
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
