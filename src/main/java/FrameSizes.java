// Base of the moving sprites: the frame they wrap around in, the direction tables and a
// fixed-point position and speed. Directions run 0 to 31: 0 points right, 8 down, 16 left, 24 up.
public class FrameSizes {

    // the frame the sprites wrap around in; GameScreen2.initSprites sets it
    public static int width;
    public static int height;

    // 64*cos and 64*sin of each direction, the x and y parts that accelerate adds
    public static int sinTable[] = new int[]{64, 63, 59, 53, 45, 36, 24, 12, 0, -12, -24, -36, -45, -53, -59, -63,
        -64, -63, -59, -53, -45, -36, -24, -12, 0, 12, 24, 36, 45, 53, 59, 63};
    public static int cosTable[] = new int[]{0, 12, 24, 36, 45, 53, 59, 63, 64, 63, 59, 53, 45, 36, 24, 12,
        0, -12, -24, -36, -45, -53, -59, -63, -64, -63, -59, -53, -45, -36, -24, -12};

    // the speed for each direction, 384*cos and 384*sin (1.5 px per move)
    public static int stepX[] = new int[]{384, 377, 355, 319, 272, 213, 147, 75, 0, -75, -147, -213, -272, -319, -355, -377,
        -384, -377, -355, -319, -272, -213, -147, -75, 0, 75, 147, 213, 272, 319, 355, 377};
    public static int stepY[] = new int[]{0, 75, 147, 213, 272, 319, 355, 377, 384, 377, 355, 319, 272, 213, 147, 75,
        0, -75, -147, -213, -272, -319, -355, -377, -384, -377, -355, -319, -272, -213, -147, -75};

    // position in pixels
    public int x, y;
    // position and speed with 8 fraction bits
    public int fx, fy;
    public int dx, dy;
    // position before the last move
    public int oldX, oldY;

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        fx = x << 8;
        fy = y << 8;
    }

    public void setSpeed(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
    }
}
