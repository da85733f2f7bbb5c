/*
 * Common base of the GUI script types. The type adds shared default properties that each subtype
 * merges into its elements. BaseInstance holds the view: bindView attaches it to a parent through
 * attachView, performBuild builds it once attached, refresh and relayout read properties into it,
 * and dispose detaches it. Properties are evaluated on each read against the engine's current
 * scope, so the same call can give different results in different frames.
 */
package led.gui;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import led.android.Platform;
import led.core.ErrorLog;
import led.core.Instance;
import led.core.ObjectType;
import led.core.Value;
import led.parser.ParseException;

/**
 * Base of the GUI script types: the properties every view has (BaseColor, ClickEnabled, Margins,
 * Size, UITag) and the steps a container takes with it: bind, build, refresh, dispose.
 */
public abstract class BaseGUI extends ObjectType {
	private Value baseDefaults;

	public BaseGUI() {
		try {
			// Parsed once per type; if parsing fails the field stays null, and the null that
			// addDefaults then adds is passed over by merge.
			baseDefaults = Value.PARSER.parse("<Defaults BaseColor=\"\" ClickEnabled=\"Y\" Margins=\"0 0 0 0\"/>");
		} catch (ParseException e) {
			ErrorLog.getInstance().report(e);
		}
	}

	/**
	 * Defaults added to the list before these win over them, because withDefaults lets earlier
	 * entries win.
	 */
	public void addDefaults(List<Value> defaults) {
		defaults.add(baseDefaults);
	}

	public abstract static class BaseInstance extends led.core.BaseInstance implements GuiInstance {
		/** The UITag property: names the view's id (ViewSupport.idName). */
		protected String uiTag;
		protected View contentView;
		/** The data the view shows; handlers run with it. */
		protected Value data;
		/** Set once the view is attached. */
		protected boolean active;

		public BaseInstance(ObjectType owner, Value node, Instance parent) {
			super(owner, node, parent);
		}

		@Override
		public void init() {
			// Read once at creation, in whatever frame is current then.
			uiTag = asString(evaluate(getProperty("UITag"), getEngine().getContext().getScope()),
					getEngine().getContext().getScope(), "UITag");
		}

		public abstract View createView();

		/** Creates the view, adds it to the parent and reads the properties into it. */
		public void attachView(GuiInstance parentGUI, ViewGroup parentView) {
			// The view must exist and be in its parent before active is set and the properties are
			// read into it.
			contentView = createView();
			parentView.addView(contentView);
			active = true;
			updateProperties();
		}

		@Override
		public void bindView(GuiInstance parentGUI, ViewGroup parentView) {
			attachView(parentGUI, parentView);
		}

		/** UI-thread build, after binding. */
		abstract void build();

		@Override
		public void performBuild() {
			// Before binding and after dispose, build is skipped.
			if (active)
				build();
		}

		public abstract void updateProperties();

		@Override
		public void refresh() {
			updateProperties();
		}

		/** Applies Size (dp; -1 fills the parent) to the view's layout. */
		@Override
		public void relayout(boolean relayout) {
			// Needs layout params already set, as TileCollection does before calling this; with no
			// params, or with a Size given as an attribute rather than a child element, nothing
			// changes. With density 2, <Size Width="100"/> gives 200 px wide and a height that
			// fills the parent.
			ViewGroup.LayoutParams params = contentView.getLayoutParams();
			Object size = getProperty("Size");
			if (params == null || !(size instanceof Value))
				return;
			Value.Element element = ((Value) size).element();
			params.width = pixels(element.attributes.get("Width"));
			params.height = pixels(element.attributes.get("Height"));
			contentView.setLayoutParams(params);
		}

		private static int pixels(String dp) {
			// A missing or negative value fills the parent; values must be whole numbers.
			int value = dp == null ? -1 : Integer.parseInt(dp.trim());
			return value < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : Platform.dpToPx(value);
		}

		@Override
		public void dispose() {
			// Removes the view from whatever parent holds it; contentView itself is kept.
			if (contentView != null && contentView.getParent() instanceof ViewGroup)
				((ViewGroup) contentView.getParent()).removeView(contentView);
			active = false;
		}

		/** Margins (dp: left top right bottom) in pixels. */
		@Override
		public int[] getMargins() {
			// Tokens are split on spaces and commas, and fewer than four repeat the last: "8"
			// gives 8 on all sides and "4,8" gives 4, 8, 8, 8, each then converted by density.
			// Trimming first avoids an empty first token from leading spaces.
			String[] given = asString(evaluate(getProperty("Margins"), getEngine().getContext().getScope()),
					getEngine().getContext().getScope(), "Margins").trim().split("[ ,]+");
			int[] margins = new int[4];
			for (int i = 0; i < 4; i++)
				margins[i] = Platform.dpToPx(Integer.parseInt(given[Math.min(i, given.length - 1)]));
			return margins;
		}

		@Override
		public View getView() {
			return contentView;
		}

		public boolean isClickEnabled() {
			// With the base default "Y", views are clickable unless the script says otherwise.
			return asBoolean(evaluate(getProperty("ClickEnabled"), getEngine().getContext().getScope()),
					getEngine().getContext().getScope(), "ClickEnabled");
		}

		public String getBaseColor() {
			return asString(evaluate(getProperty("BaseColor"), getEngine().getContext().getScope()),
					getEngine().getContext().getScope(), "BaseColor");
		}

		/** The corner radius where TileCornerRadius is 0: square. */
		public double getDefaultCornerRadius() {
			return 0;
		}
	}
}
