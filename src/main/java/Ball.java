// A moving sprite with:
// - fixed-point movement
// - wrap-around at the 4 edges
// - rotation
// - acceleration in the direction it points to
public class Ball extends FrameSizes {
  public boolean launched;
  public byte angle;
  public int speed, speedLimit, bounceRow, bounceCol;
  // Reset the ball
  public final void reset() {
    angle = 0;
    // place the ball in the center of the playfield
    setPosition(FrameSizes.width >> 1, FrameSizes.height >> 1);

    // stop the ball
    dx = dy = 0;

	launched = true;
    rotate(0);
  }

  // Move the ball according to its speed
  public final void move() {
    oldX = x;
	oldY = y;
    // fx and fy are fixed point with 8 fraction bits. fx 25600 gives x 100, and dx 384 moves 1.5
    // px per call.
    fx += dx;
    fy += dy;
    x = fx >> 8;
    y = fy >> 8;
	// wrap around at the edges
	if (x <= 0) {
	  setPosition(FrameSizes.width - 2, y);
	} else if (x >= FrameSizes.width - 1) {
	  setPosition(1, y);
	} else if (y <= 0) {
	  setPosition(x, FrameSizes.height - 2);
	} else if (y >= FrameSizes.height - 1) {
	  setPosition(x, 1);
	}
  }

  // Set the ball angle
  public final void rotate(int nAngle) {
    angle += nAngle;

    // Keeps angle in 0 to 31. Rotating -1 from 0 gives 31.
    if (angle > 31) {
		angle -= 32;
    } else if (angle < 0) {
      angle += 32;
    }
  }

  // Accelerate the ball in the direction it is pointing to
  public final void accelerate() {
    int x2, y2;

	x2 = dx + (FrameSizes.sinTable[angle] << 1);
    y2 = dy + (FrameSizes.cosTable[angle] << 1);
    // only accept the new speed while its magnitude stays below 512
    if (((x2 * x2) + (y2 * y2)) < 262144) {
		dx = x2;
		dy = y2;
    }
  }
}
