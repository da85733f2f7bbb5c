/*
 * Wraps the list it is given; getEntries returns that same list, not a copy.
 */
package led.beacon;

import java.util.List;

/** The beacons the app looks for: one Bluetooth address each. */
public class BeaconConfig {
	private final List<String> entries;

	public BeaconConfig(List<String> entries) {
		this.entries = entries;
	}

	public List<String> getEntries() {
		return entries;
	}
}
