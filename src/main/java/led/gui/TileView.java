/*
 * Defines the TileView GUI type for Android. The outer type parses a fixed set of default
 * properties and creates TileViewInstance objects, each of which holds one or more child views
 * inside a FrameLayout and cycles between them. Property getters look up declared properties
 * lazily and evaluate them against the engine's current scope. updateProperties captures
 * appearance values, and build turns them into a layered background; bindView then caches behavior
 * flags, lays pages into a ViewFlipper when there are several, adds the foreground view and
 * attaches touch, click and fling handling. Page changes go through showPage, which runs
 * OnTileViewWillShow, sets slide or fade animations and holds an animating lock until the
 * in-animation ends; swipes arriving meanwhile are queued, and autoAdvance drives timed cycling.
 */
package led.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import led.android.ContextProvider;
import led.android.Platform;
import led.core.Action;
import led.core.BaseInstance;
import led.core.ErrorLog;
import led.core.Frame;
import led.core.Instance;
import led.core.Lists;
import led.core.Scope;
import led.core.Value;
import led.core.ObjectType;
import led.eval.Convert;
import led.log.Logs;
import led.model.Children;
import led.parser.ParseException;

/**
 * Android GUI implementation for Led TileView
 */
public class TileView extends BaseGUI
{
	/**
	 * Parsed default property set handed out by addDefaults; it stays null if the literal fails to
	 * parse, because the exception is only reported.
	 */
	private Value defaults = null;
	
	public TileView() 
	{
		try 
		{
			// These defaults apply only where a spec leaves a property out, through withDefaults
			// in instantiate; an empty color string counts as unset in buildBackground, and
			// ContentCycleDelay is counted in autoAdvance calls.
			this.defaults = Value.PARSER.parse("<Defaults TileBorderColor=\"\" DoubleClick=\"N\" GradientFromColor=\"\" CornerBottomRightRounded=\"N\" CornerBottomLeftRounded=\"N\" TileBorderWidth=\"0\" InvisibleClick=\"N\" AutoRepeat=\"Y\" ContentCycleDelay=\"4\" CornerTopLeftRounded=\"N\" StayPressedOnClick=\"N\" CornerTopRightRounded=\"N\" ShowPageDots=\"N\" TransitionStyle=\"\" TileCornerRadius=\"4\" AllowSwipe=\"Y\" ContentCycleStyle=\"Serial\" PageDotsOffset=\"5\" GradientToColor=\"\"><Size Height=\"-1\" Width=\"-1\"/></Defaults>");
		} 
		catch (ParseException ex) 
		{
			// A parse failure is logged rather than thrown, so construction always completes.
			ErrorLog.getInstance().report(ex);
		}
	}
	

	@Override
	public void addDefaults(List<Value> defaults)
	{
		// This type's defaults are added before the superclass adds its own, so they come first in
		// the list passed to withDefaults.
		defaults.add(this.defaults);
		super.addDefaults(defaults);
	}
	
	@Override
	/** Factory method to be overridden to create subclass instances */
    public Instance instantiate(Value spec, Instance parent)
	{
		//  Apply default properties if given
        final List<Value> defaults = new ArrayList<>();
        // Collects the defaults of this type and its supertypes; withDefaults is applied only when
        // at least one set was added, otherwise the spec is used unchanged.
        addDefaults(defaults);
        if (defaults.size() != 0)
             spec = spec.withDefaults(defaults);
        
        // init runs right after construction, before the instance is returned to the caller.
        BaseInstance res = new TileViewInstance(this, spec, parent);
        res.init();
        return res;
    }
	
	/**
	 * Runtime state for one tile: lazily cached children and properties, appearance values read by
	 * updateProperties, and the paging and gesture state used while the tile is bound to a view.
	 */
	public static class TileViewInstance extends BaseGUI.BaseInstance
	{
		// Elements
	    private Lists.TypedList<GuiInstance> views;

	    //  Foreground view
	    private GuiInstance foregroundView;
	    
		//  Property caches
	    private Object autoRepeatCache;
	    private Object contentCycleStyleCache;
	    private Object showPageDotsCache;
	    private Object spareCache;
	    private Object contentCycleDelayCache;
	    private Object tileBorderColorCache;
	    private Object tileCornerRadiusCache;
	    private Object tileBorderWidthCache;
	    private Object transitionStyleCache;
	    private Object stayPressedOnClickCache;
	    private Object invisibleClickCache;
	    private Object gradientFromColorCache;
	    private Object gradientToColorCache;
	    private Object cornerTopLeftRoundedCache;
	    private Object cornerTopRightRoundedCache;
	    private Object cornerBottomLeftRoundedCache;
	    private Object cornerBottomRightRoundedCache;
	    private Object allowSwipeCache;
	    /**
	     * Lazily resolved handler children, kept apart from clickAction, willShowAction and
	     * swipeAction, which bindView copies from them and which the event code invokes.
	     */
	    private Action swipeHandler;
	    private Action willShowHandler;
	    private Action clickHandler;
	    private Object doubleClickCache;
		
		// Build/bind state
		boolean building;
		/**
		 * Becomes true only after attachView returns in bindView; updateProperties refreshes child
		 * views only while it is set, and dispose clears it.
		 */
		boolean bound;
		//  Display id at bind time
		int savedDisplayId;
	    /**
	     * Owning collection and this tile's position in it, both set by bind; tileIndex is sent to
	     * OnClick as TileKey and stays 0 until bind is called.
	     */
	    TileCollection.TileCollectionInstance tileCollection;
	    int tileIndex;
	
	    // Behavior status
	    boolean swiping;
	    /**
	     * Set by showPage when a page change starts and cleared by onAnimationDone, markIdle or
	     * dispose; while set, showPage ignores requests and swipes are queued in the pending
	     * flags.
	     */
	    boolean animating;
	    boolean autoRepeat;
	    boolean swipeEnabled;
	    boolean stayPressed;
	    boolean showPageDots;
	    boolean doubleClickEnabled;
	    /**
	     * When true, buildBackground fills with one shade instead of the edge-highlighted
	     * gradient; a change takes effect only at the next build.
	     */
	    boolean flatGradient;
	    boolean invisibleClick;
	    boolean longPressed;
	    float pressX, pressY;
	    /**
	     * Handler copies taken in bindView, so the event path does not look them up again.
	     */
	    Action clickAction;
	    Action willShowAction;
	    Action swipeAction;
	    
	    //  Support for auto repeat
	    int cycleCounter;
	    
	    // Background appearance
	    float topLeftRadius, bottomLeftRadius, bottomRightRadius, topRightRadius, cornerRadius, borderWidth;
	    /**
	     * Appearance values captured by updateProperties and read by buildBackground, which calls
	     * isEmpty on these strings, so updateProperties has to run before build.
	     */
	    String borderColor, gradientFromColor, gradientToColor, baseColor;
	    
	    // Slide animation duration in millisecs
	    /** Normal animation duration */
	    int defaultDuration;
	    /** Fast animation duration for responsive swiping */
	    int fastDuration;
	
	    /**
	     * Slides occupy ordinals 0 to 3, paired so that ordinal / 2 is 0 for vertical and 1 for
	     * horizontal, and ordinal % 2 is 0 for up or left and 1 for down or right; showPage and
	     * onFling depend on this arithmetic, so the order must not change.
	     */
	    public enum TransitionType
	    {
	        UpSlide,
	        DownSlide,
	        LeftSlide,
	        RightSlide,
	        // Ordering is important: slide types come before Fade
	        Fade,
	        Current,
	        None
	    }
	
	
	    /**
	     * Transition used by auto cycling and by showNextPage outside a swipe; bindView sets it
	     * from TransitionStyle, or to LeftSlide when swipes are allowed and no style is given.
	     */
	    TransitionType defaultDirection;
	
	    /**
	     * Holds the pages only when there are two or more views; with one or none, layoutPages
	     * puts views straight into contentView and this stays null.
	     */
	    ViewFlipper flipper;
	    GestureDetector gestureDetector;
	    /**
	     * currentIndex is the displayed page and is reset to 0 on each bind; previousIndex keeps
	     * the page that was showing before the last showPage.
	     */
	    int currentIndex, previousIndex;
	    /**
	     * Swipe queued during an animation; swipeNext and swipePrevious clear each other's flag,
	     * so at most one is set when onAnimationDone replays it.
	     */
	    boolean pendingNext, pendingPrevious;
	    /**
	     * slideDirection is the direction set in setupGestures for swipes; lastDirection is the
	     * transition last started by showPage, used to spot a repeated request in the same
	     * direction.
	     */
	    TransitionType slideDirection, lastDirection;
	    
	    /**
	     * Sets the starting state before any bind: Fade as default transition, 1000 ms normal and
	     * 400 ms swipe durations, auto repeat on, and handlers and flags cleared.
	     */
	    public TileViewInstance(ObjectType owner, Value properties, Instance instanceParent) 
        {
           super(owner, properties, instanceParent);
           
           defaultDirection = TransitionType.Fade;
           
           pendingNext = pendingPrevious = false;
           swipeEnabled = doubleClickEnabled = flatGradient = longPressed = false;
           pressX = pressY = 0;
           defaultDuration = 1000;
           fastDuration = 400;
           clickAction = willShowAction = null;
           autoRepeat = true;
           invisibleClick = stayPressed = showPageDots = false;
           swipeAction = null;
           topLeftRadius = bottomLeftRadius = bottomRightRadius = topRightRadius = 0;
        }
        
        /** Collection of TileView's contained views */
        public Lists.TypedList<GuiInstance> getViews()
        {
        	// Built once from the View elements and reused until dispose sets it back to null.
        	if (views == null)
        	{
				final ArrayList gv = (ArrayList) Convert.toList(elements("View", false));
				views = new Lists.TypedList<GuiInstance>(gv);
        	}
        	return views;
        }
        
        /** AutoRepeat property of TileView */
        public Value autoRepeatSetting(Scope context) 
        {
            // The raw property is looked up once and cached, but it is passed to evaluate with the
            // given scope on every call, so only the lookup is cached, not the evaluated value;
            // the other setting methods below follow the same pattern.
            if (autoRepeatCache == null)
                autoRepeatCache = getProperty("AutoRepeat");
            return evaluate(autoRepeatCache, context);
        }

        /** Access AutoRepeat property of TileView */
        public boolean isAutoRepeat() 
        {
            // Each accessor of this kind evaluates its setting in the engine context's current
            // scope, then converts it using that same scope and the property name.
            return asBoolean(autoRepeatSetting(getEngine().getContext().getScope()), getEngine().getContext().getScope(), "AutoRepeat");
        }

        /** ContentCycleStyle property of TileView */
        public Value contentCycleStyleSetting(Scope context) 
        {
            if (contentCycleStyleCache == null)
                contentCycleStyleCache = getProperty("ContentCycleStyle");
            return evaluate(contentCycleStyleCache, context);
        }

        /** Access ContentCycleStyle property of TileView */
        public String getContentCycleStyle() 
        {
            return asString(contentCycleStyleSetting(getEngine().getContext().getScope()), getEngine().getContext().getScope(), "ContentCycleStyle");
        }

        /** ShowPageDots property of TileView */
        public Value showPageDotsSetting(Scope context) 
        {
            if (showPageDotsCache == null)
                showPageDotsCache = getProperty("ShowPageDots");
            return evaluate(showPageDotsCache, context);
        }

        /** Access ShowPageDots property of TileView */
        public boolean isShowPageDots() 
        {
            return asBoolean(showPageDotsSetting(getEngine().getContext().getScope()), getEngine().getContext().getScope(), "ShowPageDots");
        }

        /** ContentCycleDelay property of TileView */
        public Value contentCycleDelaySetting(Scope context) 
        {
            if (contentCycleDelayCache == null)
                contentCycleDelayCache = getProperty("ContentCycleDelay");
            return evaluate(contentCycleDelayCache, context);
        }

        /** Access ContentCycleDelay property of TileView */
        public int getContentCycleDelay() 
        {
            // Read by build to seed cycleCounter and by autoAdvance as the counter's modulus, so
            // it sets how many autoAdvance calls pass between transitions.
            return asInt(
            		contentCycleDelaySetting(getEngine().getContext().getScope()),
                getEngine().getContext().getScope(), "ContentCycleDelay");
        }

        /** Foreground view for this TileView */
        public GuiInstance getForegroundView() 
        {
            // A null result is not cached, so when no ForegroundView exists the child lookup is
            // repeated on every call.
            if (foregroundView == null)
            	foregroundView = (GuiInstance)getChild("ForegroundView");
            return foregroundView;
        }

        /** TileBorderColor property of TileView */
        public Value tileBorderColorSetting(Scope context) 
        {
            if (tileBorderColorCache == null)
                tileBorderColorCache = getProperty("TileBorderColor");
            return evaluate(tileBorderColorCache, context);
        }

        /** Access TileBorderColor property of TileView */
        public String getTileBorderColor() 
        {
            return asString(tileBorderColorSetting(getEngine().getContext().getScope()), getEngine().getContext().getScope(), "TileBorderColor");
        }

        /** TileCornerRadius property of TileView */
        public Value tileCornerRadiusSetting(Scope context) 
        {
            if (tileCornerRadiusCache == null)
                tileCornerRadiusCache = getProperty("TileCornerRadius");
            return evaluate(tileCornerRadiusCache, context);
        }

        /** Access TileCornerRadius property of TileView */
        public double getTileCornerRadius() 
        {
            // Treated as dp: updateProperties converts it to pixels and falls back to the default
            // radius when the result is 0.
            return asDouble(
            		tileCornerRadiusSetting(getEngine().getContext().getScope()),
                getEngine().getContext().getScope(), "TileCornerRadius");
        }

        /** TileBorderWidth property of TileView */
        public Value tileBorderWidthSetting(Scope context) 
        {
            if (tileBorderWidthCache == null)
                tileBorderWidthCache = getProperty("TileBorderWidth");
            return evaluate(tileBorderWidthCache, context);
        }

        /** Access TileBorderWidth property of TileView */
        public double getTileBorderWidth() 
        {
            return asDouble(
            		tileBorderWidthSetting(getEngine().getContext().getScope()),
                getEngine().getContext().getScope(), "TileBorderWidth");
        }

        /** TransitionStyle property of TileView */
        public Value transitionStyleSetting(Scope context) 
        {
            if (transitionStyleCache == null)
                transitionStyleCache = getProperty("TransitionStyle");
            return evaluate(transitionStyleCache, context);
        }

        /** Access TransitionStyle property of TileView */
        public String getTransitionStyle() 
        {
            // Must be empty or exactly match a TransitionType name, since bindView passes it to
            // TransitionType.valueOf, which throws IllegalArgumentException for any other text.
            return asString(transitionStyleSetting(getEngine().getContext().getScope()), getEngine().getContext().getScope(), "TransitionStyle");
        }

        /** StayPressedOnClick property of TileView */
        public Value stayPressedOnClickSetting(Scope context) 
        {
            if (stayPressedOnClickCache == null) 
            {
                stayPressedOnClickCache = getProperty("StayPressedOnClick");
            }
            return evaluate(stayPressedOnClickCache, context);
        }

        /** Access StayPressedOnClick property of TileView */
        public boolean isStayPressedOnClick() 
        {
            return asBoolean(
            		stayPressedOnClickSetting(getEngine().getContext().getScope()),
                getEngine().getContext().getScope(), "StayPressedOnClick");
        }

        /** InvisibleClick property of TileView */
        public Value invisibleClickSetting(Scope context) 
        {
            if (invisibleClickCache == null) 
            {
                invisibleClickCache = getProperty("InvisibleClick");
            }
            return evaluate(invisibleClickCache, context);
        }

        /** Access InvisibleClick property of TileView */
        public boolean isInvisibleClick() 
        {
            return asBoolean(
            		invisibleClickSetting(getEngine().getContext().getScope()),
                getEngine().getContext().getScope(), "InvisibleClick");
        }

        /** DoubleClick property of TileView */
        public Value doubleClickSetting(Scope context) 
        {
            if (doubleClickCache == null)
                doubleClickCache = getProperty("DoubleClick");
            return evaluate(doubleClickCache, context);
        }

        /** Access DoubleClick property of TileView */
        public boolean isDoubleClick() 
        {
            // Copied into doubleClickEnabled at bind; fireClick runs OnClick when this is true
            // even if isClickEnabled is false.
            return asBoolean(doubleClickSetting(getEngine().getContext().getScope()), getEngine().getContext().getScope(), "DoubleClick");
        }

        /** GradientFromColor property of TileView */
        public Value gradientFromColorSetting(Scope context) 
        {
            if (gradientFromColorCache == null)
                gradientFromColorCache = getProperty("GradientFromColor");
            return evaluate(gradientFromColorCache, context);
        }

        /** Access GradientFromColor property of TileView */
        public String getGradientFromColor() 
        {
            return asString(gradientFromColorSetting(getEngine().getContext().getScope()), getEngine().getContext().getScope(), "GradientFromColor");
        }

        /** GradientToColor property of TileView */
        public Value gradientToColorSetting(Scope context) 
        {
            if (gradientToColorCache == null)
                gradientToColorCache = getProperty("GradientToColor");
            return evaluate(gradientToColorCache, context);
        }

        /** Access GradientToColor property of TileView */
        public String getGradientToColor() 
        {
            return asString(gradientToColorSetting(getEngine().getContext().getScope()), getEngine().getContext().getScope(), "GradientToColor");
        }

        /** CornerTopLeftRounded property of TileView */
        public Value cornerTopLeftRoundedSetting(Scope context) 
        {
            if (cornerTopLeftRoundedCache == null)
                cornerTopLeftRoundedCache = getProperty("CornerTopLeftRounded");
            return evaluate(cornerTopLeftRoundedCache, context);
        }

        /** Access CornerTopLeftRounded property of TileView */
        public boolean isCornerTopLeftRounded()
        {
            return asBoolean(
            		cornerTopLeftRoundedSetting(getEngine().getContext().getScope()),
                getEngine().getContext().getScope(), "CornerTopLeftRounded");
        }

        /** CornerTopRightRounded property of TileView */
        public Value cornerTopRightRoundedSetting(Scope context) 
        {
            if (cornerTopRightRoundedCache == null)
                cornerTopRightRoundedCache = getProperty("CornerTopRightRounded");
            return evaluate(cornerTopRightRoundedCache, context);
        }

        /** Access CornerTopRightRounded property of TileView */
        public boolean isCornerTopRightRounded()
        {
            return asBoolean(
            		cornerTopRightRoundedSetting(getEngine().getContext().getScope()),
                getEngine().getContext().getScope(), "CornerTopRightRounded");
        }

        /** CornerBottomLeftRounded property of TileView */
        public Value cornerBottomLeftRoundedSetting(Scope context)
        {
            if (cornerBottomLeftRoundedCache == null)
                cornerBottomLeftRoundedCache = getProperty("CornerBottomLeftRounded");
            return evaluate(cornerBottomLeftRoundedCache, context);
        }

        /** Access CornerBottomLeftRounded property of TileView */
        public boolean isCornerBottomLeftRounded()
        {
            return asBoolean(
            		cornerBottomLeftRoundedSetting(getEngine().getContext().getScope()),
                getEngine().getContext().getScope(), "CornerBottomLeftRounded");
        }

        /** CornerBottomRightRounded property of TileView */
        public Value cornerBottomRightRoundedSetting(Scope context) 
        {
            if (cornerBottomRightRoundedCache == null)
                cornerBottomRightRoundedCache = getProperty("CornerBottomRightRounded");
            return evaluate(cornerBottomRightRoundedCache, context);
        }

        /** Access CornerBottomRightRounded property of TileView */
        public boolean isCornerBottomRightRounded()
        {
            return asBoolean(
            		cornerBottomRightRoundedSetting(getEngine().getContext().getScope()),
                getEngine().getContext().getScope(), "CornerBottomRightRounded");
        }

        /** AllowSwipe property of TileView */
        public Value allowSwipeSetting(Scope context) 
        {
            if (allowSwipeCache == null)
                allowSwipeCache = getProperty("AllowSwipe");
            return evaluate(allowSwipeCache, context);
        }

        /** Access AllowSwipe property of TileView */
        public boolean isAllowSwipe() 
        {
            return asBoolean(allowSwipeSetting(getEngine().getContext().getScope()), getEngine().getContext().getScope(), "AllowSwipe");
        }

        /** OnSwipe property of TileView */
        public Action getSwipeAction() 
        {
            // The same lazy lookup serves OnTileViewWillShow and OnClick below; an absent handler
            // stays null and is looked up again on the next call.
            if (swipeHandler == null)
                swipeHandler = (Action)getChild("OnSwipe");
            return swipeHandler;
        }

        /** OnTileViewWillShow property of TileView */
        public Action getWillShowAction() 
        {
            if (willShowHandler == null)
                willShowHandler = (Action)getChild("OnTileViewWillShow");
            return willShowHandler;
        }

        /** OnClick property of TileView */
        public Action getClickAction() 
        {
            if (clickHandler == null)
                clickHandler = (Action)getChild("OnClick");
            return clickHandler;
        }

		@Override
		public Children.Entry getChildEntry(String name) 
		{
			Children.Entry result = null;

			// View yields every page as a list Ref flagged true; each other known name yields a
			// single Ref flagged false, whose target may be null.
			if (("View").equals(name)) 
			{
				final ArrayList<Object> gv = new ArrayList<>();
				for (Instance item: getViews())
					gv.add(item);
				result = new Children.Ref(gv, true);
			} 
			else if (("ForegroundView").equals(name)) 
			{
				result = new Children.Ref(getForegroundView(), false);
			} 
			else if (("OnSwipe").equals(name)) 
			{
				result = new Children.Ref(getSwipeAction(), false);
			} 
			else if (("OnTileViewWillShow").equals(name)) 
			{
				result = new Children.Ref(getWillShowAction(), false);
			} 
			else if (("OnClick").equals(name)) 
			{
				result = new Children.Ref(getClickAction(), false);
			} 
			else 
			{
				// Names not listed here give Children.Ref.none().
				result = Children.Ref.none();
			}

			return result;
		}

		
	    @Override
	    public List<Object> getChildren()
	    {
	        // Pages come first, then the foreground view and the three handlers, each added only
	        // when present.
	        final ArrayList<Object> gv = new ArrayList<>();
	        for (Instance item: getViews())
	            gv.add(item);
	        if (getForegroundView() != null)
	            gv.add(getForegroundView());
	        if (getSwipeAction() != null)
	            gv.add(getSwipeAction());
	        if (getWillShowAction() != null)
	            gv.add(getWillShowAction());
	        if (getClickAction() != null)
	            gv.add(getClickAction());
	        return gv;
	    }
	
	    @SuppressLint("NewApi")
		@Override
	    public View createView()
	    {
	        // The hardware layer is requested only on API level 11 and later, where setLayerType
	        // exists.
	        FrameLayout v = new FrameLayout(ContextProvider.get());
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	            v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	        v.setClipChildren(true);
	        // uiTag must hold a decimal integer, since Integer.parseInt throws
	        // NumberFormatException otherwise; getIdentifier returns 0 when the package has no id
	        // resource of that name, and that 0 becomes the view id.
	        if (uiTag != null)
	        {
	            final Context context = ContextProvider.get();
	            final String packageName = context.getPackageName();
	            //  Resolve the view id from the UI tag
	            v.setId(
	            		context.getResources().getIdentifier(ViewSupport.idName(Integer.parseInt(uiTag)), "id", packageName));
	            Logs.get().debug("TileView", "UITag: " + Integer.parseInt(uiTag));
	            Logs.get().debug("TileView",
	                "ID:  " + v.getId());
	        }
	        return v;
	    }
	    
	    @Override
	    public void dispose() 
	    {
	        ((ViewGroup)contentView).removeAllViews();
	        // Most runtime flags return to their constructor values; defaultDirection,
	        // swipeEnabled and the corner radii keep their current values.
	        building = false;
	        animating = false;
	        tileCollection = null;
	        if (flipper != null)
	            flipper.removeAllViews();
	        flipper = null;
	        pendingNext = pendingPrevious = false;
	        swiping = false;
	        lastDirection = null;
	        bound = false;
	        gestureDetector = null;
	        clickAction = willShowAction = null;
	        invisibleClick = stayPressed = false;
	        doubleClickEnabled = false;
	        showPageDots = false;
	        swipeAction = null;
	        autoRepeat = true;
	        
	        // Pages are disposed through getViews before views is nulled; after that, the next
	        // getViews call rebuilds the list from the elements.
	        for (int i = 0; i < getViews().size(); i++) 
	        {
				getViews().get(i).dispose();
	        }
	
	        views = null;

	        // Clear property caches
	        autoRepeatCache = null;
	        contentCycleStyleCache = null;
	        showPageDotsCache = null;
	        spareCache = null;
	        contentCycleDelayCache = null;

	        // The cached field is checked instead of calling getForegroundView, so disposal
	        // disposes a foreground only if one was resolved and does no new lookup.
	        if (foregroundView != null) 
	        {
				foregroundView.dispose();
	        }
	        foregroundView = null;

	        tileBorderColorCache = null;
	        tileCornerRadiusCache = null;
	        tileBorderWidthCache = null;
	        transitionStyleCache = null;
	        stayPressedOnClickCache = null;
	        invisibleClickCache = null;
	        doubleClickCache = null;
	        gradientFromColorCache = null;
	        gradientToColorCache = null;
	        cornerTopLeftRoundedCache = null;
	        cornerTopRightRoundedCache = null;
	        cornerBottomLeftRoundedCache = null;
	        cornerBottomRightRoundedCache = null;
	        allowSwipeCache = null;
	        swipeHandler = null;
	        willShowHandler = null;
	        clickHandler = null;

	        // The superclass is disposed last, after this instance has released its children and
	        // caches.
	        super.dispose();
	    }
	    
	    /** UI-thread Build-time */
	    @Override
	    void build() 
	    {
	        // building is true only while this method runs; buildBackground reads the appearance
	        // fields, so updateProperties must have run first.
	        building = true;
	        
	        // Background first, then each page, then the foreground view, each built through
	        // performBuild.
	        buildBackground();
	        for (GuiInstance view: getViews())
	            view.performBuild();
	        if (getForegroundView() != null)
	            getForegroundView().performBuild();
	        
	        //  Start at random toward next auto repeat transition
	        cycleCounter = (int)(Math.random() * getContentCycleDelay());
	
	        // cycleCounter was just seeded with a value from 0 to ContentCycleDelay - 1, for
	        // example 0 to 3 with the default delay of 4, so tiles built together tend to change
	        // on different autoAdvance calls.
	        building = false;

	    }
	
		@Override
		public void relayout(boolean relayout)
		{
			// The superclass lays out this tile first, then the same flag is passed to every page
			// and to the foreground view.
			super.relayout(relayout);
			for (GuiInstance view: getViews())
				view.relayout(relayout);
	        if (getForegroundView() != null)
	            getForegroundView().relayout(relayout);
		}

	    @Override
	    public void updateProperties()
	    {
	        // Nothing is recomputed while the instance is inactive, so the appearance fields keep
	        // their previous values.
	        if (active)
	        {
	            //  BG gradient
	            cornerRadius = Platform.dpToPx(
	            		(int)(100 * getTileCornerRadius())) / 100.f;
	            // The radius is scaled by 100 before the int cast and divided by 100 after
	            // conversion, so fractional dp survive: 2.5 dp goes in as 250 instead of being
	            // truncated to 2. A converted radius of exactly 0 falls back to
	            // getDefaultCornerRadius, so a TileCornerRadius of 0 still yields the default
	            // radius.
	            if (cornerRadius == 0)
	                cornerRadius = (float) getDefaultCornerRadius();
	            gradientFromColor = getGradientFromColor();
	            gradientToColor = getGradientToColor();
	            baseColor = getBaseColor();
	            borderWidth = (float)getTileBorderWidth();
	            borderColor = getTileBorderColor();
	            // Refreshing pages and the foreground is skipped until bindView has set bound.
	            if (bound)
	            {
	                for (GuiInstance view: getViews())
	                    view.refresh();
	                if (getForegroundView() != null)
	                    getForegroundView().refresh();
	            }
	            // Clearing the color filter removes any press highlight left on the background by
	            // the touch listener.
	            if (contentView.getBackground() != null)
	                contentView.getBackground().setColorFilter(null);
	        }
	    }
	    
	    /**
	     * Builds the background as a LayerDrawable: a filled shape with an optional shader, plus a
	     * stroked border layer when the border color parses to a non-zero value. Explicit gradient
	     * colors take precedence over the base color; with neither, the shader stays null.
	     */
	    private void buildBackground()
	    {
	        // Background
	        ShapeDrawable.ShaderFactory shader = null;
	        final int gradientFrom, gradientTo;
	        // Both gradient colors are needed; with only one of them set, the base color path is
	        // used instead.
	        if (!gradientFromColor.isEmpty() && !gradientToColor.isEmpty()) 
	        {
	            gradientFrom = Platform.parseColor(gradientFromColor);
	            gradientTo = Platform.parseColor(gradientToColor);
	            shader = new ShapeDrawable.ShaderFactory() 
	            {
	                @Override
	                public Shader resize(int width, int height) 
	                {
	                    // Vertical gradient from the top to the bottom of the shape; resize
	                    // receives the drawable's size, so the gradient follows the tile height.
	                    return new LinearGradient(0, 0, 0, height, gradientFrom, gradientTo, Shader.TileMode.MIRROR);
	                }
	            };
	        } 
	        else if (!baseColor.isEmpty())
	        {
	            final int baseIntColor = Platform.parseColor(baseColor);
	            final int hiColor, loColor;
	            // hiColor serves the edge bands and loColor the flat fill; both are shades of the
	            // base color produced by Platform.shadeColor.
	            hiColor = Platform.shadeColor(baseIntColor, 0.9f, 0.f);
	            loColor = Platform.shadeColor(baseIntColor, 0.5f, 0.2f);
	            if (flatGradient)
	            {
	                // Flat mode repeats loColor at both stops, so the whole height has one color.
	                final int[] colors = {loColor, loColor};
	                shader = new ShapeDrawable.ShaderFactory()
	                {
	                    @Override
	                    public Shader resize(int width, int height)
	                    {
	                        final float[] positions = {0, 1};
	                        return new LinearGradient(0, 0, 0, height, colors, positions, Shader.TileMode.MIRROR);
	                    }
	                };
	            }
	            else
	            {
	                final int[] colors = {hiColor, baseIntColor, baseIntColor, hiColor};
	                shader = new ShapeDrawable.ShaderFactory() 
	                {
	                    @Override
	                    public Shader resize(int width, int height) 
	                    {
	                        // The band height is clamped between 5 and 10 pixels: with height 100,
	                        // 5/100 = 0.05 and min(0.1, 0.2) = 0.1 give loPoint 0.1, a 10 px band;
	                        // at height 40 the 0.2 cap gives 8 px; below 25 px the 5/height floor
	                        // gives a 5 px band.
	                        float loPoint = Math.max(5 / (float)height, Math.min(10 / (float)height, 0.2f));
	                        // Stops place hiColor at both edges and the base color across the
	                        // middle, symmetric about the center.
	                        final float[] positions = {0, loPoint, 1-loPoint, 1};
	                        return new LinearGradient(0, 0, 0, height, colors, positions, Shader.TileMode.MIRROR);
	                    }
	                };
	            }
	        }
	
	        //  Assemble Android background drawable
	        final ArrayList<Drawable> drawables = new ArrayList<>();
	        // The fill layer is always the first drawable, so a border added later is drawn on top
	        // of it.
	        final PaintDrawable bgDrawable = new PaintDrawable();
	        drawables.add(bgDrawable);
	        // A positive radius rounds only the flagged corners; when no corner flag is set, all
	        // four corners get the radius.
	        if (cornerRadius > 0) 
	        {
	            boolean corners = false;
	            if (isCornerBottomLeftRounded()) 
	            {
	                bottomLeftRadius = cornerRadius;
	                corners = true;
	            }
	            if (isCornerBottomRightRounded()) 
	            {
	                bottomRightRadius = cornerRadius;
	                corners = true;
	            }
	            if (isCornerTopLeftRounded()) 
	            {
	                topLeftRadius = cornerRadius;
	                corners = true;
	            }
	            if (isCornerTopRightRounded()) 
	            {
	                topRightRadius = cornerRadius;
	                corners = true;
	            }
	            // setCornerRadii takes x and y radius pairs in the order top-left, top-right,
	            // bottom-right, bottom-left, hence each radius appears twice.
	            if (corners)
	                bgDrawable.setCornerRadii(new float[]
	                        {
	                            topLeftRadius, topLeftRadius, 
	                            topRightRadius, topRightRadius,
	                            bottomRightRadius, bottomRightRadius,
	                            bottomLeftRadius, bottomLeftRadius
	                        });
	            else
	                bgDrawable.setCornerRadius(cornerRadius);
	        } 
	        else 
	        {
	            // With no radius, the fill is a plain rectangle.
	            bgDrawable.setShape(new RectShape());
	        }
	        bgDrawable.setShaderFactory(shader);
	        // Zero means no border: an empty TileBorderColor leaves it at 0, and a color that
	        // parses to 0 is skipped as well.
	        int borderColor = 0;
	        if (!this.borderColor.isEmpty())
	            borderColor = Platform.parseColor(this.borderColor);
	        if (borderColor != 0) 
	        {
	            PaintDrawable borderDrawable = new PaintDrawable();
	            drawables.add(borderDrawable);
	            // The border uses a uniform radius, even when only some corners of the fill are
	            // rounded.
	            if (cornerRadius > 0)
	                borderDrawable.setCornerRadius(cornerRadius);
	            borderDrawable.getPaint().setColor(borderColor);
	            borderDrawable.getPaint().setStyle(Paint.Style.STROKE);
	            // The width is cast to int before dp conversion, so a TileBorderWidth of 1.5 is
	            // drawn as 1 dp.
	            borderDrawable.getPaint().setStrokeWidth(Platform.dpToPx((int)borderWidth));
	        }
	        if (drawables.size() > 0)
	        {
	            // Converting to PaintDrawable[] works because every layer added above is a
	            // PaintDrawable.
	            final LayerDrawable layerDrawable = new LayerDrawable(
	            		drawables.toArray(new PaintDrawable[drawables.size()]));
	            ViewSupport.setBackground(contentView, layerDrawable);
	        }
	    }
	    
	    
	    // UI-thread Bind-time behavior
	    @Override
	    public void bindView(GuiInstance parentGUI, ViewGroup parentView) 
	    {
	        // bound is false while attachView runs and becomes true only afterwards, before the
	        // pages and the foreground are bound.
	        bound = false;
	        savedDisplayId = Platform.displayId;
	        super.attachView(parentGUI, parentView);
	        // Each bind starts at the first page with no previous page.
	        currentIndex = 0;
	        previousIndex = -1;
	        
	        // Active-use, UI-thread runtime only
	        bound = true;
	        animating = false;
	        // Handlers and flags are read once here; later property changes reach the event code
	        // only on the next bind.
	        clickAction = getClickAction();
	        willShowAction = getWillShowAction();
	        invisibleClick = isInvisibleClick();
	        doubleClickEnabled = isDoubleClick();
	        stayPressed = isStayPressedOnClick();
	        showPageDots = isShowPageDots();
	        swipeEnabled = isAllowSwipe();
	        swipeAction = getSwipeAction();
	        autoRepeat = isAutoRepeat();
	        
	        String transitionStyle = getTransitionStyle();
	        
	        // An explicit TransitionStyle takes precedence; otherwise swipeable tiles slide left,
	        // and others keep the current defaultDirection, which is Fade on a new instance.
	        if (!transitionStyle.isEmpty())
	            defaultDirection = TransitionType.valueOf(transitionStyle);
	        else if (swipeEnabled)
	            defaultDirection = TransitionType.LeftSlide;
	
	        // Pages are added to contentView before the foreground, so the FrameLayout draws the
	        // foreground above them; listeners come last because setupGestures needs swipeEnabled
	        // and the page count.
	        layoutPages();
	
	        layoutForeground();
	        
	        attachListeners();

	    }
	
	    void layoutForeground() 
	    {
	        GuiInstance view = getForegroundView();
	        if (view != null) 
	        {
				// Margins are read as left, top, right, bottom, the argument order of setMargins,
				// and the foreground fills the tile inside them.
				view.bindView(this, (ViewGroup)contentView);
	            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	            int[] margins = view.getMargins();
	            params.setMargins(margins[0], margins[1], margins[2], margins[3]);
	            view.getView().setLayoutParams(params);
	        }
	    }
	
		void layoutPages() 
		{
			// A flipper is created only for two or more pages; showNextPage, showPreviousPage and
			// autoAdvance return early below two pages, before they would reach it.
			if (getViews().size() > 1) 
	        {
				flipper = new TileFlipper(ContextProvider.get());
				flipper.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				((ViewGroup)contentView).addView(flipper);
	
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				params.gravity = Gravity.CENTER;
				// The flipper fills contentView, and each page is centered inside it.
				layoutViews(flipper, params);
			}
			else 
	        {
	            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	            params.gravity = Gravity.CENTER;
	            layoutViews((ViewGroup)contentView, params);
			}
		}
	
		void attachListeners() 
		{
	        // A gesture detector is created only when swiping is allowed and there are several
	        // pages; without it, touches drive only the highlight and clicks.
	        setupGestures(defaultDirection);
	
	        contentView.setClickable(true);
	        // The listener returns the detector's result: a fling returns true, so the view's own
	        // touch handling does not receive that up event and no click follows, while taps
	        // return false and reach the click listener. With no detector, every event passes on.
	        contentView.setOnTouchListener(new View.OnTouchListener() 
	        {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) 
	            {
	                switch (event.getAction()) 
	                {
	                    // The highlight is applied on down and removed on up or cancel, so it
	                    // lasts exactly as long as the touch.
	                    case MotionEvent.ACTION_DOWN:
	                        //highlight background image for press down
	                        //will be removed on ACTION_UP or ACTION_CANCEL
	                    	if(contentView.getBackground() != null)
	                    	{
	                            // Added on ACTION_DOWN and removed on ACTION_UP or ACTION_CANCEL.
	                            final int highlightColor = 0x44000000;
	                            final PorterDuff.Mode highlightMode = PorterDuff.Mode.ADD;
	                    		contentView.getBackground().setColorFilter(
	                    				highlightColor, highlightMode);
	                    	}
	                        break;
	                    // UP and CANCEL share the removal, so an interrupted touch does not leave
	                    // the highlight on.
	                    case MotionEvent.ACTION_UP:
	                    case MotionEvent.ACTION_CANCEL:
	                        //remove highlight from background image
	                    	if(contentView.getBackground() != null)
	                    		contentView.getBackground().setColorFilter(null);
	                        break;
	                    default:
	                        break;
	                }
	
	                // Let the gesture detector consume the event
	                return (gestureDetector != null && gestureDetector.onTouchEvent(event));
	            }
	        });
	
	        contentView.setOnClickListener(new View.OnClickListener() 
	        {
	            @Override
	            public void onClick(View v) 
	            {
	                v.playSoundEffect(SoundEffectConstants.CLICK);
	                // Exceptions from the click action are logged here and do not escape the UI
	                // callback.
	                try 
	                {
	                    fireClick(v);
	                } 
	                catch (Exception ex)
	                {
	                    Logs.get().exception("TileViewInstance", ex);
	                }
	            }
	        });
	
	    }
	
	    void setupGestures(final TransitionType direction) 
	    {
	        if (swipeEnabled &&
	                getViews().size() > 1) 
	        {
	            // Detect swipes along the axis of the transition direction
	            slideDirection = direction;
	            // The listener captures direction, so flings are read along the axis given at
	            // setup even if defaultDirection changes later.
	            gestureDetector = new GestureDetector(contentView.getContext(), new GestureDetector.OnGestureListener() 
	            {
	                @Override
	                public boolean onSingleTapUp(MotionEvent e) 
	                {
	                    // Returning false for taps, scrolls and downs leaves those events to the
	                    // view, so ordinary clicks still fire.
	                    return false;
	                }
	
	                @Override
					public void onShowPress(MotionEvent e)
	                {
					}

	                @Override
	                public boolean onScroll(MotionEvent e1, MotionEvent e2,
	                        float distanceX, float distanceY) 
	                {
	                    return false;
	                }
	
	                @Override
	                public void onLongPress(MotionEvent e)
	                {
	                    // Records that a long press happened and where; a flatGradient change here
	                    // shows only at the next buildBackground.
	                    longPressed = true;
	                    pressX = e.getX();
	                    pressY = e.getY();
	                    if (!swipeEnabled && (clickAction != null) && !invisibleClick)
	                        flatGradient = true;
	                }
	
	                @Override
	                public boolean onFling(MotionEvent e1, MotionEvent e2,
	                        float velocityX, float velocityY) 
	                {
	                    // ordinal / 2 is 0 for UpSlide and DownSlide and 1 for LeftSlide and
	                    // RightSlide; Fade and later ordinals match neither axis, so with such a
	                    // direction no fling changes the page.
	                    boolean isHorizontal = (direction.ordinal() / 2 == TransitionType.RightSlide.ordinal()/2);
	                    boolean isVertical = (direction.ordinal() / 2 == TransitionType.UpSlide.ordinal()/2);
	                    // A move of more than 200 pixels left or up along the active axis goes to
	                    // the next page; for example, a horizontal fling from x 500 to x 250
	                    // covers 250 and calls swipeNext.
	                    if (((e1.getX() - e2.getX() > 200) &&
	                            isHorizontal)
	                            ||
	                        ((e1.getY() - e2.getY() > 200) &&
	                            isVertical)) 
	                    {                    
	                        swipeNext();
	                    }
	                    else if	(((e2.getX() - e1.getX() > 200) &&
	                            isHorizontal)
	                            ||
	                        ((e2.getY() - e1.getY()> 200) &&
	                            isVertical))
	                    {
	                        // The same distance right or down goes to the previous page; shorter
	                        // flings change nothing.
	                        swipePrevious();
	                    }
	                    
	                    // The fling is always reported as consumed, even when it was too short to
	                    // change the page.
	                    return true;
	                }
	
	                @Override
	                public boolean onDown(MotionEvent e) 
	                {
	                    return false;
	                }
	
	            });
	        }
	    }
	
		/**
		 * The shared layoutParams is updated with each view's margins and then copied, so every
		 * page gets its own FrameLayout.LayoutParams; the cast requires a
		 * FrameLayout.LayoutParams, which both callers pass.
		 */
		void layoutViews(ViewGroup container, ViewGroup.MarginLayoutParams layoutParams) 
		{
			for (int i = 0; i < getViews().size(); i++) 
	        {
				GuiInstance gui = getViews().get(i);
				gui.bindView(this, container);
	
				int[] margins = gui.getMargins();
				layoutParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
				gui.getView().setLayoutParams(new FrameLayout.LayoutParams((FrameLayout.LayoutParams) layoutParams));
			}
		}
	
	    void fireClick(Object v) 
	    {
	        // OnClick runs only when double click is enabled or isClickEnabled is true, and only
	        // if bindView found a handler.
	        if (doubleClickEnabled || isClickEnabled()) 
	        {
	            if (clickAction != null) 
	            {
	            	// The frame holds the tile's data, or an empty value, merged with TileKey; it
	            	// is popped in finally, so an exception in the action still removes it.
	            	Value tileKey = (data != null) ? data : Value.empty();
					tileKey = withTileKey(tileKey);
					Frame scope = getEngine().pushFrame(tileKey, true);
					try 
	                {
	                    clickAction.execute();
					}
	                finally
					{
						getEngine().popFrame(scope);
	                }
				}
			}
		}
	
		Value withTileKey(Value tData) 
		{
			// Merges a one-entry map from TileKey to tileIndex into the given value, so the action
			// can tell which tile was clicked; tile 2 adds TileKey = 2.
			final Map<Object, Value> tileEntry = new HashMap<Object, Value>();
			tileEntry.put("TileKey", Value.of(tileIndex));
			return tData.merge(Value.of(tileEntry));
		}
	
	    /**
	     * Starts a transition to page index unless one is already running; the will-show action
	     * runs first with ViewIndex set, even for None, which then keeps the current page.
	     */
	    void showPage(final int index, TransitionType direction) 
	    {
	        // Ignore new transitions during animation
	        if (!animating) 
	        {
	            if (willShowAction != null)
	            {
	            	final Map entry = new HashMap<>();
	    			entry.put("ViewIndex", Value.of(index));
	    			Frame scope = getEngine().pushFrame(
	    					Value.of(entry), (getEngine().getContext() == null));
	    			try
		            {
		            	willShowAction.execute();
	    			}
		            finally
	    			{
		            	getEngine().popFrame(scope);
	    			}
	            }
	            // Ordinals below Fade are the four slide types.
	            if (direction.ordinal() < TransitionType.Fade.ordinal()) 
	            {
	                // Slide transition
	                final int dir = direction.ordinal();
	                final float xOffset =  (1 - 2 * (dir % 2)) * (dir / 2) * contentView.getWidth();
	                final float yOffset = (1 - 2 * (1 - (dir % 2))) * (1 - dir / 2) * contentView.getHeight();
	                // Offsets follow the ordinal pairing: LeftSlide (2) gives xOffset = width and
	                // yOffset = 0, so the new page enters from the right edge and the old one
	                // leaves to the left; UpSlide (0) gives yOffset = -height, so the new page
	                // rises from below while the old one moves up; DownSlide and RightSlide mirror
	                // these.
	                flipper.setInAnimation(slideAnimation(xOffset, 0, -yOffset, 0, true));
	                // Only the in-animation notifies, so onAnimationDone runs once per transition.
	                flipper.setOutAnimation(slideAnimation(0, -xOffset, 0, yOffset, false));
	            }
	            else
	            {
	                //  None: set empty animations and keep the current page
	            	if (direction.ordinal() >= TransitionType.None.ordinal())
	            	{
	            		// None and any later ordinal set zero-alpha animations and return before
	            		// changing the page, so currentIndex, lastDirection and animating are left
	            		// untouched.
	            		flipper.setInAnimation(fadeAnimation(0, 0, true));
	            		flipper.setOutAnimation(fadeAnimation(0, 0, false));
	            		return;
	            	}
	                // Fade transition
	            	flipper.setInAnimation(fadeAnimation(0, 1, true));
	            	// Current, at ordinal 5, lies below None, so it is handled as a fade.
	            	flipper.setOutAnimation(fadeAnimation(1, 0, false));
	            }
	            
	            // The wrap-around successor calls showNext; any other index is shown directly. For
	            // example, with 3 views and currentIndex 2, index 0 calls showNext.
	            if (index == (currentIndex + 1) % getViews().size()) 
	            {
	                flipper.showNext();
	            } 
	            else 
	            {
	                flipper.setDisplayedChild(index);
	            }
	            // Indices change only after the flipper call; animating stays true until the
	            // in-animation ends and onAnimationDone or markIdle clears it.
	            this.lastDirection = direction;
	            previousIndex = currentIndex;
	            currentIndex = index;
	            animating = true;
	        }
	    }
	
	    /**
	     * Stops the flipper's running animation if a flipper exists; with a single page this does
	     * nothing.
	     */
	    public void clearAnimation()
	    {
	        if (flipper != null)
	            flipper.clearAnimation();
	    }
	
	    /**
	     * Releases the animating lock without running a queued swipe, so the next showPage is
	     * accepted.
	     */
	    public void markIdle()
	    {
	        animating = false;
	    }
	
	    Animation fadeAnimation(float start, float end, boolean notify)
	    {
	        final AlphaAnimation animation = new AlphaAnimation(start, end);
	        configureAnimation(animation, notify);
	        return animation;
	    }
	
	    Animation slideAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, boolean notify)
	    {
	        final TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
	        configureAnimation(animation, notify);
	        return animation;
	    }
	
	    /**
	     * The completion callback is attached only when notify is true, and the duration is taken
	     * from swiping when the animation is created: 400 ms during a swipe, 1000 ms otherwise,
	     * both decelerating.
	     */
	    void configureAnimation(Animation animation, boolean notify)
	    {
	        if (notify) 
	        {
	            animation.setAnimationListener(new Animation.AnimationListener() 
	            {
	                @Override
	                public void onAnimationStart(Animation animation)
	                {
	                }
	
	                @Override
	                public void onAnimationRepeat(Animation animation)
	                {
	                }
	
	                @Override
	                public void onAnimationEnd(Animation animation)
	                {
	                    onAnimationDone();
	                }
	
	            });
	        }
	        animation.setInterpolator(new DecelerateInterpolator());
	        animation.setDuration(swiping ? fastDuration : defaultDuration);
	    }
	
	    /**
	     * Shows a page with a named transition and does nothing if it is already displayed; the
	     * style must match a TransitionType name exactly.
	     */
	    void showPageByStyle(int index, String transitionStyle) 
	    {
	        // With delay 4, a counter reset to 1 moves through 2, 3 and 0, so autoAdvance's next
	        // transition comes on its fourth call, a full cycle later.
	        cycleCounter = 1; // Delay until next autoRepeat transition
	        TransitionType style = TransitionType.valueOf(transitionStyle);
	        if (currentIndex != index)
	            showPage(index, style);
	    }
	
	    void showNextPage() 
	    {
	        cycleCounter = 1;  // Delay until next autoRepeat transition
	        int count = getViews().size();
	        if (count < 2)
	            return;
	        // Swipes use the gesture direction; auto cycling and other callers use
	        // defaultDirection.
	        TransitionType style = swiping ? slideDirection : defaultDirection;
	        // A request in the same direction while a transition runs targets the current page
	        // instead of advancing again.
	        if (animating && style == lastDirection) 
	        {
	            // Re-show current
	            showPage(currentIndex, style);
			}
			else
				showPage((currentIndex + 1) % count, style);
		}
	
	    void showPreviousPage()
	    {
	        cycleCounter = 1;  // Delay until next autoRepeat transition
	        int count = getViews().size();
	        if (count < 2)
	            return;
	        // Previous always reverses slideDirection, whether or not a swipe is in progress, for
	        // example LeftSlide becomes RightSlide.
	        TransitionType style = opposite(slideDirection);
	        // The fallback index wraps backward: with 3 pages and currentIndex 0, (0 + 3 - 1) % 3
	        // = 2.
	        if (animating && style == lastDirection) 
	        {
	            // Re-show current
	            showPage(currentIndex, style);
			}
			else
				showPage((currentIndex + count - 1) % count, style);
		}
	
	    /** Handle completion of transition animation */
	    void onAnimationDone() 
	    {
	        // The lock is cleared first so the replayed swipe runs instead of being queued again.
	        animating = false;
	        //  Run the swipe remembered during the animation
	        if (pendingNext)
	        {
	            pendingNext = false;
	            swipeNext();
	        }
	        else if (pendingPrevious)
	        {
	            pendingPrevious = false;
	            swipePrevious();
	        }
	    }
	
	    /**
	     * Reverses a slide; None maps to itself, and Fade or Current map to Fade.
	     */
	    TransitionType opposite(TransitionType direction)
	    {
			TransitionType result;
	        switch (direction)
	        {
	            case UpSlide: result = TransitionType.DownSlide; break;
	            case DownSlide: result = TransitionType.UpSlide; break;
	            case LeftSlide: result = TransitionType.RightSlide; break;
	            case RightSlide: result = TransitionType.LeftSlide; break;
	            case None: result = TransitionType.None; break;
	            default: result = TransitionType.Fade; break;
	        }
	        return result;
	    }
	
	    /**
	     * While animating, only the latest swipe is kept; otherwise OnSwipe runs first with
	     * SwipeTarget Next in its own frame, and the page changes afterwards.
	     */
	    void swipeNext() 
	    {
	        //  Remember the last swipe made during the current animation
	        if (animating) 
	        {
				pendingNext = true;
				pendingPrevious = false;
	        }
	        else
	        {
	            if (swipeAction != null)
	            {
	                final HashMap<Object,Value> swipeTarget = new HashMap<Object,Value>();
	                swipeTarget.put("SwipeTarget", Value.of("Next"));
    		    	Value swipeEntry = Value.of(swipeTarget);
	    			Frame scope = getEngine().pushFrame(swipeEntry, true);
	    			try 
	                {
	                    swipeAction.execute();
	    			} 
	                finally 
	    			{
	                    getEngine().popFrame(scope);
	    			}
				}
	            // swiping is set around showNextPage so that it chooses slideDirection and the
	            // animations it creates get the fast duration.
	            swiping = true;
	            Frame scope = getEngine().pushFrame(Value.empty(), true);
	            try 
	            {
		    		showNextPage();
				}
	            finally
				{
	                getEngine().popFrame(scope);
	            }
				swiping = false;
	        }
	    }
	
	    /**
	     * Mirrors swipeNext with SwipeTarget Previous, queuing while animating and otherwise
	     * running OnSwipe before showPreviousPage.
	     */
	    void swipePrevious() 
	    {
	        if (animating) 
	        {
				pendingPrevious = true;
				pendingNext = false;
	        }
	        else
	        {
	            if (swipeAction != null)
	            {
	                final HashMap<Object,Value> swipeTarget = new HashMap<Object,Value>();
	                swipeTarget.put("SwipeTarget", Value.of("Previous"));
	                final Value swipeEntry = Value.of(swipeTarget);
	                final Frame scope = getEngine().pushFrame(swipeEntry, true);
	    			try 
	                {
	                    swipeAction.execute();
	    			} 
	                finally 
	    			{
	                    getEngine().popFrame(scope);
	    			}
	            }
	            swiping = true;
	            Frame scope = getEngine().pushFrame(Value.empty(), true);
				try 
	            {
					showPreviousPage();
				} 
	            finally 
				{
				getEngine().popFrame(scope);
	            }
				swiping = false;
	        }
	    }
	
	    /**
	     * Counts calls in cycleCounter and changes page only on a call that finds it at 0, so one
	     * transition happens every ContentCycleDelay calls.
	     */
	    void autoAdvance() 
	    {
	        // Use current config to determine whether or not to transition this
	        // tile
	        final Lists.TypedList<GuiInstance> tileContent = getViews();
	        // If no tile content to cycle, do nothing
	        if (tileContent.size() < 2)
	            return;
	        // Without AutoRepeat, cycling stops on the last page instead of wrapping to the first.
	        if (!autoRepeat && currentIndex == (getViews().size() - 1))
	        	return;
	        // Example with delay 4: the counter runs 0, 1, 2, 3, 0, and the page changes on each
	        // call that finds 0.
	        if (cycleCounter == 0) 
	        {
	            final String transitionStyle = getContentCycleStyle();
	            if (transitionStyle.equalsIgnoreCase("Serial"))
	            {
	            	showNextPage();
	            	//  Count from this tick, as after a random page
	            	cycleCounter = 0;
	            }
	            else 
	            {
	                int index;
	                // Avoid showing same page again
	                do 
	                {
	                    // Draws again until the index differs from the current page; with at least
	                    // two pages, each draw has a chance of succeeding.
	                    final double rand = Math.random();
	                    index = (int)(rand * tileContent.size());
	                }
	                while (index == currentIndex);
	                showPage(index, defaultDirection);
	            }
	        }
	        // Both branches leave the counter at 0 before this increment, so it ends at 1. A
	        // ContentCycleDelay of 0 makes this modulo throw ArithmeticException.
	        cycleCounter = (cycleCounter + 1) % getContentCycleDelay();
	        }
	
	    /**
	     * Records the owning collection and this tile's index; the TileKey sent with OnClick comes
	     * from this index.
	     */
	    void bind(TileCollection.TileCollectionInstance coll, int index) 
	    {
	        tileCollection = coll;
	        tileIndex = index;
	    }
	
	    /**
	     * Affects only backgrounds built afterwards, because buildBackground reads the flag when
	     * it creates the shader.
	     */
	    public void setFlatGradient(boolean gradient) 
	    {
	        flatGradient = gradient;
	    }
	
	}
}
