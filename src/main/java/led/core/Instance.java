/*
 * Engine.findInstance walks getChildren to search an instance's descendants by tag.
 */
package led.core;

import java.util.List;

import led.model.Children;

/** An instance of a script type: its named children and all of them. */
public interface Instance {
	Children.Entry getChildEntry(String id);

	List<Object> getChildren();
}
