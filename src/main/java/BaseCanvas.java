import javax.microedition.lcdui.game.GameCanvas;

// Common base of the full-screen game canvases
public abstract class BaseCanvas extends GameCanvas {

    /**
     * Passing false keeps keyPressed events delivered, which GameScreen2 uses.
     */
    public BaseCanvas() {
        // key events are not suppressed
        super(false);

        setFullScreenMode(true);
    }
}
