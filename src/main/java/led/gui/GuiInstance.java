/*
 * Implemented by BaseGUI.BaseInstance; a container calls bindView first, then performBuild, and
 * dispose last to detach the view.
 */
package led.gui;

import android.view.View;
import android.view.ViewGroup;

import led.core.Instance;

/** What a container calls on the views it holds. */
public interface GuiInstance extends Instance {
	void bindView(GuiInstance parentGUI, ViewGroup parentView);

	void performBuild();

	void relayout(boolean relayout);

	void refresh();

	void dispose();

	int[] getMargins();

	View getView();
}
