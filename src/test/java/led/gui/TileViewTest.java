/*
 * Checks how TileView draws and behaves, pixel by pixel and by touch. startTile builds a
 * collection of two tiles and returns the second, a 200 by 100 tile with the given properties and
 * children. PAGES adds three pages in red, green and blue, and the first has 10 px margins. The
 * Record children log the page index, the swipe target or the tile key, and the tests compare that
 * log with the displayed child of the flipper.
 */
package led.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import led.android.Apps;
import led.android.R;
import led.core.Record;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileViewTest {
	private static final String PAGES = "<View t='gui.TileView' BaseColor='#FF0000' Margins='10 10 10 10'/>"
			+ "<View t='gui.TileView' BaseColor='#00FF00'/><View t='gui.TileView' BaseColor='#0000FF'/>";

	private static TileView.TileViewInstance startTile(String properties, String children) {
		Apps.start("<Tiles t='gui.TileCollection'><Tile t='gui.TileView'><Size Height='50' Width='50'/></Tile>"
				+ "<Tile t='gui.TileView' " + properties + "><Size Height='100' Width='200'/>" + children + "</Tile></Tiles>");
		// idle(0) runs the work posted during start-up, so the tile is built and laid out before
		// it is read.
		Apps.idle(0);
		return (TileView.TileViewInstance) ((TileCollection.TileCollectionInstance) Apps.find("Tiles")).getTiles().get(1);
	}

	private static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static PaintDrawable background(View view) {
		// The first layer of the background is the PaintDrawable fill; its paint's colour filter
		// marks the pressed state.
		return (PaintDrawable) ((LayerDrawable) view.getBackground()).getDrawable(0);
	}

	private static void assertColor(int expected, int actual) {
		// Each RGB channel may differ by up to 3, alpha is not compared, and the failure message
		// shows the actual colour in hex.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) <= 3
				&& Math.abs(Color.green(expected) - Color.green(actual)) <= 3 && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 3);
	}

	private static void drag(View view, float fromX, float fromY, float toX, float toY) {
		// Three events, 10 ms apart, with a move at the midpoint, make the drag fast enough to
		// count as a fling.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	@Test
	public void showsPagesAndForegroundOnBandedBackgroundWithBorderAndCorners() {
		TileView.TileViewInstance tile = startTile("BaseColor='#808080' TileBorderColor='#0000FF' TileBorderWidth='4' TileCornerRadius='20' UITag='2'",
				PAGES + "<ForegroundView t='gui.TileView' BaseColor='#FFFFFF' Margins='0 80 0 0'/>");
		ViewGroup content = (ViewGroup) tile.getView();
		assertEquals(R.id.ui_tag_2, content.getId());
		assertEquals(tile.flipper, content.getChildAt(0));
		assertEquals(3, tile.flipper.getChildCount());
		assertEquals(tile.getForegroundView().getView(), content.getChildAt(1));

		Bitmap screen = draw(content);
		// The 20 px rounded corners leave the corner pixels transparent.
		assertEquals(0, Color.alpha(screen.getPixel(0, 0)));
		assertEquals(0, Color.alpha(screen.getPixel(199, 99)));
		// At x=1 the pixel lies inside the 4 px blue border; at x=6 it lies in the grey base,
		// between the border and the page's 10 px margin.
		assertEquals(Color.BLUE, screen.getPixel(1, 50));
		assertColor(Color.rgb(128, 128, 128), screen.getPixel(6, 50));
		// At y=10, the top edge of the red page, the banded fill darkens red to about 230. At y=50
		// the page is pure red, and at y=90 the white foreground shows below its top margin of 80.
		assertColor(Color.rgb(230, 0, 0), screen.getPixel(100, 10));
		assertEquals(Color.RED, screen.getPixel(100, 50));
		assertEquals(Color.WHITE, screen.getPixel(100, 90));

		TileView.TileViewInstance page = (TileView.TileViewInstance) tile.getViews().get(0);
		page.setFlatGradient(true);
		page.build();
		// With a flat gradient rebuilt, the same top-edge pixel reads about 179,51,51.
		assertColor(Color.rgb(179, 51, 51), draw(content).getPixel(100, 10));
	}

	@Test
	public void gradientColorsAndFlaggedCorners() {
		TileView.TileViewInstance tile = startTile("BaseColor='#808080' GradientFromColor='#000000' GradientToColor='#FFFFFF' "
				+ "TileCornerRadius='20' CornerTopLeftRounded='Y'", "");
		Bitmap screen = draw(tile.getView());
		// Only the top-left corner is rounded, so (0,0) is transparent while the other corners
		// stay opaque. The fill runs from black at the top to white at the bottom.
		assertEquals(0, Color.alpha(screen.getPixel(0, 0)));
		assertEquals(255, Color.alpha(screen.getPixel(199, 0)));
		assertEquals(255, Color.alpha(screen.getPixel(0, 99)));
		assertTrue(Color.red(screen.getPixel(100, 2)) < 10);
		assertTrue(Color.red(screen.getPixel(100, 97)) > 245);
	}

	@Test
	public void pagesCycleEveryDelayWithFade() {
		TileView.TileViewInstance tile = startTile("ContentCycleDelay='3' AllowSwipe='N'",
				PAGES + "<OnTileViewWillShow t='core.Record' Value='{ViewIndex}'/>");
		// With a 3 s delay, the first cycle shows page 1 and fades it in; the next 6 s show page 2
		// and then wrap round to page 0.
		Apps.idle(3000);
		assertEquals(Arrays.asList(1), Record.read);
		assertTrue(tile.flipper.getInAnimation() instanceof AlphaAnimation);
		Apps.idle(6000);
		assertEquals(Arrays.asList(1, 2, 0), Record.read);
		assertEquals(0, tile.flipper.getDisplayedChild());
	}

	@Test
	public void randomPagesDifferFromTheShownOne() {
		startTile("ContentCycleDelay='1' ContentCycleStyle='Random' TransitionStyle='Fade'",
				PAGES + "<OnTileViewWillShow t='core.Record' Value='{ViewIndex}'/>");
		Apps.idle(8000);
		assertTrue(Record.read.size() >= 3);
		// Page 0 is shown at the start, so each random pick must differ from the page before it.
		Object shown = 0;
		for (Object index : Record.read) {
			assertNotEquals(shown, index);
			shown = index;
		}
	}

	@Test
	public void aJumpPastTheNextPageShowsThatPage() {
		TileView.TileViewInstance tile = startTile("ContentCycleDelay='100'", PAGES + "<View t='gui.TileView'/>");
		// Jumping from page 0 straight to page 2 shows page 2. The 100 s delay keeps cycling out
		// of the way.
		tile.showPageByStyle(2, "Fade");
		assertEquals(2, tile.flipper.getDisplayedChild());
	}

	@Test
	public void withoutAutoRepeatCyclingStopsOnTheLastPage() {
		TileView.TileViewInstance tile = startTile("ContentCycleDelay='1' AutoRepeat='N'",
				PAGES + "<OnTileViewWillShow t='core.Record' Value='{ViewIndex}'/>");
		// Over 10 s with a 1 s delay, cycling without AutoRepeat shows pages 1 and 2 and then
		// stops on the last page.
		Apps.idle(10000);
		assertEquals(Arrays.asList(1, 2), Record.read);
		assertEquals(2, tile.flipper.getDisplayedChild());
	}

	@Test
	public void flingsAlongTheAxisSwipeAndASwipeDuringAnAnimationRunsAfterIt() {
		TileView.TileViewInstance tile = startTile("ContentCycleDelay='100'",
				PAGES + "<OnSwipe t='core.Record' Value='{SwipeTarget}'/>");
		View view = tile.getView();
		// The upward drag runs across the swipe axis and records nothing. The leftward drag swipes
		// to Next and slides page 1 in.
		drag(view, 100, 50, 100, -260);
		drag(view, 100, 50, -130, 50);
		Apps.idle(1000);
		assertEquals(Arrays.asList("Next"), Record.read);
		assertEquals(1, tile.flipper.getDisplayedChild());
		assertTrue(tile.flipper.getInAnimation() instanceof TranslateAnimation);

		// The rightward drag swipes to Previous. The leftward drag made while that slide is
		// running is recorded only after 1 s of idling, and it ends back on page 1.
		drag(view, 100, 50, 400, 50);
		drag(view, 100, 50, -200, 50);
		assertEquals(Arrays.asList("Next", "Previous"), Record.read);
		Apps.idle(1000);
		assertEquals(Arrays.asList("Next", "Previous", "Next"), Record.read);
		assertEquals(1, tile.flipper.getDisplayedChild());
	}

	@Test
	public void tapRunsOnClickWithTileKeyAndHighlightsWhilePressed() {
		TileView.TileViewInstance tile = startTile("", PAGES + "<OnClick t='core.Record' Value='{TileKey}'/>");
		View view = tile.getView();
		long t = SystemClock.uptimeMillis();
		// While the finger is down, the fill carries a colour filter; on release the filter is
		// cleared. The click's OnClick runs once the posted work is idled, and this second tile's
		// TileKey reads 1.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		assertNotNull(background(view).getPaint().getColorFilter());
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 100, 50, 0));
		assertNull(background(view).getPaint().getColorFilter());
		Apps.idle(100);
		assertEquals(Arrays.asList(1), Record.read);
	}

	@Test
	public void tapDoesNothingWhereClicksAreOff() {
		TileView.TileViewInstance tile = startTile("ClickEnabled='N'", "<OnClick t='core.Record' Value='{TileKey}'/>");
		// With ClickEnabled='N', even performClick runs no OnClick.
		tile.getView().performClick();
		assertEquals(Arrays.asList(), Record.read);
	}
}
