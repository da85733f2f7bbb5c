// Stand-in for Google Play services (its library needs the Play services app, which the Android
// host here lacks): only the members that led.mobile.LocationManager calls, handing on to
// Android's own location service.
package com.google.android.gms.common;

import android.content.Context;

/** Play services availability. */
public class GooglePlayServicesUtil {
	/** SUCCESS: available. Location here needs only Android's own location service. */
	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS, unlike Play services, which checks the installed Play services app.
		return ConnectionResult.SUCCESS;
	}
}
