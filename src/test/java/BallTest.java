/*
 * Checks Ball's edge wrapping, angle wrapping and speed cap in a 100 by 80 frame, set in the
 * static FrameSizes fields before each test.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class BallTest {

    Ball ball = new Ball();

    @Before
    public void setFrame() {
        FrameSizes.width = 100;
        FrameSizes.height = 80;
    }

    @Test
    public void moveWrapsAtTheFrameEdges() {
        ball.setPosition(1, 40);
        // -256 moves one pixel, as positions carry 8 fraction bits; from x=1 the expected x is 98,
        // and one step right from 98 lands back on 1.
        ball.setSpeed(-256, 0);
        ball.move();
        assertEquals(98, ball.x);
        ball.setSpeed(256, 0);
        ball.move();
        assertEquals(1, ball.x);
        assertEquals(98, ball.oldX);

        ball.setPosition(50, 78);
        ball.setSpeed(0, 256);
        ball.move();
        assertEquals(1, ball.y);
        ball.setSpeed(0, -256);
        ball.move();
        assertEquals(78, ball.y);
    }

    @Test
    public void rotateKeepsTheAngleIn0To31() {
        // Angles wrap modulo 32: 0-1 gives 31, 31+16=47 gives 15, 15+17=32 gives 0.
        ball.rotate(-1);
        assertEquals(31, ball.angle);
        ball.rotate(16);
        assertEquals(15, ball.angle);
        ball.rotate(17);
        assertEquals(0, ball.angle);
    }

    @Test
    public void accelerateStopsGrowingAtMagnitude512() {
        ball.angle = 16;
        for (int i = 0; i < 3; i++) {
            ball.accelerate();
        }
        // After three calls at angle 16, which points left, dx is expected at -384, the same as
        // stepX[16]; a fourth call leaves it there.
        assertEquals(-384, ball.dx);
        assertEquals(0, ball.dy);
        ball.accelerate();
        assertEquals(-384, ball.dx);
    }
}
