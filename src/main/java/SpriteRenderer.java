/*
 * Caches images by index and passes drawing calls to the Graphics set for the current paint. An
 * image loads on first use from /<index>.png. If that fails, it is cut from the packed /image.dat
 * blob, which is read once and kept. setGraphics must run before any draw call, and the canvas
 * calls it at the start of each paint. fillTriangle fills a triangle with vertical lines.
 */
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteRenderer {

	protected Image[] images;

	private Graphics graphics;

	/**
	 * The constructor sets this to true and nothing else changes it, so the blob stays in memory
	 * once read.
	 */
	private boolean keepData;

	private byte[] imageData;

	/**
	 * Start offset of each image in imageData. Entry index + 1 marks where that image ends, so
	 * there is one more entry than there are images.
	 */
	private int[] imageOffsets;

	protected SpriteRenderer(short length) {
		keepData = true;
		this.images = new Image[length];
	}

	public final void loadImage(int index) {
		try {
			// A missing png falls through to the blob. If that also fails, the slot stays null and
			// the next getImage tries again.
			this.images[index] = Image.createImage("/" + index + ".png");
		} catch (Exception exception) {
			loadImageData();
			try {
				// Image i spans offsets[i] up to offsets[i+1]: with offsets 0, 120, 300, image 1
				// is 180 bytes starting at byte 120.
				this.images[index] = Image.createImage(this.imageData,
						this.imageOffsets[index], (this.imageOffsets[index + 1] - this.imageOffsets[index]));
			} catch (Exception exception1) {
			}
			if (!this.keepData)
				this.imageData = null;
		}
	}

	private Image getImage(int index) {
		if (this.images[index] == null)
			loadImage(index);
		return this.images[index];
	}

	public final int getImageWidth(int index) {
		return getImage(index).getWidth();
	}

	public final int getImageHeight(int index) {
		return getImage(index).getHeight();
	}

	protected final void setGraphics(Graphics graphics) {
		this.graphics = graphics;
		DirectUtils.getDirectGraphics(graphics);
	}

	public final void drawImage(int index, int x, int y) {
		this.graphics.drawImage(getImage(index), x, y, 0);
	}

	public final void drawImageInClip(int index, int x, int y, int width,
			int height, int offsetX, int offsetY) {
		// Draws only the width x height box at (x, y), with the image shifted by the offset so
		// that a chosen part of it falls inside the box. The clip stays set after the call.
		setClip(x, y, width, height);
		drawImage(index, (x + offsetX), (y + offsetY));
	}

	public final void drawRect(int x, int y, int width, int height) {
		this.graphics.drawRect(x, y, width, height);
	}

	public final void fillRect(int x, int y, int width, int height) {
		this.graphics.fillRect(x, y, width, height);
	}

	public final void setClip(int x, int y, int width, int height) {
		this.graphics.setClip(x, y, width, height);
		this.graphics.clipRect(x, y, width, height);
	}

	public final void resetClip() {
		this.graphics.setClip(0, 0, 1000, 1000);
	}

	public final void setColorRgb(int r, int g, int b) {
		this.graphics.setColor(r, g, b);
	}

	public final void setColor(int color) {
		this.graphics.setColor(color);
	}

	public final void drawLine(int x1, int y1, int x2, int y2) {
		this.graphics.drawLine(x1, y1, x2, y2);
	}

	public final void translate(int dx, int dy) {
		this.graphics.translate(dx, dy);
	}

	public final void fillTriangle(int x1, int y1, int x2, int y2, int x3,
			int y3) {
		// Three compare-and-swaps sort the vertices by x, and each y moves with its x.
		if (x1 > x2) {
			int temp = x1;
			x1 = x2;
			x2 = temp;
			temp = y1;
			y1 = y2;
			y2 = temp;
		}
		
		if (x2 > x3) {
			int temp = x2;
			x2 = x3;
			x3 = temp;
			temp = y2;
			y2 = y3;
			y3 = temp;
		}
		
		if (x1 > x2) {
			int temp = x1;
			x1 = x2;
			x2 = temp;
			temp = y1;
			y1 = y2;
			y2 = temp;
		}
		// Doubling the rise, adding one and halving later gives each column's y along an edge: for
		// y 0→4 over x 0→4, column 2 gives 9*2/4/2 = 2.
		int n1 = (y2 - y1) * 2 + 1;
		int n2 = x2 - x1;
		int n3 = (y3 - y1) * 2 + 1;
		int n4 = x3 - x1;
		int n5 = (y3 - y2) * 2 + 1;
		int n6 = x3 - x2;
		// The left part covers columns x1 to x2-1, each a vertical line from edge 1-2 to edge 1-3.
		// When all x are equal, n4 is 0 and nothing is drawn.
		if (n2 != 0 && n4 != 0)
			for (int k = 0; k < n2; k++)
				this.graphics.drawLine((k + x1), (n1 * k / n2 / 2 + y1),
						(k + x1), (n3 * k / n4 / 2 + y1));
		// The right part covers columns x2 to x3, from edge 2-3 to edge 1-3. k + n2 measures the
		// long edge from x1.
		if (n6 != 0 && n4 != 0)
			for (int k = 0; k <= n6; k++)
				this.graphics.drawLine((k + x2), (n5 * k / n6 / 2 + y2),
						(k + x2), (n3 * (k + n2) / n4 / 2 + y1));
	}

	public final void fillRoundRect(int x, int y, int rectWidth,
			int rectHeight, int arcWidth, int arcHeight) {
		this.graphics.fillRoundRect(x, y, rectWidth, rectHeight,
				arcWidth, arcHeight);
	}

	public final void drawRoundRect(int x, int y, int rectWidth,
			int rectHeight, int arcWidth, int arcHeight) {
		this.graphics.drawRoundRect(x, y, rectWidth, rectHeight,
				arcWidth, arcHeight);
	}

	private void loadImageData() {
		if (this.imageData == null) {
			try {
				DataInputStream dataInputStream = RecordStoreHelper
						.openResourceStream("/image.dat");
				// /image.dat starts with an image count n, then n + 1 big-endian int offsets, then
				// the image bytes, whose length equals the last offset.
				int l = dataInputStream.readInt()+1;
				this.imageOffsets = new int[l];
				int i=0;
				while (i<l) {
					this.imageOffsets[i]=dataInputStream.readInt();
					i++;
				}
				this.imageData = new byte[this.imageOffsets[l - 1]];
				dataInputStream.readFully(this.imageData);
				dataInputStream.close();
			} catch (Exception exception) {
			}
		}
	}
	
}
