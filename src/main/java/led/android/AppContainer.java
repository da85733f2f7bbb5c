/*
 * Static state shared by the whole program. MainActivity stores its activity and root view here,
 * and managers register themselves so that permission results can reach them. Each field is
 * replaced, never combined with an earlier one.
 */
package led.android;

import android.app.Activity;
import android.view.View;

import led.mobile.LocationManager;
import led.mobile.ScanManager;

/** The running app's activity, its root view and the managers that answer its permission requests. */
public class AppContainer {
	private static Activity activity;
	private static View view;
	private static LocationManager.LocationManagerInstance locationManager;
	private static ScanManager.ScanManagerInstance scanManager;

	/** Holds the activity and its root view, in place of those of an app shown before. */
	public static void set(Activity activity, View view) {
		AppContainer.activity = activity;
		AppContainer.view = view;
		// Clearing the managers keeps one registered for an earlier activity from being called
		// back for this one, so each manager must register again.
		locationManager = null;
		scanManager = null;
	}

	public static Activity getActivity() {
		return activity;
	}

	public static View getView() {
		return view;
	}

	/**
	 * A later registration replaces the earlier one, so only the latest manager gets the
	 * permission result.
	 */
	public static void registerLocationManager(LocationManager.LocationManagerInstance manager) {
		locationManager = manager;
	}

	public static LocationManager.LocationManagerInstance getLocationManager() {
		return locationManager;
	}

	public static void registerScanManager(ScanManager.ScanManagerInstance manager) {
		scanManager = manager;
	}

	public static ScanManager.ScanManagerInstance getScanManager() {
		return scanManager;
	}
}
