/*
 * Holds a single Logger made when the class loads, so every caller of get shares it.
 */
package led.log;

public class Logs {
	private static final Logger logger = new Logger();

	public static Logger get() {
		return logger;
	}
}
