import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts BrickAnnoyed in MicroEmulator inside the test's JVM, with its record stores in memory.
public class Host {

    static BrickAnnoyed start() {
        Headless.main(new String[] {"--appclassloader", "system", "--quiet", "BrickAnnoyed"});
        return (BrickAnnoyed) MIDletBridge.getCurrentMIDlet();
    }

    // Waits at most five seconds for the condition.
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }
}
