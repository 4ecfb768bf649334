/*
 * Each test sets up a situation in the fields of the game canvas and its view, runs one update,
 * one brick test or one paint, and checks the state that results. The canvas holds the ball,
 * paddle, brick grid, lives and clock, while the view holds score, power-up and missiles. The
 * helpers place the ball or a power-up in pixels, on a grid whose cells are 16 wide and 12 tall
 * from gridX, gridY. Level 0 is loaded again before every test, so each one starts from the same
 * bricks.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

// The rules of the playing field, driven on the game screen that the MIDlet builds at start, with
// no game thread running: each update() is one tick.
public class GameScreenTest {

    BrickAnnoyed app;
    GameScreen2 canvas;
    GameScreen view;

    @Before
    public void startHost() {
        app = Host.start();
        canvas = app.gameScreen;
        view = canvas.gameView;
        canvas.loadMap(0);
        // the paddle stands still unless a test moves it
        view.autoMove = false;
    }

    @Test
    public void loadMapReadsDigitsAndEmptyCells() {
        // 00.map, row 1: "1234567890."
        assertEquals(3, canvas.bricks[1][2]);
        // brickFrames is expected to start equal to bricks, both for a digit and for an empty
        // cell, which loads as -30.
        assertEquals(3, canvas.brickFrames[1][2]);
        assertEquals(-30, canvas.bricks[0][0]);
        assertEquals(-30, canvas.brickFrames[0][0]);
    }

    @Test
    public void aMapThatArrivesInPiecesIsReadWhole() throws Exception {
        // a resource stream may hand over fewer bytes than asked for; this one gives one a call
        ClassLoader loader = new ClassLoader(null) {
            // With a null parent, MapLoader is defined here from its own class file, so its
            // resource lookups come to this loader.
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                try {
                    byte[] code = Files.readAllBytes(Paths.get(MapLoader.class.getResource(name + ".class").toURI()));
                    return defineClass(name, code, 0, code.length);
                } catch (Exception e) {
                    throw new ClassNotFoundException(name, e);
                }
            }

            // Class.getResourceAsStream drops the leading slash before asking the loader, so it is
            // added back; the filter caps every array read at one byte, so the grid only matches
            // if reading goes on until the stream ends.
            public InputStream getResourceAsStream(String name) {
                return new FilterInputStream(MapLoader.class.getResourceAsStream("/" + name)) {
                    public int read(byte[] b, int off, int len) throws IOException {
                        return super.read(b, off, 1);
                    }
                };
            }
        };
        // The grid is read by reflection because this MapLoader class differs from the one the
        // test itself sees.
        Object map = loader.loadClass("MapLoader").getConstructor(String.class).newInstance("/00.map");
        assertArrayEquals(new MapLoader("/00.map").grid, (int[][]) map.getClass().getField("grid").get(map));
    }

    @Test
    public void theBallBouncesOffTheWalls() {
        // With ballMoving set, update moves the ball; heading down-right near the right wall it is
        // expected to turn to angle 12 with dx negative.
        canvas.ballMoving = true;
        canvas.ball.setPosition(170, 100);
        canvas.ball.setSpeed(100, 100);
        view.update();
        assertEquals(12, canvas.ball.angle);
        assertTrue(canvas.ball.dx < 0);

        // Near the left wall, going up-left, the ball is expected at angle 27 with dx turned
        // positive.
        canvas.ball.setPosition(4, 100);
        canvas.ball.setSpeed(-100, -100);
        view.update();
        assertEquals(27, canvas.ball.angle);
        assertTrue(canvas.ball.dx > 0);

        canvas.ball.setPosition(100, 3);
        canvas.ball.setSpeed(100, -100);
        view.update();
        assertTrue(canvas.ball.dy > 0);
    }

    @Test
    public void thePaddleSectionDecidesTheBounce() {
        // Angles 18, 22, 26 and 30 run from just past left (16) through up (24) towards right (0),
        // so each section further right sends the ball further right.
        assertEquals(18, bounceOffPaddleAt(5));
        assertEquals(22, bounceOffPaddleAt(14));
        assertEquals(26, bounceOffPaddleAt(24));
        assertEquals(30, bounceOffPaddleAt(34));
        assertTrue(canvas.ball.dx > 0 && canvas.ball.dy < 0);
    }

    @Test
    public void theStickyPaddleHoldsTheBall() {
        // Power mode 1 stops the ball on the paddle instead of bouncing it.
        view.powerMode = 1;
        bounceOffPaddleAt(10);
        assertFalse(canvas.ballMoving);
    }

    @Test
    public void aBrickScoresItsValuePlusOneAndOnlyOneToNineDropAPowerUp() {
        // Row 1, column 9 holds 0, so the score rises by 1; the brick becomes -1, the ball turns
        // down, and no power-up falls, its y staying negative.
        hitFromBelow(1, 9); // value 0
        assertEquals(1, view.score);
        assertEquals(-1, canvas.bricks[1][9]);
        assertTrue(canvas.ball.dy > 0);
        assertTrue(view.powerUp.getY() < 0);

        // Value 1 adds 2, giving 3, and releases a power-up at y=32 whose kind is time % 9.
        hitFromBelow(1, 0); // value 1
        assertEquals(3, view.score);
        assertEquals(32, view.powerUp.getY());
        assertEquals(canvas.time % 9, view.powerIndex);
    }

    @Test
    public void blastClearsTheNeighbours() {
        // Power mode 2 clears the 3 by 3 block around the hit cell.
        view.powerMode = 2;
        hitFromBelow(2, 1);
        // rows 1-3 of columns 0-2: 123, 234, 345, each scoring value + 1
        assertEquals(36, view.score);
        for (int row = 1; row <= 3; row++) {
            for (int col = 0; col <= 2; col++) {
                assertEquals(-1, canvas.bricks[row][col]);
            }
        }
        // Column 3 is outside the block and keeps its 5; the 36 above is 6 + 9 + 12 plus one for
        // each of the nine bricks.
        assertEquals(5, canvas.bricks[2][3]);
    }

    @Test
    public void theFireBallGoesThroughBricks() {
        // Power mode 4 removes the brick but leaves dy at -100, so the ball keeps rising.
        view.powerMode = 4;
        hitFromBelow(1, 4);
        assertEquals(-1, canvas.bricks[1][4]);
        assertEquals(-100, canvas.ball.dy);
    }

    @Test
    public void anIdleBrickIsKnockedOutAfter600Ticks() {
        hitFromBelow(1, 0);
        // The knock-out waits until time is more than 600 past the last hit and is expected in
        // paint; at exactly 600, brick [1][1] still holds 2.
        canvas.time = view.lastHitTime + 600;
        paint();
        assertEquals(2, canvas.bricks[1][1]);
        canvas.time++;
        paint();
        assertEquals(-1, canvas.bricks[1][1]);
        assertEquals(3, canvas.bricks[1][2]);
    }

    @Test
    public void aLostBallCostsOneLifeAndRestsBelowThePaddle() {
        // y=202 is past the bottom: one update takes lives from 5 to 4 and parks the ball 10 px
        // below the paddle with no x speed, and the next update lifts it to rest 7 px above.
        canvas.ballMoving = true;
        canvas.ball.setPosition(50, 202);
        view.update();
        assertEquals(4, canvas.lifeCount);
        assertFalse(canvas.ballMoving);
        assertEquals(canvas.paddle.y + 10, canvas.ball.y);
        assertEquals(0, canvas.ball.dx);
        view.update();
        assertEquals(canvas.paddle.y - 7, canvas.ball.y);
    }

    @Test
    public void powerUpsChangeThePaddleAndTheBall() {
        // Power-ups 5 and 6 keep the paddle's centre: 40 to 60 wide moves x 10 left, then 60 to 20
        // puts x 10 right of where it began.
        int x = canvas.paddle.x;
        catchPowerUp(5);
        assertEquals(5, view.powerMode);
        assertEquals(60, canvas.paddleWidth);
        assertEquals(x - 10, canvas.paddle.x);

        catchPowerUp(6);
        assertEquals(20, canvas.paddleWidth);
        assertEquals(x + 10, canvas.paddle.x);

        catchPowerUp(7);
        // With power-up 7 the arrows swap: LEFT points the paddle at 0 (right) and RIGHT at 16
        // (left).
        assertTrue(canvas.reversed);
        canvas.keyPressed(Host.LEFT);
        assertEquals(0, canvas.paddle.angle);
        canvas.keyPressed(Host.RIGHT);
        assertEquals(16, canvas.paddle.angle);

        canvas.ball.setSpeed(200, -100);
        // Power-up 8 adds a second ball at the first ball's x, with dx mirrored and dy kept.
        catchPowerUp(8);
        assertEquals(canvas.ball.x, canvas.secondBall.x);
        assertEquals(-200, canvas.secondBall.dx);
        assertEquals(-100, canvas.secondBall.dy);
    }

    @Test
    public void aimTurnsTheBallInsteadOfThePaddle() {
        // Power-up 0 makes RIGHT turn the ball, here from 20 to 28, and reload dx from stepX,
        // while the paddle angle stays 0.
        catchPowerUp(0);
        canvas.ball.angle = 20;
        canvas.keyPressed(Host.RIGHT);
        assertEquals(28, canvas.ball.angle);
        assertEquals(FrameSizes.stepX[28], canvas.ball.dx);
        assertEquals(0, canvas.paddle.angle);
    }

    @Test
    public void aBonusEndsAfter300Ticks() {
        canvas.time = 10;
        catchPowerUp(6);
        catchPowerUp(7);
        int start = view.bonusStart;
        // Catching 6 then 7 leaves mode 7 with one bonusStart; update advances the clock, so the
        // bonus holds through start+299 and ends on the next tick, undoing both the narrow paddle
        // and the swapped keys.
        canvas.time = start + 299;
        view.update();
        assertEquals(7, view.powerMode);
        view.update();
        assertEquals(-1, view.powerMode);
        assertEquals(-1, view.bonusStart);
        assertEquals(40, canvas.paddleWidth);
        assertFalse(canvas.reversed);
    }

    @Test
    public void missilesClearTheColumnsTheyReach() {
        canvas.paddle.setPosition(100, canvas.paddle.y);
        catchPowerUp(3);
        // With power-up 3, FIRE fills the missiles and leaves the ball resting.
        canvas.keyPressed(Host.FIRE);
        assertFalse(canvas.ballMoving);
        assertNotNull(view.missiles[0]);
        // Missiles start 4 px in from each end of the 40 px paddle; dividing by the 16 px cell
        // width gives their columns, two apart.
        int left = (canvas.paddle.x + 4 - view.gridX) / 16;
        int right = (canvas.paddle.x + 40 - 4 - view.gridX) / 16;
        // from just below the bricks up past their top row
        view.missiles[0].setY(70);
        view.missiles[1].setY(70);
        // Each tick runs update and paint together while the missile rises past the top row.
        while (view.missiles[0].getY() > view.gridY) {
            view.update();
            paint();
        }
        for (int row = 1; row <= 3; row++) {
            assertTrue(canvas.bricks[row][left] < 0);
            assertTrue(canvas.bricks[row][right] < 0);
            // The column between the two missiles keeps its bricks.
            assertTrue(canvas.bricks[row][left + 1] >= 0);
        }
    }

    @Test
    public void theHitSoundPlaysUnlessMuted() {
        // MUTE toggles menu.soundEnabled; while muted a hit leaves pl[0] null, and after a second
        // MUTE a hit fills it.
        canvas.keyPressed(Host.MUTE);
        assertFalse(app.menu.soundEnabled);
        hitFromBelow(1, 0);
        assertNull(app.menu.pl[0]);

        canvas.keyPressed(Host.MUTE);
        assertTrue(app.menu.soundEnabled);
        hitFromBelow(1, 1);
        assertNotNull(app.menu.pl[0]);
    }

    // Drops the ball onto the paddle at the given offset from its left end; returns the new angle.
    int bounceOffPaddleAt(int offset) {
        canvas.ballMoving = true;
        // The ball is set 3 px left of the offset and 4 px above the paddle, falling at 100/256 px
        // per tick.
        canvas.ball.setPosition(canvas.paddle.x + offset - 3, canvas.paddle.y - 4);
        canvas.ball.setSpeed(0, 100);
        view.update();
        return canvas.ball.angle;
    }

    // Moves the ball up into the bottom of a brick and lets the brick test find it.
    void hitFromBelow(int row, int col) {
        // The ball sits 3 px in and 5 px down inside the 16 by 12 cell, moving up, and
        // checkBrickHits runs alone, without an update.
        canvas.ball.setPosition(view.gridX + 16 * col + 3, view.gridY + 12 * row + 5);
        canvas.ball.setSpeed(0, -100);
        view.checkBrickHits(canvas.ball);
    }

    // Lets a power-up fall onto the paddle for one tick.
    void catchPowerUp(int index) {
        view.powerIndex = index;
        // The power-up is set 2 px in from the paddle's left end and 4 px above it before one
        // update.
        view.powerUp.setX(canvas.paddle.x + 2);
        view.powerUp.setY(canvas.paddle.y - 4);
        view.update();
    }

    void paint() {
        // Paints into an offscreen image of the canvas size, since the idle-brick and missile
        // rules are checked after paint.
        canvas.paint(Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics());
    }
}
