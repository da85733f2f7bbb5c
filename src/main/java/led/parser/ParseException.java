/*
 * Wraps any failure met while reading the script, keeping the cause's message as its own.
 */
package led.parser;

/** The app script's text is not well-formed XML. */
public class ParseException extends Exception {
	public ParseException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
