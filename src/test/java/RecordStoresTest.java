/*
 * Calls BrickAnnoyed's save and load methods directly on a freshly started MIDlet and checks both
 * the arrays in memory and the stored text read through Host.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.Before;
import org.junit.Test;

// The high score table, stage locks and saved position that BrickAnnoyed keeps in record stores.
public class RecordStoresTest {

    BrickAnnoyed app;

    @Before
    public void startHost() {
        app = Host.start();
    }

    @Test
    public void addScoreKeepsTheTableDescendingAndSavesOnlyAChange() throws RecordStoreException {
        RecordStore.deleteRecordStore("dbHighScore");
        // With the store deleted, a score of 100 that earns no place must not recreate it.
        app.addScore(100);
        assertNull(Host.record("dbHighScore"));

        // 1250 and 1200 enter the table, which keeps 15 entries in descending order, so its last
        // two entries fall out.
        app.addScore(1250);
        app.addScore(1200);
        int[] expected = {1500, 1400, 1300, 1250, 1200, 1200, 1100, 1000, 900, 800, 700, 600, 500, 400, 300};
        assertArrayEquals(expected, app.highScores);

        // Emptying the array before reloading shows the table comes back from the store.
        app.highScores = new int[15];
        app.loadHighScores();
        assertArrayEquals(expected, app.highScores);
    }

    @Test
    public void locksAndPositionSurviveSaveAndLoad() {
        app.lockedLevels = new boolean[] {false, true, false};
        app.saveLocks();
        app.lockedLevels = new boolean[] {true, false, true};
        app.loadLocks();
        assertArrayEquals(new boolean[] {false, true, false}, app.lockedLevels);

        GameScreen2 game = app.gameScreen;
        game.levelNr = 17;
        game.savedLives = 3;
        game.savedScore = 4321;
        app.savePosition();
        game.levelNr = 0;
        game.savedLives = game.savedScore = 0;
        // loadPosition puts the saved lives and score both into the live fields and back into
        // savedLives and savedScore.
        app.loadPosition();
        assertEquals(17, game.levelNr);
        assertEquals(3, game.lifeCount);
        assertEquals(4321, game.gameView.score);
        assertEquals(3, game.savedLives);
        assertEquals(4321, game.savedScore);
    }
}
