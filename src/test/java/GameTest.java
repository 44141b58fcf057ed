/*
 * Plays the game screen through Phone: key presses drive it, and its private fields are read by
 * reflection to check building, the limits of the cursor and catalogue, saving and loading, and
 * resuming. Each test starts its own MIDlet, and the @After method ends it so the next test can
 * start another.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;

/** Screen 9, the game, through the running MIDlet. */
public class GameTest {

	@After
	public void quit() throws Exception {
		Phone.quit();
	}

	/** From the main menu of a new start, 新游戏. */
	private static Object newGame() throws Exception {
		Phone.startAtMainMenu();
		Phone.press('5');
		assertEquals(9, Phone.screen());
		return Phone.current();
	}

	private static Object[] cells(Object game) throws Exception {
		return (Object[]) Phone.get(game, "cells");
	}

	/** Builds the second facility of the catalogue on the cell right of the first. */
	private static Object build(Object game) throws Exception {
		// From cell 0, 6 moves to cell 1, 5 opens the panel on index 0, 8 shows index 1 and 5
		// builds it.
		Phone.press('6', '5', '8', '5');
		return cells(game)[1];
	}

	private static Object slot(Object facility) throws Exception {
		// Called by reflection because TaskRecord lives in the MIDlet's class loader.
		return facility.getClass().getMethod("getSlot").invoke(facility);
	}

	private static String positions(Object[] citizens) throws Exception {
		StringBuilder positions = new StringBuilder();
		for (Object citizen : citizens) {
			positions.append(Phone.get(citizen, "posX")).append(',').append(Phone.get(citizen, "posY")).append(' ');
		}
		return positions.toString();
	}

	@Test
	public void citizensOfANewGameMove() throws Exception {
		Object[] citizens = (Object[]) Phone.get(newGame(), "citizens");
		String start = positions(citizens);
		// Passes once any citizen has moved, and fails after Phone.waitFor's ten seconds.
		Phone.waitFor(() -> !positions(citizens).equals(start));
	}

	@Test
	public void catalogueBuildsOnTheCursorsCellOrClosesWithoutBuilding() throws Exception {
		Object game = newGame();
		Object facility = build(game);
		assertNotNull(facility);
		// The second facility with a description is 1.
		assertEquals(1, slot(facility));
		assertNull(Phone.get(game, "catalogueLines"));
		// 0 closes the catalogue on the next cell without building.
		Phone.press('6', '5');
		assertNotNull(Phone.get(game, "catalogueLines"));
		Phone.press('0');
		assertNull(Phone.get(game, "catalogueLines"));
		assertNull(cells(game)[2]);
		// A built cell opens no catalogue.
		Phone.press('4', '5');
		assertNull(Phone.get(game, "catalogueLines"));
	}

	@Test
	public void cursorAndCatalogueStopAtTheirEnds() throws Exception {
		Object game = newGame();
		// At cell 0, 2 and 4 are stopped by the edges; 5 opens the panel on index 0, 2 is stopped
		// there too, and 5 builds slot 0.
		Phone.press('2', '4', '5', '2', '5');
		Object facility = cells(game)[0];
		assertEquals(0, slot(facility));
		// 16 rounds of down and right overshoot the grid both ways, so the clamps leave the cursor
		// on the last cell.
		for (int i = 0; i < 16; i++) {
			Phone.press('8', '6');
		}
		assertEquals(cells(game).length - 1, Phone.get(game, "cursor"));
		Phone.press('5');
		// 40 steps run past the end of facilities and stop on its last entry.
		for (int i = 0; i < 40; i++) {
			Phone.press('8');
		}
		Phone.press('5');
		Object last = cells(game)[cells(game).length - 1];
		// The last facility with a description is the last of TaskRecord.descriptions, 46.
		assertEquals(46, slot(last));
	}

	@Test
	public void savedCityComesBackWithLoadGame() throws Exception {
		Object facility = build(newGame());
		// The pause menu's first item returns to screen 9; its fourth leads on to the main menu,
		// screen 3.
		Phone.press(Phone.RIGHT_SOFT, '5');
		assertEquals(9, Phone.screen());
		Phone.press(Phone.RIGHT_SOFT, '8', '8', '8', '5');
		assertEquals(3, Phone.screen());
		// The main menu offers 返回游戏 first now, so 载入游戏 is the third item.
		Phone.press('8', '8', '5');
		Object loaded = cells(Phone.current())[1];
		assertEquals(Phone.get(facility, "type"), Phone.get(loaded, "type"));
		assertEquals(Phone.get(facility, "subtype"), Phone.get(loaded, "subtype"));
		// Date.equals compares milliseconds, so the build time must survive the 8-byte round trip
		// exactly.
		assertEquals(Phone.get(facility, "timestamp"), Phone.get(loaded, "timestamp"));
	}

	@Test
	public void resumeFromPauseMenuAndMainMenuKeepsTheCity() throws Exception {
		Object game = newGame();
		build(game);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(6, Phone.screen());
		// 8 then 5 picks the pause menu's second item, which resumes the same object.
		Phone.press('8', '5');
		assertSame(game, Phone.current());
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(3, Phone.screen());
		Phone.press('5');
		assertSame(game, Phone.current());
		assertNotNull(cells(game)[1]);
	}

	@Test
	public void loadGameWithNothingSavedStartsANewCity() throws Exception {
		Phone.startAtMainMenu();
		// 8 then 5 picks the main menu's second item, which with nothing saved opens screen 9 on
		// an empty grid.
		Phone.press('8', '5');
		assertEquals(9, Phone.screen());
		for (Object cell : cells(Phone.current())) {
			assertNull(cell);
		}
	}
}
