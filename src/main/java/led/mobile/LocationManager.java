/*
 * Builds instances that manage the fine-location permission, start and stop location updates, and
 * send each fix to the OnPosition action as a Position map of Lat, Long and horizontalAccuracy.
 * instantiate merges the node with defaults for PositionDesiredAccuracy, PositionDistanceFilter
 * and an OnPositionFail child of type actions.NOP, then registers the instance with AppContainer.
 * turnOn and turnOnWebView do one of two things: they request the permission and store the trigger
 * as pending, or they fire OnLocationPermission and call startLocationUpdates, which fires any
 * pending trigger first. The location client is set up on the first start. When Play services are
 * available it builds a GoogleApiClient that requests updates once connected; otherwise it creates
 * a separate callback passed to requestLocationUpdates. Connection failures run OnPositionFail and
 * log the error code.
 */
package led.mobile;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import led.android.AppContainer;
import led.android.ContextProvider;
import led.android.MainActivity;
import led.beacon.BeaconConfig;
import led.beacon.BeaconService;
import led.core.Action;
import led.core.BaseInstance;
import led.core.Engine;
import led.core.ErrorLog;
import led.core.Frame;
import led.core.Instance;
import led.core.ObjectType;
import led.core.Value;
import led.log.Logger;
import led.log.Logs;
import led.model.Children;
import led.parser.ParseException;
import led.settings.AppSettings;

public class LocationManager extends ObjectType {
	public static String TAG = LocationManager.class.getSimpleName();
	/**
	 * Stays null if parsing fails, because the exception is only reported.
	 */
	private Value defaults;

	public LocationManager() {
		try {
			defaults = Value.PARSER
					.parse("<Defaults PositionDesiredAccuracy=\"AccuracyBest\" PositionDistanceFilter=\"0.0\"><OnPositionFail t=\"actions.NOP\"/></Defaults>");
		} catch (ParseException e) {
			ErrorLog.getInstance().report(e);
		}
	}

	@Override
	public Instance instantiate(Value node, Instance parent) {
		Value composed = node.merge(defaults);
		LocationManagerInstance objInstance = new LocationManagerInstance(this,
				composed, parent);
		objInstance.init();
		// Each instance is registered with AppContainer after init has run.
		AppContainer.registerLocationManager(objInstance);
		return objInstance;
	}

	public static class LocationManagerInstance extends BaseInstance {

		/**
		 * Built only on the Play-services path; its constructor also replaces the shared
		 * locationRequest.
		 */
		LocationListener locationListener;

		/**
		 * Set only when usingApiClient is true. stopLocationUpdates checks usingApiClient before
		 * touching it, and && short-circuits, so a null client is never dereferenced there.
		 */
		GoogleApiClient apiClient;

		LocationRequest locationRequest;

		/**
		 * Created only when Play services are not available.
		 */
		led.mobile.LocationListener fusedLocationCallback;

		/**
		 * Action children are cached on first lookup. A child that does not resolve stays null and
		 * is looked up again on the next call.
		 */
		private Action onPositionCallback;
		private Action onLocationPermissionCallback;
		private Action onPositionFailCallback;

		/**
		 * initialized makes setupLocationClient run at most once per instance. usingApiClient
		 * records which of the two paths it chose.
		 */
		boolean initialized = false;
		boolean usingApiClient = false;
		/**
		 * Trigger from a turn-on call made before permission was granted. startLocationUpdates
		 * fires it once and then clears it.
		 */
		String pendingTrigger = null;

		android.location.LocationManager systemLocationManager = null;

		public LocationManagerInstance(ObjectType owner, Value node,
				Instance parent) {
			super(owner, node, parent);
		}

		public Action getOnPosition() {
			if (onPositionCallback == null)
				onPositionCallback = (Action) getChild("OnPosition");
			return onPositionCallback;
		}

		public Action getOnLocationPermission() {
			if (onLocationPermissionCallback == null)
				onLocationPermissionCallback = (Action) getChild("OnLocationPermission");
			return onLocationPermissionCallback;
		}

		public Action getOnPositionFail() {
			if (onPositionFailCallback == null)
				onPositionFailCallback = (Action) getChild("OnPositionFail");
			return onPositionFailCallback;
		}

		public Value getOnPositionFailValue() {
			// Throws NullPointerException if no OnPositionFail child resolves. The merged defaults
			// normally supply one.
			return getOnPositionFail().execute();
		}

		@Override
		public Children.Entry getChildEntry(String id) {
			// Only the three callback ids resolve; any other id gives Children.Ref.none().
			if ("OnPosition".equals(id))
				return new Children.Ref(getOnPosition(), false);
			if ("OnPositionFail".equals(id))
				return new Children.Ref(getOnPositionFail(), false);
			if ("OnLocationPermission".equals(id))
				return new Children.Ref(getOnLocationPermission(), false);
			return Children.Ref.none();
		}

		@Override
		public List<Object> getChildren() {
			List<Object> children = new ArrayList<Object>();
			// Null callbacks are left out, so the list holds zero to three actions in the order
			// OnPosition, OnPositionFail, OnLocationPermission.
			if (getOnPosition() != null)
				children.add(getOnPosition());
			if (getOnPositionFail() != null)
				children.add(getOnPositionFail());
			if (getOnLocationPermission() != null)
				children.add(getOnLocationPermission());
			return children;
		}

		/**
		 * For simpified Location API for LocationServices setup
		 */
		private void setupLocationClient() {

			// A result code of SUCCESS selects the GoogleApiClient path. Any other code uses
			// fusedLocationCallback instead.
			int playServicesResultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(AppContainer.getActivity());
			// Ensure that Play services are present on the device
			if (playServicesResultCode == ConnectionResult.SUCCESS) {
				usingApiClient = true;

				locationListener = new LocationListener();

				apiClient = new GoogleApiClient.Builder(AppContainer.getActivity())
						.addApi(LocationServices.API)
						.addConnectionCallbacks(locationListener)
						.addOnConnectionFailedListener(locationListener).build();

			} else {
				// Builds the same Position map as LocationListener.onLocationChanged, so key
				// changes must be made in both places.
				fusedLocationCallback = new led.mobile.LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						Logger logger = Logs.get();
						if (logger.isEnabled())
							logger.debug(
									"LocationManager:",
									location.toString());

						// Keys are Lat, Long and horizontalAccuracy. The float accuracy is widened
						// to double.
						HashMap<String, Value> posDetail = new HashMap<String, Value>();
						posDetail.put("Lat",
								Value.named(location.getLatitude(), "Lat"));
						posDetail.put(
								"Long",
								Value.named(location.getLongitude(),
										"Long"));
						posDetail.put("horizontalAccuracy",
								Value.named((double) location.getAccuracy(),
										"horizontalAccuracy"));

						// The fix is fired to OnPosition, and then the engine's process is called
						// within the same location callback.
						getEngine().fire(getOnPosition(),
								Value.named(posDetail, "Position"));
						getEngine().process();
					}
				};
			}
			// Set on both paths, so a later start never rebuilds the client or the callback.
			initialized = true;
		}

		void reportError(String msg) {
			// OnPositionFail runs inside a frame pushed with an empty value. The finally block
			// pops the frame even if the action throws, which keeps the engine's frame stack
			// balanced. The message is logged only after the action returns.
			Frame entry = getEngine().pushFrame(Value.empty(), true);
			try {
				getOnPositionFailValue();
			} finally {
				getEngine().popFrame(entry);
			}
			Logger logger = Logs.get();
			if (logger.isEnabled())
				logger.error("LocationManager", String.format("Error: %s", msg));
		}

		/**
		 * Check Location Status based on Location Server and Permission status
		 * 
		 * @return false if the permission is missing, otherwise whether location is enabled
		 */
		public Value checkLocationStatus() {
			// Permission is checked first, so without ACCESS_FINE_LOCATION the result is false
			// even when location services are on.
			boolean granted = ActivityCompat.checkSelfPermission(
					ContextProvider.get(),
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
			
			return granted ? checkLocationEnabled() : Value.of(false);
		}

		public Value checkLocationEnabled() {
			Value state = null;
			if (isLocationEnabled(AppContainer.getActivity().getApplicationContext())) {
				Logs.get().debug(TAG, "LocationEnabled");
				state = Value.of(true);
			} else {
				Logs.get().debug(TAG, "Location Not Enabled");
				state = Value.of(false);
			}
			return state;
		}

		/**
		 * Whether location services are enabled on the device.
		 * 
		 * @param context
		 * @return
		 */
		@SuppressWarnings("deprecation")
		public static boolean isLocationEnabled(Context context) {
			// On KitKat and later, a missing LOCATION_MODE setting is logged and leaves
			// locationMode at 0, which equals LOCATION_MODE_OFF, so the result is false.
			int locationMode = 0;
			String locationProviders;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				try {
					locationMode = Settings.Secure.getInt(
							context.getContentResolver(),
							Settings.Secure.LOCATION_MODE);

				} catch (Settings.SettingNotFoundException e) {
					Logs.get().exception(TAG, e);
				}

				return locationMode != Settings.Secure.LOCATION_MODE_OFF;

			} else {
				// Before KitKat, location counts as enabled when the allowed-providers string is
				// non-empty. A null or empty string gives false.
				locationProviders = Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
				return !TextUtils.isEmpty(locationProviders);
			}
		}

		public void turnOn(String trigger) {

			// Without permission, the request is made with code 4 and the trigger is stored so
			// startLocationUpdates can fire it later. With permission, OnLocationPermission fires
			// at once, before updates start.
			boolean isLocP = ActivityCompat.checkSelfPermission(
					ContextProvider.get(),
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
			if(!isLocP){
				requestLocationPermission(4);
				setPendingTrigger(trigger);
			}else {
				Logs.get().trace(TAG, "computeTrigger() "+trigger);
				fireLocationPermission(trigger);
				startLocationUpdates();
			}
		}

		/**
		 * Same flow as turnOn, except the permission request uses code 6.
		 */
		public void turnOnWebView(String trigger) {

			boolean isLocP = ActivityCompat.checkSelfPermission(
					ContextProvider.get(),
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
			if(!isLocP){
				requestLocationPermission(6);
				setPendingTrigger(trigger);
			}else {
				Logs.get().trace(TAG, "computeTrigger() "+trigger);
				fireLocationPermission(trigger);
				startLocationUpdates();
			}
		}

		public void initBeacon(){
			// Only requests the permission, with code 5. Nothing is started here.
			requestLocationPermission(5);
		}

		/**
		 * Acts only when BeaconService has a config with at least one entry. If the permission
		 * dialog is not ignored, a missing permission shows MainActivity's dialog and a granted
		 * one starts the beacon service. If the dialog is ignored, the service starts only when
		 * permission is already granted.
		 */
		public void checkShowPermissionDialog() {
			BeaconConfig beaconConfig
					= BeaconService.getConfig();
			if (beaconConfig != null) {
				if (!beaconConfig.getEntries().isEmpty()) {
					boolean ignorePermDlg = AppSettings.get(ContextProvider.get()).isPermissionDialogIgnored();
					if(!ignorePermDlg){
						boolean isLocP = ActivityCompat.checkSelfPermission(
								ContextProvider.get(),
								Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

						if(!isLocP) {
							MainActivity.showPermissionDialog();
						}else {
							BeaconService.getInstance()
									.start(AppContainer.getActivity().getApplicationContext());
						}
					}else{
						boolean isLocP = ActivityCompat.checkSelfPermission(
								ContextProvider.get(),
								Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
						if(isLocP) {
							BeaconService.getInstance()
									.start(AppContainer.getActivity().getApplicationContext());
						}
					}
				}
			}
		}

		private void requestLocationPermission(int requestCode) {
			Logs.get().debug(TAG,
					"LocationManager Location permission has NOT been granted. Requesting permission.");

			// Request the permission.
			ActivityCompat.requestPermissions((MainActivity) AppContainer.getView().getContext(),
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);

		}

		public void fireLocationPermission(String triggerRef) {

			// Does nothing when there is no OnLocationPermission child. The trigger string becomes
			// the value of a frame pushed for the action and popped in finally. This uses
			// Engine.getInstance() rather than getEngine().
			if (getOnLocationPermission() != null) {
				Value trigger = Value.of(triggerRef);
				Logs.get().trace("LocationManager.onLocationPermission", trigger.toString());
				Engine engine = Engine.getInstance();
				Frame entry = engine.pushFrame(trigger, false);
				try {
					getOnLocationPermission().execute();
				} finally {
					engine.popFrame(entry);
				}
			}
		}

		public void startLocationUpdates() {
			// The whole method does nothing without an OnPosition child, so a pending trigger
			// stays stored in that case.
			if (getOnPosition() != null) {
				// The pending trigger is fired and cleared before client setup, so it is reported
				// at most once.
				if(pendingTrigger!=null){
					fireLocationPermission(pendingTrigger);
					pendingTrigger = null;
				}
				if (!initialized)
					setupLocationClient();
				// On the API-client path, connect is called only if the client is not already
				// connected. Updates are then requested in onConnected.
				if (usingApiClient) {
					if (!apiClient.isConnected())
						apiClient.connect();
				} else {
					requestLocationUpdates();
				}
			}

		}

		public void stopLocationUpdates() {

			// Only the API-client path is stopped. When usingApiClient is false this does nothing.
			if (usingApiClient && apiClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(
						apiClient, locationListener);
				apiClient.disconnect();
			}

		}

		public void requestLocationUpdates() {

			LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest,
					fusedLocationCallback);
		}

		public void setPendingTrigger(String pendingTrigger) {
			this.pendingTrigger = pendingTrigger;
		}

		public boolean hasLocationPermission() {
			return ActivityCompat.checkSelfPermission(
					ContextProvider.get(),
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		}

		/**
		 * Locationlistener to utilized frm GoogleApi
		 * 
		 * 
		 */
		class LocationListener implements GoogleApiClient.ConnectionCallbacks,
				GoogleApiClient.OnConnectionFailedListener, led.mobile.LocationListener {
			/**
			 * Constructing the listener sets the shared locationRequest to balanced-power priority
			 * with a 0 ms interval. onConnected replaces it before updates are requested.
			 */
			public LocationListener() {
				locationRequest = new LocationRequest();
				locationRequest
						.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

				locationRequest.setInterval(0L);
			}

			@Override
			public void onConnectionFailed(ConnectionResult result) {
				// The numeric error code is passed to reportError as text.
				reportError(result.getErrorCode() + "");
			}

			@Override
			public void onConnected(Bundle bundle) {

				// Each connection creates a fresh request with high accuracy and a 1000 ms
				// interval and stores it in the shared field.
				locationRequest = LocationRequest.create();
				locationRequest
						.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

				locationRequest.setInterval(1000L);

				LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
			}

			@Override
			public void onConnectionSuspended(int arg0) {
			}

			@Override
			public void onLocationChanged(Location location) {
				Logger logger = Logs.get();
				if (logger.isEnabled())
					logger.debug("LocationManager:",
							location.toString());

				// Builds the same Lat, Long and horizontalAccuracy map as the fallback callback in
				// setupLocationClient.
				HashMap<String, Value> posDetail = new HashMap<String, Value>();
				posDetail.put("Lat", Value.named(location.getLatitude(), "Lat"));
				posDetail.put("Long", Value.named(location.getLongitude(),
						"Long"));
				posDetail.put("horizontalAccuracy",
						Value.named((double) location.getAccuracy(),
								"horizontalAccuracy"));

				getEngine().fire(getOnPosition(),
						Value.named(posDetail, "Position"));
				getEngine().process();

			}
		}
	}

}
