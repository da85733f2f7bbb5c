package led.beacon;

import android.content.ContextWrapper;
import android.content.res.AssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import led.android.Apps;
import led.android.ContextProvider;

@RunWith(RobolectricTestRunner.class)
public class BeaconServiceTest {
	@Test
	public void config() throws Exception {
		Apps.start("");
		final AssetManager assets = new AssetManager();
		System.out.println("ADD " + assets.addAssetPath(new java.io.File("target/beacons.ap_").getAbsolutePath()));
		ContextProvider.set(new ContextWrapper(ContextProvider.get()) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		});
		System.out.println("CFG2 " + BeaconService.getConfig().getEntries());
	}
}
