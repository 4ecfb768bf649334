/*
 * Runs one level of play on its own thread and carries the game state from level to level. The
 * constructor loads the sprite images, creates three Ball objects and a GameScreen view, and sets
 * gameState to 0, so key presses and painting go to that view. run calls gameView.update until the
 * lives or the bricks run out, while not paused. Afterwards it updates and saves the level locks.
 * Then it either loads the next map and calls app.startGame, which runs this method again on a new
 * thread, or records the score and returns to the menu. BrickAnnoyed reads and writes levelNr,
 * lifeCount and the saved snapshots when storing a position.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameScreen2 extends BaseCanvas implements Runnable {
    // This is a canvas, running a thread. Thread start is done by the main application using its startGame() method
    
    
    public int splashAlpha=0x55;
    public int grayColor=0xBBBBBB; // Gray
    
    private int yellowColor=0xFFFF00; // yellow
    private int redColor=0xFF0000; // red;
    
    private int flashTimer=0;
    
    
    
    /**
     * Used for saving locks, submitting scores, switching back to the menu and starting the next
     * level's thread.
     */
    public BrickAnnoyed app;       // reference to the main app such that system commands can be
    // still issued
    private int ver = 1;
    /**
     * Reset by resetBall and used only for the once-a-second points message; the stored and
     * submitted score is gameView.score.
     */
    public int score = 0;
    public boolean running = true;
    public int time = 0;
    public boolean dying = false;
    public String message = "";
    public int shotsLeft = 0;
    public boolean launched = true;
    
  
    public boolean ballReady = false;
    public boolean ballMoving = false;
   // Define the sprites
    public Ball ball;
    public Ball secondBall;
    public Ball paddle;
    
    /**
     * 0 means in play; keyPressed and paint act only in this state.
     */
    public int gameState = 1;		// current game state
    public GameScreen gameView;		// game logic and rendering
    // Images
    public Image paddleImage=Image.createImage(40,10);
    public Image [] brickImages = new Image[2];
    public Image [] paddleSizeImages = new Image[2];
    
    
    public Image ballImage = Image.createImage(10, 10);
    public boolean reversed = false;
    public int blinkIndex2 = 1;
    /**
     * A 10 by 10 brick grid filled by loadMap; any negative map cell is stored as -30.
     */
    public int[][] bricks = new int[10][10];
    public int[][] brickFrames = new int[10][10];
    public Image [] ballHitImages = new Image[4];
    public Image [] fireBallHitImages = new Image[4];
    public Image bonusBarImage;
    public Image missileImage;
    public Image fireBallImage;
     public Image powerUpImage;
    /**
     * Starts at 5; the game loop ends when it reaches 0, unless paused.
     */
    public int lifeCount = 5;
    public int paddleWidth = 40;
    /**
     * Three themes, chosen by levelNr / 10, with seven images each.
     */
    public Image [][] themeImages=new Image[3][7];
    public boolean showGadget = false;
    public Random random=new Random();
    
    
    /**
     * Counts from 0, and map files are named from "00.map" on; run moves to the next level only
     * while levelNr is below 29.
     */
    public int levelNr=0;
    
    /**
     * A snapshot of the lives and score taken when a level starts; savePosition stores these two
     * values.
     */
    public int savedLives;
    public int savedScore;
    
    public boolean paused=false;
    
    public int ballSpeed;
    public boolean paddleActive;
    
    
    
    public GameScreen2(BrickAnnoyed pApp) {
        
        app=pApp;

        score=0;

        try {


            // A missing resource throws at that point and is ignored, so the images after it keep
            // their starting values.
            brickImages[0] = Image.createImage("/bricks.png");
            brickImages[1] = Image.createImage("/brickshit.png");
            
            paddleImage= Image.createImage("/ship1.png");
            ballImage = Image.createImage("/ball.png");
            ballHitImages[0] = Image.createImage("/ball0.png");
            ballHitImages[1] = Image.createImage("/ball1.png");
            ballHitImages[2] = Image.createImage("/ball2.png");
            ballHitImages[3] = Image.createImage("/ball3.png");
            
            fireBallImage = Image.createImage("/bball.png"); 
            fireBallHitImages[0]=Image.createImage("/bball0.png");
            fireBallHitImages[1]=Image.createImage("/bball1.png");
            fireBallHitImages[2]=Image.createImage("/bball2.png");
            fireBallHitImages[3]=Image.createImage("/bball3.png");
            
            paddleSizeImages[0] = Image.createImage("/ship2.png");
            paddleSizeImages[1] = Image.createImage("/ship3.png");
            bonusBarImage = Image.createImage("/gadgetbar.png");
            missileImage = Image.createImage("/ammo.png");
            
            powerUpImage = Image.createImage("/gadgets.png");
            
        } catch (IOException ioe) {
        }

        onResize();
        // initSprites creates gameView; gameState becomes 0 after it, so input and painting reach
        // the view only once it exists.
        initSprites();
        
        gameState = 0;

        
        
        
    }
    
    
    public void loadMap(int pMapNr) {
        
        int i,j;
        
        // Names are always two digits: map 5 loads "/05.map" and map 12 loads "/12.map". Only the
        // first 10 of the loader's 11 columns are copied.
        String mapno = Integer.toString(pMapNr)+".map";
        if(pMapNr<10) {
            mapno="0"+Integer.toString(pMapNr)+".map";
        }
        MapLoader map = new MapLoader("/"+mapno);

        for (i = 0; i < 10; i++) {

            for (j = 0; j < 10; j++) {
                bricks[i][j] = map.grid[i][j];
                if (bricks[i][j] < 0) {
                    bricks[i][j] = -30;
                }
                // brickFrames starts as a copy of the map.
                brickFrames[i][j] = bricks[i][j];
            }
        }
        
        map = null;
        
    }
    
    public void initSprites()
    {

        // Initialize the ball
        ball = new Ball();
        // The shared bounds are 35 pixels larger than the screen, so a Ball wraps only once it is
        // that far past the right or bottom edge.
        FrameSizes.width = getWidth() + 35;
        FrameSizes.height = getHeight() + 35;
        // The ball starts 25 pixels above the bottom; the other two sprites start 20 pixels to its
        // right and 7 pixels higher.
        ball.setPosition(100, getHeight() - 25);
        ball.setSpeed(0, 0);

        // Initialize the aiming sprite just above the ball
        secondBall = new Ball();
        FrameSizes.width = getWidth() + 35;
        FrameSizes.height = getHeight() + 35;
        secondBall.setPosition(120, ball.y - 7);
        secondBall.setSpeed(0, 0);
        
        paddle = new Ball();
        FrameSizes.width = getWidth() + 35;
        FrameSizes.height = getHeight() + 35;
        paddle.setPosition(120, ball.y - 7);
        paddle.setSpeed(0, 0);
        
        // Create the game view
        gameView = new GameScreen(this);

    }
    
    public void onResize() {




    }
    
    public void resetBall() {
        
        // This clears only this class's score field; gameView.score, the running total, is kept.
        score=0;
        ball.reset();
        // Ball.reset centres the ball and stops it; this then moves it to the horizontal middle,
        // 25 pixels above the bottom.
        ball.setPosition(getWidth()/2, getHeight() - 25);
        ballMoving=false;
        reversed=false;
        gameView.bonusStart=-1;
        gameView.powerMode=-1;


    }
    
    protected void keyPressed(int keyCode) {
        
        if (gameState == 0) {
            gameView.handleKeyPress(keyCode);
        }
        
    }
    
    /** Draws the game view while the game is in play */
    public void paint(Graphics g) {
        
        if(gameState==0) {
            gameView.render(g);
        }
        
        
    }
    
    /** Game loop, run on the thread started by startGame() */
    public void run() {
        
        // is it running?
        running = true;
        long lastMessageTime=System.currentTimeMillis();
        int prevScore=0;
        
        // The snapshot is taken at every level start, because startGame reruns this method for
        // each level.
        savedLives=lifeCount;
        savedScore=gameView.score;
        
        // While paused is set, the loop keeps running and only repaints, even with no lives or
        // bricks left.
        while (lifeCount>0 && gameView.visibleBricks>0 || paused) {

            // Updates run only while in play and not paused; a paused game just keeps repainting.
            if(gameState == 0 && !paused) {
                gameView.update();
            }
            
            if (paused) {
                repaint();
            }
            
            // once per second, show the points gathered during the last second
            if (System.currentTimeMillis() - lastMessageTime > 1000) {
                // The message is the difference from the last check; for example, a score of 350
                // after 200 shows "150".
                gameView.message = Integer.toString(score-prevScore);
                prevScore=score;
                lastMessageTime = System.currentTimeMillis();
            }
        }
        
        
        // The locks are checked and saved every time a level ends, whether it was won or lost.
        if(levelNr>=10 && app.lockedLevels[1]) {
            app.lockedLevels[1]=false;
        }
        if(levelNr>=20 && app.lockedLevels[2]) {
            app.lockedLevels[2]=false;
        }
            
        app.saveLocks();
        
         // Finishing level 29 does not advance and falls through to the menu branch, the same as
         // losing all lives.
         if(lifeCount>0 && gameView.visibleBricks==0 && levelNr<29){
              
              levelNr++;
              secondBall.setSpeed(0, 0);
              gameView.bonusStart=-1;
              gameView.powerMode=-1;
              paddleWidth=40;
              showGadget=false;

              // an extra life on every seventh level
              if ((levelNr + 1) % 7 == 0) {
                  lifeCount++;
              }
              loadMap(levelNr);
              resetBall();
              
              gameView.theme=levelNr/10;
              
              savedLives=lifeCount;
              savedScore=gameView.score;
              
              secondBall.setPosition(0, 0);
              gameView.powerMode=-1;
              gameView.powerUp.setY(-1);
              // Set before startGame so the next thread's loop condition starts out true.
              gameView.visibleBricks=100;
              
              // This starts a new thread that runs this method again for the new level; the
              // current thread then returns and ends.
              app.startGame();
         } else {
             // When quitting, the score is not submitted and dbPos is kept. Otherwise the score is
             // submitted and dbPos is deleted, so no saved position is left for a finished game.
             if(!gameView.quitting)
            app.addScore(gameView.score);
             
             if(gameView.quitting) {
                 gameView.quitting=false;
             } else {
                try {
                    RecordStore.deleteRecordStore("dbPos");
                } catch(RecordStoreException e) {}
             }
                
                // Returns the display to the menu once this thread's game is over.
                app.display.setCurrent(app.menu);
                app.menu.repaint();
                
         }
         
         
        
    }
    
}
