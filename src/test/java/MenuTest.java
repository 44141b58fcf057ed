/*
 * Walks the menu screens through Phone: the sound prompt, the intro, the main menu's items, the
 * quality and sound settings, help scrolling and hiding the canvas, checking screen numbers,
 * static fields of the game's classes and the bytes kept in RMS. Each test starts its own MIDlet,
 * and the @After method ends it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The menu screens 0-8, through the running MIDlet. */
public class MenuTest {

	@After
	public void quit() throws Exception {
		Phone.quit();
	}

	@Test
	public void soundPromptLeftSoftKeyTurnsSoundOn() throws Exception {
		Phone.startPastPrompt(Phone.LEFT_SOFT);
		assertEquals(Boolean.TRUE, Phone.call("SoundEffects", "isEnabled"));
		// The choice is stored as one byte in record 1 of the GameEffect store, 1 for on.
		assertArrayEquals(new byte[] {1}, Phone.record("GameEffect", 1));
	}

	@Test
	public void soundPromptRightSoftKeyTurnsSoundOff() throws Exception {
		Phone.startPastPrompt(Phone.RIGHT_SOFT);
		assertEquals(Boolean.FALSE, Phone.call("SoundEffects", "isEnabled"));
		assertArrayEquals(new byte[] {0}, Phone.record("GameEffect", 1));
	}

	@Test
	public void introReachesPressAnyKeyAndAKeyOpensTheMainMenu() throws Exception {
		Phone.startPastPrompt(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> Phone.screen() == 2);
		// Aligned text drawn from part of a line is measured over that part alone.
		Object canvas = Phone.canvas(), font = Phone.get("GameScreen", "fontData");
		synchronized (canvas) {
			// Passes if the call returns; a throw inside it surfaces as InvocationTargetException
			// and fails the test.
			font.getClass().getMethod("drawAlignedRange", Phone.gameClass("SpriteRenderer"), int.class, int.class,
					char[].class, int.class, int.class, byte.class)
					.invoke(font, Phone.get(canvas, "renderer"), 88, 40, "按任意键".toCharArray(), 2, 4, (byte) 1);
		}
		Phone.press('7');
		assertEquals(3, Phone.screen());
	}

	@Test
	public void mainMenuBrowsesOpensItsScreensAndQuits() throws Exception {
		Phone.startAtMainMenu();
		// Down four times and up once, then select, opens screen 7.
		Phone.press('8', '8', '8', '8', '2', '5');
		assertEquals(7, Phone.screen());
		Phone.press(Phone.RIGHT_SOFT, '8', '8', '8', '8', '5');
		assertEquals(8, Phone.screen());
		// DOWN and '8' both step down the menu.
		Phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.DOWN, '5');
		assertEquals(4, Phone.screen());
		// The first right soft key returns to the main menu and the second quits, ending the
		// MIDlet.
		Phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
		Phone.waitFor(Phone::ended);
	}

	@Test
	public void qualityCyclesIsStoredAndSetsTheFrameTiming() throws Exception {
		Object canvas = Phone.startAtMainMenu();
		Phone.press('8', '8', '5');
		// A new store holds quality 2, 中.
		String[] labels = {" 低", " 高", " 中"};
		byte[] stored = {1, 0, 2};
		for (int i = 0; i < 3; i++) {
			Phone.press('5');
			String label = ((String[]) Phone.get(Phone.current(), "menuItems"))[0];
			assertTrue(label, label.endsWith(labels[i]));
			assertEquals(stored[i], Phone.record("game", 2)[1]);
		}
		// A fourth select leaves quality at 低, stored as 1, whose timing is frameTime 100 with
		// updatesPerFrame 0.
		Phone.press('5', Phone.RIGHT_SOFT);
		assertEquals(3, Phone.screen());
		assertEquals(100, Phone.get(canvas, "frameTime"));
		assertEquals(0, Phone.get(canvas, "updatesPerFrame"));
	}

	@Test
	public void soundItemTogglesAndIsAppliedOnTheRightSoftKey() throws Exception {
		Phone.startAtMainMenu();
		Phone.press('8', '8', '5', '8', '5', '5', '5');
		// The toggles change only the menu's choice; SoundEffects stays off until the right soft
		// key applies it.
		assertEquals(Boolean.FALSE, Phone.call("SoundEffects", "isEnabled"));
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(3, Phone.screen());
		assertEquals(Boolean.TRUE, Phone.call("SoundEffects", "isEnabled"));
		// Switched on from the main menu's settings, the music starts.
		assertEquals(0, Phone.get("SoundEffects", "currentIndex"));
	}

	@Test
	public void helpScrollsWhileAKeyIsHeldAndHelpAndAboutReturn() throws Exception {
		Phone.startAtMainMenu();
		Phone.press('8', '8', '8', '5');
		Object help = Phone.current();
		// Held, not pressed: selectedIndex climbs while the key stays down and stops once it is
		// released.
		Phone.hold('8');
		Phone.waitFor(() -> (Integer) Phone.get(help, "selectedIndex") >= 3);
		Phone.release('8');
		Phone.hold(Phone.UP);
		Phone.waitFor(() -> (Integer) Phone.get(help, "selectedIndex") == 0);
		Phone.release(Phone.UP);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(3, Phone.screen());
		Phone.press('8', '8', '8', '8', '5');
		assertEquals(8, Phone.screen());
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(3, Phone.screen());
	}

	@Test
	public void musicStopsWhenTheCanvasIsHiddenAndStartsAgainWhenShown() throws Exception {
		Object canvas = Phone.startPastPrompt(Phone.LEFT_SOFT);
		Phone.waitFor(() -> Phone.screen() == 2);
		Phone.press('5');
		assertEquals(0, Phone.get("SoundEffects", "currentIndex"));
		Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
		// Putting a Form on the display hides the canvas, which stops the music (currentIndex -1);
		// setting the canvas back starts track 0 again.
		display.setCurrent(new Form("call"));
		Phone.waitFor(() -> (Integer) Phone.get("SoundEffects", "currentIndex") == -1);
		display.setCurrent((Displayable) canvas);
		Phone.waitFor(() -> (Integer) Phone.get("SoundEffects", "currentIndex") == 0);
	}
}
