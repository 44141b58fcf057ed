// Stand-in for the phone's own Nokia UI API, which no registry serves: the device's vibrator and
// lights. The emulated phone has neither, so both calls do nothing.
package com.nokia.mid.ui;

public class DeviceControl {

	/**
	 * No range check: Nokia's DeviceControl throws IllegalArgumentException for a frequency
	 * outside 0 to 100 or a negative duration; this stub accepts any.
	 */
	public static void startVibra(int frequency, long duration) {
	}

	public static void setLights(int light, int level) {
	}
}
