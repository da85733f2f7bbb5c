/*
 * The lists are static, so tests read them after driving the app, and Apps.start clears them.
 * RecordInstance reuses the NOP instance, records before its run and then delegates to it.
 */
package led.core;

import java.util.ArrayList;
import java.util.List;

import led.actions.NOP;

/**
 * Test action ({@code t="core.Record"}): at each run it records its frame's value and what its
 * {@code Value} property reads there.
 */
public class Record extends ObjectType {
	public static final List<Object> frames = new ArrayList<Object>();
	public static final List<Object> read = new ArrayList<Object>();

	@Override
	public Instance instantiate(Value node, Instance parent) {
		RecordInstance objInstance = new RecordInstance(this, node, parent);
		objInstance.init();
		return objInstance;
	}

	static class RecordInstance extends NOP.NOPInstance {
		RecordInstance(ObjectType owner, Value node, Instance parent) {
			super(owner, node, parent);
		}

		@Override
		public Value run() {
			Frame frame = getEngine().getContext();
			// The frame's value is whatever the engine runs this action with, for example the
			// trigger text or a position map.
			frames.add(frame.value.get());
			Value value = evaluate(getProperty("Value"), frame.getScope());
			// A null is stored when the property yields nothing, so both lists keep one entry per
			// run.
			read.add(value == null ? null : value.get());
			return super.run();
		}
	}
}
