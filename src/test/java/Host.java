import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts BrickAnnoyed in MicroEmulator inside the test's JVM, with its record stores in memory.
public class Host {

    // the emulator's key codes
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, MUTE = -6, PAUSE = -7, QUIT = -8;

    static BrickAnnoyed start() {
        Headless.main(new String[] {"--appclassloader", "system", "--quiet", "BrickAnnoyed"});
        return (BrickAnnoyed) MIDletBridge.getCurrentMIDlet();
    }

    // Ends a game thread that is still running, so that it does not write into the next test's
    // record stores.
    static void endGame(BrickAnnoyed app) throws InterruptedException {
        GameScreen2 game = app.gameScreen;
        Thread thread = app.gameThread;
        if (game != null && thread != null) {
            game.gameView.quitting = true;
            game.paused = false;
            game.lifeCount = 0;
            thread.join(2000);
        }
    }

    // Waits at most five seconds for the condition.
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    // The first record of a store as text, or null when there is no such store.
    static String record(String name) throws RecordStoreException {
        String[] names = RecordStore.listRecordStores();
        if (names == null || !Arrays.asList(names).contains(name)) {
            return null;
        }
        RecordStore rs = RecordStore.openRecordStore(name, false);
        try {
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            return re.hasNextElement() ? new String(re.nextRecord()) : "";
        } finally {
            rs.closeRecordStore();
        }
    }
}
