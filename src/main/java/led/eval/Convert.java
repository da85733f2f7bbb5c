package led.eval;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Convert {
	/** An ArrayList of a collection's items, of a single item, or empty for null. */
	public static List<Object> toList(Object items) {
		ArrayList<Object> list = new ArrayList<Object>();
		if (items instanceof Collection)
			list.addAll((Collection<?>) items);
		else if (items != null)
			list.add(items);
		return list;
	}
}
