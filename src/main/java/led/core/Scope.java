/*
 * Each scope holds one value and a link to the frame it covers; lookup reads names from these
 * values.
 */
package led.core;

import java.util.Map;

/**
 * What a script reads as {Name} or {Name.Key}: the values of the innermost frames, searched
 * from the innermost outward up to and including the first isolated one.
 */
public class Scope {
	final Value value;
	final boolean isolated;
	final Frame outer;

	Scope(Value value, boolean isolated, Frame outer) {
		this.value = value;
		this.isolated = isolated;
		this.outer = outer;
	}

	public Value lookup(String path) {
		String[] names = path.split("\\.", 2);
		// For {User.Name}, the first scope whose value is named User or maps User decides; Name is
		// then read from that value alone, and the search goes no further out. A path "A.B.C" is
		// split only once, into A and "B.C".
		for (Scope scope = this; scope != null; scope = scope.isolated ? null : scope.outer) {
			Value found = entry(scope.value, names[0]);
			if (found != null)
				return names.length == 1 ? found : entry(found, names[1]);
		}
		return null;
	}

	/** The value itself where it carries that name, else its map's entry of that name. */
	private static Value entry(Value value, String name) {
		// Map entries must be Values for the cast to hold.
		if (value == null)
			return null;
		if (name.equals(value.getName()))
			return value;
		return value.get() instanceof Map ? (Value) ((Map<?, ?>) value.get()).get(name) : null;
	}
}
