package led.gui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import led.android.Apps;
import led.core.Record;

@RunWith(RobolectricTestRunner.class)
public class TileViewTest {
	private static final String PAGES = "<View t='gui.TileView' BaseColor='#FF0000'/><View t='gui.TileView' BaseColor='#00FF00'/>"
			+ "<View t='gui.TileView' BaseColor='#0000FF'/>";

	@Test
	public void pagesCycleSerially() {
		Apps.start("<Tiles t='gui.TileCollection'><Tile t='gui.TileView' ContentCycleDelay='1' AllowSwipe='N'>" + PAGES
				+ "<OnTileViewWillShow t='core.Record' Value='{ViewIndex}'/></Tile></Tiles>");
		TileView.TileViewInstance tile = Apps.find("Tile");
		for (int i = 0; i < 15; i++) {
			Apps.idle(200);
			System.out.println("idx " + tile.currentIndex + " anim " + tile.animating + " shown " + tile.flipper.getDisplayedChild() + " " + Record.read);
		}
	}
}
