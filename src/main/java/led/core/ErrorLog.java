/*
 * Single shared instance; report passes the exception, with its stack trace, to the app's logger
 * under the tag ErrorLog.
 */
package led.core;

import led.log.Logs;

/** Logs the errors that types meet while they are made. */
public class ErrorLog {
	private static final ErrorLog instance = new ErrorLog();

	public static ErrorLog getInstance() {
		return instance;
	}

	public void report(Exception e) {
		Logs.get().exception("ErrorLog", e);
	}
}
