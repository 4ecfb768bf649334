/*
 * Runs a menu canvas that turns key presses into changes of selection indices and a screen-state
 * number, then repaints. paint draws the screen chosen by that state: 0 is the menu list with a
 * level preview, 1 only the centered background, 2 paged help, 3 credits and 4 high scores. FIRE
 * on the menu calls activateMenuItem, which sets up and starts play, switches state or exits.
 * playTrack lazily creates a MIDI player per sound path, and playerUpdate records when playback
 * starts so playTrack does not start it again. loadImages must run before paint, which draws those
 * images.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class MenuScreen extends BaseCanvas implements PlayerListener {
	/**
	 * activateMenuItem picks actions by index in this list, so the label order must match its
	 * branches 0 to 5.
	 */
	public MenuScreen(BrickAnnoyed game) { super();

		this.game = game;
		locked = false;

		menuTextList[0] = "New game";
		menuTextList[1] = "Continue";
		menuTextList[2] = "Highscores";
		menuTextList[3] = "Help";
		menuTextList[4] = "About";
		menuTextList[5] = "Exit";
	}

	/**
	 * An IOException stops loading at the failing image and is ignored, so that image and any
	 * later ones stay null for paint.
	 */
	public void loadImages() {
		try {
			mainScreenBackgroundImage = Image.createImage ("/menu.png");
			levelImage[0] = Image.createImage ("/stage1.png");
			levelImage[1] = Image.createImage ("/stage2.png");
			levelImage[2] = Image.createImage ("/stage3.png");
		} catch (IOException err) { }
	}
	
	/**
	 * Navigation and selection keys act only while screenState is 0. FIRE does nothing in state 1,
	 * and no key here leaves that state.
	 */
	protected void keyPressed(int keyCode) {

		switch (getGameAction (keyCode)) {

		case Canvas.DOWN:
			if (screenState  == 0) {
				textNum++;

				// Wraps around six entries: at textNum 5, DOWN gives 6, which resets to 0.
				if (textNum >= menuTextList.length)
					textNum = 0;
			}
			break;

		case Canvas.UP:
			if (screenState == 0) {
				textNum--;

				if (textNum < 0)
					textNum = menuTextList.length - 1;
			}
			break;

		case Canvas.RIGHT:
			if (screenState == 0) {
				selection++;
				// selection cycles over the three levels 0 to 2 and indexes lockedLevels and
				// levelImage.
				if (selection > 2) {
					selection = 0;
				}
			}
			break;
		case Canvas.FIRE:
			if (screenState != 1) {
				if (screenState == 0) {
					activateMenuItem();
					break;
				} else {
					if (screenState == 2) {
						helpPage++;
						// FIRE on page 7 gives 8, which resets help to page 0 and returns to the
						// menu, so help reopens at its first page.
						if (helpPage > 7) {
							helpPage = 0;
							screenState = 0;
						}
					} else {
						// Credits and high scores both return to the menu on FIRE.
						screenState = 0;
					}
				}
			}
			break;
		case Canvas.LEFT:
			if (screenState == 0) {
				selection--;
				if (selection < 0) {
					selection = 2;
				}
			}
			break;
		}

		clsCounter = 1;
		repaint ();


	}
	
	private BrickAnnoyed game;
	/**
	 * One player slot per entry in soundPaths, indexed by track number.
	 */
	public Player pl[] = new Player[1];
	public byte trackIndex = 0;
	/**
	 * Paths have no extension; createPlayer appends ".mid".
	 */
	public String soundPaths[] = {"/sound/put"};
	/**
	 * Set by playerUpdate when a player reports STARTED; while true, playTrack returns at once.
	 */
	public boolean haveStarted = false;
	public byte lastTriedToStartTrack = -1;
	public byte currentlyPrefetchingTrack = -1;
	
	public long timeRef;
	public boolean soundEnabled = true;
	
	public int menuSelection = 85;
	
	private int unselectedMenuItem = 0x333333;
	private int selectedMenuItem = 0xffff00;
	private int menuFontColor = 0xff3300;
	
	public boolean menuTimerFlag = true;
	
	public int ex3image = 0;
	private int clsCounter = 1;

	public int textNum = 0;
	public boolean interrupted = false;

	public String myTest = "";
	public String[] menuTextList = new String[6];
	
	public boolean helpScreen = false;

	public boolean locked;

	/**
	 * Starts at 1, so the first paint shows only the centered background.
	 */
	public int screenState = 1;
	public int requiredCLS = 0;
	public Image mainScreenBackgroundImage;
	public int helpPage = 0;
	public Image levelImage[] = new Image[3];
	public int selection = 0;
	
	public void logError(String error) {
	}

	/**
	 * Registering this canvas as listener routes player events to playerUpdate. If realize throws,
	 * the slot keeps an unrealized player rather than null.
	 */
	private void createPlayer(int trackNum) {
        try { try
		{
        	InputStream is = game.getClass().getResourceAsStream(soundPaths[trackNum] + ".mid");
        	pl[trackNum] = Manager.createPlayer (is, "audio/midi");
        	pl[trackNum].addPlayerListener(this);
        	pl[trackNum].realize();
		} catch (MediaException err) {
            logError("1");
        }
        } catch (IOException err) {
            logError("2");
        }

	}
	
	/**
	 * currentlyPrefetchingTrack is recorded first so playerUpdate can copy it into
	 * lastTriedToStartTrack once playback starts. A null slot after createPlayer means creation
	 * failed, and nothing is played.
	 */
	public void playTrack (byte trackNum, int fadeInTime) {

		if (haveStarted)
			return;
		
		if (!soundEnabled)
			return;

		try {
			currentlyPrefetchingTrack = trackNum;

			if (pl[trackNum] == null) {
				createPlayer(trackNum);
			}
			if (pl[trackNum] == null)
				return;
				
			pl[trackNum].prefetch();
			pl[trackNum].start();
		} catch (MediaException err) {
			logError("3");
		}
	}


	public void activateMenuItem() {

	    // New game runs only for an unlocked level; a locked one is ignored, and paint shows
	    // "Locked" for it.
	    if (textNum == 0 ) {
		if (game.lockedLevels[selection] == false) {
			game.gameScreen.time = 0;
			// Levels are spaced ten apart: selection 2 gives levelNr 20 and a starting ball speed
			// of 20 / 10 = 2.
			game.gameScreen.levelNr = (selection * 10);
			game.gameScreen.ball.launched = false;
			game.gameScreen.ball.speed = game.gameScreen.levelNr / 10;
			game.gameScreen.lifeCount = 5;
			game.gameScreen.ball.speedLimit = 100;
			game.gameScreen.paddle.setPosition(0, 0);
			game.gameScreen.ball.bounceRow = -1;
			game.gameScreen.ball.bounceCol = -1;
			game.gameScreen.paddleWidth = 40;
			game.gameScreen.ballMoving = false;
			// The map is loaded for the chosen level before sprites are set up and the game screen
			// is shown.
			game.gameScreen.loadMap(game.gameScreen.levelNr);
			game.gameScreen.initSprites();
			game.startGame();
			game.display.setCurrent(game.gameScreen);
			game.gameScreen.repaint();
		}
	    } else {
			if (textNum == 1) {
		        // Sprites are set up before loadPosition. Speed and map then come from whatever
		        // levelNr holds after loading. This branch does not call display.setCurrent.
		        game.gameScreen.initSprites();
		        game.loadPosition();
				game.gameScreen.time = 0;
				game.gameScreen.ballMoving = false;
		        game.gameScreen.ball.speed = game.gameScreen.levelNr / 10;
		        game.gameScreen.ball.rotate(game.gameScreen.ball.speed);
	    		game.gameScreen.loadMap(game.gameScreen.levelNr);
		        game.gameScreen.ball.speedLimit = 100;
		        game.startGame();
				game.gameScreen.repaint();


			} else {

				if (textNum == 2) {
					screenState = 4;

				} else {

					if (textNum == 3) {
						screenState = 2;
					} else {

						if (textNum == 4) {
							screenState = 3;
						} else {

							// The last label (index 5) exits the game.
							if (textNum == menuTextList.length - 1) {
								game.exit();
							}
						}
					}
				}
			}
		}
	}

	public void paint (Graphics g) {

		// Screen position
		int posX = (getWidth () / 2) - 60;
		int posY = (getHeight () / 2) - menuTextList.length * 6;

		// Clear display
		g.setColor(0);
		// Fills the whole canvas with black so nothing from the previous state stays visible.
		g.fillRect(0,0,getWidth(),getHeight());

		if (screenState == 0) {

			g.drawImage(mainScreenBackgroundImage, 0, 0, 0);

			// Draw the background box and items
			g.setFont(UiAppConstants.menuFont);
			g.setColor(0xff0000);
			// Menu rows are spaced by the menu font height plus 2. For a font 14 high, lineHeight
			// is 16, and row 2's highlight sits at y 68 + 32 = 100.
			int lineHeight = g.getFont().getHeight() + 2;
			for (int caret = 0; caret < menuTextList.length; caret++) {

				g.setFont(UiAppConstants.smallFont);

				// Only the row at textNum gets the yellow rounded box and the larger menu font;
				// the other rows keep the small font.
				if (caret == textNum) {
					g.setColor(selectedMenuItem);
					g.fillRoundRect(21, 68 + (lineHeight * caret ), this.getWidth()-41, lineHeight - 1, 10,10);
					g.setFont(UiAppConstants.menuFont);
				}
				g.setColor(0xff0000);

				g.drawString(menuTextList[caret], (getWidth() / 2) , (69 + lineHeight * caret),Graphics.TOP|Graphics.HCENTER );
			}
			g.setColor(0xff0000);
			g.setFont(UiAppConstants.menuFont);
			if (game.lockedLevels[selection] == true) {
				g.drawString("Locked", 35,115,Graphics.TOP|Graphics.HCENTER);
			}
			// Shows the preview for the level currently picked with LEFT/RIGHT.
			g.drawImage(levelImage[selection], 20, 130, 0);
		}

		if (screenState == 1) {

			g.drawImage(mainScreenBackgroundImage, (getWidth() / 2), (getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);

		}

		if (screenState == 2) {

			g.drawImage(mainScreenBackgroundImage, 0, 0, 0);
			g.setFont(UiAppConstants.menuFont);

			if (helpPage == 0) {
				g.setColor(0xff);
				drawWrappedText(g,"Move the paddle using your left/right (4/6) keys, release the ball with fire (5) key. Catch the power-ups as they fall down to get more paddle and ball features. Try to finish all of the 30 levels to get into the highscore list. You will get additional ball on 7th, 14th, 21st and 28th level.", 10 ,10 , getWidth() - 20, 0);
			}
			if (helpPage == 1 ) {
				// A 16x16 clip at (10, 70) shows one frame of ballImage. Later pages draw the
				// image shifted left by multiples of 16 to show other frames, and the clip is
				// reset so the text that follows is not cut off.
				g.setClip(10,70,16,16);
				g.drawImage(game.gameScreen.ballImage, 10, 70, 0);
				g.setClip(0,0,getWidth(),getHeight());
				g.setColor(0xff);
				drawWrappedText(g,"Move the ball as it would be a spaceship. During that time the paddle stays still.", 30 , 70, getWidth() - 30, 0);
			}
			if (helpPage == 2 ) {
				g.setClip(10,70,16,16);
				g.drawImage(game.gameScreen.ballImage, 10-16, 70, 0);
				g.setClip(0,0,getWidth(),getHeight());
				g.setColor(0xff);
				drawWrappedText(g,"Prevents the ball from bouncing of the paddle.", 30 , 70, getWidth() - 30, 0);
			}
			if (helpPage == 3 ) {
				g.setClip(10,70,16,16);
				g.drawImage(game.gameScreen.ballImage, 10-32, 70, 0);
				g.setClip(0,0,getWidth(),getHeight());
				g.setColor(0xff);
				drawWrappedText(g,"All of the balloons in the near vicinity of targeted balloon are destroyed.", 30 , 70, getWidth() - 30, 0);
			}
			if (helpPage == 4 ) {
				g.setClip(10,70,16,16);
				g.drawImage(game.gameScreen.ballImage, 10-48, 70, 0);
				g.setClip(0,0,getWidth(),getHeight());
				g.setColor(0xff);
				drawWrappedText(g,"Destroy two columns of the balloons at once with two rockets!", 30 , 70, getWidth() - 30, 0);
			}
			if (helpPage == 5 ) {
				g.setClip(10,70,16,16);
				g.drawImage(game.gameScreen.ballImage, 10-64, 70, 0);
				g.setClip(0,0,getWidth(),getHeight());
				g.setColor(0xff);
				drawWrappedText(g,"Ball does not bounce from the balloons, it just goes through and destroys'em!", 30 , 70, getWidth() - 30, 0);
			}
			if (helpPage == 6 ) {
				g.setClip(10,70,16,16);
				g.drawImage(game.gameScreen.ballImage, 10-80, 70, 0);
				g.setClip(0,0,getWidth(),getHeight());
				g.setColor(0xff);
				drawWrappedText(g,"Surprise element! You can get small paddle, big paddle or reverse paddle.", 30 , 70, getWidth() - 30, 0);
			}
			if (helpPage == 7 ) {
				g.setClip(10,70,16,16);
				g.drawImage(game.gameScreen.ballImage, 10-128, 70, 0);
				g.setClip(0,0,getWidth(),getHeight());
				g.setColor(0xff);
				drawWrappedText(g,"Two balls. You have to watch only the main one (check the trail of it).", 30 , 70, getWidth() - 30, 0);
			}
		}

		if (screenState == 3) {

			g.drawImage(mainScreenBackgroundImage, 0, 0, 0);
			g.setFont(UiAppConstants.menuFont);

			g.setColor(0xff);
			g.drawString("Developed by:", (getWidth() / 2), 70 ,Graphics.TOP|Graphics.HCENTER);
			g.drawString("Kestrel, Croatia", (getWidth() / 2), 85 ,Graphics.TOP|Graphics.HCENTER);
			g.drawString("www.kestrel-studio.example", (getWidth() / 2), 85 + 15 ,Graphics.TOP|Graphics.HCENTER);
			g.drawString("(C) Kestrel 2004.-2005.", (getWidth() / 2), 100 + 15 ,Graphics.TOP|Graphics.HCENTER);

		}

		if (screenState == 4) {

			g.drawImage(mainScreenBackgroundImage, 0, 0, 0);
			// Scores go in three right-aligned columns chosen by i % 3, with one row per group of
			// three: i = 4 lands at x 100, y 70 + 15 = 85.
			for (int i = 0; i < game.highScores.length; i++) {

				int x = 10;
				int y = 70;

				if (i % 3 == 0) {
					x = 50;
				}
				if (i % 3 == 1) {
					x = 100;
				}
				if (i % 3 == 2) {
					x = 150;
				}
				g.setFont(UiAppConstants.menuFont);
				g.setColor(0xff);
				g.drawString(Integer.toString(game.highScores[i]), x, y + 15 * (i/3), Graphics.TOP | Graphics.RIGHT);

			}
		}

	}

	 // align: 0 = left, 1 = centered, 2 = right
	 public void drawWrappedText(Graphics g, String s, int x,
			 int y, int maxWidth, int align)
	 {
		 // Each loop pass looks for the longest prefix, ending just before a space, that stays
		 // narrower than maxWidth. sp1 walks over the space positions, and sp2 keeps the last
		 // position that still fit.
		 int wi = 0; //width of the drawn line plus a space, -1 once the rest is drawn
		 int lineNumber = 0;
		 int deltaY = g.getFont().getHeight(); //line height

		 int sp1 = s.indexOf (" "); //the first call to find index
		 int sp2 = sp1; //the last index that satisfies the width

		 while (sp1 < s.length()) //until the end of string

		 {

			 //try to find which part of the string will fit to the given width
			 while (g.getFont().stringWidth (s.substring (0, sp1)) < maxWidth) //while it does not get longer than the given width

			 { //it keeps adding words to the string
				 sp2 = sp1; //mark current index to possibly return here
				 sp1 = s.indexOf (' ', sp1 + 1); //try to search again
				 if (sp1 == -1) {
					 break; //break the loop when we do not find any more spaces
				 }

			 }

			 wi =  g.getFont().stringWidth (s.substring (0, sp2)) + g.getFont().stringWidth (" ");

			 //display the text to screen
			 if (align == 0) {
				g.drawString (s.substring (0, sp2), x, y + lineNumber * deltaY, 0);
			 }
			 if (align == 1) {
				g.drawString (s.substring (0, sp2), x,  y + lineNumber * deltaY,
						   Graphics.TOP | Graphics.HCENTER);
			 }
			 if (align == 2) {
				g.drawString (s.substring (0, sp2), x , y + lineNumber * deltaY, Graphics.TOP | Graphics.RIGHT);

			 }

			 // Drops the drawn line and the space after it, so the next pass measures from the
			 // start of the rest.
			 s = s.substring (sp2 + 1);

			 //cut off this line but omit the space.  Also reset the
			 //next index search to the beginning
			 sp1 = s.indexOf (" ");
			 if (sp1 == -1)
			 {
				 if (wi +  g.getFont().stringWidth (s) < maxWidth) { //the last word still fits on this line
                     int lastWidth = g.getFont().stringWidth(" "+s);
					 if (align == 0) {
						g.drawString (s, x + wi, y + lineNumber * deltaY, 0);
					 }
					 if (align == 1) {

						// Moves the centered last word right by half the line width plus half its
						// own width, so it sits after the centered line.
						g.drawString (s, x + wi / 2 + lastWidth / 2, y + lineNumber * deltaY,
					Graphics.TOP | Graphics.HCENTER);

					}
					 if (align == 2) {
						g.drawString (s, x - wi - lastWidth, y + lineNumber * deltaY, Graphics.TOP | Graphics.RIGHT);
					 }
					 wi = -1; //the last part of the string
                 }
                 // Pushing sp1 past the end stops the outer loop, whether or not the last word was
                 // drawn.
                 sp1 = s.length() + 2; //make so we do not enter the loop again
			 }
			 lineNumber++;
		 }

		 // When the last word did not fit, it goes on the following line, because lineNumber was
		 // already incremented.
		 if (wi != -1) {
			 if (align == 0) {
				g.drawString (s,  x,y + lineNumber * deltaY, 0);
			 }
			 if (align == 1) {
				g.drawString (s,  x,y + lineNumber * deltaY,
						   Graphics.TOP | Graphics.HCENTER);
			 }
			 if (align == 2) {
			   g.drawString (s,  x,y + lineNumber * deltaY,
						   Graphics.TOP | Graphics.RIGHT);
			 }
		 }

	 }

	/**
	 * Every event clears haveStarted; only STARTED sets it again, along with the started track and
	 * the time. Any later event therefore lets playTrack start playback again.
	 */
	public void playerUpdate(Player player, String event, Object eventData) {
		haveStarted = false;
		if (event == PlayerListener.STARTED) {
			haveStarted = true;
			this.lastTriedToStartTrack = currentlyPrefetchingTrack;
			timeRef = System.currentTimeMillis();
		}
	}

}
