// Stand-in for Google Play services: only the members that the app calls.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {
	public static final Object API = new Object();

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	/** Hands requests on to Android's LocationManager: GPS for high accuracy, else network. */
	public static class FusedLocationProviderApi {
		private final Map<LocationListener, android.location.LocationListener> forwarders =
				new HashMap<LocationListener, android.location.LocationListener>();

		@SuppressLint("MissingPermission")
		public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
				final LocationListener listener) {
			removeLocationUpdates(client, listener);
			android.location.LocationListener forwarder = new android.location.LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(location);
				}
			};
			forwarders.put(listener, forwarder);
			// Chooses GPS or network from the priority alone, whereas the real fused provider
			// blends sources.
			String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
					? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
			// Never checks that the client is connected, whereas Play services throws when it is
			// not.
			manager(client).requestLocationUpdates(provider, request.interval, 0, forwarder, Looper.getMainLooper());
		}

		public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
			android.location.LocationListener forwarder = forwarders.remove(listener);
			if (forwarder != null)
				manager(client).removeUpdates(forwarder);
		}

		private static LocationManager manager(GoogleApiClient client) {
			return (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
		}
	}
}
