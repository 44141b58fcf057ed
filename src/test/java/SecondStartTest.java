/*
 * Starts the MIDlet twice over file RMS and checks that the second start opens on the sound prompt
 * with the quality the first start stored.
 */
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import org.junit.Test;

/** Two starts of the MIDlet over one RMS, kept in files as on a phone. */
public class SecondStartTest {

	@Test
	public void secondStartShowsTheSoundPromptWithTheSettingsOfTheFirst() throws Exception {
		// MicroEmulator keeps its file RMS under user.home; this JVM runs this class alone.
		System.setProperty("user.home", Files.createTempDirectory("rms").toString());
		Phone.start("--rms", "file");
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> Phone.screen() == 2);
		// Main menu, 设定, quality 中 to 低, back and quit.
		Phone.press('5', '8', '8', '5', '5', Phone.RIGHT_SOFT);
		Phone.quit();
		Object canvas = Phone.start("--rms", "file");
		// Screen 0 is the sound prompt again, and frameTime 100 is the timing of the stored 低.
		assertEquals(0, Phone.screen());
		assertEquals(100, Phone.get(canvas, "frameTime"));
		Phone.quit();
	}
}
