// Stand-in for Google Play services: only the members that the app calls.
package com.google.android.gms.location;

/** How often and how precisely fixes are wanted. */
public class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	int priority = PRIORITY_BALANCED_POWER_ACCURACY;
	/**
	 * Defaults to 0 ms, not the one-hour default of Play services.
	 */
	long interval;

	/** A new request. */
	public static LocationRequest create() {
		return new LocationRequest();
	}

	/** Sets the priority. */
	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	/** Sets the interval between fixes, in milliseconds. */
	public LocationRequest setInterval(long interval) {
		this.interval = interval;
		return this;
	}
}
