/*
 * Builds an action that finds a LocationManagerInstance by the LocationManagerName property and
 * runs the operation named by the Operation property. The Trigger property is passed to the
 * turn-on operations. Each property object is cached on first use and evaluated against the
 * engine's current scope on each read.
 */
package led.mobile;

import java.util.ArrayList;
import java.util.List;

import led.core.Action;
import led.core.ActionInstance;
import led.core.BaseInstance;
import led.core.Instance;
import led.core.ObjectType;
import led.core.Scope;
import led.core.Value;
import led.model.Children;

public class LocationOperation extends ObjectType {
	public static final String TAG = "LocationOperation";

	@Override
	public Instance instantiate(Value node, Instance parent) {
		BaseInstance objInstance = new LocationOperationInstance(this, node,
				parent);
		objInstance.init();

		return objInstance;
	}

	public static class LocationOperationInstance extends ActionInstance implements Action {

		/**
		 * Raw property objects, fetched once and evaluated again on every getter call.
		 */
		private Object operation;
		private Object locationManagerName;
		private Object trigger;

		public LocationOperationInstance(ObjectType owner, Value node,
				Instance parent) {
			super(owner, node, parent);
		}

		public Value getOperation(Scope scope) {
			if (operation == null)
				operation = getProperty("Operation");
			return evaluate(operation, scope);
		}

		public Value getTrigger(Scope scope) {

			if (trigger == null)
				trigger = getProperty("Trigger");
			return evaluate(trigger, scope);
		}

		public String getOperationName() {
			return asString(getOperation(this.getEngine().getContext().getScope()),
					this.getEngine().getContext().getScope(), "Operation");
		}

		public String getTriggerName() {
			return asString(getTrigger(this.getEngine().getContext().getScope()),
					this.getEngine().getContext().getScope(), "Trigger");
		}

		public Value getLocationManagerName(Scope scope) {
			if (locationManagerName == null)
				locationManagerName = getProperty("LocationManagerName");
			return evaluate(locationManagerName, scope);
		}

		public String getLocationManagerNameText() {
			return asString(getLocationManagerName(this.getEngine().getContext().getScope()),
					this.getEngine().getContext().getScope(),
					"LocationManagerName");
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
		public Value run() {

			// The lookup and cast happen before the operation name is read, for every operation,
			// including unknown ones.
			LocationManager.LocationManagerInstance locationManager = (LocationManager.LocationManagerInstance) findInstance(getLocationManagerNameText());

			String operation = getOperationName();

			// Names match case-insensitively. Only "status" and "hasLocationPermission" return a
			// result: the location status Value, or a boolean. Every other known operation returns
			// Value.empty(). An unknown name is reported to the engine context and also returns
			// empty.
			if (operation.equalsIgnoreCase("turnOn")) {
				// The Trigger property is evaluated only for the two turn-on operations.
				locationManager.turnOn(getTriggerName());
			} else if (operation.equalsIgnoreCase("turnOnWebView")) {
				locationManager.turnOnWebView(getTriggerName());
			}
			else if (operation.equalsIgnoreCase("turnOff")) {
				locationManager.stopLocationUpdates();
			} else if (operation.equalsIgnoreCase("status")) {
				return locationManager.checkLocationStatus();
			} else if (operation.equalsIgnoreCase("beaconInit")) {
				locationManager.initBeacon();
			} else if (operation.equalsIgnoreCase("onCheckShowPermissionDialog")) {
				locationManager.checkShowPermissionDialog();
			} else if (operation.equalsIgnoreCase("hasLocationPermission")) {
				return Value.of(locationManager
						.hasLocationPermission());
			}else {
				this
						.getEngine()
						.getContext()
						.reportError(String.format("Unknown string operation: %s",
								operation));
			}
			return Value.empty();
		}
	}
}
