/*
 * Robolectric tests of ScanManager, built from a layout string that routes each scan result to a
 * core.Record through OnGetScan, so the tests read Record.read for what was scanned. start()
 * grants the camera permission or leaves it out before launching the activity, and dialog() finds
 * the scan dialog by its "dialog" tag. frame() builds fake preview frames that are fed through the
 * shadow camera's preview callback. The tests cover the titled dialog, decoding, the permission
 * request, a second dialog replacing the first, and dismiss listeners.
 */
package led.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import led.android.Apps;
import led.android.MainActivity;
import led.core.Record;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class ScanManagerTest {
	private MainActivity activity;

	/**
	 * The permission must be granted before Apps.start, because the scan checks it when it starts;
	 * with camera false, the second test follows the request path instead.
	 */
	private ScanManager.ScanManagerInstance start(boolean camera) {
		if (camera)
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		activity = Apps.start("<Scanner t='mobile.ScanManager' Title='@string/scan_title'>"
				+ "<OnGetScan t='core.Record' Value='{Scanned}'/></Scanner>");
		return Apps.find("Scanner");
	}

	private ScanDialog dialog() {
		// Idles first, so that fragment work queued by the scan has run before the lookup.
		Apps.idle(0);
		return (ScanDialog) activity.getFragmentManager().findFragmentByTag("dialog");
	}

	/** A preview frame (NV21) of the camera's size: the QR code of that text, or white. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 holds width*height luma bytes plus half as many chroma bytes: a 640x480 preview
		// gives 307200 + 153600 = 460800.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		if (text != null) {
			// The code is a square whose side is the preview height, drawn in the top-left of the
			// luma plane.
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
			for (int y = 0; y < size.height; y++)
				for (int x = 0; x < size.height; x++)
					if (code.get(x, y))
						frame[y * size.width + x] = 0;
		}
		return frame;
	}

	@Test
	public void aScanShowsTheTitledDialogAndAFrameWithACodeRunsOnGetScan() throws Exception {
		start(true).startScan("");
		ScanDialog dialog = dialog();
		assertEquals("Scan a QR code", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Reads the dialog's private camera field to reach its shadow.
		Camera camera = ReflectionHelpers.getField(dialog, "camera");

		// A blank frame decodes to nothing, so no record runs and the dialog stays.
		shadowOf(camera).invokePreviewCallback(frame(camera, null));
		assertEquals(Arrays.asList(), Record.read);
		assertTrue(dialog.isAdded());

		shadowOf(camera).invokePreviewCallback(frame(camera, "https://example.org/led"));
		assertEquals(Arrays.asList("https://example.org/led"), Record.read);
		// After a successful decode, the dismissal and the camera release are checked only once
		// pending work has run.
		Apps.idle(0);
		assertFalse(dialog.isAdded());
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void withoutTheCameraItIsRequestedAndTheGrantShowsTheDialog() {
		start(false).startScan("");
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals(null, dialog());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// Simulates the grant callback with the same request code 1 that the scan asked with.
		activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
				new int[]{PackageManager.PERMISSION_GRANTED});
		assertNotNull(dialog());
		assertEquals("Scan a QR code", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void aSecondDialogReplacesTheFirst() {
		ScanManager.ScanManagerInstance scanner = start(true);
		scanner.startScan("");
		ScanDialog first = dialog();
		scanner.showScanDialog();
		ScanDialog second = dialog();
		assertFalse(first.isAdded());
		assertTrue(second.isAdded() && second != first);
	}

	@Test
	public void dismissListenersAreSetOnTheActivity() {
		ScanManager.ScanManagerInstance scanner = start(true);
		scanner.resetDismissListener("id", "ref");
		assertNotNull(activity.scanDismissListener);
		ScanManager.ScanManagerInstance.ScanDismissListener listener = new ScanManager.ScanManagerInstance.ScanDismissListener() {
		};
		scanner.setScanDismissListener(listener);
		assertSame(listener, activity.scanDismissListener);
	}
}
