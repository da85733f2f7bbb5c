/*
 * The dialog's SurfaceView reports back to this class, and the camera's lifetime follows the
 * fragment's. onResume opens the camera and registers this class for frames. surfaceCreated
 * attaches the preview to the surface and starts it. onPause detaches and releases the camera.
 * Decoded text goes to the static resultCallback, which has to be set before a code is decoded.
 */
package led.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import led.log.Logs;

/**
 * Shows the camera's preview and decodes its frames as QR codes; the first text found goes to
 * resultCallback and the dialog closes.
 */
@SuppressWarnings("deprecation")
public class ScanDialog extends DialogFragment implements Camera.PreviewCallback, SurfaceHolder.Callback {
	private static final String TAG = "ScanDialog";

	/** Takes the text of the QR code scanned. */
	public static ScanManager.ScanManagerInstance.ScanResultCallback resultCallback;

	private final String title;
	private Camera camera;

	public ScanDialog(String title) {
		this.title = title;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		SurfaceView preview = new SurfaceView(getActivity());
		preview.getHolder().addCallback(this);
		return new AlertDialog.Builder(getActivity()).setTitle(title).setView(preview).create();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Camera.open() with no argument opens the first back-facing camera. The camera is opened
		// here and freed in onPause, so it is held only while the fragment is resumed.
		camera = Camera.open();
		camera.setPreviewCallback(this);
	}

	@Override
	public void onPause() {
		// The frame callback is removed before release so that no further frame is delivered for a
		// camera about to be freed.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			// When attaching the display fails, the preview never starts, so no frames arrive and
			// nothing is decoded.
			Logs.get().exception(TAG, e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/** A frame (NV21: its luminance plane first) with a QR code ends the scan. */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The size is read on every frame to get the dimensions of the data buffer. The luminance
		// source crops the whole width by height from the origin, which covers exactly the NV21 Y
		// plane, and false leaves the image unmirrored.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		String text;
		try {
			text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// ReaderException covers frames with no code or one that cannot be read; the frame is
			// dropped and the next one is tried.
			return;
		}
		dismiss();
		resultCallback.onScanResult(text);
	}
}
