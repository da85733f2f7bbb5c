/*
 * GUI container for Tile children. Its tiles are made lazily from the element and kept until
 * dispose. bindView attaches the vertical layout, then binds and sizes each tile and hands it its
 * index. It then starts a main-thread tick that calls autoAdvance on every tile each second until
 * dispose removes it.
 */
package led.gui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import led.android.ContextProvider;
import led.core.Instance;
import led.core.ObjectType;
import led.core.Value;
import led.model.Children;

/**
 * Script type that owns tiles: it lays out its Tile children one below the other, gives each its
 * index and, while bound, lets each advance its pages once a second.
 */
public class TileCollection extends BaseGUI {

	@Override
	public Instance instantiate(Value node, Instance parent) {
		List<Value> defaults = new ArrayList<Value>();
		addDefaults(defaults);
		// The base defaults are merged into this element, so its Margins and ClickEnabled always
		// have a value.
		TileCollectionInstance objInstance = new TileCollectionInstance(this, node.withDefaults(defaults), parent);
		objInstance.init();
		return objInstance;
	}

	public static class TileCollectionInstance extends BaseGUI.BaseInstance {
		private List<Object> tiles;
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final Runnable tick = new Runnable() {
			@Override
			public void run() {
				// Every Tile child must be a TileView instance, or this cast and those in bindView
				// fail.
				for (Object tile : getTiles())
					((TileView.TileViewInstance) tile).autoAdvance();
				// Reposts itself, so a single post keeps the tick running.
				handler.postDelayed(this, 1000);
			}
		};

		public TileCollectionInstance(ObjectType owner, Value node, Instance parent) {
			super(owner, node, parent);
		}

		public List<Object> getTiles() {
			if (tiles == null)
				tiles = elements("Tile", false);
			return tiles;
		}

		@Override
		public Children.Entry getChildEntry(String id) {
			return "Tile".equals(id) ? new Children.Ref(getTiles(), true) : Children.Ref.none();
		}

		@Override
		public List<Object> getChildren() {
			// A copy, so callers such as findInstance cannot change the cached list.
			return new ArrayList<Object>(getTiles());
		}

		@Override
		public View createView() {
			LinearLayout layout = new LinearLayout(ContextProvider.get());
			layout.setOrientation(LinearLayout.VERTICAL);
			return layout;
		}

		@Override
		public void bindView(GuiInstance parentGUI, ViewGroup parentView) {
			// The layout must exist before tiles are bound into it.
			attachView(parentGUI, parentView);
			for (int i = 0; i < getTiles().size(); i++) {
				TileView.TileViewInstance tile = (TileView.TileViewInstance) getTiles().get(i);
				// Binding comes first because the tile's view exists only after it.
				tile.bindView(this, (ViewGroup) contentView);
				// Each tile fills the layout by default, with its own margins; relayout then sets
				// width and height from its Size where it has one.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				int[] margins = tile.getMargins();
				params.setMargins(margins[0], margins[1], margins[2], margins[3]);
				tile.getView().setLayoutParams(params);
				tile.relayout(true);
				// The index is the tile's position among the Tile children, starting at 0.
				tile.bind(this, i);
			}
			handler.postDelayed(tick, 1000);
		}

		@Override
		void build() {
			for (Object tile : getTiles())
				((GuiInstance) tile).performBuild();
		}

		@Override
		public void updateProperties() {
		}

		@Override
		public void dispose() {
			// The tick is removed first so it cannot reach disposed tiles; clearing tiles means a
			// later bind makes fresh instances.
			handler.removeCallbacks(tick);
			for (Object tile : getTiles())
				((GuiInstance) tile).dispose();
			tiles = null;
			super.dispose();
		}
	}
}
