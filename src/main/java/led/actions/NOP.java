/*
 * Script type used as t="actions.NOP": each element becomes a NOPInstance that the engine can fire
 * like any other action, and it has no children for findInstance to walk into.
 */
package led.actions;

import java.util.ArrayList;
import java.util.List;

import led.core.ActionInstance;
import led.core.Instance;
import led.core.ObjectType;
import led.core.Value;
import led.model.Children;

/** Script action that does nothing. */
public class NOP extends ObjectType {
	@Override
	public Instance instantiate(Value node, Instance parent) {
		NOPInstance objInstance = new NOPInstance(this, node, parent);
		objInstance.init();
		return objInstance;
	}

	public static class NOPInstance extends ActionInstance {
		public NOPInstance(ObjectType owner, Value node, Instance parent) {
			super(owner, node, parent);
		}

		@Override
		public Children.Entry getChildEntry(String id) {
			return Children.Ref.none();
		}

		@Override
		public List<Object> getChildren() {
			return new ArrayList<Object>();
		}

		@Override
		public Value run() {
			// Each run returns a new empty map value and reads or changes nothing.
			return Value.empty();
		}
	}
}
