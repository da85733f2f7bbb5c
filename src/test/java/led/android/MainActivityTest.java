/*
 * Checks MainActivity on its default script: the two tagged tiles are shown, the second sits below
 * the first, together they hold three child views, both managers are registered, and destroy
 * detaches the views. It also checks that a malformed script, or one naming an unknown type, is
 * logged and leaves the root view empty.
 */
package led.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startShowsTheAppsTilesAndRegistersItsManagers() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		View first = controller.get().findViewById(R.id.ui_tag_1);
		View second = controller.get().findViewById(R.id.ui_tag_2);
		assertTrue(first.isShown() && first.getHeight() > 0 && first.getBackground() != null);
		assertTrue(second.isShown() && second.getTop() > first.getTop());
		assertEquals(3, ((ViewGroup) first).getChildCount() + ((ViewGroup) second).getChildCount());
		assertNotNull(AppContainer.getLocationManager());
		assertNotNull(AppContainer.getScanManager());

		controller.destroy();
		assertNull(first.getParent());
	}

	@Test
	public void aBrokenScriptIsLoggedAndShowsNothing() {
		// The Tiles element is never closed, so parsing fails and the logged error mentions
		// END_TAG.
		MainActivity activity = Apps.start("<Tiles t='gui.TileCollection'>");
		assertEquals(0, ((ViewGroup) AppContainer.getView()).getChildCount());
		assertTrue(Apps.logged("END_TAG"));

		// The type "gui.Nothing" is looked up as "led.gui.Nothing", and that full name shows up in
		// the log.
		Apps.start("<Tiles t='gui.Nothing'/>");
		assertTrue(Apps.logged("led.gui.Nothing"));
		assertEquals(0, ((ViewGroup) AppContainer.getView()).getChildCount());
	}
}
