// Stand-in for Google Play services (not served in the form the app calls): only the members
// that led.mobile.LocationManager calls, handing on to Android's own location service.
package com.google.android.gms.common;

import android.content.Context;

/** Play services availability. */
public class e {
	/** 0: available. Location here needs only Android's own location service. */
	public static int a(Context context) {
		return 0;
	}
}
