import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    static BrickAnnoyed app;

    @BeforeClass
    public static void startHost() {
        app = Host.start();
    }

    @Test
    public void startShowsTheMainMenu() throws InterruptedException {
        assertTrue(Host.waitFor(() -> app.display.getCurrent() == app.menu));
        assertEquals(0, app.menu.screenState);
        assertArrayEquals(new String[] {"New game", "Continue", "Highscores", "Help", "About", "Exit"},
            app.menu.menuTextList);
    }
}
