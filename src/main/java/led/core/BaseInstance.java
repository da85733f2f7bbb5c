/*
 * Shared base for script instances: keeps the element an instance was made from and turns its
 * properties into values. A property is fetched raw with getProperty, turned into a Value by
 * evaluate against a scope, then read with asString, asInt, asDouble or asBoolean. Child elements
 * are instantiated through the engine with this instance as parent.
 */
package led.core;

import java.util.ArrayList;
import java.util.List;

/** An instance of a script type, made from its element. */
public abstract class BaseInstance implements Instance {
	protected final ObjectType owner;
	protected final Value node;
	protected final Instance parent;

	public BaseInstance(ObjectType owner, Value node, Instance parent) {
		this.owner = owner;
		this.node = node;
		this.parent = parent;
	}

	/**
	 * Called by the type's instantiate after construction; the default does nothing.
	 */
	public void init() {
	}

	public Value getNode() {
		return node;
	}

	public Engine getEngine() {
		return Engine.getInstance();
	}

	/** The attribute of that name, else the child element of that name, else null. */
	public Object getProperty(String name) {
		// An attribute wins over a child element of the same name.
		String attribute = node.element().attributes.get(name);
		return attribute != null ? attribute : node.element().child(name);
	}

	/**
	 * A child element whose type is Evaluable gives its result, other elements themselves; a
	 * text {Name} or {Name.Key} reads the scope, other text is itself.
	 */
	public Value evaluate(Object raw, Scope scope) {
		if (raw instanceof Value) {
			// Each call makes a fresh instance; an element with no t attribute, or of a type that
			// is not Evaluable, is returned unchanged.
			Instance created = getEngine().instantiate((Value) raw, this);
			return created instanceof Evaluable ? ((Evaluable) created).compute() : (Value) raw;
		}
		if (raw instanceof String) {
			String text = (String) raw;
			// The length check keeps "{}" as literal text; "{User.Name}" looks up "User.Name" in
			// the scope and gives null when nothing matches.
			if (text.length() > 2 && text.startsWith("{") && text.endsWith("}"))
				return scope.lookup(text.substring(1, text.length() - 1));
			return Value.of(text);
		}
		// Any other object is wrapped as it is.
		return raw == null ? null : Value.of(raw);
	}

	public String asString(Value value, Scope scope, String name) {
		return value == null || value.get() == null ? null : String.valueOf(value.get());
	}

	public int asInt(Value value, Scope scope, String name) {
		// The cast truncates toward zero: "7.9" gives 7 and "-7.9" gives -7.
		return (int) asDouble(value, scope, name);
	}

	public double asDouble(Value value, Scope scope, String name) {
		Object data = value == null ? null : value.get();
		// Text is trimmed before parsing, so " 12.5 " gives 12.5; a null value or null data gives
		// 0 silently, while unparsable text is reported under the property name and also gives 0.
		if (data instanceof Number)
			return ((Number) data).doubleValue();
		try {
			return data == null ? 0 : Double.parseDouble(data.toString().trim());
		} catch (NumberFormatException e) {
			getEngine().getContext().reportError(name + " is not a number: " + data);
			return 0;
		}
	}

	/** Reads Y and true as true, N, false and anything else as false. */
	public boolean asBoolean(Value value, Scope scope, String name) {
		Object data = value == null ? null : value.get();
		if (data instanceof Boolean)
			return (Boolean) data;
		// Case is ignored, so "y" and "TRUE" count as true.
		return data != null && ("Y".equalsIgnoreCase(data.toString()) || "true".equalsIgnoreCase(data.toString()));
	}

	/** The child element of that name, instantiated with this instance as parent, or null. */
	public Instance getChild(String name) {
		Value child = node.element().child(name);
		return child == null ? null : getEngine().instantiate(child, this);
	}

	/** Every child element of that name: the elements themselves where raw, else instantiated. */
	public List<Object> elements(String name, boolean raw) {
		List<Object> result = new ArrayList<Object>();
		for (Value child : node.element().children)
			if (child.element().tag.equals(name))
				result.add(raw ? child : getEngine().instantiate(child, this));
		return result;
	}

	public Instance findInstance(String name) {
		// Searches the whole app from the engine's roots, not only this instance's children.
		return getEngine().findInstance(name);
	}
}
