/*
 * Drives the menu screen by key presses and by painting it into an offscreen image, then checks
 * its state fields and sampled pixels. Each test starts a fresh MIDlet and waits until the menu is
 * on display. Up and down move through the six items, left and right through the three stages, and
 * FIRE acts on the highlighted item.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

    BrickAnnoyed app;
    MenuScreen menu;

    @Before
    public void startHost() throws InterruptedException {
        app = Host.start();
        menu = app.menu;
        assertTrue(Host.waitFor(() -> app.display.getCurrent() == menu));
    }

    @Test
    public void startShowsTheMenuWithStagePictureAndLock() {
        assertEquals(0, menu.screenState);
        assertArrayEquals(new String[] {"New game", "Continue", "Highscores", "Help", "About", "Exit"},
            menu.menuTextList);
        Image screen = paintMenu();
        // The pixel at (40,145) lies in the stage picture, so its colour tells which stage is
        // shown.
        assertEquals(0x40A040, pixel(screen, 40, 145)); // stage1.png
        assertEquals(0, redPixelsOfLocked(screen));

        // Stage 2 starts locked, so red "Locked" text appears.
        menu.keyPressed(Host.RIGHT);
        screen = paintMenu();
        assertEquals(0x4060C0, pixel(screen, 40, 145)); // stage2.png
        assertTrue(redPixelsOfLocked(screen) > 0);
    }

    @Test
    public void arrowsMoveTheHighlightAndTheStageWithWrapping() {
        // Items wrap: up from 0 is item 5; stages wrap too, left from 0 is stage 2.
        menu.keyPressed(Host.UP);
        assertEquals(5, menu.textNum);
        menu.keyPressed(Host.DOWN);
        assertEquals(0, menu.textNum);
        menu.keyPressed(Host.LEFT);
        assertEquals(2, menu.selection);
        menu.keyPressed(Host.RIGHT);
        assertEquals(0, menu.selection);
    }

    @Test
    public void fireOnALockedStageLeavesTheMenu() throws InterruptedException {
        menu.keyPressed(Host.RIGHT);
        menu.keyPressed(Host.FIRE);
        // The pause gives a game time to start; the menu still shown, state 0 and a null game
        // thread show none did.
        Thread.sleep(100);
        assertSame(menu, app.display.getCurrent());
        assertEquals(0, menu.screenState);
        assertNull(app.gameThread);
    }

    @Test
    public void helpTurnsEightPagesAndReturnsToTheMenu() {
        select(3);
        menu.keyPressed(Host.FIRE);
        // Each FIRE turns one page; the ninth returns to state 0 and resets helpPage.
        for (int page = 0; page < 8; page++) {
            assertEquals(2, menu.screenState);
            assertEquals(page, menu.helpPage);
            paintMenu();
            menu.keyPressed(Host.FIRE);
        }
        assertEquals(0, menu.screenState);
        assertEquals(0, menu.helpPage);
    }

    @Test
    public void highscoresAndAboutReturnOnFire() {
        select(2);
        menu.keyPressed(Host.FIRE);
        // Highscores is state 4 and About is state 3; one FIRE leaves each.
        assertEquals(4, menu.screenState);
        paintMenu();
        menu.keyPressed(Host.FIRE);
        assertEquals(0, menu.screenState);

        select(4);
        menu.keyPressed(Host.FIRE);
        assertEquals(3, menu.screenState);
        menu.keyPressed(Host.FIRE);
        assertEquals(0, menu.screenState);
    }

    @Test
    public void exitEndsTheMidlet() {
        // Up from item 0 wraps to Exit.
        menu.keyPressed(Host.UP);
        menu.keyPressed(Host.FIRE);
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
        assertNull(app.gameScreen);
    }

    void select(int item) {
        while (menu.textNum != item) {
            menu.keyPressed(Host.DOWN);
        }
    }

    Image paintMenu() {
        Image screen = Image.createImage(menu.getWidth(), menu.getHeight());
        menu.paint(screen.getGraphics());
        return screen;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte that getRGB returns.
        return rgb[0] & 0xFFFFFF;
    }

    // red text where "Locked" is drawn, left of the menu items and above the stage picture
    static int redPixelsOfLocked(Image screen) {
        int count = 0;
        for (int y = 113; y < 129; y++) {
            for (int x = 10; x < 50; x++) {
                int rgb = pixel(screen, x, y);
                // A pixel counts when red is above 0x80 and green below it; blue is not checked.
                if ((rgb >> 16) > 0x80 && ((rgb >> 8) & 0xFF) < 0x80) {
                    count++;
                }
            }
        }
        return count;
    }
}
