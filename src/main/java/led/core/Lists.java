/*
 * TypedList copies a raw ArrayList's items into a typed list without checking their types.
 */
package led.core;

import java.util.ArrayList;

public class Lists {
	/** A list whose items are all of one type. */
	public static class TypedList<T> extends ArrayList<T> {
		@SuppressWarnings("unchecked")
		public TypedList(ArrayList items) {
			super(items);
		}
	}
}
