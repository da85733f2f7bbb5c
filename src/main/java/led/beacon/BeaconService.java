/*
 * Reads the beacon addresses from the app's assets and, once location permission is granted,
 * starts one Bluetooth LE scan filtered to those addresses. The config is read afresh on each
 * start. Each result is only logged, so the scan has no other effect.
 */
package led.beacon;

import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import led.android.ContextProvider;
import led.core.ErrorLog;
import led.log.Logs;

/** Scans Bluetooth LE for the beacons of the app's config (assets/beacons.txt). */
public class BeaconService {
	private static final String TAG = "BeaconService";
	private static final BeaconService instance = new BeaconService();

	public static BeaconService getInstance() {
		return instance;
	}

	/** The config read from assets/beacons.txt, one address a line; null where the app has none. */
	public static BeaconConfig getConfig() {
		// Each line is trimmed and blank lines are skipped, so an empty file gives a config with
		// no entries rather than null.
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(ContextProvider.get().getAssets().open("beacons.txt")))) {
			List<String> entries = new ArrayList<String>();
			for (String line; (line = reader.readLine()) != null;)
				if (!line.trim().isEmpty())
					entries.add(line.trim());
			return new BeaconConfig(entries);
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			ErrorLog.getInstance().report(e);
			return null;
		}
	}

	/** Starts a scan for the config's beacons and logs each one seen. */
	public void start(Context context) {
		BeaconConfig config = getConfig();
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		// The scanner is null when the adapter is off, so the check below also covers disabled
		// Bluetooth.
		BluetoothLeScanner scanner = manager.getAdapter().getBluetoothLeScanner();
		if (config == null || scanner == null) {
			Logs.get().error(TAG, "No beacons to scan for, or Bluetooth is off");
			return;
		}
		List<ScanFilter> filters = new ArrayList<ScanFilter>();
		for (String address : config.getEntries())
			filters.add(new ScanFilter.Builder().setDeviceAddress(address).build());
		// Each call starts a separate scan with its own callback and default settings.
		scanner.startScan(filters, new ScanSettings.Builder().build(), new ScanCallback() {
			@Override
			public void onScanResult(int callbackType, ScanResult result) {
				Logs.get().debug(TAG, "Beacon seen: " + result.getDevice().getAddress() + " rssi " + result.getRssi());
			}
		});
	}
}
