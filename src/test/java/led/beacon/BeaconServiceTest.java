/*
 * Tests the beacon flow that LocationOperation actions drive. Init requests fine location with
 * code 5, and the grant starts a BLE scan that logs only the configured beacons. The check shows a
 * permission dialog only when the dialog is not ignored and the permission is missing; when the
 * permission is held, it starts a scan. Each start swaps in an asset manager, so the beacon
 * configuration comes from a build-made asset package, and queues two devices on the shadow
 * scanner.
 */
package led.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import led.android.Apps;
import led.android.ContextProvider;
import led.android.MainActivity;
import led.core.Action;
import led.settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class BeaconServiceTest {
	private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

	/** Starts the app with the beacon config of that asset package (build-made; null: none). */
	private static MainActivity start(String assetPackage) {
		MainActivity activity = Apps.start("<Location t='mobile.LocationManager'/>" + operation("Init", "beaconInit")
				+ operation("Check", "onCheckShowPermissionDialog"));
		// A new AssetManager has no assets until a path is added, so a null package stands for
		// having no configuration at all.
		final AssetManager assets = new AssetManager();
		if (assetPackage != null)
			assets.addAssetPath(new File("target/" + assetPackage + ".ap_").getAbsolutePath());
		// Only getAssets is replaced; every other call goes to the activity, which the tests reach
		// through getBaseContext.
		ContextProvider.set(new ContextWrapper(activity) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		});
		BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// The adapter is switched on because the LE scanner is only available while Bluetooth is
		// on.
		shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		// The queued results are delivered to each scan that starts. The tests expect the "…:02"
		// address to be logged and the "…:99" address never to be.
		shadowOf(scanner()).addScanResult(new ScanResult(adapter.getRemoteDevice("AA:BB:CC:DD:EE:02"), null, -60, 0));
		shadowOf(scanner()).addScanResult(new ScanResult(adapter.getRemoteDevice("AA:BB:CC:DD:EE:99"), null, -50, 0));
		return activity;
	}

	private static String operation(String name, String operation) {
		return "<" + name + " t='mobile.LocationOperation' LocationManagerName='Location' Operation='" + operation + "'/>";
	}

	private static BluetoothLeScanner scanner() {
		return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE))
				.getAdapter().getBluetoothLeScanner();
	}

	private static int scans() {
		// Registered scan callbacks count the scans that are running.
		return shadowOf(scanner()).getScanCallbacks().size();
	}

	private static void check() {
		// Resetting first means getLatestAlertDialog stays null unless this check shows a dialog.
		ShadowAlertDialog.reset();
		((Action) Apps.find("Check")).execute();
	}

	@Test
	public void beaconInitRequestsLocationAndTheGrantStartsAScanThatLogsConfiguredBeacons() {
		MainActivity activity = start("beacons");
		((Action) Apps.find("Init")).execute();
		assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals(0, scans());

		// Robolectric does not answer permission requests, so the grant for code 5 is delivered by
		// hand; it starts the scan.
		activity.onRequestPermissionsResult(5, new String[]{FINE}, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals(1, scans());
		assertTrue(Apps.logged("Beacon seen: AA:BB:CC:DD:EE:02"));
		assertFalse(Apps.logged("AA:BB:CC:DD:EE:99"));
	}

	@Test
	public void theCheckShowsTheDialogOnlyWhereNotIgnoredAndThePermissionIsMissing() {
		start("beacons");
		check();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(0, scans());

		// With the dialog ignored, the check neither shows the dialog nor requests the permission.
		AppSettings.get(ContextProvider.get()).setPermissionDialogIgnored(true);
		check();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, scans());
		assertNull(shadowOf((MainActivity) ((ContextWrapper) ContextProvider.get()).getBaseContext()).getLastRequestedPermission());

		// Once the permission is held, every check starts another scan and shows no dialog,
		// whatever the ignore setting says; this is why the count ends at 2.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
		check();
		assertEquals(1, scans());
		AppSettings.get(ContextProvider.get()).setPermissionDialogIgnored(false);
		check();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, scans());
	}

	@Test
	public void withNoConfigOrNoEntriesTheCheckDoesNothing() {
		// null means no configuration at all, and "none" means a package whose configuration has
		// no entries. The permission is denied again at the end of each round so that the next
		// round starts without it.
		for (String assetPackage : new String[]{null, "none"}) {
			start(assetPackage);
			check();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
			check();
			assertEquals(0, scans());
			shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(FINE);
		}
	}

	@Test
	public void theDialogsAllowRequestsTheOtherButtonIgnoresFromThenOn() {
		MainActivity activity = start("beacons");
		check();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle(0) runs the work the button click posted before the permission request is checked.
		Apps.idle(0);
		assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestCode);

		check();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button stores the ignore flag, so the next check shows nothing.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Apps.idle(0);
		assertTrue(AppSettings.get(activity).isPermissionDialogIgnored());
		check();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
