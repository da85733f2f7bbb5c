// Stand-in for Google Play services: only the members that the app calls.
package com.google.android.gms.common;

/** Why a connection failed. */
public class ConnectionResult {
	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	/** The error code. */
	public int c() {
		return errorCode;
	}
}
