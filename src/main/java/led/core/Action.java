/*
 * Engine.process calls execute on each queued action, inside a fresh isolated frame.
 */
package led.core;

/** A handler that a script runs. */
public interface Action {
	Value execute();
}
