/*
 * Central singleton. load turns the app element's top-level children into root instances;
 * instantiate maps each element's t attribute to a script type made by reflection; findInstance
 * searches from the roots. fire queues actions and process runs them, each inside a frame pushed
 * onto the context chain that scopes read from.
 */
package led.core;

import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The one engine: creates the app's instances from their elements, keeps the stack of frames
 * that scripts read and runs the actions fired to it.
 */
public class Engine {
	private static Engine instance;

	private final Map<String, ObjectType> types = new HashMap<String, ObjectType>();
	private final List<Instance> roots = new ArrayList<Instance>();
	private final ArrayDeque<Map.Entry<Action, Value>> queue = new ArrayDeque<Map.Entry<Action, Value>>();
	private Frame context = new Frame(Value.empty(), true, null);

	public static Engine getInstance() {
		// Created lazily on first use and kept for the life of the process; load resets its state
		// but not the type cache.
		if (instance == null)
			instance = new Engine();
		return instance;
	}

	/** Instantiates each top-level element of the app, in place of any app loaded before. */
	public List<Instance> load(Value app) {
		// Resetting roots, queue and frames first drops everything of a previous app, including
		// actions still queued.
		roots.clear();
		queue.clear();
		context = new Frame(Value.empty(), true, null);
		for (Value element : app.element().children) {
			Instance created = instantiate(element, null);
			// Elements that instantiate to null are left out, so the returned list can be shorter
			// than the element's children.
			if (created != null)
				roots.add(created);
		}
		// The engine's own list is returned, and the next load clears it.
		return roots;
	}

	/** The instance of the element's type ({@code t="gui.TileView"}: led.gui.TileView), or null. */
	public Instance instantiate(Value node, Instance parent) {
		String type = node.element().attributes.get("t");
		if (type == null)
			return null;
		try {
			// One ObjectType per type name is made and then reused for every element of that type.
			ObjectType owner = types.get(type);
			if (owner == null) {
				owner = (ObjectType) Class.forName("led." + type).getDeclaredConstructor().newInstance();
				types.put(type, owner);
			}
			return owner.instantiate(node, parent);
		} catch (ReflectiveOperationException e) {
			ErrorLog.getInstance().report(e);
			return null;
		}
	}

	/** The instance whose element has that tag, searched from the top-level instances down. */
	public Instance findInstance(String name) {
		// Breadth first: all roots are checked before their children, so the match nearest the top
		// wins; objects that are not a BaseInstance are neither matched nor searched below.
		ArrayDeque<Object> pending = new ArrayDeque<Object>(roots);
		while (!pending.isEmpty()) {
			Object next = pending.poll();
			if (next instanceof BaseInstance) {
				BaseInstance found = (BaseInstance) next;
				if (found.getNode().element().tag.equals(name))
					return found;
				pending.addAll(found.getChildren());
			}
		}
		return null;
	}

	public Frame getContext() {
		return context;
	}

	public Frame pushFrame(Value value, boolean isolated) {
		// The new frame points at the one it covers, forming the chain that Scope.lookup walks
		// outward.
		context = new Frame(value, isolated, context);
		return context;
	}

	/** Pops the frame and any pushed above it. */
	public void popFrame(Frame frame) {
		// Restoring the given frame's outer drops that frame and anything pushed above it in one
		// step.
		context = frame.outer;
	}

	public void fire(Action action, Value value) {
		queue.add(new AbstractMap.SimpleEntry<Action, Value>(action, value));
	}

	/** Runs each queued action in a frame holding its value. */
	public void process() {
		// Actions fired while one runs join the same queue and run before process returns; null
		// actions are skipped.
		while (!queue.isEmpty()) {
			Map.Entry<Action, Value> next = queue.poll();
			if (next.getKey() == null)
				continue;
			// Isolated, so a lookup that reaches this frame stops there: the action sees the fired
			// value but not the frames beneath.
			Frame frame = pushFrame(next.getValue(), true);
			try {
				next.getKey().execute();
			} finally {
				popFrame(frame);
			}
		}
	}
}
