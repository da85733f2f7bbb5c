/*
 * Ref carries one object or a list of them, and its many flag tells which; none() gives an empty
 * single entry.
 */
package led.model;

/** What an instance holds under a child's name. */
public class Children {
	public interface Entry {
	}

	/** The child, or the list of children where many. */
	public static class Ref implements Entry {
		public final Object value;
		public final boolean many;

		public Ref(Object value, boolean many) {
			this.value = value;
			this.many = many;
		}

		public static Ref none() {
			return new Ref(null, false);
		}
	}
}
