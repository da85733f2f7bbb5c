/*
 * Wrapper used for every kind of script data, from parsed elements to frame values. Elements come
 * from PARSER. merge and withDefaults build new values that fill gaps from defaults, which is how
 * script types apply their default properties before instantiating.
 */
package led.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import led.parser.XmlParser;

/**
 * A script value: null, a number, a boolean, a string, a map of values, or an element of the
 * app script (tag, attributes and child elements). A value may carry the name it is read under.
 */
public class Value {
	/** Parses XML text into an element value. */
	public static final XmlParser PARSER = new XmlParser();

	private final Object data;
	private final String name;

	private Value(Object data, String name) {
		this.data = data;
		this.name = name;
	}

	public static Value of(Object data) {
		return new Value(data, null);
	}

	public static Value named(Object data, String name) {
		return new Value(data, name);
	}

	/**
	 * A new map on each call, so frames built from it never share entries.
	 */
	public static Value empty() {
		return of(new LinkedHashMap<Object, Value>());
	}

	public Object get() {
		return data;
	}

	public String getName() {
		return name;
	}

	/** The element of this value, or null where it holds none. */
	public Element element() {
		return data instanceof Element ? (Element) data : null;
	}

	/**
	 * This value with what it lacks taken from the defaults: an element keeps its attributes and
	 * child elements and gains the defaults' properties that it does not give; a map keeps its entries and gains the
	 * defaults' others. Anything else, or null defaults, stays as it is.
	 */
	@SuppressWarnings("unchecked")
	public Value merge(Value defaults) {
		// A null default, as when a default element failed to parse, leaves the value as it is.
		if (defaults == null)
			return this;
		if (data instanceof Element && defaults.data instanceof Element) {
			Element own = (Element) data, given = (Element) defaults.data;
			Element merged = new Element(own.tag);
			// A default attribute is skipped when the element gives that name as an attribute or
			// as a child element: <Tile Margins="4"/> merged with <Defaults Margins="0 0 0 0"
			// ClickEnabled="Y"/> gives <Tile ClickEnabled="Y" Margins="4"/>, with the defaults'
			// attributes first in order.
			for (Map.Entry<String, String> attribute : given.attributes.entrySet())
				if (!own.has(attribute.getKey()))
					merged.attributes.put(attribute.getKey(), attribute.getValue());
			merged.attributes.putAll(own.attributes);
			// Child values are shared with the merged element, not copied; a default child is
			// added only where the element has no attribute or child with its tag.
			merged.children.addAll(own.children);
			for (Value child : given.children)
				if (!own.has(child.element().tag))
					merged.children.add(child);
			return new Value(merged, name);
		}
		if (data instanceof Map && defaults.data instanceof Map) {
			// Starting from the defaults and then putting the own entries keeps the defaults' key
			// order first and lets the own entries win.
			Map<Object, Value> merged = new LinkedHashMap<Object, Value>((Map<Object, Value>) defaults.data);
			merged.putAll((Map<Object, Value>) data);
			return new Value(merged, name);
		}
		return this;
	}

	/** Merges the defaults in order: an earlier one wins over a later one. */
	public Value withDefaults(List<Value> defaults) {
		Value result = this;
		// Each merge fills only what is still missing, so with defaults [A, B] a property given by
		// both comes from A.
		for (Value given : defaults)
			result = result.merge(given);
		return result;
	}

	@Override
	public String toString() {
		return (name != null ? name + "=" : "") + data;
	}

	/** An element of the app script. */
	public static class Element {
		public final String tag;
		public final Map<String, String> attributes = new LinkedHashMap<String, String>();
		public final List<Value> children = new ArrayList<Value>();

		public Element(String tag) {
			this.tag = tag;
		}

		/** The first child element with that tag, or null. */
		public Value child(String tag) {
			// Assumes every child holds an element; reading the tag needs element() to be
			// non-null.
			for (Value child : children)
				if (child.element().tag.equals(tag))
					return child;
			return null;
		}

		/** Whether it gives the property of that name, as an attribute or a child element. */
		public boolean has(String name) {
			return attributes.containsKey(name) || child(name) != null;
		}

		@Override
		public String toString() {
			// A childless element with Width 100 prints as <Size {Width=100}/>.
			return "<" + tag + " " + attributes + (children.isEmpty() ? "/>" : ">" + children + "</" + tag + ">");
		}
	}
}
