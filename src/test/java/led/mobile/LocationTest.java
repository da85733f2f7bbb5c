/*
 * Tests the LocationManager instance through LocationOperation actions on Robolectric's shadow
 * location service. start grants fine location when asked, sets whether location is on, and builds
 * a tile that turns location on when tapped, along with a manager whose handlers are Record
 * children. The operations use the trigger "tap". fix simulates a GPS fix of 5 m accuracy and
 * idles so that the fix is delivered.
 */
package led.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import led.android.Apps;
import led.android.MainActivity;
import led.core.Action;
import led.core.Record;
import led.core.Value;
import led.gui.GuiInstance;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
	private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

	private static MainActivity start(boolean permitted, boolean locationOn, String managerChildren) {
		if (permitted)
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
		shadowOf(locationManager()).setLocationEnabled(locationOn);
		return Apps.start("<Tiles t='gui.TileCollection'><Tile t='gui.TileView'><OnClick t='mobile.LocationOperation' "
				+ "LocationManagerName='Location' Operation='turnOn' Trigger='{TileKey}'/></Tile></Tiles>"
				+ "<Location t='mobile.LocationManager'><OnPosition t='core.Record' Value='{Position.Lat}'/>"
				+ "<OnLocationPermission t='core.Record'/>" + managerChildren + "</Location>"
				+ operation("TurnOn", "turnOn") + operation("TurnOnWebView", "turnOnWebView") + operation("TurnOff", "turnOff")
				+ operation("Status", "status") + operation("HasPermission", "hasLocationPermission") + operation("Fly", "fly"));
	}

	private static String operation(String name, String operation) {
		return "<" + name + " t='mobile.LocationOperation' LocationManagerName='Location' Operation='" + operation + "' Trigger='tap'/>";
	}

	private static Object run(String name) {
		return ((Action) Apps.find(name)).execute().get();
	}

	private static android.location.LocationManager locationManager() {
		return (android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	private static void fix(double lat, double lng) {
		Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(5);
		shadowOf(locationManager()).simulateLocation(location);
		Apps.idle(100);
	}

	@Test
	public void turnOnWithPermissionRunsThePermissionHandlerThenEachFixRunsOnPosition() {
		start(true, true, "");
		// With the permission held, turnOn runs OnLocationPermission in a frame holding the
		// trigger "tap"; it has no Value, so read gets null. A fix then runs OnPosition on a
		// position map that holds Lat 52.5, Long and horizontalAccuracy.
		run("TurnOn");
		assertEquals(Arrays.asList("tap"), Record.frames);
		fix(52.5, 13.25);
		assertEquals(Arrays.asList(null, 52.5), Record.read);
		Map<?, ?> position = (Map<?, ?>) Record.frames.get(1);
		assertEquals(13.25, ((Value) position.get("Long")).get());
		assertEquals(5.0, ((Value) position.get("horizontalAccuracy")).get());
	}

	@Test
	public void aTapWithoutPermissionRequestsItAndTheKeptTriggerFiresOnceOnTheGrant() {
		MainActivity activity = start(false, true, "");
		run("TurnOnWebView");
		// Without the permission, turnOnWebView requests it with code 6 and a tile tap requests it
		// with code 4, and neither runs a handler yet.
		assertEquals(6, shadowOf(activity).getLastRequestedPermission().requestCode);
		((GuiInstance) Apps.find("Tile")).getView().performClick();
		assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals(Arrays.asList(), Record.frames);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
		activity.onRequestPermissionsResult(4, new String[]{FINE}, new int[]{PackageManager.PERMISSION_GRANTED});
		// The grant is delivered twice, yet the kept trigger runs only once, with the tile's key
		// "0" as its frame.
		activity.onRequestPermissionsResult(4, new String[]{FINE}, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals(Arrays.asList("0"), Record.frames);
		fix(1.5, 2);
		assertEquals(Arrays.asList(null, 1.5), Record.read);
	}

	@Test
	public void afterTurnOffAFixRunsNothing() {
		start(true, true, "");
		run("TurnOn");
		run("TurnOff");
		fix(1.5, 2);
		// After turnOff, a fix runs nothing; only the permission handler's null remains.
		assertEquals(Arrays.asList((Object) null), Record.read);
	}

	@Test
	public void statusNeedsThePermissionAndLocationOn() {
		start(false, true, "");
		// status is true only with both the permission and location on, while
		// hasLocationPermission checks the permission alone.
		assertEquals(false, run("Status"));
		assertEquals(false, run("HasPermission"));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
		assertEquals(true, run("Status"));
		assertEquals(true, run("HasPermission"));
		shadowOf(locationManager()).setLocationEnabled(false);
		assertEquals(false, run("Status"));
	}

	@Test
	public void aFailedConnectionRunsOnPositionFailAndLogsTheError() {
		start(true, false, "<OnPositionFail t='core.Record' Value='failed'/>");
		// With location off, the connection fails: OnPositionFail records "failed" after the
		// permission handler, and "Error: 1" is logged. Without that handler, only the permission
		// handler's entry is recorded.
		run("TurnOn");
		assertEquals(Arrays.asList(null, "failed"), Record.read);
		assertTrue(Apps.logged("Error: 1"));

		start(true, false, "");
		run("TurnOn");
		assertEquals(Arrays.asList((Object) null), Record.read);
	}

	@Test
	public void anUnknownOperationIsReportedAndGivesAnEmptyValue() {
		start(true, true, "");
		// An unknown operation gives an empty map and logs its name.
		assertEquals(0, ((Map<?, ?>) run("Fly")).size());
		assertTrue(Apps.logged("Unknown string operation: fly"));
	}
}
