// Stand-in for Google Play services: only the members that the app calls.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/** A connection to the location service: it connects while the device's location is on. */
public class GoogleApiClient {
	/** The error code of a connection refused because the device's location is off. */
	public static final int LOCATION_OFF = 1;

	public final Context context;
	private final ConnectionCallbacks connectionCallbacks;
	private final OnConnectionFailedListener failedListener;
	private boolean connected;

	GoogleApiClient(Builder builder) {
		context = builder.context;
		connectionCallbacks = builder.connectionCallbacks;
		failedListener = builder.failedListener;
	}

	/** Connects and calls onConnected, or onConnectionFailed where location is switched off. */
	public void connect() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Fails when the device's location setting is off, a check the real client does not make
		// on connect.
		if (manager.isLocationEnabled()) {
			connected = true;
			// Calls back synchronously inside connect(), whereas the real client connects
			// asynchronously and calls back later.
			connectionCallbacks.onConnected(null);
		} else {
			failedListener.onConnectionFailed(new ConnectionResult(LOCATION_OFF));
		}
	}

	/** Disconnects. */
	public void disconnect() {
		connected = false;
	}

	/** Whether it is connected. */
	public boolean isConnected() {
		return connected;
	}

	public interface ConnectionCallbacks {
		void onConnected(Bundle bundle);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context context;
		private ConnectionCallbacks connectionCallbacks;
		private OnConnectionFailedListener failedListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addApi(Object api) {
			// Ignores the api, unlike the real builder.
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			connectionCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListener = listener;
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
