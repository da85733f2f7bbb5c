// Stand-in for Google Play services: only the members that the app calls.
package com.google.android.gms.common;

/** Why a connection failed. */
public class ConnectionResult {
	public static final int SUCCESS = 0;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	/** The error code. */
	public int getErrorCode() {
		return errorCode;
	}
}
