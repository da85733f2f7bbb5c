/*
 * Builds evaluable instances that have no children and whose compute returns a plain null instead
 * of a Value; instantiate constructs the instance and calls init before returning it.
 */
package led.math;

import java.util.ArrayList;
import java.util.List;

import led.core.BaseInstance;
import led.core.Evaluable;
import led.core.FunctionInstance;
import led.core.Instance;
import led.core.ObjectType;
import led.core.Value;
import led.model.Children;

public class HashStringToNumber extends ObjectType {

	@Override
	public Instance instantiate(Value node, Instance parent) {
		BaseInstance objInstance = new HashStringToNumberInstance(
				this, node, parent);
		objInstance.init();
		return objInstance;
	}

	public static class HashStringToNumberInstance extends FunctionInstance implements Evaluable {
		public HashStringToNumberInstance(ObjectType owner, Value node,
				Instance parent) {
			super(owner, node, parent);
		}

		@Override
		public Children.Entry getChildEntry(String id) {
			// No child id resolves; every lookup maps to Children.Ref.none().
			return Children.Ref.none();
		}

		@Override
		public List<Object> getChildren() {
			// A new empty list is built on each call.
			List<Object> children = new ArrayList<Object>();
			return children;
		}

		@Override
		public Value compute() {
			// This operation yields no value.
			return null;
		}
	}
}
