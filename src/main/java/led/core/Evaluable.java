/*
 * BaseInstance.evaluate calls compute when a child element instantiates to an Evaluable.
 */
package led.core;

/** What a property evaluates to when it holds this instance. */
public interface Evaluable {
	Value compute();
}
