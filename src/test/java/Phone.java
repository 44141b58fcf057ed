/*
 * Starts the game MIDlet headless in MicroEmulator, feeds it key events through the display, and
 * reads its fields, static methods and record stores by reflection. Every wait polls through
 * waitFor, which fails after ten seconds, and press returns only once the MIDlet has handled its
 * keys, so a test can check state right after a press.
 */
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMidlet headless in MicroEmulator, as the phone does, and presses its keys. The game's
 * classes live in the MIDlet's own class loader, so they are reached by reflection.
 */
final class Phone {

	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2;

	/** Starts the MIDlet (RMS in memory unless args say otherwise) and returns its canvas. */
	static Object start(String... args) throws Exception {
		// The caller's args come first, then --quiet and the MIDlet class name.
		String[] params = new String[args.length + 2];
		System.arraycopy(args, 0, params, 0, args.length);
		params[args.length] = "--quiet";
		params[args.length + 1] = "GameMidlet";
		Headless.main(params);
		// The canvas appears on the display after Headless.main returns, so wait until a
		// GameScreen is current.
		waitFor(() -> canvas() != null);
		return canvas();
	}

	/** Starts the MIDlet and answers the sound prompt, which leads to the intro. */
	static Object startPastPrompt(int softKey) throws Exception {
		Object canvas = start();
		press(softKey);
		waitFor(() -> screen() == 1);
		return canvas;
	}

	/** Starts the MIDlet with sound off and goes on to the main menu. */
	static Object startAtMainMenu() throws Exception {
		Object canvas = startPastPrompt(RIGHT_SOFT);
		waitFor(() -> screen() == 2);
		press('5');
		waitFor(() -> screen() == 3);
		return canvas;
	}

	static Object canvas() {
		Object current = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
		// Null while another Displayable, such as the launcher or a Form, is current.
		return current != null && current.getClass().getName().equals("GameScreen") ? current : null;
	}

	static int screen() throws Exception {
		return ((Number) get(canvas(), "currentScreen")).intValue();
	}

	/** The EffectCallback that runs the current screen. */
	static Object current() throws Exception {
		// The screens array is indexed by currentScreen.
		return ((Object[]) get(canvas(), "screens"))[screen()];
	}

	static void press(int... keys) throws Exception {
		for (int key : keys) {
			hold(key);
			release(key);
		}
		// Key events are queued; a call queued behind them shows when all have been handled.
		CountDownLatch handled = new CountDownLatch(1);
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(handled::countDown);
		assertTrue("keys not handled", handled.await(10, TimeUnit.SECONDS));
	}

	static void hold(int key) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
	}

	static void release(int key) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
	}

	/** Ends the MIDlet as its quit does, and waits for the emulator's launcher to take over. */
	static void quit() throws Exception {
		Object canvas = canvas();
		if (canvas != null) {
			// Invoked by reflection; with no game canvas showing there is nothing to quit.
			canvas.getClass().getMethod("requestQuit").invoke(canvas);
			waitFor(Phone::ended);
		}
	}

	/** Whether the MIDlet has ended and the emulator's launcher has taken over. */
	static boolean ended() {
		return !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GameMidlet");
	}

	/** A field of the object, or a static field of the game's class of that name. */
	static Object get(Object target, String name) throws Exception {
		// A String target names a class whose static field is read with a null receiver; any other
		// target is read as an instance.
		Class<?> type = target instanceof String ? gameClass((String) target) : target.getClass();
		// getDeclaredField sees only one class's own fields, so the loop climbs superclasses and
		// rethrows once even Object lacks the name.
		for (;; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(target instanceof String ? null : target);
			} catch (NoSuchFieldException e) {
				if (type.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}

	static Object call(String className, String method) throws Exception {
		return gameClass(className).getMethod(method).invoke(null);
	}

	static Class<?> gameClass(String name) throws Exception {
		// Loaded through the MIDlet's loader to get the same Class objects the game uses.
		return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(name);
	}

	static byte[] record(String store, int id) throws Exception {
		// false means the store must already exist, else RecordStoreNotFoundException is thrown.
		RecordStore recordStore = RecordStore.openRecordStore(store, false);
		try {
			return recordStore.getRecord(id);
		} finally {
			// Closed even when getRecord throws, so the store is not left open.
			recordStore.closeRecordStore();
		}
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for up to 10 seconds; an exception from the condition ends the wait at
		// once.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
