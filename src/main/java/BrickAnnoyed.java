/*
 * Runs the game as a MIDlet and stores its data. The constructor sets the shared fonts and loads
 * the high scores and level locks. startApp shows the menu, first with a splash background and
 * then in its normal state, and builds a GameScreen2. startGame puts that screen on the display
 * and runs it on a new thread. Three record stores, dbHighScore, dbPos and dbLocked, hold decimal
 * text where each value ends in '#'. Every save deletes its store and writes one fresh record, and
 * every load splits each record at '#'.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class BrickAnnoyed extends MIDlet implements CommandListener, Runnable {

    public GameScreen2 gameScreen;
    public MenuScreen menu;
    public Display display;
    public Thread gameThread;
    
    /**
     * Kept in descending order, 15 entries, because addScore inserts by finding the first smaller
     * entry; loaded values overwrite these defaults by position.
     */
    public int highScores[] = new int[]{1500, 1400, 1300, 1200, 1100, 1000, 900, 800, 700, 600, 500, 400, 300, 200, 100};
    /**
     * Index 0 to 2 is the lock state of each level group; GameScreen2.run clears index 1 at level
     * 10 and index 2 at level 20, and saveLocks stores them as 1 or 0.
     */
    public boolean lockedLevels[] = new boolean[]{false, true, true};
    
    public BrickAnnoyed() {

        // Static fonts are set before any screen is built, so MenuScreen and the game screens can
        // read them.
        UiAppConstants.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        UiAppConstants.menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        UiAppConstants.largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

        display=Display.getDisplay(this);
        // Loading in the constructor, before startApp, means the menu already shows the stored
        // scores and locks.
        loadHighScores();
        loadLocks();
    }

    // The following methods are to be exposed in any
    // MIDlet application
    //----------------------------------------------------------------
    public void startApp() {

        // Each startApp call goes through showSplash, which builds a fresh GameScreen2.
        showSplash();

    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        gameScreen = null;
        gameThread = null;
    }

    public void exit() {
        destroyApp(false);
        // The MIDlet does its own cleanup through destroyApp before telling the platform it has
        // finished.
        notifyDestroyed();
    }

    // Code to be used by other classes
    //----------------------------------------------------------------
    // Shows the splash image, creates the game screen and then shows the menu
    public void showSplash() {

        System.gc();

        // The menu is created once and reused on later visits.
        if (menu == null) {
            menu = new MenuScreen(this);
        }
        display.setCurrent(menu);

        try {
            // State 1 shows the splash image as the menu background; if the image fails to load,
            // the IOException is ignored and the menu goes straight to its normal state.
            menu.mainScreenBackgroundImage = Image.createImage("/splash.png");
            menu.screenState = 1;
            menu.repaint();
        } catch (IOException ioe) {
        }


        // Built while the splash is up, since its constructor loads every game sprite and creates
        // the GameScreen view.
        gameScreen = new GameScreen2(this);

        // State 0 with loadImages replaces the splash with the normal menu.
        menu.screenState = 0;
        menu.loadImages();
        menu.repaint();

    }

    public void startGame() {

        // The old thread reference is dropped so a new Thread wraps gameScreen each time;
        // GameScreen2.run calls this at the end of a level to start the next level on a fresh
        // thread.
        gameThread = null;
        System.gc();


        if (gameScreen == null) {
            gameScreen = new GameScreen2(this);
        }

        // Maps levels 0-9 to theme 0, 10-19 to theme 1 and 20-29 to theme 2, matching the three
        // rows of themeImages.
        gameScreen.gameView.theme = gameScreen.levelNr / 10;
        display.setCurrent(gameScreen);

        try {


            if (gameThread == null) {
                gameThread = new Thread(gameScreen);
            }

            while (!gameThread.isAlive()) {
                gameThread.start();
            }




            gameScreen.repaint();
        } catch (Error err) {
            // An Error while starting the thread, such as running out of memory, ends the MIDlet.
            destroyApp(false);
            notifyDestroyed();
        }

    }

    public void commandAction(Command c, Displayable d) {
    }

    // Overriden methods from Runnable
    //----------------------------------------------------------------
    public void run() {
    }

    /**
     * Writes every score followed by '#', giving for example "1500#1400#...#100#" as one record.
     */
    public void saveHighScores() {
        String contents = "";
        String dbName = "dbHighScore";

        try {
            try { // if the record store does not exist, an exception is thrown
                // Deleting first keeps the store to a single record; when the store does not exist
                // yet, the exception is ignored.
                RecordStore.deleteRecordStore(dbName);
            } catch (RecordStoreException rse) {
            }

            RecordStore rs = RecordStore.openRecordStore(dbName, true);

            for (int i = 0; i < highScores.length; i++) {
                contents = contents + Integer.toString(highScores[i]) + "#";
            }

            byte[] bytes = contents.getBytes();

            rs.addRecord(bytes, 0, bytes.length);

            rs.closeRecordStore();
        } catch (RecordStoreException rse) {
        }

    }

    public void loadHighScores() {

        String dbName = "dbHighScore";
        Vector tempData = new Vector();

        try {

            // Opening with create set to true means a first run gets an empty store, the loop runs
            // zero times and the defaults stay.
            RecordStore rs = RecordStore.openRecordStore(dbName, true);

            RecordEnumeration re = rs.enumerateRecords(null, null, false);

            while (re.hasNextElement()) {

                byte[] bytes = rs.getRecord(re.nextRecordId());
                String data = new String(bytes).trim();

                // values are separated by '#'
                String tempS = "";
                // Only a '#' flushes the collected characters, so for "1500#1400#" the pieces are
                // "1500" and "1400", and any text after the last '#' is dropped.
                for (int j = 0; j < data.length(); j++) {
                    if (data.substring(j, j + 1).compareTo("#") == 0) {
                        tempData.addElement(tempS);
                        tempS = "";
                    } else {
                        tempS = tempS + data.substring(j, j + 1);
                    }
                }

                for (int j = 0; j < tempData.size(); j++) {
                    int scoreNr = Integer.parseInt((String) tempData.elementAt(j));
                    // Scores fill the table from index 0; entries past the stored count keep their
                    // defaults.
                    highScores[j] = scoreNr;
                }

            }


            rs.closeRecordStore();
        } catch (RecordStoreException rse) {
        }

    }

    /**
     * Stores the snapshot values taken at the start of a level, not the live score, as
     * "level#lives#score#"; for example, level 3, 4 lives and 2500 points gives "3#4#2500#".
     */
    public void savePosition() {
        String contents = "";
        String dbName = "dbPos";

        try {
            try { // if the record store does not exist, an exception is thrown
                RecordStore.deleteRecordStore(dbName);
            } catch (RecordStoreException rse) {
            }

            RecordStore rs = RecordStore.openRecordStore(dbName, true);

            contents = Integer.toString(gameScreen.levelNr) + "#" + Integer.toString(gameScreen.savedLives) + "#" + Integer.toString(gameScreen.savedScore) + "#";

            byte[] bytes = contents.getBytes();

            rs.addRecord(bytes, 0, bytes.length);

            rs.closeRecordStore();
        } catch (RecordStoreException rse) {
        }

    }

    /**
     * Needs gameScreen to exist, since the parsed values are written straight into it.
     */
    public void loadPosition() {

        String dbName = "dbPos";
        Vector tempData = new Vector();

        try {

            RecordStore rs = RecordStore.openRecordStore(dbName, true);

            RecordEnumeration re = rs.enumerateRecords(null, null, false);

            while (re.hasNextElement()) {

                byte[] bytes = rs.getRecord(re.nextRecordId());
                String data = new String(bytes).trim();

                // level#lives#score#
                String tempS = "";
                for (int j = 0; j < data.length(); j++) {
                    if (data.substring(j, j + 1).compareTo("#") == 0) {
                        tempData.addElement(tempS);
                        tempS = "";
                    } else {
                        tempS = tempS + data.substring(j, j + 1);
                    }
                }


                // Pieces 0, 1 and 2 are the level, lives and score, in the order savePosition
                // writes them.
                int value = Integer.parseInt((String) tempData.elementAt(0));
                gameScreen.levelNr = value;

                value = Integer.parseInt((String) tempData.elementAt(1));
                // Both the live count and its snapshot are set, so the next run starts from these
                // lives and saves them back unchanged.
                gameScreen.lifeCount = value;
                gameScreen.savedLives = value;

                value = Integer.parseInt((String) tempData.elementAt(2));
                // The score goes into gameView.score, which is the score GameScreen2 saves and
                // submits to the table.
                gameScreen.gameView.score = value;
                gameScreen.savedScore = value;



            }


            rs.closeRecordStore();
        } catch (RecordStoreException rse) {
        }

    }

    /**
     * Finds the first entry that pScore beats, shifts that entry and the ones after it down by
     * one, dropping the last, and then inserts and saves. For example, 1450 lands at index 1, 1400
     * moves to index 2 and 100 falls off. Because the test is a strict "greater than", a tie goes
     * below the equal entry, and a score of 100 or less changes nothing and saves nothing.
     */
    public void addScore(int pScore) {

        for (int i = 0; i < highScores.length; i++) {

            if (pScore > highScores[i]) {

                for (int j = highScores.length - 1; j > i; j--) {
                    highScores[j] = highScores[j - 1];
                }

                highScores[i] = pScore;
                saveHighScores();
                break;
            }


        }
    }

    public void loadLocks() {

        String dbName = "dbLocked";
        Vector tempData = new Vector();

        try {

            RecordStore rs = RecordStore.openRecordStore(dbName, true);

            RecordEnumeration re = rs.enumerateRecords(null, null, false);

            while (re.hasNextElement()) {

                byte[] bytes = rs.getRecord(re.nextRecordId());
                String data = new String(bytes).trim();

                // e.g. 1#1#0#
                String tempS = "";
                for (int j = 0; j < data.length(); j++) {
                    if (data.substring(j, j + 1).compareTo("#") == 0) {
                        tempData.addElement(tempS);
                        tempS = "";
                    } else {
                        tempS = tempS + data.substring(j, j + 1);
                    }
                }

                // Expects three pieces; a value of 1 means locked, and any other number means
                // unlocked.
                int lockNr = Integer.parseInt((String) tempData.elementAt(0));

                if (lockNr == 1) {
                    this.lockedLevels[0] = true;
                } else {
                    this.lockedLevels[0] = false;
                }

                lockNr = Integer.parseInt((String) tempData.elementAt(1));
                if (lockNr == 1) {
                    this.lockedLevels[1] = true;
                } else {
                    this.lockedLevels[1] = false;
                }

                lockNr = Integer.parseInt((String) tempData.elementAt(2));
                if (lockNr == 1) {
                    this.lockedLevels[2] = true;
                } else {
                    this.lockedLevels[2] = false;
                }

            }


            rs.closeRecordStore();
        } catch (RecordStoreException rse) {
        }

    }

    public void saveLocks() {
        String contents = "";
        String dbName = "dbLocked";

        try {
            try { // if the record store does not exist, an exception is thrown
                RecordStore.deleteRecordStore(dbName);
            } catch (RecordStoreException rse) {
            }

            RecordStore rs = RecordStore.openRecordStore(dbName, true);


            // Builds "a#b#c#" from the three flags; for example, only level group 0 unlocked gives
            // "0#1#1#", the format loadLocks reads.
            if (lockedLevels[0]) {
                contents = "1";
            } else {
                contents = "0";
            }

            if (lockedLevels[1]) {
                contents = contents + "#1";
            } else {
                contents = contents + "#0";
            }

            if (lockedLevels[2]) {
                contents = contents + "#1#";
            } else {
                contents = contents + "#0#";
            }

            byte[] bytes = contents.getBytes();

            rs.addRecord(bytes, 0, bytes.length);

            rs.closeRecordStore();
        } catch (RecordStoreException rse) {
        }

    }
}
