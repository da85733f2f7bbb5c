/*
 * Only Engine creates frames, each linked to the frame it covers; getScope returns the frame
 * itself.
 */
package led.core;

import led.log.Logs;

/** One entry of the engine's stack: the value that the scripts run in it can read. */
public class Frame extends Scope {
	Frame(Value value, boolean isolated, Frame outer) {
		super(value, isolated, outer);
	}

	public Scope getScope() {
		return this;
	}

	public void reportError(String msg) {
		Logs.get().error("Engine", msg);
	}
}
