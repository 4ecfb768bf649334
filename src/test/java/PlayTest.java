/*
 * Starts games from the menu and lets the game thread run them, observing the results through
 * polling waits rather than counted ticks. Tests change the game's fields directly, such as level
 * number, lives, score or the brick grid, and then wait for the thread to react. The record stores
 * are read back as text through Host, and each test ends the game thread afterwards.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStoreException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Games played through the menu, on the game thread, as a player starts them.
public class PlayTest {

    BrickAnnoyed app;

    @Before
    public void startHost() throws InterruptedException {
        app = Host.start();
        assertTrue(Host.waitFor(() -> app.display.getCurrent() == app.menu));
    }

    @After
    public void endGame() throws InterruptedException {
        Host.endGame(app);
    }

    @Test
    public void newGameStartsTheFirstLevelOfTheStage() throws InterruptedException {
        GameScreen2 game = newGame();
        // A new game starts at level 0 with 5 lives, theme 0, the bricks of 00.map and the ball
        // resting.
        assertEquals(0, game.levelNr);
        assertEquals(5, game.lifeCount);
        assertEquals(0, game.gameView.theme);
        assertEquals(3, game.bricks[1][2]); // 00.map
        assertFalse(game.ballMoving);
    }

    @Test
    public void thePaddleTurnsAtTheEdgeAndFireLaunchesTheBall() throws InterruptedException {
        GameScreen2 game = newGame();
        // The paddle first moves by itself and is expected to end right of x=120; after that, LEFT
        // moves it below 100.
        assertTrue(Host.waitFor(() -> !game.gameView.autoMove));
        assertTrue(game.paddle.x > 120);
        game.keyPressed(Host.LEFT);
        assertTrue(Host.waitFor(() -> game.paddle.x < 100));

        // FIRE sets ballMoving at once, and the thread then carries the ball more than 30 px above
        // the paddle.
        game.keyPressed(Host.FIRE);
        assertTrue(game.ballMoving);
        assertTrue(Host.waitFor(() -> game.ball.y < game.paddle.y - 30));
    }

    @Test
    public void aClearedBoardLoadsTheNextLevelWithItsLifeAndLocks() throws InterruptedException, RecordStoreException {
        GameScreen2 game = newGame();
        game.levelNr = 12;
        clearBoard(game);
        assertTrue(Host.waitFor(() -> game.levelNr == 13));
        assertEquals(6, game.lifeCount); // (13 + 1) % 7 == 0
        assertEquals(6, game.bricks[3][0]); // 13.map
        // Level 13 brings theme 1 and unlocks the second stage while the third stays locked.
        assertEquals(1, game.gameView.theme);
        assertArrayEquals(new boolean[] {false, false, true}, app.lockedLevels);

        game.levelNr = 20;
        clearBoard(game);
        assertTrue(Host.waitFor(() -> game.levelNr == 21));
        // 21+1 is not a multiple of 7, so lives stay 6; level 21 unlocks the last stage, the locks
        // are stored as "0#0#0#", and loadLocks reads them back.
        assertEquals(6, game.lifeCount);
        assertEquals("0#0#0#", Host.record("dbLocked"));
        app.lockedLevels = new boolean[] {true, true, true};
        app.loadLocks();
        assertArrayEquals(new boolean[] {false, false, false}, app.lockedLevels);
    }

    @Test
    public void clearingLevel29EndsTheGame() throws InterruptedException {
        GameScreen2 game = newGame();
        game.levelNr = 29;
        clearBoard(game);
        assertTrue(Host.waitFor(() -> app.display.getCurrent() == app.menu));
        // Clearing level 29 ends the game: the thread stops and the level number does not advance.
        assertEquals(29, game.levelNr);
        assertFalse(app.gameThread.isAlive());
    }

    @Test
    public void pauseStopsTimeAndQuitKeepsThePosition() throws InterruptedException, RecordStoreException {
        GameScreen2 game = newGame();
        game.keyPressed(Host.PAUSE);
        // The sleeps let the thread reach the pause before time is sampled; 200 ms without change
        // shows the clock stopped.
        Thread.sleep(100);
        int time = game.time;
        Thread.sleep(200);
        assertEquals(time, game.time);
        game.keyPressed(Host.PAUSE);
        assertTrue(Host.waitFor(() -> game.time > time));

        game.gameView.score = 5000;
        game.keyPressed(Host.QUIT);
        assertTrue(Host.waitFor(() -> app.display.getCurrent() == app.menu));
        // Quitting stores "0#5#0#", level 0, 5 lives and score 0, so the 5000 set during play is
        // neither saved nor added, and the top score stays 1500.
        assertEquals("0#5#0#", Host.record("dbPos"));
        assertEquals(1500, app.highScores[0]);
    }

    @Test
    public void gameOverAddsTheScoreAndForgetsThePosition() throws InterruptedException, RecordStoreException {
        GameScreen2 game = newGame();
        // savePosition first gives dbPos a record to delete; the fields are changed under pause so
        // the running thread does not see them half set.
        app.savePosition();
        game.keyPressed(Host.PAUSE);
        Thread.sleep(100);
        game.gameView.score = 5000;
        game.lifeCount = 1;
        game.ballMoving = true;
        // y=203 is past the bottom, so the last life is lost on resume.
        game.ball.setPosition(50, 203);
        game.keyPressed(Host.PAUSE);

        assertTrue(Host.waitFor(() -> app.display.getCurrent() == app.menu));
        assertEquals(0, game.lifeCount);
        assertEquals(5000, app.highScores[0]);
        assertTrue(Host.record("dbHighScore").startsWith("5000#1500#"));
        // Game over puts 5000 at the top of the table and deletes dbPos.
        assertNull(Host.record("dbPos"));
    }

    @Test
    public void continueAfterQuittingInFlightRestoresThePosition() throws InterruptedException {
        GameScreen2 game = newGame();
        game.gameView.score = 120;
        game.lifeCount = 4;
        // Clearing level 0 with 4 lives and 120 points moves to level 1 with those values.
        clearBoard(game);
        assertTrue(Host.waitFor(() -> game.levelNr == 1));
        game.keyPressed(Host.FIRE);
        assertTrue(Host.waitFor(() -> game.ball.y < game.paddle.y - 30));
        game.keyPressed(Host.QUIT);
        assertTrue(Host.waitFor(() -> app.display.getCurrent() == app.menu && !app.gameThread.isAlive()));

        app.menu.keyPressed(Host.DOWN);
        // Item 1 is Continue; it brings back level 1, 4 lives and 120 points with the ball resting
        // on the paddle, not in flight as when the game was quit.
        app.menu.keyPressed(Host.FIRE);
        assertTrue(Host.waitFor(() -> app.display.getCurrent() == game && game.time > 20));
        assertEquals(1, game.levelNr);
        assertEquals(4, game.lifeCount);
        assertEquals(120, game.gameView.score);
        assertFalse(game.ballMoving);
        assertEquals(game.paddle.y - 7, game.ball.y);
    }

    // FIRE on the first menu item with stage 1 chosen
    GameScreen2 newGame() throws InterruptedException {
        app.menu.keyPressed(Host.FIRE);
        assertTrue(Host.waitFor(() -> app.display.getCurrent() == app.gameScreen && app.gameScreen.time > 2));
        return app.gameScreen;
    }

    static void clearBoard(GameScreen2 game) {
        for (int[] row : game.bricks) {
            // -30 is the value an empty map cell loads as, so a grid full of it counts as cleared.
            Arrays.fill(row, -30);
        }
    }
}
