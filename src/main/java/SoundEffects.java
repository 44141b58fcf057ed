/*
 * Plays tone sounds that are loaded on demand from a resource. It also offers optional vibration
 * and light flashes, and saves the sound and vibration switches in a record store. All state is
 * static, so the constructor must run first: it sizes the sound cache, reads the saved switches
 * and sets the instance that loadSound attaches as listener to each Sound. Only one sound plays at
 * a time, because play stops the current one first. A looping sound is restarted by
 * soundStateChanged and is dropped from the cache when it is stopped.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DeviceControl;

import java.io.DataInputStream;

public final class SoundEffects implements SoundListener {
    private static boolean enabled = true;
    private static boolean vibrationEnabled = false;
    private static boolean lightsEnabled = false;
    /**
     * Cache indexed like the resource entries; an entry is null until first played, or after a
     * looping sound is stopped.
     */
    private static Sound[] sounds;
    /**
     * Holds -1 while nothing is playing.
     */
    private static int currentIndex = -1;
    private static SoundEffects instance;
    private static boolean looping;

    protected SoundEffects(short count) {
        sounds = new Sound[count];
        loadSettings();
        instance = this;
    }

    // "/sound.dat" starts with a count and an offset table, followed by the sound data.
    private static synchronized void loadSound(int index) {
        // Any failure leaves sounds[index] null, so play's call on it throws into play's own
        // catch.
        try {
            DataInputStream in = RecordStoreHelper.openResourceStream("/sound.dat");
            int n = in.readInt();
            int[] offsets = new int[n + 1];
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = in.readInt();
            }

            // The table holds n+1 offsets, so entry i spans offsets[i] to offsets[i+1]; for
            // example, offsets {0, 40, 100} give entry 1 a length of 60.
            byte[] data = new byte[offsets[index + 1] - offsets[index]];
            // skip counts from the end of the offset table, so the offsets are relative to the
            // data that follows it.
            in.skip(offsets[index]);
            in.readFully(data);
            sounds[index] = new Sound(data, Sound.FORMAT_TONE);
            sounds[index].init(data, Sound.FORMAT_TONE);
            sounds[index].setGain(200);
            sounds[index].setSoundListener(instance);
            in.close();
        } catch (Exception e) {
        }
    }

    public static final synchronized void play(int index, boolean loop) {
        if (!enabled) {
            return;
        }

        try {
            // Asking again with loop set for the sound that is already current leaves it playing
            // rather than restarting it.
            if (currentIndex == index && loop) {
                return;
            }

            if (currentIndex != -1) {
                stop(currentIndex);
            }

            if (sounds[index] == null) {
                loadSound(index);
            }

            looping = loop;
            // A loop count of 0 is used for looping and 1 for a single run.
            if (loop) {
                sounds[index].play(0);
            } else {
                sounds[index].play(1);
            }
            currentIndex = index;
        } catch (Exception e) {
        }
    }

    public static final synchronized void stop(int index) {
        if (index == -1 || currentIndex != index || sounds[index] == null) {
            return;
        }

        // looping is cleared before stop, so soundStateChanged, which returns unless it is set,
        // does not restart the sound; a looped sound is also released and reloaded on its next
        // play.
        boolean loop = looping;
        looping = false;
        sounds[index].stop();
        if (loop) {
            sounds[index] = null;
        }
        currentIndex = -1;
    }

    public static final synchronized void stopAll() {
        // stop ignores every index but currentIndex, so this stops at most the current sound.
        for (int i = 0; i < sounds.length; i++) {
            stop(i);
        }
    }

    public static final void vibrate() {
        if (!vibrationEnabled) {
            return;
        }
        try {
            DeviceControl.startVibra(100, 200L);
        } catch (Exception e) {
        }
    }

    public static final void flashLights() {
        if (!lightsEnabled) {
            return;
        }
        DeviceControl.setLights(0, 100);
    }

    private static void loadSettings() {
        // The first run writes record 1 as {1} and record 2 as {0}, matching the field defaults,
        // so returning without reading is consistent.
        if (!RecordStoreHelper.exists("GameEffect")) {
            RecordStoreHelper.createStore("GameEffect");
            RecordStoreHelper.addRecord("GameEffect", new byte[]{1});
            RecordStoreHelper.addRecord("GameEffect", new byte[1]);
            return;
        }
        byte[] soundRecord = RecordStoreHelper.getRecord("GameEffect", 1);
        byte[] vibrationRecord = RecordStoreHelper.getRecord("GameEffect", 2);
        // The setters write these same values back to the store.
        setEnabled(soundRecord[0] != 0);
        setVibrationEnabled(vibrationRecord[0] != 0);
    }

    public static final boolean isEnabled() {
        return enabled;
    }

    public static final void setEnabled(boolean value) {
        // Disabling also stops the current sound; with nothing playing, stop receives -1 and
        // returns.
        RecordStoreHelper.setRecord("GameEffect", 1, new byte[]{(byte) (value ? 1 : 0)});
        enabled = value;
        if (value) {
            return;
        }
        stop(currentIndex);
    }

    public static final void setVibrationEnabled(boolean value) {
        RecordStoreHelper.setRecord("GameEffect", 2, new byte[]{(byte) (value ? 1 : 0)});
        vibrationEnabled = value;
    }

    public final synchronized void soundStateChanged(Sound sound, int state) {
        // The listener acts only for the current looping sound reporting state 1, which it plays
        // again.
        if (!looping || state != 1 || currentIndex == -1 || sounds[currentIndex] == null) {
            return;
        }

        if (sound != null && sound.equals(sounds[currentIndex])) {
            sound.play(0);
        }
    }
}
