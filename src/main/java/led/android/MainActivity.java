/*
 * Fills the shared Android holders, loads the app script into the engine and shows the first GUI
 * root it returns. Permission results are routed to managers held in AppContainer or to
 * BeaconService. The shown screen is disposed together with the activity.
 */
package led.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import led.beacon.BeaconService;
import led.core.Engine;
import led.core.ErrorLog;
import led.core.Instance;
import led.core.Value;
import led.gui.GuiInstance;
import led.mobile.ScanManager;
import led.parser.ParseException;
import led.settings.AppSettings;

/**
 * The program's start: loads the app script (the launching intent's "app" extra, else
 * assets/app.xml), shows its first GUI instance and answers the permission requests of its
 * managers.
 */
public class MainActivity extends Activity {
	public ScanManager.ScanManagerInstance.ScanDismissListener scanDismissListener;

	private GuiInstance screen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		setContentView(root);
		// Counts each creation, including a re-creation of the same activity.
		Platform.displayId++;
		// Both holders are filled before loading, so views created and sized afterwards can read
		// the context and its display metrics.
		ContextProvider.set(this);
		AppContainer.set(this, root);
		try {
			String app = getIntent().getStringExtra("app");
			// Without an "app" extra the bundled asset is used; a read or parse failure is logged
			// and leaves no screen.
			if (app == null)
				app = read(getAssets().open("app.xml"));
			for (Instance instance : Engine.getInstance().load(Value.PARSER.parse(app)))
				if (screen == null && instance instanceof GuiInstance)
					screen = (GuiInstance) instance;
		} catch (IOException | ParseException e) {
			ErrorLog.getInstance().report(e);
		}
		// Binding must come first, because performBuild builds only once the view is attached.
		if (screen != null) {
			screen.bindView(null, root);
			screen.performBuild();
		}
	}

	private static String read(InputStream in) throws IOException {
		try (Scanner scanner = new Scanner(in, "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// stream as one token; an empty stream gives "".
			return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result is checked; an empty array, as when the request is cancelled, or a
		// denial does nothing.
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
			return;
		// Codes 4 and 6 start location updates, 5 (asked for by showPermissionDialog) starts the
		// beacon scan and 1 opens the scan dialog. Each relies on its manager having registered in
		// AppContainer after the activity was set.
		if (requestCode == 4 || requestCode == 6)
			AppContainer.getLocationManager().startLocationUpdates();
		else if (requestCode == 5)
			BeaconService.getInstance().start(getApplicationContext());
		else if (requestCode == 1)
			AppContainer.getScanManager().showScanDialog();
	}

	@Override
	protected void onDestroy() {
		// Disposing detaches the screen's views, and for a TileCollection also stops its tick,
		// before the activity goes.
		if (screen != null)
			screen.dispose();
		super.onDestroy();
	}

	/** Asks for location for beacons: allow requests it (code 5), ignore is remembered. */
	public static void showPermissionDialog() {
		// The activity is read from AppContainer, so this can be called from code that holds no
		// reference to it.
		final Activity activity = AppContainer.getActivity();
		new AlertDialog.Builder(activity)
				.setMessage(R.string.beacon_permission_message)
				.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityCompat.requestPermissions(activity,
								new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 5);
					}
				})
				.setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the choice is stored; no permission is asked for.
						AppSettings.get(activity).setPermissionDialogIgnored(true);
					}
				})
				.show();
	}
}
