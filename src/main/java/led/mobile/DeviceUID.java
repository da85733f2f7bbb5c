/*
 * Builds evaluable instances with no children that return the device's Settings.Secure.ANDROID_ID
 * as a string Value. The ID is read on each compute through the content resolver of the
 * AppContainer view's context.
 */
package led.mobile;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import led.android.AppContainer;
import led.core.BaseInstance;
import led.core.Evaluable;
import led.core.FunctionInstance;
import led.core.Instance;
import led.core.ObjectType;
import led.core.Value;
import led.model.Children;

public class DeviceUID extends ObjectType {

	/**
	 * Tag for the debug log line written on each compute.
	 */
	private static final String TAG = DeviceUID.class.getSimpleName();

	@Override
	public Instance instantiate(Value node, Instance parent) {
		BaseInstance objInstance = new DeviceUIDInstance(this, node, parent);
		objInstance.init();

		return objInstance;
	}

	public static class DeviceUIDInstance extends FunctionInstance implements Evaluable {
		public DeviceUIDInstance(ObjectType owner, Value node,
				Instance parent) {
			super(owner, node, parent);
		}

		@Override
		public Children.Entry getChildEntry(String id) {
			return Children.Ref.none();
		}

		@Override
		public List<Object> getChildren() {
			List<Object> children = new ArrayList<Object>();
			return children;
		}

		@Override
		public Value compute() {
			Context context = AppContainer.getView().getContext();

			// String concatenation turns a null from getString into the text "null", so the
			// returned Value always holds a non-null String.
			String androidId = "" + Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);

			Log.d(TAG, "DeviceID: " + androidId);
			return Value.of(androidId);
		}
	}
}
