/*
 * Engine makes one per type name by reflection and calls instantiate for each element.
 */
package led.core;

/** A script type: makes an instance from an element of the app script. */
public abstract class ObjectType {
	public abstract Instance instantiate(Value node, Instance parent);
}
