/*
 * Links Action to subclasses: Engine.process calls execute, which forwards to run and returns its
 * value.
 */
package led.core;

/** An instance that is an action: executing it runs it. */
public abstract class ActionInstance extends BaseInstance implements Action {
	public ActionInstance(ObjectType owner, Value node, Instance parent) {
		super(owner, node, parent);
	}

	@Override
	public Value execute() {
		return run();
	}

	public abstract Value run();
}
