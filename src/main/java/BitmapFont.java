/*
 * Loads a bitmap font from a resource stream and draws text on a SpriteRenderer as runs of set
 * bits turned into lines. Characters up to 255 come from a variable-width narrow table, and all
 * others from a fixed-width glyph table; both are found by binary search, so each char list in the
 * file must be sorted ascending. charWidth feeds textWidthRange, which alignment and wrapText use
 * to measure. drawRange walks the characters and calls drawGlyph, which unpacks bits through
 * drawBitmapRow; the direction field sets both the layout and the bit plotting.
 */
import java.io.DataInputStream;

public final class BitmapFont {
	private byte[][] glyphBitmaps;
	private int glyphCount;
	private byte glyphWidth;

	public byte height;
	private char[] glyphChars;
	private char[] narrowChars;
	private byte[][] narrowBitmaps;
	private byte[] charWidths;
	private byte narrowHeight;

	/**
	 * A negative value turns shadows off: drawRange sets the color only when this is non-negative,
	 * and drawShadow returns early.
	 */
	public int shadowColor = -1;
	/**
	 * rightPad is added to the advance of fixed-width glyphs, and leftPad to the advance of narrow
	 * ones.
	 */
	private byte rightPad = 1;
	private byte leftPad = 0;

	private byte applyAlign = 1;
	private byte direction = 0;
	private boolean begun = false;
	public boolean shadow = false;

	public int textColor = 0xffffff;

	private BitmapFont() {
	}

	public BitmapFont(String fileName) {
		load(fileName);
	}

	/**
	 * The bitmap and char arrays are shared by reference. Padding, direction, textColor and the
	 * shadow flag are not copied, so they take their field defaults.
	 */
	public final BitmapFont copy() {
		BitmapFont result = new BitmapFont();
		result.glyphBitmaps = glyphBitmaps;
		result.glyphCount = glyphCount;
		result.glyphWidth = glyphWidth;
		result.height = height;
		result.glyphChars = glyphChars;
		result.narrowChars = narrowChars;
		result.narrowBitmaps = narrowBitmaps;
		result.charWidths = charWidths;
		result.narrowHeight = narrowHeight;
		result.shadowColor = shadowColor;
		return result;
	}

	/**
	 * Expected layout: an int count, then, if it is nonzero, a width byte, a height byte and each
	 * glyph as a UTF string whose first char is the key followed by its packed bits. Next come an
	 * int narrow count, that many chars, a height byte, and per char a width byte and its bits.
	 * Any exception is caught, leaving whatever was read so far.
	 */
	private void load(String fileName) {
		try {
			DataInputStream dis = RecordStoreHelper.openResourceStream(fileName);
			glyphCount = dis.readInt();
			if (glyphCount != 0) {
				glyphWidth = dis.readByte();
				height = dis.readByte();
				// Bytes per glyph are width*height/8 rounded up: 7x9 is 63 bits, giving 7 + 1 = 8
				// bytes.
				byte rowBytes = (byte) (glyphWidth * height / 8 + ((glyphWidth
						* height % 8 != 0) ? 1 : 0));
				glyphChars = new char[glyphCount];
				glyphBitmaps = new byte[glyphCount][rowBytes];
				for (int i = 0; i < glyphCount; i++) {
					glyphChars[i] = dis.readUTF().charAt(0);
					dis.readFully(glyphBitmaps[i]);
				}
			}
			int narrowCharCount = dis.readInt();
			narrowChars = new char[narrowCharCount];
			for (int i = 0; i < narrowCharCount; i++) {
				narrowChars[i] = dis.readChar();
			}
			if (narrowCharCount != 0) {
				narrowHeight = dis.readByte();
				narrowBitmaps = new byte[narrowCharCount][];
				charWidths = new byte[narrowCharCount];
				for (int i = 0; i < narrowCharCount; i++) {
					charWidths[i] = dis.readByte();
					narrowBitmaps[i] = new byte[(byte) (charWidths[i]
							* narrowHeight / 8 + (charWidths[i]
									* narrowHeight % 8 != 0 ? 1 : 0))];
					dis.readFully(narrowBitmaps[i]);
				}
				// With no fixed-width glyphs, the font height and the fallback advance both take
				// the narrow height, so characters outside the narrow table still advance by a
				// square cell.
				if (glyphCount == 0) {
					height = narrowHeight;
					glyphWidth = height;
				}
			}
			dis.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * Searches the inclusive bounds lo..hi and returns -1 when the key is absent; searching 'c' in
	 * {a,c,e} hits at mid 1 straight away.
	 */
	private int binarySearch(char key, char[] sortedArray, int lo, int hi) {
		if (lo <= hi) {
			int mid = (lo + hi) / 2;
			if (key == sortedArray[mid]) {
				return mid;
			} else if (key < sortedArray[mid]) {
				return this.binarySearch(key, sortedArray, lo, mid - 1);
			} else {
				return this.binarySearch(key, sortedArray, mid + 1, hi);
			}
		}
		return -1;
	}

	public final void draw(SpriteRenderer graphics, int x, int y, String string) {
		drawRange(graphics, x, y, string.toCharArray(), 0, string.length());
	}

	public final void drawRange(SpriteRenderer graphics, int x, int y,
			char[] string, int offset, int limit) {
		if (shadowColor >= 0) {
			graphics.setColor(shadowColor);
		}
		if (!begun) {
			graphics.resetClip();
		}
		if (applyAlign == 0) {
			switch (direction) {
				case 1:
					x -= this.height;
					break;
				case 2:
					x -= textWidthRange(string, offset, limit - offset);
					y -= this.height;
					break;
				case 3:
					y -= textWidthRange(string, offset, limit - offset);
					break;
			}
		}
		// Directions 2 and 3 lay the characters out from last to first while still advancing in
		// positive x or y.
		if (direction != 2 && direction != 3) {
			for (int i = offset; i < limit; i++) {
				if (shadow) {
					this.drawShadow(graphics, x, y, string[i]);
				}
				drawGlyph(graphics, x, y, string[i]);
				if (direction == 1) {
					y += charWidth(string[i]);
				} else {
					x += charWidth(string[i]);
				}
			}
		} else {
			for (int i = limit - 1; i >= offset; i--) {
				if (shadow) {
					this.drawShadow(graphics, x, y, string[i]);
				}
				drawGlyph(graphics, x, y, string[i]);
				if (direction == 3) {
					y += charWidth(string[i]);
				} else {
					x += charWidth(string[i]);
				}
			}
		}
	}

	public final void drawAligned(SpriteRenderer graphics, int x, int y,
			String string, byte align) {
		drawAlignedRange(graphics, x, y, string.toCharArray(), 0,
				string.length(), align);
	}

	/**
	 * Align 1 shifts back half the measured width along the axis of advance, and align 2 shifts
	 * back the whole width; a width of 40 with align 1 moves x back by 20.
	 */
	public final void drawAlignedRange(SpriteRenderer graphics, int x, int y,
			char[] string, int offset, int limit, byte align) {
		switch (align) {
			case 1:
				if (direction == 1 || direction == 3) {
					y -= textWidthRange(string, offset, limit - offset) / 2;
				} else {
					x -= textWidthRange(string, offset, limit - offset) / 2;
				}
				break;
			case 2:
				if (direction == 1 || direction == 3) {
					y -= textWidthRange(string, offset, limit - offset);
				} else {
					x -= textWidthRange(string, offset, limit - offset);
				}
				break;
			default:
				break;
		}
		drawRange(graphics, x, y, string, offset, limit);
	}

	/**
	 * A char up to 255 that is missing from the narrow table falls through to the fixed-width
	 * advance.
	 */
	public final int charWidth(char ch) {
		int index;
		if (ch <= 255
				&& (index = binarySearch(ch, narrowChars, 0,
						narrowChars.length - 1)) >= 0
				&& index < charWidths.length) {
			return charWidths[index] + leftPad;
		} else {
			return glyphWidth + rightPad;
		}
	}

	public final int textWidth(char[] string) {
		return textWidthRange(string, 0, string.length);
	}

	/**
	 * Drops the trailing pad of the last char only when count is above 1, so a lone char keeps its
	 * pad: two narrow chars of width 5 with leftPad 1 give 6 + 6 - 1 = 11.
	 */
	public final int textWidthRange(char[] string, int offset, int count) {
		int width = 0;
		for (int i = offset; i < count + offset; i++) {
			width += charWidth(string[i]);
			if (count > 1 && i == offset + count - 1) {
				width -= string[i] > 255 ? rightPad : leftPad;
			}
		}
		return width;
	}

	public final int stringWidth(String text) {
		return textWidth(text.toCharArray());
	}

	/**
	 * The first pass stores each line's end offset in breaks. Newlines are overwritten with spaces
	 * in the caller's array and stay at the end of their line. With every width 1 and lineWidth 3,
	 * "ab cd" overflows at 'c', breaks after the space at 3 and yields "ab " and "cd".
	 */
	public final String[] wrapText(final char[] unwrapped, final int lineWidth) {
		int[] breaks = new int[unwrapped.length];
		int breakCount = 0;
		int start = 0;

		while (start < unwrapped.length) {
			int currentWidth = 0;
			int whiteSpace = 0;
			int j = start;
			while (j < unwrapped.length) {
				if (unwrapped[j] == '\n') {
					unwrapped[j] = ' ';
					breaks[breakCount++] = j + 1;
					start = j + 1;
					break;
				}
				if ((currentWidth += charWidth(unwrapped[j])) <= lineWidth) {
					if (unwrapped[j] == ' ') {
						whiteSpace = j;
					}
					j++;
					continue;
				}
				// Line is full: break after the last space, or at this char
				if (whiteSpace > start) {
					breaks[breakCount++] = whiteSpace + 1;
					start = whiteSpace + 1;
				} else {
					breaks[breakCount++] = j;
					start = j;
				}
				break;
			}
			// Reaching the end of the array ends wrapping; the final line is added next unless a
			// newline break already fell exactly at the end.
			if (j == unwrapped.length) {
				break;
			}
		}
		if (start != unwrapped.length) {
			breaks[breakCount++] = unwrapped.length;
		}
		String[] wrapped = new String[breakCount];
		int last = 0;
		for (int i = 0; i < breakCount; i++) {
			wrapped[i] = new String(unwrapped, last, breaks[i] - last);
			last = breaks[i];
		}
		return wrapped;
	}

	/**
	 * Both pads take the negated argument, so setPadding(1) tightens spacing by one pixel per
	 * char.
	 */
	public final void setPadding(int pad) {
		setRightPad((byte) (-pad));
		setLeftPad((byte) (-pad));
	}

	public final void setRightPad(int pad) {
		rightPad = (byte) pad;
	}

	public final void setLeftPad(int pad) {
		leftPad = (byte) pad;
	}

	// Draws each run of set bits in the row as a single line
	private void drawBitmapRow(SpriteRenderer g, int x, int y, byte[] data,
			int offset, int length) {
		// Bits are packed MSB-first in one stream across the whole glyph, and offset is the bit
		// index where this row starts.
		int dots = 0;
		for (int j = 0; j < length; j++) {
			if ((data[(offset + j) / 8] & (1 << 7 - ((offset + j) % 8))) != 0) {
				dots++;
				if (j < length - 1) {
					continue;
				}
				// When the row's last bit is set, j is stepped past it so that the run ending at j
				// - 1 includes that bit.
				j++;
			}
			if (dots > 0) {
				switch (direction) {
					case 0:
						g.drawLine(x + j - dots, y, x + j - 1, y);
						break;
					case 1:
						g.drawLine(x, y + j - dots, x, y + j - 1);
						break;
					case 2:
						g.drawLine(x + j - dots, y, x + j - 1, y);
						break;
					case 3:
						// Direction 3 plots the run upward from y.
						g.drawLine(x, y - j + dots, x, y - j + 1);
						break;
				}
				dots = 0;
			}
		}
	}

	/**
	 * Draws nothing for chars absent from their table. Row r starts at bit r*charWidth. Direction
	 * 1 places rows leftward from x + height - 1, direction 2 places them upward from y + height -
	 * 1, and direction 3 places them rightward with each run going up from y + charWidth - 1.
	 */
	private void drawGlyph(SpriteRenderer g, int x, int y, char ch) {
		int index = 0;
		byte[] rows = null;
		byte charWidth;
		byte charHeight;
		if (ch <= 255) {
			if ((index = binarySearch(ch, narrowChars, 0,
					narrowChars.length - 1)) < 0
					|| index > narrowBitmaps.length - 1) {
				return;
			}
			charWidth = charWidths[index];
			rows = narrowBitmaps[index];
			charHeight = narrowHeight;
		} else {
			if (glyphCount <= 0) {
				return;
			}
			if ((index = binarySearch(ch, glyphChars, 0, glyphChars.length - 1)) < 0
					|| index > glyphCount - 1) {
				return;
			}
			charWidth = glyphWidth;
			rows = glyphBitmaps[index];
			charHeight = height;
		}
		for (int row = 0; row < charHeight; row++) {
			switch (direction) {
				case 0:
					this.drawBitmapRow(g, x, y + row, rows, row * charWidth,
							charWidth);
					break;
				case 1:
					this.drawBitmapRow(g, x - row + height - 1, y, rows, row
							* charWidth, charWidth);
					break;
				case 2:
					this.drawBitmapRow(g, x, y - row + height - 1, rows, row
							* charWidth, charWidth);
					break;
				case 3:
					this.drawBitmapRow(g, x + row, y + charWidth - 1, rows, row
							* charWidth, charWidth);
					break;
			}
		}
	}

	/**
	 * The offset copies, one right and one down-right, are drawn in textColor. shadowColor is then
	 * restored as the current color for the glyph that drawRange draws next.
	 */
	private void drawShadow(SpriteRenderer g, int x, int y, char ch) {
		if (shadowColor < 0) {
			return;
		}
		g.setColor(textColor);
		drawGlyph(g, x + 1, y, ch);
		drawGlyph(g, x + 1, y + 1, ch);
		g.setColor(shadowColor);
	}
}
