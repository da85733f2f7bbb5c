/*
 * Adds nothing to BaseInstance; its constructor only passes the owner, element and parent on.
 */
package led.core;

/** An instance that gives a value when a property that holds it is evaluated. */
public abstract class FunctionInstance extends BaseInstance {
	public FunctionInstance(ObjectType owner, Value node, Instance parent) {
		super(owner, node, parent);
	}
}
