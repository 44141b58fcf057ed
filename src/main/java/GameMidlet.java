import javax.microedition.midlet.MIDlet;

/**
 * Root MIDlet for the game.
 */
public class GameMidlet extends MIDlet {
    /** Whether the game has been started. */
    private static boolean started;

    /**
     * Called when launching the game.
     */
    public final void startApp() {
        // startApp runs again after each pauseApp, so the static flag keeps the canvas from being
        // built and started twice.
        if (!started) {
            BaseGameCanvas canvas = new GameScreen(this, (byte) 0, (short) 80, (short) 7);
            canvas.start();
            started = true;
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
    }
}
