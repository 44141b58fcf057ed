/*
 * Runs a fixed-rate game loop on its own thread and hands painting, key events and updates to the
 * screen object at screens[currentScreen], with these calls synchronized on the canvas. start
 * launches the loop and then shows the canvas. Each pass of the loop calls updateScreen
 * updatesPerFrame + 1 times, repaints, and sleeps for what is left of the period. hideNotify
 * pauses the loop, and showNotify resumes it, with onShow left to the loop thread. Drawing can be
 * centred in a 176x208 area with coloured bars filling the margins.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class BaseGameCanvas extends FullCanvas implements Runnable {

	public byte currentScreen;

	protected EffectCallback[] screens;

	public SpriteRenderer renderer;

	/**
	 * Milliseconds per update: 1000 / 10 gives 100 ms, or ten updates a second.
	 */
	public int frameTime;

	private static Random random;

	private MIDlet midlet;

	protected boolean finished;

	protected boolean paused;

	protected boolean needsReload;

	private boolean letterboxed;

	/**
	 * Extra updates per pass, and the pass length grows with it: 1 gives two updates in a 200 ms
	 * pass at the default frameTime.
	 */
	public int updatesPerFrame;

	protected static final Font font;

	/**
	 * Top-left corner of the 176x208 area, and zero until setLetterboxed runs.
	 */
	private int offsetX, offsetY;

	private int backgroundColor;

	public BaseGameCanvas(MIDlet midlet, short spriteCount,
			short soundCount) {
		this.frameTime = 1000 / 10;
		this.letterboxed = true;
		this.midlet = midlet;
		this.renderer = new SpriteRenderer(spriteCount);
		new SoundEffects(soundCount);
	}

	// Stops the current screen
	protected final synchronized void pauseScreen() {
		this.screens[this.currentScreen].onHide();
	}

	// Resumes the current screen
	protected final synchronized void resumeScreen() {
		this.screens[this.currentScreen].onShow();
	}

	// Draws the current screen
	protected final synchronized void paint(Graphics g) {
		g.setFont(font);
		this.renderer.setGraphics(g);
		// The screen paints in play-area coordinates, so on a 240x320 canvas its origin moves to
		// (32, 56).
		this.renderer.translate(this.offsetX, this.offsetY);
		this.screens[this.currentScreen].onPaint(this.renderer);
		if (this.offsetY > 0 || this.offsetX > 0) {
			this.renderer.translate(-this.offsetX, -this.offsetY);
			this.renderer.setClip(0, 0, getWidth(), getHeight());
			this.renderer.setColor(this.backgroundColor);
		}
		if (this.offsetY > 0) {
			this.renderer.fillRect(0, 0, getWidth(), this.offsetY);
			// The bottom bar starts just below the play area and is one row taller than offsetY,
			// so an odd leftover height is still covered: on a 321-high canvas it runs from 264 to
			// 321.
			this.renderer.fillRect(0, 208 + this.offsetY, getWidth(),
					this.offsetY + 1);
		}
		if (this.offsetX > 0) {
			this.renderer.fillRect(0, this.offsetY, this.offsetX, 208);
			this.renderer.fillRect(176 + this.offsetX, this.offsetY,
					this.offsetX + 1, 208);
		}
	}

	protected final synchronized void keyReleased(int keyCode) {
		this.screens[this.currentScreen].onKeyReleased(keyCode);
	}

	protected final synchronized void keyPressed(int keyCode) {
		this.screens[this.currentScreen].onKeyPressed(keyCode);
	}

	// One step of the game loop for the current screen
	protected final synchronized void updateScreen() {
		this.screens[this.currentScreen].onUpdate();
	}

	public final void run() {
		int delay;
		while (!this.finished) {
			// The period is recomputed on each pass, so a change to frameTime or updatesPerFrame
			// applies from the next pass.
			delay = this.frameTime * (this.updatesPerFrame + 1);
			long begin = System.currentTimeMillis();
			if (!this.paused) {
				// Set by showNotify after a hide, so onShow runs on this thread before the next
				// update.
				if (this.needsReload) {
					resumeScreen();
					this.needsReload = false;
				}
				for (int j = 0; j <= this.updatesPerFrame; j++)
					updateScreen();
				// Repaints the screen
				repaint();
				serviceRepaints();
				SoundEffects.flashLights();
			}
			long spentTime = System.currentTimeMillis() - begin;
			// Only the remaining time is slept away, so a pass that overruns starts the next one
			// at once.
			if (spentTime < delay)
				try {
					Thread.sleep((delay - spentTime));
				} catch (Exception exception) {
				}
		}
		this.midlet.notifyDestroyed();
	}

	/**
	 * Returns a value from 0 to maxValue - 1. A remainder of 0 modulo maxValue + 1 is drawn again,
	 * which leaves 1..maxValue, and the result is then shifted down: randomIndex(2) gives 0 or 1.
	 * The generator is seeded from the clock on first use.
	 */
	public final static int randomIndex(int maxValue) {
		int index;
		if (random == null)
			random = new Random(System.currentTimeMillis());
		while ((index = Math.abs(random.nextInt()) % (maxValue + 1)) == 0)
			;
		return index - 1;
	}

	public final void requestQuit() {
		this.finished = true;
	}

	protected final void hideNotify() {
		this.paused = true;
		pauseScreen();
	}

	/**
	 * Coming back from a hide only sets flags for the loop thread. Any other show recomputes the
	 * letterbox offsets for the current canvas size, using the stored colour.
	 */
	protected final void showNotify() {
		if (this.paused) {
			this.paused = false;
			this.needsReload = true;
		} else {
			setLetterboxed(this.letterboxed, this.backgroundColor);
		}
	}

	/**
	 * Centres the area: a 176-wide canvas gives offsetX 0. Turning letterboxing off zeroes the
	 * offsets but keeps the colour.
	 */
	public final void setLetterboxed(boolean isLetterboxed, int color) {
		this.letterboxed = isLetterboxed;
		if (this.letterboxed) {
			this.offsetX = (getWidth() - 176) / 2;
			this.offsetY = (getHeight() - 208) / 2;
			this.backgroundColor = color;
		} else {
			this.offsetX = 0;
			this.offsetY = 0;
		}
	}

	public final void start() {
		new Thread(this).start();
		Display.getDisplay(this.midlet).setCurrent(this);
	}

	static {
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
	}
	
}
