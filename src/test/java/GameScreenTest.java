import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

// The rules of the playing field, driven on the game screen that the MIDlet builds at start, with
// no game thread running.
public class GameScreenTest {

    BrickAnnoyed app;
    GameScreen2 canvas;
    GameScreen view;

    @Before
    public void startHost() {
        app = Host.start();
        canvas = app.gameScreen;
        view = canvas.gameView;
    }

    @Test
    public void loadMapReadsDigitsAndEmptyCells() {
        canvas.loadMap(0);
        // 00.map, row 1: "1234567890."
        assertEquals(3, canvas.bricks[1][2]);
        assertEquals(3, canvas.brickFrames[1][2]);
        assertEquals(-30, canvas.bricks[0][0]);
        assertEquals(-30, canvas.brickFrames[0][0]);
    }
}
