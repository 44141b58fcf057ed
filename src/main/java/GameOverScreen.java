/*
 * Runs a small city builder: a grid of 16-pixel cells, a dozen citizens wandering over it, and a
 * catalogue panel for picking what to build on the cursor's cell. Keys go to onCityKey while
 * catalogueLines is null and to onCatalogueKey while the panel is open; confirming there stores a
 * TaskRecord in cells and closes the panel. onStart reads screen.screenState to fill cells from
 * record 1 of the "game" store or to write them there. onUpdate steps the citizens, and onPaint
 * draws grass, cells, cursor and citizens, then the panel and the soft-key labels over them.
 */
import java.io.ByteArrayOutputStream;
import java.util.Date;

/**
 * The game itself, screen 9: a grid of cells to build facilities on, walked by citizens.
 */
public final class GameOverScreen implements EffectCallback {

    private static final int CELL_SIZE = 16;
    /**
     * 11 columns across the 176-pixel width; cells are indexed row by row, so a cell's column is
     * index % COLUMNS and its row is index / COLUMNS.
     */
    private static final int COLUMNS = 176 / CELL_SIZE;
    // Record 1 holds 16 bytes per built cell: its index, its facility slot and its build time.
    private static final int CELL_RECORD_SIZE = 16;
    // One colour per TaskRecord.type.
    private static final int[] TYPE_COLORS = {0xd03030, 0x3050d0, 0xe09000, 0x106010};

    private GameScreen screen;

    private BitmapFont font;

    private Player[] citizens;

    /**
     * One entry per grid cell; null means nothing is built there.
     */
    private TaskRecord[] cells;

    /**
     * Index into cells of the outlined cell; the key handlers move it only within the grid, never
     * wrapping to another row.
     */
    private int cursor;

    // Indices of the facilities that have a description; the catalogue browses these.
    private int[] facilities;

    /**
     * Position in facilities, not a TaskRecord slot; closing the panel keeps it, so the next panel
     * opens on the facility shown last.
     */
    private int catalogueIndex;

    // The wrapped description of the facility shown; null while the catalogue is closed.
    private String[] catalogueLines;

    public GameOverScreen(GameScreen screen, SaveData saveData) {
        this.screen = screen;
        font = GameScreen.fontData.copy();
        font.shadowColor = 0x101010;
        // The city is the screen above the soft-key row, in whole cells.
        int cityHeight = 208 - font.height - 1;
        // Integer division drops a part row at the bottom, which stays as grass with no cells.
        cells = new TaskRecord[COLUMNS * (cityHeight / CELL_SIZE)];
        citizens = new Player[12];
        // A citizen is 2x7 pixels, so it stays inside the city.
        Player.minX = 0;
        Player.minY = 0;
        // These bounds are static on Player, so they hold for every Player, not just these
        // citizens.
        Player.rangeX = 176 - 2;
        Player.rangeY = cityHeight - 7;
        // Two passes: the first counts non-empty descriptions to size the array, the second fills
        // it; if only slots 0, 1 and 46 had text, facilities would be {0, 1, 46}.
        int count = 0;
        for (int i = 0; i < TaskRecord.descriptions.length; i++) {
            if (TaskRecord.descriptions[i].length() > 0) {
                count++;
            }
        }
        facilities = new int[count];
        count = 0;
        for (int i = 0; i < TaskRecord.descriptions.length; i++) {
            if (TaskRecord.descriptions[i].length() > 0) {
                facilities[count++] = i;
            }
        }
        for (int i = 0; i < citizens.length; i++) {
            citizens[i] = new Player();
            // The bound is rangeX + 1 so that rangeX itself, the last position inside the city,
            // can be drawn.
            citizens[i].posX = BaseGameCanvas.randomIndex(Player.rangeX + 1);
            citizens[i].posY = BaseGameCanvas.randomIndex(Player.rangeY + 1);
        }
    }

    public final void onStart() {
        // A new object is a new city; 3 loads the saved one into it, 4 saves and plays on, 2
        // resumes the city as it was.
        switch (screen.screenState) {
            case 3:
                load();
                break;

            case 4:
                save();
                break;
        }
    }

    /**
     * Writes each built cell as 16 bytes, the 4-byte index, 4-byte slot and 8-byte build time in
     * milliseconds, the layout load steps through by CELL_RECORD_SIZE; unbuilt cells are skipped,
     * so an empty city saves an empty record.
     */
    private void save() {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] != null) {
                record.write(RecordStoreHelper.intToBytes(i), 0, 4);
                record.write(RecordStoreHelper.intToBytes(cells[i].getSlot()), 0, 4);
                record.write(SaveData.longToBytes(cells[i].timestamp.getTime()), 0, 8);
            }
        }
        // SaveData.save created record 1 empty and keeps it free for the city.
        RecordStoreHelper.setRecord("game", 1, record.toByteArray());
    }

    private void load() {
        // An empty record holds no cells and leaves the new city as it is.
        byte[] record = RecordStoreHelper.getRecord("game", 1);
        byte[] time = new byte[8];
        // offset + 16 <= length reads only whole records and never past the end: a 32-byte record
        // gives offsets 0 and 16, and a trailing fragment shorter than 16 bytes is ignored.
        for (int offset = 0; offset + CELL_RECORD_SIZE <= record.length; offset += CELL_RECORD_SIZE) {
            // One time buffer serves every record; it is refilled before each use.
            System.arraycopy(record, offset + 8, time, 0, 8);
            // The stored index must be below cells.length or this throws
            // ArrayIndexOutOfBoundsException, so the grid must be as large as the one that was
            // saved.
            cells[readInt(record, offset)] = new TaskRecord((byte) readInt(record, offset + 4), new Date(SaveData.bytesToLong(time)));
        }
    }

    /**
     * Reads the 4 bytes from offset in the order save wrote them.
     */
    private static int readInt(byte[] record, int offset) {
        return RecordStoreHelper.bytesToInt(record[offset], record[offset + 1], record[offset + 2], record[offset + 3]);
    }

    public final void onHide() {
        // Stops all sound when another screen takes over.
        SoundEffects.stopAll();
    }

    public final void onShow() {
    }

    public final void onUpdate() {
        for (int i = 0; i < citizens.length; i++) {
            // 0-3 turn the citizen, 4-15 keep it walking the same way.
            citizens[i].move((byte) BaseGameCanvas.randomIndex(16));
        }
    }

    public final void onKeyReleased(int keyCode) {
    }

    public final void onKeyPressed(int keyCode) {
        switch (keyCode) {
            // Both soft keys keep this screen alive (screenState 1), so the city can be resumed.
            case -6:
                screen.screenState = 1;
                SoundEffects.play(0, true);
                screen.setScreen((byte) 3);
                return;

            case -7:
                screen.screenState = 1;
                screen.setScreen((byte) 6);
                return;
        }
        // The soft keys are handled first so they work with the panel open or closed; every other
        // key goes to whichever mode is showing.
        if (catalogueLines != null) {
            onCatalogueKey(keyCode);
        } else {
            onCityKey(keyCode);
        }
    }

    /**
     * Arrow or number keys move the cursor, stopping at the grid's edges: with 11 columns, cursor
     * 10 ends the first row, so 10 % 11 = 10 blocks moving right, and cursor 11 starts the second,
     * so 11 % 11 = 0 blocks moving left.
     */
    private void onCityKey(int key) {
        switch (key) {
            case -1:
            case 50: // '2'
                if (cursor >= COLUMNS) {
                    cursor -= COLUMNS;
                }
                break;

            case -2:
            case 56: // '8'
                if (cursor + COLUMNS < cells.length) {
                    cursor += COLUMNS;
                }
                break;

            case -3:
            case 52: // '4'
                if (cursor % COLUMNS > 0) {
                    cursor--;
                }
                break;

            case -4:
            case 54: // '6'
                if (cursor % COLUMNS < COLUMNS - 1) {
                    cursor++;
                }
                break;

            case -5:
            case 53: // '5'
                // A cell that holds a facility is not built on again.
                if (cells[cursor] == null) {
                    // The panel opens on the facility shown last, not always the first.
                    showFacility(catalogueIndex);
                }
                break;
        }
    }

    /**
     * Up and down step through facilities and stop at either end, select builds the one shown, and
     * 0 closes without building; every other key is ignored.
     */
    private void onCatalogueKey(int key) {
        switch (key) {
            case -1:
            case 50: // '2'
                if (catalogueIndex > 0) {
                    showFacility(catalogueIndex - 1);
                }
                break;

            case -2:
            case 56: // '8'
                if (catalogueIndex < facilities.length - 1) {
                    showFacility(catalogueIndex + 1);
                }
                break;

            case -5:
            case 53: // '5'
                // The slot stored is the TaskRecord index taken from facilities, not
                // catalogueIndex, and the build time is now.
                cells[cursor] = new TaskRecord((byte) facilities[catalogueIndex], new Date());
                // With catalogueLines null again, the next key goes back to onCityKey.
                catalogueLines = null;
                break;

            case 48: // '0'
                catalogueLines = null;
                break;
        }
    }

    private void showFacility(int index) {
        catalogueIndex = index;
        // Wrapped to 141 pixels, as MenuScreen wraps its texts for its panel.
        catalogueLines = GameScreen.fontData.wrapText(TaskRecord.descriptions[facilities[index]].toCharArray(), 141);
    }

    public final void onPaint(SpriteRenderer renderer) {
        renderer.setColor(0x90c060);
        renderer.fillRect(0, 0, 176, 208);
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] != null) {
                // type indexes TYPE_COLORS, so only types 0 to 3 can be drawn.
                renderer.setColor(TYPE_COLORS[cells[i].type]);
                // A 14 x 14 block inset one pixel leaves a line of grass between neighbours; cell
                // 12 is column 12 % 11 = 1, row 12 / 11 = 1, filled from (17, 17).
                renderer.fillRect(i % COLUMNS * CELL_SIZE + 1, i / COLUMNS * CELL_SIZE + 1, CELL_SIZE - 2, CELL_SIZE - 2);
            }
        }
        renderer.setColor(0xffffff);
        // In MIDP, drawRect with width 15 covers 16 pixels, so the outline runs along the cell's
        // own border.
        renderer.drawRect(cursor % COLUMNS * CELL_SIZE, cursor / COLUMNS * CELL_SIZE, CELL_SIZE - 1, CELL_SIZE - 1);
        for (int i = 0; i < citizens.length; i++) {
            citizens[i].draw(renderer, 0, 0);
        }
        // Drops any clip so the panel and labels are drawn over the whole screen.
        renderer.resetClip();
        if (catalogueLines != null) {
            // Each line takes font.height + 1 pixels, plus 4 pixels above the first line and 3
            // below; three lines of a 12-pixel font give 3 * 13 + 7 = 46.
            int panelHeight = catalogueLines.length * (font.height + 1) + 7;
            renderer.setColorRgb(255, 222, 0);
            renderer.fillRect(10, 40, 156, panelHeight);
            renderer.setColor(0);
            renderer.drawRect(10, 40, 156, panelHeight);
            for (int i = 0; i < catalogueLines.length; i++) {
                font.draw(renderer, 14, 44 + i * (font.height + 1), catalogueLines[i]);
            }
        }
        // Drawn on the row the city leaves free at the bottom, the left and right labels sitting
        // over the soft keys handled in onKeyPressed.
        font.draw(renderer, 2, 208 - font.height - 1, "返回");
        font.drawAligned(renderer, 174, 208 - font.height - 1, "菜单", (byte) 2);
    }
}
