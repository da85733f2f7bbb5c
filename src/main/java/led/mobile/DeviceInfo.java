/*
 * Builds evaluable instances with no children whose compute returns a single string built from the
 * android.os.Build model, device and manufacturer fields.
 */
package led.mobile;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import led.core.BaseInstance;
import led.core.Evaluable;
import led.core.FunctionInstance;
import led.core.Instance;
import led.core.ObjectType;
import led.core.Value;
import led.model.Children;

public class DeviceInfo extends ObjectType {

	@Override
	public Instance instantiate(Value node, Instance parent) {
		BaseInstance objInstance = new DeviceInfoInstance(this, node, parent);
		objInstance.init();
		return objInstance;
	}

	public static class DeviceInfoInstance extends FunctionInstance implements Evaluable {
		public DeviceInfoInstance(ObjectType owner, Value node,
				Instance parent) {
			super(owner, node, parent);
		}

		@Override
		public Children.Entry getChildEntry(String id) {
			return Children.Ref.none();
		}

		@Override
		public List<Object> getChildren() {
			// A new empty list is built on each call; these instances expose no children.
			List<Object> children = new ArrayList<Object>();
			return children;
		}

		@Override
		public Value compute() {
			// Read on each compute and joined with single spaces in the order model, device,
			// manufacturer.
			return Value.of(String.format("%s %s %s", Build.MODEL, Build.DEVICE,
					Build.MANUFACTURER));
		}
	}
}
