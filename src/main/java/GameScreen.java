/*
 * Concrete canvas with eleven screen slots that builds screen objects as they are selected, all
 * sharing one SaveData. It starts on the given screen with sound effects disabled.
 */
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends BaseGameCanvas {

	private SaveData settings;

	public byte screenState = 0;

	public static BitmapFont fontData;

	static {
		fontData = new BitmapFont("/font");
	}

	public GameScreen(MIDlet midlet, byte screen, short spriteCount, short soundCount) {
		super(midlet, spriteCount, soundCount);
		this.settings = new SaveData();
		super.screens = new EffectCallback[11];
		setScreen(screen);
		SoundEffects.setEnabled(false);
	}

	/**
	 * Drops the old screen unless screenState is 1. Unless screenState is 2 or 4, it builds 9 as
	 * GameOverScreen and 0-8 as MenuScreen. onStart then runs on whatever the slot holds, so for
	 * 10, or when building is skipped, the slot must already hold a screen.
	 */
	public final synchronized void setScreen(byte newScreen) {
		if (this.screenState != 1)
			super.screens[super.currentScreen] = null;
		super.currentScreen = newScreen;
		if (this.screenState != 2 && this.screenState != 4)
			switch (newScreen) {
			case 9:
				super.screens[newScreen] = new GameOverScreen(this, this.settings);
					break;
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				super.screens[newScreen] = new MenuScreen(this, this.settings);
			}
		super.screens[newScreen].onStart();
	}
	
}
