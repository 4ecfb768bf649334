/*
 * Runs one brick-breaker play screen on a MIDP canvas. It keeps the score, the bonus timers and
 * the power-up mode, while the bricks grid, balls, paddle, tick counter and lives live on the
 * shared canvas object. update advances one tick: it moves the paddle, balls, falling bonus,
 * missiles and scenery, then requests a repaint and sleeps to pad the tick to about 50 ms. render
 * draws the frame, but it also changes state: it recounts bricks, runs brick collisions, clears
 * stale bricks and steps the destroyed-brick animation. handleKeyPress and aimBall turn key input
 * into changes to that same state.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {

	// reference to the canvas object
	public  GameScreen2 canvas;

	// shift values
	public int shifts[]=new int[2];

	// index of the current theme
	public int theme=2;

	public int offsetX=-60;

	// index table
	public int wave[]=new int [10];

	// table of signs
	public int waveSign[]=new int [10];

	// enables the paddle auto-move
	public boolean autoMove=true;

	public String message="";

	/**
	 * Pixel origin of the brick grid; cell (row i, column j) starts at x 16*j+gridX and y
	 * 12*i+gridY, and each brick is drawn 16 by 10.
	 */
	public int gridX,gridY;

	/**
	 * Cycles through 0..208 in update; a value past 208 restarts at 0.
	 */
	public int frameCounter=0;

	// scroll values
	public int scrollX=0,scrollY=0;

	// ticks since the last ball bounce, used for the hit animation
	public int hitState=0;

	// the current base frame of the ball sprite
	public int ballBaseFrame=0;

	public int ticks=0;

	/**
	 * Set on each main-ball bounce; update turns it into hitState and clears it once the hit
	 * animation has run out.
	 */
	public boolean bounceFlag=false;

	// the tick when the ball bounced
	public int bounceTime;

	// current player score
	public int score=0;

	// the position of the falling bonus
	public Position powerUp=new Position(0,-1);

	// the tick when the last bonus was caught
	public int bonusStart=-1;

	// which bonus is active
	public int powerMode=-1;

	// the index of the power-up that is currently falling
	// used to layout the appropriate image
	public int powerIndex=-1;

	/**
	 * Both stay null until FIRE is pressed in powerMode 3. update then moves each one up 2 px per
	 * tick and nulls it once it is a full image height above the top.
	 */
	public Position missiles[]=new Position[2];

	// the horizontal positions of the clouds
	public int cloudX[]=new int[5];

	// vertical positions of the clouds
	public int cloudY[]=new int[5];

	// the y position of the horizon
	public int horizonY;

	public int levelLimit=1000;

	/**
	 * Rebuilt as the count of live bricks (values of 0 or more) on every checkBrickHits and render
	 * pass.
	 */
	public int visibleBricks=100;

	// the tick of the last brick hit
	public int lastHitTime=200000;

	// if we are quitting the game
	public boolean quitting=false;


	/**
	 * The canvas must already hold a themeImages table with rows 0 to 2 of at least 7 slots.
	 * Otherwise the loadTheme calls below fail.
	 */
	public GameScreen(GameScreen2 canvas) {
		
		this.canvas=canvas;

		// fill the wave tables
		wave[0]=0;
		// Only the values are set here: 0,1,2,3,4,4,3,2,1,0.
		wave[1]=1;
		wave[2]=2;
		wave[3]=3;
		wave[4]=4;

		wave[5]=4;
		wave[6]=3;
		wave[7]=2;
		wave[8]=1;
		wave[9]=0;

		waveSign[0]=1;
		waveSign[1]=1;
		waveSign[2]=1;
		waveSign[3]=1;
		waveSign[4]=-1;

		waveSign[5]=-1;
		waveSign[6]=1;
		waveSign[7]=1;
		waveSign[8]=1;
		waveSign[9]=1;

		// initialize the field position
		gridX=8;
		// With gridX 8, column 0 starts at x 8 and row 0 at y 20.
		gridY=20;

		// set the initial position of the clouds
        cloudX[0]=0;cloudY[0]=0;
        cloudX[1]=70;cloudY[1]=25;
        cloudX[2]=40;cloudY[2]=40;
        cloudX[3]=10;cloudY[3]=70;
        cloudX[4]=90;cloudY[4]=5;

        // load all themes
        loadTheme(0);
        // loadTheme also assigns theme, so after the last call the screen starts on theme 2.
        loadTheme(1);
        loadTheme(2);
	}

	/**
	 * Fills row themeIndex of canvas.themeImages and makes that theme current. Slots in theme 0: 0
	 * to 4 are cloud layers, 5 is land and 6 is mountains. Theme 1 fills slots 0 to 2. Theme 2
	 * fills 0 to 3, 5 and 6. Each block is one try, so a failed load skips the remaining loads of
	 * that theme and leaves those slots as they were.
	 */
	public void loadTheme(int themeIndex) {

		theme=themeIndex;

		if (themeIndex==0) {

			try {
				canvas.themeImages[themeIndex][0]=Image.createImage("/cloud0.png");
				canvas.themeImages[themeIndex][1]=Image.createImage("/cloud1.png");
				canvas.themeImages[themeIndex][2]=Image.createImage("/cloud2.png");
				canvas.themeImages[themeIndex][3]=Image.createImage("/cloud3.png");
				canvas.themeImages[themeIndex][4]=Image.createImage("/cloud4.png");
				canvas.themeImages[themeIndex][5]=Image.createImage("/land.png");
				canvas.themeImages[themeIndex][6]=Image.createImage("/mount2.png");

			} catch (IOException e) {}
		}

		if (themeIndex==1) {

			try {
				canvas.themeImages[themeIndex][0]=Image.createImage("/stars.png");
				canvas.themeImages[themeIndex][1]=Image.createImage("/s1.png");
				canvas.themeImages[themeIndex][2]=Image.createImage("/asteroids.png");
				

			} catch (IOException e) {}
		}

		if (themeIndex==2) {

			try {
				canvas.themeImages[themeIndex][0]=Image.createImage("/fs.png");
				canvas.themeImages[themeIndex][1]=Image.createImage("/fs2.png");
				canvas.themeImages[themeIndex][2]=Image.createImage("/planet.png");
				canvas.themeImages[themeIndex][3]=Image.createImage("/mars.png");
				canvas.themeImages[themeIndex][5]=Image.createImage("/land3.png");
				canvas.themeImages[themeIndex][6]=Image.createImage("/mount3.png");
			} catch (IOException e) {}
		}
	}

	/**
	 * Recounts live bricks and runs hitBrick for each one against the given ball. One pass can
	 * destroy several bricks, and hitBrick's -1 writes are visible to later cells in the same
	 * loop.
	 */
	public void checkBrickHits(Ball ball) {

		visibleBricks=0;

		for (int i=0;i<canvas.bricks.length;i++)
			for (int j=0;j<canvas.bricks[i].length;j++) {
				{
					if (canvas.bricks[i][j]>-1) {
						visibleBricks++;
						hitBrick(16*j+gridX,12*i+gridY,j,i, ball);
					}
				}
			}
	}

	/**
	 * Draws back to front: background, bricks, horizon scenery, falling bonus, missiles, paddle,
	 * balls, bonus bar, aim line, then the HUD text on top. Because brick collisions and the
	 * destroyed-brick animation run here, their pace follows the repaint rate, not only update's
	 * ticks.
	 */
	public void render(Graphics g) {

        // paint the background
		if (theme==0) {
			g.setColor(0x65bdfb);
			g.fillRect(0,0,canvas.getWidth(),canvas.getHeight());

			// paint the clouds
			g.drawImage(canvas.themeImages[theme][0],0,0,0);

			// Slot 0 is drawn fixed at the origin; slots 1 to 4 drift with cloudX and cloudY.
			for (int i=1;i<5;i++)
				g.drawImage(canvas.themeImages[theme][i],cloudX[i],cloudY[i],0);
		}

		if (theme==1) {
			g.setColor(0x40204);
			g.fillRect(0,0,canvas.getWidth(),canvas.getHeight());

			g.drawImage(canvas.themeImages[theme][0],cloudX[0],0,0);

			// Second copy is anchored by its right edge at cloudX[0], so it ends where the first
			// copy begins. As update pushes cloudX[0] right and resets it to 0, the strip wraps
			// without a gap.
			g.drawImage(canvas.themeImages[theme][0],cloudX[0],0,Graphics.TOP|Graphics.RIGHT);

			g.drawImage(canvas.themeImages[theme][1],0,10,0);
		}

		if (theme==2) {
			g.setColor(0xff3838);
			g.fillRect(0,0,canvas.getWidth(),canvas.getHeight());
			g.drawImage(canvas.themeImages[theme][3],0,0,0);
            g.drawImage(canvas.themeImages[theme][2],canvas.getWidth(),0,Graphics.TOP|Graphics.RIGHT);
			g.drawImage(canvas.themeImages[theme][1],cloudX[1],cloudY[1],0);
			g.drawImage(canvas.themeImages[theme][0],cloudX[0],cloudY[0],0);


		}

		g.setColor(0xffffff);
		g.setFont(UiAppConstants.menuFont);


		visibleBricks=0;

		for (int i=0;i<canvas.bricks.length;i++)
		for (int j=0;j<canvas.bricks[i].length;j++) {
			{
				if (canvas.bricks[i][j]>-1) {
					visibleBricks++;
					// Clips to the brick cell and shifts the sprite strip left by value*16, so the
					// brick's value picks the 16-px column. For example, value 3 draws the strip
					// at x-48, which shows strip pixels 48 to 63.
					g.setClip(16*j+gridX,12*i+gridY,16,10);
					g.drawImage(canvas.brickImages[0],16*j+gridX-canvas.bricks[i][j]*16,12*i+gridY,0);

					// If more than 600 ticks pass with no brick hit, the live brick being drawn is
					// cleared and the timer restarts. With the initial lastHitTime of 200000, this
					// cannot fire before tick 200601 unless a hit resets the timer first.
					if (canvas.time-lastHitTime>600) {
						canvas.bricks[i][j]=-1;
						lastHitTime=canvas.time;
					}

					hitBrick(16*j+gridX,12*i+gridY,j,i, canvas.ball);

					// The second ball collides only while powerMode 8 keeps it in play.
					if (powerMode==8) {
						hitBrick(16*j+gridX,12*i+gridY,j,i, canvas.secondBall);
					}

					if (powerMode==3) {
						checkMissileHit(16*j+gridX,12*i+gridY,j,i);
					}
				}
				else {
					// Destroyed bricks count down from -1. Once a brick reaches -6 its animation
					// is done and it is no longer drawn.
					if (canvas.bricks[i][j]<=-6) continue;

					// let the destroyed brick fall down
					{
					// The negative value is used as a y offset, so the piece is drawn 1 to 5 px
					// above its cell on successive frames, using the column stored in brickFrames.
					// Each frame decrements the value: -1 draws and becomes -2, and so on until -5
					// draws and becomes -6.
					g.setClip(16*j+gridX,12*i+canvas.bricks[i][j]+gridY,16,10);
					g.drawImage(canvas.brickImages[1],16*j+gridX-canvas.brickFrames[i][j]*16,12*i+canvas.bricks[i][j]+gridY,0);
					canvas.bricks[i][j]--;
					}
				}
			}

		}

		g.setClip(0,0,canvas.getWidth(),canvas.getHeight());

		// Horizon scenery sits 15 px above the paddle's top.
		horizonY=canvas.paddle.y-15;

		// paint the mountains

		if (theme==0 || theme==2) {

			g.drawImage(canvas.themeImages[theme][6],0,canvas.paddle.y-15,0);
			// The second mountain copy is placed one image width to the right. Land is drawn
			// directly below the mountain image.
			g.drawImage(canvas.themeImages[theme][6],canvas.themeImages[theme][6].getWidth(),canvas.paddle.y-15,0);
			g.drawImage(canvas.themeImages[theme][5],0,canvas.paddle.y-15+canvas.themeImages[theme][6].getHeight(),0);
		}
		else {

		  g.drawImage(canvas.themeImages[theme][2],0,canvas.paddle.y-15,0);
		  // Theme 1 has no slots 5 or 6, so its slot 2 image is tiled twice with a 5 px overlap
		  // instead.
		  g.drawImage(canvas.themeImages[theme][2],canvas.themeImages[theme][2].getWidth()-5,canvas.paddle.y-15,0);
		}



		// A y of -1 means no bonus is falling. The 16x16 clip picks column powerIndex from the
		// power-up strip.
		if (powerUp.getY()>0) {
			 g.setClip(powerUp.getX(),powerUp.getY(),16,16);
		     g.drawImage(canvas.powerUpImage,powerUp.getX()-powerIndex*16,powerUp.getY(),0);
		}

		if (powerMode==3) {
			// While no missile is in flight, the two missiles are drawn docked at the paddle's
			// left and right ends, at the same spots FIRE launches them from.
			if (missiles[0]==null && missiles[1]==null) {
				g.setClip(canvas.paddle.x,canvas.paddle.y-canvas.missileImage.getHeight()+8,8,13);
				g.drawImage(canvas.missileImage,canvas.paddle.x,canvas.paddle.y-canvas.missileImage.getHeight()+8,0);

				g.setClip(canvas.paddle.x+canvas.paddleImage.getWidth()-canvas.missileImage.getWidth(),canvas.paddle.y-canvas.missileImage.getHeight()+8,8,13);
				g.drawImage(canvas.missileImage,canvas.paddle.x+canvas.paddleImage.getWidth()-canvas.missileImage.getWidth(),canvas.paddle.y-canvas.missileImage.getHeight()+8,0);
				g.setClip(0,0,canvas.getWidth(),canvas.getHeight());

			}
			else {
				g.drawImage(canvas.missileImage,missiles[0].getX(),missiles[0].getY(),0);
				g.drawImage(canvas.missileImage,missiles[1].getX(),missiles[1].getY(),0);
			}
		}

		// paint the paddle
		g.setClip(0,0,canvas.getWidth(),canvas.getHeight());

		// powerMode 5 draws the wide paddle image and 6 the narrow one. These match the 60 and 20
		// px widths set by activatePowerUp.
		if (powerMode==5)
			g.drawImage(canvas.paddleSizeImages[0],canvas.paddle.x,canvas.paddle.y,0);
		else
		if (powerMode==6)
			g.drawImage(canvas.paddleSizeImages[1],canvas.paddle.x,canvas.paddle.y,0);
		else
		// else paint the ordinary paddle
			g.drawImage(canvas.paddleImage,canvas.paddle.x,canvas.paddle.y,0);

		// paint the ball, using the hit frames right after a bounce
		if (powerMode!=4) {
			// For the three ticks after a bounce, a hit frame is chosen by direction quadrant.
			// Rightward frames are drawn 10 px left, and downward frames 8 px up, of the ball
			// position. Zero dx or dy falls back to the plain sprite.
			if (hitState!=0 )
			{
				if (canvas.ball.dy<0) {
					if (canvas.ball.dx<0)
					  g.drawImage(canvas.ballHitImages[0],canvas.ball.x,canvas.ball.y,0);
					if (canvas.ball.dx==0)
				      g.drawImage(canvas.ballImage,canvas.ball.x,canvas.ball.y,0);
					if (canvas.ball.dx>0)
						 g.drawImage(canvas.ballHitImages[1],canvas.ball.x-10,canvas.ball.y,0);

				}

				if (canvas.ball.dy==0)
					  g.drawImage(canvas.ballImage,canvas.ball.x,canvas.ball.y,0);


				if (canvas.ball.dy>0) {
					if (canvas.ball.dx<0)
						 g.drawImage(canvas.ballHitImages[3],canvas.ball.x,canvas.ball.y-8,0);
					if (canvas.ball.dx==0)
						 g.drawImage(canvas.ballImage,canvas.ball.x,canvas.ball.y,0);
					if (canvas.ball.dx>0)
					 g.drawImage(canvas.ballHitImages[2],canvas.ball.x-10,canvas.ball.y-8,0);

				}
			}
			else {
				g.drawImage(canvas.ballImage,canvas.ball.x,canvas.ball.y,0);
			}
		}
		else {

			// Same quadrant choice as above, using the fireball images while powerMode 4 is
			// active.
			if (hitState!=0 )
			{
				if (canvas.ball.dy<0) {
					if (canvas.ball.dx<0)
					  g.drawImage(canvas.fireBallHitImages[0],canvas.ball.x,canvas.ball.y,0);
					if (canvas.ball.dx==0)
				      g.drawImage(canvas.fireBallImage,canvas.ball.x,canvas.ball.y,0);
					if (canvas.ball.dx>0)
						 g.drawImage(canvas.fireBallHitImages[1],canvas.ball.x-10,canvas.ball.y,0);

				}

				if (canvas.ball.dy==0)
					  g.drawImage(canvas.fireBallImage,canvas.ball.x,canvas.ball.y,0);


				if (canvas.ball.dy>0) {
					if (canvas.ball.dx<0)
						 g.drawImage(canvas.fireBallHitImages[3],canvas.ball.x,canvas.ball.y-8,0);
					if (canvas.ball.dx==0)
						 g.drawImage(canvas.fireBallImage,canvas.ball.x,canvas.ball.y,0);
					if (canvas.ball.dx>0)
					 g.drawImage(canvas.fireBallHitImages[2],canvas.ball.x-10,canvas.ball.y-8,0);

				}
			}
			else {
				g.drawImage(canvas.fireBallImage,canvas.ball.x,canvas.ball.y,0);
			}

		}

		if (powerMode==8) {
			g.drawImage(canvas.ballImage,canvas.secondBall.x,canvas.secondBall.y,0);
		}

		// The bar width is (300-elapsed)/5: 60 px when caught, 30 px after 150 ticks, and 0 at 300
		// ticks, when update ends the bonus.
		if (bonusStart>0) {
			// show the active power-up and a bar with its remaining time
			 g.setClip(0,canvas.getHeight()-16,16,16);
	         g.drawImage(canvas.powerUpImage,0-powerIndex*16,canvas.getHeight()-16,0);

	         g.setClip(20,canvas.getHeight()-16,(300-(canvas.time-bonusStart))/5,16);
	         g.drawImage(canvas.bonusBarImage,20,canvas.getHeight()-16,0);
	         g.setClip(0,0,canvas.getWidth(),canvas.getHeight());

		}

		// In powerMode 0 a red line shows a quarter of the ball's step vector, drawn from the
		// ball's centre (x+3, y+3).
		if (powerMode==0 && canvas.ballMoving) {

			int speedX,speedY;

			speedX=FrameSizes.stepX[canvas.ball.angle]/4;
			speedY=FrameSizes.stepY[canvas.ball.angle]/4;

			g.setClip(0,0,canvas.getWidth(),canvas.getHeight());
			g.setColor(0xff0000);
			g.drawLine(canvas.ball.x+3,canvas.ball.y+3,canvas.ball.x+speedX+3,canvas.ball.y+speedY+3);
		}


		g.setClip(0,0,canvas.getWidth(),canvas.getHeight());


        g.setColor(0xff);
        g.setFont(UiAppConstants.menuFont);

	    g.drawString("Score: "+Integer.toString(score),0,0,0);
	    g.drawString("Level "+Integer.toString(canvas.levelNr+1),canvas.getWidth(),0,Graphics.TOP|Graphics.RIGHT);

	    // One ball icon per life, starting 50 px from the right edge and spaced 10 px apart.
	    for (int i=0;i<canvas.lifeCount;i++)
	       g.drawImage(canvas.ballImage,canvas.getWidth()-50+i*10,canvas.getHeight()-12,0);

	    if (canvas.paused) {
	    	g.setFont(UiAppConstants.menuFont);
	    	g.setColor(0x777777);
	    	g.drawString("Paused",canvas.paddle.x,canvas.paddle.y-15,0);
	    }

	    // This flag is read here and toggled by handleKeyPress.
	    if (!canvas.app.menu.soundEnabled) {
	    	g.setFont(UiAppConstants.menuFont);
	    	g.setColor(0x777777);
	    	g.drawString("Mute",0,canvas.paddle.y-15,0);
	    }

	}

	/**
	 * Runs one game tick: paddle, wall and paddle bounces, ball motion, loss of a life, scenery,
	 * power-ups, missiles, then repaint and frame pacing. The tick counter canvas.time drives
	 * every timer in this class.
	 */
	public void update() {

		int i;

		// advance the tick counter
		canvas.time++;

		// the ball speed grows with the level
		canvas.ballSpeed=canvas.levelNr/15+1;


        // Remembers the paddle direction; FIRE uses it to pick the launch angle (20 for 0, 28 for
        // 4).
        if (canvas.paddle.dx>0)
        	ballBaseFrame=0;
        else ballBaseFrame=4;


        // Any angle that is a multiple of 8 is turned by 4 before the ball moves.
        if (canvas.ball.angle%8==0)
        canvas.ball.rotate(4);


        // Start of the tick's work, used at the end to sleep away the rest of a 50 ms frame.
        long startTime=System.currentTimeMillis();

       // move the paddle
       if (autoMove) {
    	   // Auto-move takes ballSpeed*2 paddle steps per tick. Reaching either edge reverses the
    	   // paddle, pushes it back in with extra moves and turns auto-move off until a key turns
    	   // it on again.
    	   for (int t=0;t<canvas.ballSpeed*2;t++)
       {
    	   canvas.paddle.move();

  	   if (canvas.paddle.x<5 && canvas.paddle.dx<0)
  	   {
  		canvas.paddle.dx=-canvas.paddle.dx;
  	    canvas.paddle.rotate(16);
  		canvas.paddle.accelerate();
  		canvas.paddle.accelerate();

  		canvas.paddle.move();
  		canvas.paddle.move();
  		canvas.paddle.move();
  		autoMove=false;

  	   }
  	   if (canvas.paddle.x>canvas.getWidth()-canvas.paddleWidth-5 && canvas.paddle.dx>0)
  	   {
  		canvas.paddle.dx=-canvas.paddle.dx;
  	    canvas.paddle.rotate(16);
  	    canvas.paddle.accelerate();
		canvas.paddle.accelerate();
		canvas.paddle.move();
		canvas.paddle.move();
		autoMove=false;
  	   }

       }

    	   // One acceleration per tick while auto-moving.
    	   canvas.paddle.accelerate();

       }

       // Side walls are at x 8 and width-20, and the top wall at y 5. Each bounce sets a fixed
       // angle for the new direction and negates one speed component. Only the main ball starts
       // the hit animation.
       if (canvas.ball.x<8 && canvas.ball.dx<0)
       {

		if (canvas.ball.dy<0) canvas.ball.angle=27;
		if (canvas.ball.dy>0) canvas.ball.angle=4;

    	canvas.ball.dx=-canvas.ball.dx;

    	bounceTime=canvas.time;
    	bounceFlag=true;
       }

       if (canvas.secondBall.x<8 && canvas.secondBall.dx<0 && powerMode==8)
       {
           if (canvas.secondBall.dy<0) canvas.secondBall.angle=27;
           if (canvas.secondBall.dy>0) canvas.secondBall.angle=4;

    	   canvas.secondBall.dx=-canvas.secondBall.dx;
       }

       if (canvas.ball.x>canvas.getWidth()-20 && canvas.ball.dx>0)
       {
		if (canvas.ball.dy<0) canvas.ball.angle=16;
		if (canvas.ball.dy>0) canvas.ball.angle=12;


    	canvas.ball.dx=-canvas.ball.dx;
    	bounceFlag=true;
    	bounceTime=canvas.time;
       }

       if (canvas.secondBall.x>canvas.getWidth()-20 && canvas.secondBall.dx>0 && powerMode==8)
       {
           if (canvas.secondBall.dy<0) canvas.secondBall.angle=16;
           if (canvas.secondBall.dy>0) canvas.secondBall.angle=12;
    	   canvas.secondBall.dx=-canvas.secondBall.dx;
       }

       if (canvas.ball.y<5 && canvas.ball.dy<0)
       {
    	   if (canvas.ball.dx<0) canvas.ball.angle=12;
    	   if (canvas.ball.dx>0) canvas.ball.angle=4;

    	   canvas.ball.dy=-canvas.ball.dy;
    	   bounceFlag=true;
    	   bounceTime=canvas.time;
       }

       if (canvas.secondBall.y<5 && canvas.secondBall.dy<0 && powerMode==8)
       {
    	   if (canvas.secondBall.dx<0) canvas.secondBall.angle=12;
    	   if (canvas.secondBall.dx>0) canvas.secondBall.angle=4;

    	   canvas.secondBall.dy=-canvas.secondBall.dy;
       }

       // A paddle hit needs the ball's bottom (y+5) below the paddle top, the ball's 7 px span
       // fully inside the paddle, and downward motion.
       if (canvas.ball.y+5>canvas.paddle.y && canvas.ball.x>canvas.paddle.x
		   && canvas.ball.x+7<canvas.paddle.x+canvas.paddleWidth && canvas.ball.dy>0)
       {

    	   // sticky paddle
    	   if (powerMode==1) {
    		   // Sticky mode stops the ball. Since ballMoving is now false, later ticks pin it
    		   // above the paddle centre until FIRE relaunches it.
    		   canvas.ballMoving=false;
    		   canvas.ball.setSpeed(0,0);
    	   }
    	   else {

	    	   canvas.ball.dy=-canvas.ball.dy;

	    	   // define the section index
	    	   int segi;

	    	   int cx;

              // segi is the ball's centre x, and cx is a tenth of the paddle width. With width 40
              // and paddle.x 100, cx is 4. On the left half (up to 120): below 108 gives 18, 108
              // to 111 gives 20, and 112 to 120 gives 22. On the right half: below 128 gives 26,
              // 128 to 131 gives 28, and 132 or more gives 30.
              segi=canvas.ball.x+3;
              cx=canvas.paddleWidth/10;

              // the bounce angle depends on the paddle section that was hit
              if (segi<=canvas.paddle.x+canvas.paddleWidth/2) {
            	  if (segi<canvas.paddle.x+cx*2) { canvas.ball.angle=18; }
            	  else
  				  if (segi>=canvas.paddle.x+cx*2 && segi<canvas.paddle.x+cx*3)  { canvas.ball.angle=20; }
  				  else
  				  if (segi>=canvas.paddle.x+cx*3) { canvas.ball.angle=22; }

               }
              else {
              if (segi<canvas.paddle.x+cx*5+cx*2) { canvas.ball.angle=26; }
			   else
				   if (segi>=canvas.paddle.x+cx*5+cx*2 && segi<canvas.paddle.x+cx*5+cx*3)  { canvas.ball.angle=28; }
				   else
				   if (segi>=canvas.paddle.x+cx*5+cx*3)  { canvas.ball.angle=30; }
                 }

              canvas.ball.setSpeed(FrameSizes.stepX[canvas.ball.angle],FrameSizes.stepY[canvas.ball.angle]);

    	   bounceTime=canvas.time;
    	   bounceFlag=true;
    	   }
       }// if collision

       // The second ball also bounces whenever it falls below the paddle line, so in powerMode 8
       // it is never lost.
       if ((canvas.secondBall.y+5>canvas.paddle.y && canvas.secondBall.x>canvas.paddle.x
		   && canvas.secondBall.x+7<canvas.paddle.x+canvas.paddleWidth && canvas.secondBall.dy>0) || (canvas.secondBall.y>canvas.paddle.y && canvas.secondBall.dy>0))
       {

    	   if (powerMode==8) {
	    	   canvas.secondBall.dy=-canvas.secondBall.dy;

	    	   // Whenever both speeds are nonzero, the resulting angle depends only on the
	    	   // paddle's direction: 28 while it moves right and 20 while it moves left.
	    	   if (canvas.secondBall.dx<0 && canvas.paddle.dx<0) { canvas.secondBall.angle=20; }
	    	   if (canvas.secondBall.dx<0 && canvas.paddle.dx>0) { canvas.secondBall.angle=28; }

	    	   if (canvas.secondBall.dx>0 && canvas.paddle.dx>0) { canvas.secondBall.angle=28; }
	    	   if (canvas.secondBall.dx>0 && canvas.paddle.dx<0) { canvas.secondBall.angle=20; }
    	   }
       }// if collision


       // hitState is 0 on the bounce tick and 1, 2, 3 on the next three ticks. On the fourth tick
       // it passes 3, is reset to 0 and the flag is cleared. render shows hit frames only while
       // hitState is nonzero.
       if (bounceFlag) {

    	   hitState=canvas.time-bounceTime;
    	   if (hitState>3) { hitState=-1; }
    	   if (hitState<0) { hitState=0; bounceFlag=false; }
       }

       // move the ball
       if (canvas.ballMoving)
       {
    	   // The main ball is not moved while powerMode 3 is active. Otherwise it makes one base
    	   // move, plus an extra move every third tick at speed 1, every second tick at speed 2 or
    	   // every tick at speed 3. Only the extra moves are followed by a brick check here.
    	   if (powerMode!=3) {
    		   canvas.ball.move();

    	   if (canvas.ballSpeed==1 && canvas.time%3==0)
    	   {
 		   canvas.ball.move();
 		   checkBrickHits(canvas.ball);
    	   }

    	   if (canvas.ballSpeed==2 && canvas.time%2==0)
    	   {
    		   canvas.ball.move();
    	       checkBrickHits(canvas.ball);
    	   }

    	   if (canvas.ballSpeed==3)
    	   {
    		   canvas.ball.move();
    	       checkBrickHits(canvas.ball);
    	   }

    	   canvas.ball.accelerate();
    	   }

       }
       else
       {
    	   // A resting ball follows the paddle, 5 px left of its centre and 7 px above its top.
    	   canvas.ball.setPosition(canvas.paddle.x+canvas.paddleWidth/2-5,canvas.paddle.y-7);
       }

       if (powerMode==8)
       {
    	   canvas.secondBall.move();

    	   if (canvas.ballSpeed==1 && canvas.time%3==0)
    	   {
 		   canvas.secondBall.move();
 		   checkBrickHits(canvas.secondBall);
    	   }

    	   if (canvas.ballSpeed==2 && canvas.time%2==0)
    	   {
    		   canvas.secondBall.move();
    	       checkBrickHits(canvas.secondBall);
    	   }

    	   if (canvas.ballSpeed==3)
    	   {
    		   canvas.secondBall.move();
    	       checkBrickHits(canvas.secondBall);
    	   }

    	   canvas.secondBall.accelerate();
       }

       // The ball is lost once its bottom passes 15 px above the screen bottom. It is parked under
       // the paddle, stopped, set to angle 20 and costs one life.
       if (canvas.ball.y+5>canvas.getHeight()-15) {

    	   canvas.ball.setPosition(100,100);
    	   canvas.ball.x=canvas.paddle.x;

    	   // place the top of the ball near to the horizon
           canvas.ball.y=canvas.paddle.y+10;

           canvas.ball.setPosition(canvas.ball.x,canvas.ball.y);

           canvas.ball.accelerate();
		   canvas.ball.setSpeed(0,0);

           canvas.ball.angle=20;
           canvas.ballMoving=false;

           // take away one life
           canvas.lifeCount--;
       }

       // control the scroll value
       if (canvas.ball.dx<0)
    	   scrollX--;
       else scrollX++;

       if (canvas.ball.dy<0)
    	   scrollY--;
       else scrollY++;

       // scrollX stays in 0 to width-1 and scrollY in 0 to 109. They change by 1 per tick, so the
       // equality tests catch the upper wrap.
       if (scrollX==canvas.getWidth()) scrollX=0;
       if (scrollY==110) scrollY=0;

       if (scrollX<0)
    	   scrollX+=canvas.getWidth();

       if (scrollY<0)
    	   scrollY+=110;

       if (theme==0) {

	        // Odd cloud layers drift right and even ones left. Each restarts just off the opposite
	        // edge. Slot 0 never moves.
	        for (i=1;i<5;i++) {

	        	if (i%2==1) {

        	      cloudX[i]++;
        	      if (cloudX[i]>canvas.getWidth())
        		    cloudX[i]=-canvas.themeImages[theme][i].getWidth();
        	    }
        	     else {
        	      cloudX[i]--;
        	      if (cloudX[i]<-canvas.themeImages[theme][i].getWidth())
        		     cloudX[i]=canvas.getWidth()+canvas.themeImages[theme][i].getWidth();
        	     }
        	}

       }

       if (theme==1) {

 	      cloudX[0]++;
 	      if (cloudX[0]>canvas.getWidth())
        	cloudX[0]=0;
       }

       if (theme==2) {

    	  // Object 0 moves 2 px right and 3 px up per tick. On leaving the right edge it restarts
    	  // off the left at y 50+nextInt()%30. Java's remainder keeps the sign, so that is 21 to
    	  // 79.
    	  cloudX[0]+=2; cloudY[0]-=3;
    	  if (cloudX[0]>canvas.getWidth()) {
    		  cloudX[0]=-canvas.themeImages[theme][0].getWidth();
    		  cloudY[0]=50+canvas.random.nextInt()%30;
    	  }
    	  if (cloudY[0]<-canvas.themeImages[theme][0].getWidth()) cloudY[0]=canvas.paddle.y-15;

     	  // Object 1 drifts one pixel right and down per tick and wraps on both axes.
     	  cloudX[1]++;
     	  cloudY[1]++;
     	  if (cloudX[1]>canvas.getWidth()) {
     		  cloudX[1]=-canvas.themeImages[theme][1].getWidth();
     		  cloudY[1]=50+canvas.random.nextInt()%30;
     	  }
     	  if (cloudY[1]>canvas.getHeight()) cloudY[1]=-canvas.themeImages[theme][1].getHeight();
        }

       // A falling bonus drops 1 px per tick and is discarded (y -1) once below the screen.
       if (powerUp.getY()>0) {
          powerUp.setY(powerUp.getY()+1);
       }


       if (powerUp.getY()>canvas.getHeight()) {
          powerUp.setY(-1);

       }

       // Catch test against the paddle with a few pixels of slack on each side. activatePowerUp
       // resets y to -1, so one bonus triggers only once.
       if (powerUp.getY()+8>canvas.paddle.y && powerUp.getY()<canvas.paddle.y+10
		   && powerUp.getX()>canvas.paddle.x-6 && powerUp.getX()+16<canvas.paddle.x+canvas.paddleWidth+8)
       {
           activatePowerUp();
       }

       // Bonuses last 300 ticks. Expiry restores the 40 px paddle and normal controls and clears
       // powerMode, which stops the second ball.
       if (bonusStart>0 && canvas.time-bonusStart>300) {

    	    bonusStart=-1;
    	    powerMode=-1;

    	   canvas.paddleWidth=40;

    	   canvas.reversed=false;

       }

       if (missiles[0]!=null && missiles[1]!=null) {

    	   missiles[0].setY(missiles[0].getY()-2);
    	   missiles[1].setY(missiles[1].getY()-2);

           if (missiles[0].getY()<-canvas.missileImage.getHeight()) missiles[0]=null;
           if (missiles[1].getY()<-canvas.missileImage.getHeight()) missiles[1]=null;
       }

       // update the screen
       canvas.repaint();

       try {

     	  // Pads the tick to 50 ms. For example, 12 ms of work sleeps 38 ms, and 50 ms or more
     	  // skips the sleep.
     	  long t=System.currentTimeMillis()-startTime;
     	  if (t<50)
     	  Thread.sleep(50-t);
         }
       catch (InterruptedException ex) { }

       frameCounter++;

	   if (frameCounter>208) frameCounter=0;
	   if (frameCounter<0) frameCounter=208;

	}


	/**
	 * Starts the caught bonus. powerMode takes the falling bonus's index (0 to 8, from time%9),
	 * and bonusStart starts its 300-tick timer. Modes 5 to 8 need setup here. The other modes act
	 * through powerMode checks elsewhere: 0 aims the ball, 1 makes the paddle sticky, 2 clears
	 * neighbours, 3 fires missiles and 4 lets the ball pass through bricks.
	 */
	public void activatePowerUp() {

	    bonusStart=canvas.time;
		powerUp.setY(-1);

		powerMode=powerIndex;

		if (powerMode==5) {
			canvas.paddleWidth=60;
	        // Widening to 60 px moves the paddle 10 px left, but never left of x 10.
	        canvas.paddle.setPosition(Math.max(canvas.paddle.x-10,10),canvas.paddle.y);
	    }

		if (powerMode==6) {
			canvas.paddleWidth=20;
	        canvas.paddle.setPosition(canvas.paddle.x+20,canvas.paddle.y);
	    }

		if (powerMode==7) {

		   canvas.reversed=true;
	    }

	    if (powerMode==8)
	    {
	    	canvas.secondBall.setPosition(canvas.ball.x,canvas.ball.y);
	    	// The second ball starts at the main ball's position, mirrored horizontally.
	    	canvas.secondBall.setSpeed(-canvas.ball.dx,canvas.ball.dy);
	    	canvas.secondBall.angle=canvas.ball.angle;
	    }
	}

	/**
	 * Tests ball b against the brick at pixel (bx, by), grid column X and row Y. Callers pass only
	 * live bricks. The ball centre (x+3, y+3) is matched against bands along the top, right,
	 * bottom and left edges in that order. Only the first band that matches is considered, and a
	 * side counts only if the ball is moving into it. A hit reflects the ball (except in fireball
	 * mode 4), plays a sound, scores, may spawn a bonus and clears the brick.
	 */
	public void hitBrick(int bx, int by, int X, int Y, Ball b) {

	   int centerX,centerY,side=-1;

	   centerX=b.x+3;
	   centerY=b.y+3;

	   // find the sides
	   // check top side
	   if (centerX>=bx-2 && centerX<=bx+16 &&
		   centerY<=by && centerY>=by-3)
	   {
		   if (b.dy>0) side=0;
	   }
	   else
	   // check right side
	   if (centerX>bx+13 && centerX<=bx+16+1 &&
		   centerY>=by-4 && centerY<by+12)
	   {
		   if (b.dx<0) side=1;

	   }
	   else
	   // check bottom side
	   if (centerX>=bx-2 && centerX<=bx+16 &&
		   centerY-3>=by && centerY<=by+12)
	   {
		   if (b.dy<0) side=2;
	   }
	   else
	   // check left side
	   if (centerX<=bx+2 && centerX>=bx-5 &&
		   centerY>by-4 && centerY<by+12)
	   {
		   if (b.dx>0) side=3;
	   }

	     // In fireball mode the ball keeps its course, so it passes through while still destroying
	     // bricks.
	     if (powerMode!=4)
	     {
	     if (side==0) { b.dy=-b.dy; if (b.dx>0) b.angle=28; if (b.dx<0) b.angle=20; b.accelerate(); }
	     if (side==1) { if (b.dy<0) b.angle=28; if (b.dy>0) b.angle=4; b.dx=-b.dx; b.accelerate(); }
	     if (side==2) { b.dy=-b.dy; if (b.dx>0) b.angle=4; if (b.dx<0) b.angle=12; b.accelerate(); }
	     if (side==3) { if (b.dy<0) b.angle=20; if (b.dy>0) b.angle=12; b.dx=-b.dx; b.accelerate(); }
	     }

	   // No side matched, so nothing is scored, played or removed.
	   if (side==-1) return;

	   canvas.app.menu.playTrack(canvas.app.menu.trackIndex,1);

	   // remove the bricks and adjust the score
	   if (powerMode==2) {

		   // Blast mode also clears each live neighbour in the 3x3 block, adding its value+1, with
		   // bounds checks at grid edges.
		   if (Y-1>=0) {
			   if (X-1>=0 && canvas.bricks[Y-1][X-1]>=0)
			   {
				   score+=canvas.bricks[Y-1][X-1]+1;
				   canvas.bricks[Y-1][X-1]=-1;
			   }

			   if (canvas.bricks[Y-1][X]>=0)
			   {
				   score+=canvas.bricks[Y-1][X]+1;
				   canvas.bricks[Y-1][X]=-1;
			   }

			   if (X+1<canvas.bricks[Y-1].length && canvas.bricks[Y-1][X+1]>=0)
			   {
				   score+=canvas.bricks[Y-1][X+1]+1;
				   canvas.bricks[Y-1][X+1]=-1;
			   }
		   }

		   if (Y>=0) {
			   if (X-1>=0 && canvas.bricks[Y][X-1]>=0)
			   {
				   score+=canvas.bricks[Y][X-1]+1;
				   canvas.bricks[Y][X-1]=-1;
			   }

			   if (X+1<canvas.bricks[Y].length && canvas.bricks[Y][X+1]>=0)
			   {
				   score+=canvas.bricks[Y][X+1]+1;
				   canvas.bricks[Y][X+1]=-1;
			   }
		   }

		   if (Y+1<canvas.bricks.length) {
			   if (X-1>=0 && canvas.bricks[Y+1][X-1]>=0)
			   {
				   score+=canvas.bricks[Y+1][X-1]+1;
				   canvas.bricks[Y+1][X-1]=-1;
			   }

			   if (canvas.bricks[Y+1][X]>=0)
			   {
				   score+=canvas.bricks[Y+1][X]+1;
				   canvas.bricks[Y+1][X]=-1;
			   }

			   if (X+1<canvas.bricks[Y+1].length && canvas.bricks[Y+1][X+1]>=0)
			   {
				   score+=canvas.bricks[Y+1][X+1]+1;
				   canvas.bricks[Y+1][X+1]=-1;
			   }
		   }

	   }

	   // Each brick scores its value+1, so a value-0 brick is worth 1.
	   score+=canvas.bricks[Y][X]+1;

	   lastHitTime=canvas.time;

	   // A bonus can spawn only from bricks valued 1 to 9, with none already falling and no bonus
	   // running. It starts at the brick's position, and the current tick modulo 9 picks its type.
	   if (canvas.bricks[Y][X]>0 && powerUp.getY()<0 && bonusStart<0 && canvas.bricks[Y][X]<=9) {

		  powerIndex=canvas.time%9;

		  powerUp.setX(bx);
	      powerUp.setY(by);
	   }

	   canvas.bricks[Y][X]=-1;

	   // Only the main ball restarts the hit animation.
	   if (b==canvas.ball) {
		   bounceTime=canvas.time;
		   bounceFlag=true;
	   }

	   return;

	}

	/**
	 * A missile hits when its point 4 px in from its x lies inside the brick's 16 px columns and
	 * its y lies strictly inside the brick's 10 px height. The brick scores value+1 and is
	 * cleared, and the missile keeps flying.
	 */
	public void checkMissileHit(int bx, int by, int j, int i) {

		   if (missiles[0]!=null && canvas.bricks[i][j]>=0 && bx<=missiles[0].getX()+4 && bx+16>missiles[0].getX()+4
				 && missiles[0].getY()>by && missiles[0].getY()<by+10)
	     {
	    	   score+=canvas.bricks[i][j]+1;
	    	   canvas.bricks[i][j]=-1;

	    	   lastHitTime=canvas.time;
	     }

		   if (missiles[1]!=null && canvas.bricks[i][j]>=0 && bx<=missiles[1].getX()+4 && bx+16>missiles[1].getX()+4
					 && missiles[1].getY()>by && missiles[1].getY()<by+10)
		         {
		    	   score+=canvas.bricks[i][j]+1;
		    	   canvas.bricks[i][j]=-1;
		         }
	}

    /**
     * Three raw key codes (quit, pause toggle, sound toggle) are handled before the pause check,
     * so they work while paused. Every other key is ignored while paused.
     */
    protected void handleKeyPress(int keyCode) {

     	int action,offset;

     	// Quitting saves through the app and sets lives to 0.
     	if (keyCode==-8) { canvas.app.savePosition(); quitting=true; canvas.lifeCount=0; }

     	if (keyCode==-7) canvas.paused=!canvas.paused;

     	if (keyCode==-6) { 	canvas.app.menu.soundEnabled=!canvas.app.menu.soundEnabled; }

     	// skip the rest if the game is paused
     	if (canvas.paused) return;

     	action=canvas.getGameAction(keyCode);

        // the paddle angle to compare with depends on the reversed controls
        offset=0;

        // The paddle's angle encodes its direction. LEFT wants angle 16 normally and 0 with
        // reversed controls, and RIGHT wants the opposite. A paddle not already at that angle is
        // flipped by rotating 16.
        if (!canvas.reversed) { offset=16; }

     	// In powerMode 0 LEFT and RIGHT aim the ball through aimBall instead of steering the paddle.
     	switch(action) {

		case Canvas.LEFT:
			if (powerMode!=0)
		   {
			   canvas.paddleActive=true;

		   	   if (canvas.paddle.angle!=offset) { canvas.paddle.rotate(16); canvas.paddle.accelerate(); }
               // If the paddle was stopped it moves one step at once. Auto-move then carries it on
               // until it hits an edge or FIRE toggles it off.
               if (!autoMove) canvas.paddle.move();
               autoMove=true;
		   }
		   else
			   aimBall(-1);
		   return;

		case Canvas.RIGHT:
			if (powerMode!=0)
		   {
			   canvas.paddleActive=true;

			   if (canvas.reversed) offset=16; else offset=0;
		   	   if (canvas.paddle.angle!=offset) { canvas.paddle.rotate(16); canvas.paddle.accelerate(); }
               if (!autoMove) canvas.paddle.move();
               autoMove=true;
		   }
		   else
			   aimBall(1);
		   return;

		case Canvas.FIRE:
			if (powerMode!=3) {
			// A resting ball launches in the paddle's last direction. Three accelerations and two
			// moves lift it clear of the paddle, and it starts the hit animation.
			if (!canvas.ballMoving) {
			canvas.ballMoving=true;
			if (ballBaseFrame==0) canvas.ball.angle=20;
			if (ballBaseFrame==4) canvas.ball.angle=28;

			bounceFlag=true;
			bounceTime=canvas.time;

			canvas.ball.accelerate();
			canvas.ball.accelerate();
			canvas.ball.accelerate();

			canvas.ball.move();
			canvas.ball.move();

			break;

			}

			// With the ball already in play, FIRE starts or stops the paddle's auto-move.
			autoMove=!autoMove;

			}
			else {

				// Missiles launch from the paddle's two ends. Any pair already in flight is
				// replaced.
				missiles[0]=new Position(canvas.paddle.x,canvas.paddle.y-canvas.missileImage.getHeight()+8);
				missiles[1]=new Position(canvas.paddle.x+canvas.paddleImage.getWidth()-canvas.missileImage.getWidth(),canvas.paddle.y-canvas.missileImage.getHeight()+8);
		    }

  		   break;
		// Keys with no game action fall through to the numeric checks below. Unhandled actions
		// return early.
		case 0:
			break;
		default:
			return;
		}

     	if (keyCode==Canvas.KEY_NUM0) {

     		canvas.time=15;

     	}

     	if (keyCode==Canvas.KEY_NUM1)
       {

     		canvas.paddleActive=true;
       }


     }

    /**
     * Only in powerMode 0: turns the ball by d*8 angle steps and reloads its speed from the step
     * tables. render draws the resulting aim line.
     */
    public void aimBall(int d) {

    	if (powerMode==0) {
      	  canvas.ball.rotate(d*8);
    	  canvas.ball.setSpeed(FrameSizes.stepX[canvas.ball.angle],FrameSizes.stepY[canvas.ball.angle]);
    	}
    }

}
