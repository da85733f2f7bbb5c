/*
 * Builds instances that open a camera scan dialog and send each scanned string to the OnGetScan
 * action; instantiate registers every instance with AppContainer after init. startScan resolves
 * the title, then either requests the CAMERA permission or shows the dialog. showScanDialog
 * installs a result callback in ScanDialog's static field, removes any fragment tagged "dialog"
 * and shows a new ScanDialog with the stored title. The title property and the child lookups are
 * cached on first access.
 */
package led.mobile;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

import led.android.AppContainer;
import led.android.ContextProvider;
import led.android.MainActivity;
import led.core.Action;
import led.core.BaseInstance;
import led.core.Instance;
import led.core.ObjectType;
import led.core.Scope;
import led.core.Value;
import led.gui.ViewController;
import led.log.Logs;
import led.model.Children;
import led.model.TextUtil;

public class ScanManager extends ObjectType {
	private static final String TAG = ScanManager.class.getSimpleName();
	public static final int SCANNER_ENCODE_QRCODE = 0;
	public static final int SCANNER_DECODE_QRCODE = 1;

	@Override
	public Instance instantiate(Value node, Instance parent) {
		BaseInstance objInstance = new ScanManagerInstance(this, node,
				parent);
		objInstance.init();
		AppContainer.registerScanManager((ScanManagerInstance) objInstance);
		return objInstance;
	}

	public static class ScanManagerInstance extends BaseInstance {
		private static final String TAG = ScanManager.class.getSimpleName();

		private Object title;
		private Action onScanCallback;
		private Action onQRPathCallback;
		/**
		 * Child lookups are cached only once non-null. A missing child is looked up again on each
		 * call.
		 */
		private ViewController viewController;

		/**
		 * Set by startScan and read by showScanDialog. Calling showScanDialog before any startScan
		 * passes a null title.
		 */
		private String scanTitle;

		public ScanManagerInstance(ObjectType owner, Value node,
				Instance parent) {
			super(owner, node, parent);

		}

		public Value getTitle(Scope scope) {

			if (title == null)
				title = getProperty("Title");
			return evaluate(title, scope);
		}

		public String getTitleText() {
			return asString(getTitle(this.getEngine().getContext().getScope()),
					this.getEngine().getContext().getScope(), "Title");
		}

		public ViewController getViewController() {
			if (viewController == null)
				viewController = (ViewController) getChild("OnViewController");
			return viewController;
		}

		public Action getOnScanCallback() {
			if (onScanCallback == null)
				onScanCallback = (Action) getChild("OnGetScan");
			return onScanCallback;
		}

		public Action getOnQRPathCallback() {
			if (onQRPathCallback == null)
				onQRPathCallback = (Action) getChild("OnGetQRPath");
			return onQRPathCallback;
		}

		@Override
		public Children.Entry getChildEntry(String id) {
			if ("OnViewController".equals(id))
				return new Children.Ref(getViewController(), false);
			if ("OnGetScan".equals(id))
				return new Children.Ref(getOnScanCallback(), false);
			if ("OnGetQRPath".equals(id))
				return new Children.Ref(getOnQRPathCallback(), false);
			return Children.Ref.none();
		}

		@Override
		public List<Object> getChildren() {
			// Null children are left out, in the order view controller, OnGetScan, OnGetQRPath.
			List<Object> children = new ArrayList<Object>();

			if (getViewController() != null) {
				children.add(getViewController());
			}
			if (getOnScanCallback() != null) {
				children.add(getOnScanCallback());
			}
			if (getOnQRPathCallback() != null) {
				children.add(getOnQRPathCallback());
			}
			return children;
		}

		public void registerScanResultCallback(
				ScanResultCallback callback) {
			// The callback is stored in a static field, so only the most recently registered
			// callback, from any instance, receives results.
			ScanDialog.resultCallback = callback;
		}

		public void startScan(String s) {

            Logs.get().debug(TAG, "ScanManager startScan.");

			// Title is resolved before the permission check and kept in scanTitle for a later
			// showScanDialog call.
			scanTitle = TextUtil.resolve(getTitleText());


			boolean cameraPermissionGranted = ActivityCompat.checkSelfPermission(
					ContextProvider.get(),
					Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
			// Without permission, this call does not show the dialog; it only requests the
			// permission with code 1.
			if (!cameraPermissionGranted) {
				requestCameraPermission();
			} else {
				showScanDialog();
			}
		}

		private void requestCameraPermission() {
            Logs.get().debug(TAG,
                    "ScanManager CAMERA permission has NOT been granted. Requesting permission.");

			// Both branches send the same request for CAMERA with request code 1.
			if (ActivityCompat.shouldShowRequestPermissionRationale((MainActivity) AppContainer
                    .getView().getContext(), Manifest.permission.CAMERA)) {

				ActivityCompat.requestPermissions((MainActivity) AppContainer.getView().getContext(),
						new String[] { Manifest.permission.CAMERA },
						1);
			} else {
				ActivityCompat.requestPermissions((MainActivity) AppContainer.getView().getContext(),
						new String[]{Manifest.permission.CAMERA}, 1);
			}
		}

		public void showScanDialog() {

			// A new callback is registered each time the dialog is shown, replacing the static
			// one.
			registerScanResultCallback(new ScanResultCallback (){
				@Override
				public void onScanResult(String url) {
					// Each scanned string is fired to OnGetScan as a value named Scanned, and then
					// the engine's process is called.
					getEngine().fire(getOnScanCallback(),
							Value.named(url, "Scanned"));
					getEngine().process();
				}
			});
			FragmentTransaction ft = AppContainer.getActivity()
					.getFragmentManager().beginTransaction();
			Fragment prev = AppContainer.getActivity().getFragmentManager()
					.findFragmentByTag("dialog");
			// Any existing "dialog" fragment is removed in the same transaction, so the new dialog
			// replaces it. addToBackStack lets back navigation undo the transaction.
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
			ScanDialog newFragment = new ScanDialog(
					scanTitle);

			newFragment.show(ft, "dialog");
		}

		/**
		 * Writes to MainActivity's public field, so the view's context must be a MainActivity or
		 * the cast throws.
		 */
		public void setScanDismissListener(ScanDismissListener t) {
			((MainActivity) AppContainer.getView().getContext()).scanDismissListener = t;
		}

		public void resetDismissListener(String id,
				String ref) {
			// Replaces the activity's listener with a new empty implementation.
			ScanDismissListener t = new ScanDismissListener() {
			};

			setScanDismissListener(t);

		}

		/**
		 * Has no methods, so any implementation, including the empty one in resetDismissListener,
		 * qualifies.
		 */
		public interface ScanDismissListener {
		}

		/**
		 * Receives the scanned text from ScanDialog through its static resultCallback.
		 */
		public interface ScanResultCallback {
			public void onScanResult (String url);
		}

	}
}
