// Stand-in for the phone's own Nokia sound API, which no registry serves: a tone player for an
// emulated phone that has no speaker, so nothing sounds.
package com.nokia.mid.sound;

public class Sound {

	public static final int FORMAT_TONE = 1;

	public Sound(byte[] data, int type) {
	}

	public void init(byte[] data, int type) {
	}

	public void setGain(int gain) {
	}

	/**
	 * Nothing is kept, so soundStateChanged is never called here, whereas Nokia's Sound reports
	 * playing and stopped events to its listener.
	 */
	public void setSoundListener(SoundListener listener) {
	}

	public void play(int loop) {
	}

	public void stop() {
	}
}
