import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas that runs the whole game as a state machine on screenState. States: 0 and 1
 * are the splash screens, 2 the main menu, 3 sound, 4 help, 5 about, 6 high scores, 7 no saved
 * game, 8 message, 9 game, 10 pause menu, 11 story, 12 level complete or win, 13 game over, 14
 * loading. paint draws each state and keyPressed handles its keys.
 */
public class SnowdownCanvas extends FullCanvas implements Runnable,
		CommandListener {

	// parent app
	private ChristmasSnowdown app = null;

	// sprites
	SantaSprite santa;

	/**
	 * Two snowball slots let two throws be in flight at once, and placeSnowball fills this one
	 * first.
	 */
	Snowball snowballLeft;

	Snowball snowballRight;

	/**
	 * The umbrella is a Snowball of type 2, positioned by placeUmbrella from umbrellaPoints.
	 */
	Snowball umbrella;

	ElfSprite currentEnemy;

	Snowflake currentSnowflake;

	/**
	 * Holds ElfSprite objects, and finished ones are removed during the game screen draw.
	 */
	protected Vector enemies = null;

	protected Vector snowflakes = null;

	// thread to control the loop
	Thread gameThread = null;

	// flag to control the game loop
	private boolean running = true;

	/*
	 * ------------------------------------------------------- -----------IMAGES----------- ------------BACK BUFFER
	 * IMAGE----------- -------------------------------------------------------
	 */

	private static Image backBuffer = null;

	/*
	 * Images for start up animation and menu
	 * -------------------------------------------------------
	 */

	// splash screens
	private static Image splashImage = null;

	// menu font image
	private static Image fontStrip = null;

	// normal menu back ground
	private static Image menuBackground = null;

	// strip of selected menu item background
	private static Image menuSelectStrip = null;

	// text image
	private static Image fontImage = null;

	// star image
	private static Image starImage = null;

	// bulbs image
	private static Image bulbsImage = null;

	// scroll cursor
	private static Image scrollCursor = null;

	/*
	 * Backgrounds -------------------------------------------------------
	 */

	// backgrounds for the four level themes
	private static Image backgroundImage = null;

	private static Image bg2Image = null;

	private static Image bg3Image = null;

	private static Image bg4Image = null;

	// walls and treehouses for the four level themes
	private static Image wall1Image = null;

	private static Image treehouse1Image = null;

	private static Image wall3Image = null;

	private static Image wall4Image = null;

	private static Image wall2Image = null;

	private static Image treehouse2Image = null;

	private static Image treehouse3Image = null;

	private static Image treehouse4Image = null;

	private static Image snowWallImage = null;

	// clouds
	private static Image cloudsImage = null;

	/*
	 * Text-------------------------------------------------------
	 */
	// HUD image
	private static Image statusBarImage = null;

	// game over image
	private static Image gameOverImage = null;

	// level complete image
	private static Image levelCompleteImage = null;

	// You Win image
	private static Image youWinImage = null;

	// a graphics handle to the back buffer
	private Graphics offscreenGraphics;

	// String variable to hold message lines
	private static String[] messageLines = null;

	/**
	 * The select key, which handleMenuKey and handlePauseKey treat as select after their switch.
	 */
	protected final int selectKey = -5;

	// life lost
	public boolean lifeLost = false;

	// can save a game
	public boolean canSave = true;

	// show a bonus star
	public boolean starActive = false;

	/* --------------------------------------------------------
	 ------------ Music----------- --------------------------------------------------------*/

	// loaded sounds
	private Player introMusic; // intro music, sound 1

	private Player santaHitMusic; // Santa hit
	private Player elfHitMusic;     // Enemy hit

	private Player levelUpMusic;

	private Player gameOverMusic; // game over

	private Player winMusic; // win game music
	
	// The flag to see if sounds are loaded in the phone successfully
	private static boolean soundAvailable = true;

	// User configurable game settings
	private static boolean soundOn = true;

	private static boolean paused = false;

	public static int screenWidth = 0;

	public static int screenHeight = 0;

	/*
	 * ------------------------------------------------------- -----------RECORD STORE----------- For storing high
	 * scores and game saves -------------------------------------------------------
	 */
	private static RecordStore recordStore = null;

	// TextBox to obtain player's name
	private TextBox nameBox;

	// back button
	private Command backCommand;

	// level in high score entry
	private static String levelText;

	// score in high score entry
	private static String scoreText;

	// level of the top high score
	private static int topLevel = 0;

	// top high score
	private static int topScore = 0;

	private static int spareCounter = 0;

	/**
	 * Set when the current splash image is first loaded. The splash states compare it with the
	 * clock in whole seconds.
	 */
	private static long splashStart = 0;

	private static long now = 0;

	// for menus
	private static int menuSelection = 1;

	// for keeping track of game state
	private static int screenState = 0;

	// for loading intro
	private static int introStep = 0;

	// can continue a paused game
	private static boolean canContinue = false;

	// position of top banner
	private static int bannerY = 0;

	// for keeping score
	private static int score = 0;

	// number of steps in the intro sequence
	private static int introSteps = 5;

	// total no of steps in the main game
	private static int gameSteps = 3;

	// no of loaded intro steps
	private static int loadedSteps = 0;

	private static int stars = 0;

	// current arrangement of the clouds
	private static int cloudVariant = 1;

	private static int cloudBaseY = 75;

	private static int cloudX = 30; 

	/**
	 * 30 is a full bar. Each umbrella hit on Santa removes 1, and reaching 0 costs a life.
	 */
	private static int healthWidth = 30; // width of the health bar

	/**
	 * startLevel sets this back to 3 at the start of every level.
	 */
	private static int lives = 3; // santa's starting lives

	// coordinates for bonus star
	private static int starFrame = 0;

	private static int starX = 0;

	private static int starY = 0;

	// variables for game logic
	public static byte level = 1;

	/**
	 * Nonzero while Santa is stunned after losing a life; throws and the umbrella key are ignored
	 * until it is 0 again.
	 */
	public static byte hitStun = 0;

	/**
	 * Counts frames since a life was lost. The next life or game over comes once it passes 20.
	 */
	public static byte hitTimer = 0;

	/**
	 * The strength for the current level, set by startLevel from GameData.levelStrength; strength
	 * left is maxStrength - damageTaken.
	 */
	public static byte maxStrength = 5;

	public static byte damageTaken = 0;

	/**
	 * Shared by drawMenu, which flips it between 0 and 1 each frame, and drawTrees, which cycles
	 * it from 0 to 5.
	 */
	public static byte bulbFrame = 0;

	/**
	 * The help page, 1 or 2, switched by the down and up keys.
	 */
	public static byte helpPage = 1;

	/**
	 * The story page, 1 or 2, switched by the down and up keys on the story screen.
	 */
	public static byte storyPage = 1;

	/**
	 * Frames since the level's score threshold was reached; the level ends on the fourth.
	 */
	public static byte completeFrames = 0;

	/**
	 * Rows are indexed by throw direction 1 to 9, each holding start x, start y, x velocity and y
	 * velocity. startLevel builds them, and the field is null before the first level starts.
	 */
	public int[][] throwPoints;
	public int homeX;
	public int homeY;

	/**
	 * Rows 0 to 4 use the same x, y, x velocity and y velocity layout as throwPoints, and
	 * placeUmbrella picks a row.
	 */
	public int[][] umbrellaPoints;
	
	int currentSound; // Flag for current sound

	protected Random random = new Random();

	SnowdownCanvas(ChristmasSnowdown midlet) {

		// umbrella locations
		umbrellaPoints = new int[][] {
				{ 34, 120, 7, 8 },
				{ 89, 120, 0, 8 },
				{ 137, 120, -4, 8 },
				{ 40, 150, 6, 4 },
				{ 134, 150, -5, 4 }
		};

		// -1 matches no sound ID, so the first playSound call always loads its player.
		currentSound = -1;

		// initialize variable to store application class
		app = midlet;

		// get screen width and height
		screenWidth = this.getWidth();
		// Read once here. The fields are static so the static drawing helpers can clip and center
		// without a canvas reference.
		screenHeight = this.getHeight();

		// The vectors and sprites are created before startGameThread, because the menu paint loops
		// over snowflakes as soon as the thread repaints.
		enemies = new Vector();
		snowflakes = new Vector();

		// initialize sprites
		createSprites();

		// create and start the game loop
		startGameThread();

	}

	protected void hideNotify() {        
		// Called when the canvas leaves the screen. Only a running game (state 9) is paused: stage
		// images are freed, menu images are reloaded for the pause menu, and the selection starts
		// on CONTINUE at index 0.
		try {
			// if the game is running, pause it and move to the pause menu
			if (screenState == 9) {
				unloadStageImages();  // unload all images
				loadMenuImages();  // reload menu images
				screenState = 10;  // move to pause menu screen
				canContinue = true;  // make continue menu item visible
				menuSelection = 0;
				repaint();
			}
		} catch (Exception e) {
			handleError("E-2- : " + e, true);
			screenState = 2;  // if we have failed, return to menu
		}
	}

	// This method handles errors.
	// If fatal is set to true then we exit the game.
	public void handleError(String message, boolean fatal) {

		// non fatal errors are ignored
		if (fatal) {
			// The message is neither shown nor logged. A fatal error drops the thread reference
			// and exits through the app.
			gameThread = null;
			app.exit();
		}
	}

	// We call this method to start our main game loop
	public boolean startGameThread() {
		boolean result = false;
		try {
			// Set before start, so the new thread's loop condition is true from its first check.
			running = true;
			gameThread = new Thread(this);
			gameThread.start();
			result = true;
		} catch (Exception e) {
			handleError("E-3-" + e.toString(), true);
		}
		return result;
	}

	// This is our main game loop
	// From here we call our repaint function repeatedly

	public void run() {
		// repaint only queues a paint, and all game logic runs inside paint, so this loop sets the
		// frame rate. Any exception here ends the loop as a fatal error, including an interrupted
		// sleep.
		try {
			while (running) {
				this.repaint();
				// GameData.frameDelay is the delay between frames in milliseconds.
				Thread.sleep(GameData.frameDelay);
			}
		} catch (Exception e) {
			handleError("E-4- " + e, true);
		}
	}

	// This is our main drawing thread, put all drawing functions in here
	public void paint(Graphics g) {
		// paint also advances the game, because screen states change inside it. tempCounter starts
		// at 0 on every paint and is set only in the splash cases, which break before case 8. Case
		// 8 therefore always returns to the main menu after one frame.
		int tempCounter = 0;
		switch (screenState) {

		case 0 : // draw first splash screen
			g.setColor(0xffffff);
			g.fillRect(0, 0, screenWidth, screenHeight);

			// This returns false only when the image failed. splashStart was set before the failed
			// load, so the splash timer still runs.
			if (!loadSplashImage("/logo.png")) {
				// If image cannot be loaded show text
				messageLines = wrapText("Frostbyte Studio Presents........", 0, 0); // wrap text

			} else {
				// draw original
				g.drawImage(splashImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			}

			now = System.currentTimeMillis();
			// This is in whole seconds by integer division: 2999 ms gives 2, which is not above 2.
			// The first splash therefore stays until at least 3000 ms have passed.
			if ((now - splashStart) / 1000 > 2) {
				screenState = 1;
				// Clearing splashImage lets the next state's loadSplashImage load its own image
				// and restart splashStart.
				splashImage = null;
				splashStart = 0;
				now = 0;
				// Intro music starts as the first splash ends, and selectMenuItem stops it.
				playSound(1); // play intro music
				tempCounter = 1;
			}
			break;

		case 1 :

			// draw second splash screen
			if (!loadSplashImage("/splashScreen.png")) {
				messageLines = wrapText("Game Name........", 0, 0); // wrap text
			} else {
				g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			}

			now = System.currentTimeMillis();
			// This test uses >= 2, so the second splash needs only 2000 ms.
			if ((now - splashStart) / 1000 >= 2) {
				screenState = 2;
				splashStart = 0;
				now = 0;
				splashImage = null;
				// Menu images must be loaded before state 2, whose paint draws backgroundImage and
				// menuBackground directly.
				loadMenuImages();
				tempCounter = 1;
			}
			break;

		case 2 : // main menu
		case 10 : // pause menu

			try {
				// draw background
				g.setColor(0xffffff);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(menuBackground, (screenWidth / 2) - (menuBackground.getWidth() / 2),
						(screenHeight / 2) - (menuBackground.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
				drawBonusStar(g);

				// A flake is added with a 2 in 10 chance on every menu frame.
				spawnSnowflake();
				for (int i = 0; i < snowflakes.size(); i++) {
					currentSnowflake = (Snowflake) snowflakes.elementAt(i);

					if (!currentSnowflake.finished) {
						currentSnowflake.paint(g);
					}
				}

				// draw menu items
				drawMenu(g);
				
			} catch (Exception e) {

				handleError("E-5-: " + e.toString(), true);
			}
			break;

		case 3 : // sound screen
		case 4 : // help screen
		case 5 : // about screen
		case 6 : // high score screen
		case 7 : // no saved game screen

			try {
				// draw background
				g.setColor(0xffffff);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(menuBackground, (screenWidth / 2) - (menuBackground.getWidth() / 2),
						(screenHeight / 2) - (menuBackground.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
				drawBonusStar(g);

				spawnSnowflake();
				for (int i = 0; i < snowflakes.size(); i++) {
					currentSnowflake = (Snowflake) snowflakes.elementAt(i);

					if (!currentSnowflake.finished) {
						currentSnowflake.paint(g);
					}
				}

				// for back button
				drawText(g, "BACK".toCharArray(), screenWidth - 34, screenHeight - 11);

				// draw sound screen with options
				if (screenState == 3) {
					if (!drawSoundScreen(g)) {
						// A false return from the sound, help and about screens is not fatal, and
						// handleError ignores non-fatal errors.
						handleError("E-7-", false); //log
					}
				} else if (screenState == 4) // help screen 
				{
					// draw instructions
					if (!drawHelpScreen(g)) {
						handleError("E-8-", false); //log		
					}
				} else if (screenState == 5) // about screen
				{
					// draw about screen
					if (!drawAboutScreen(g)) {
						handleError("E-9-", false); //log		
					}
				} else if (screenState == 6) // high score screen
				{
					// draw high scores
					if (!drawHighScores(g)) {
						// Unlike the other screens, this failure is fatal, though drawHighScores
						// returns true even when reading records fails.
						handleError("E-10-", true);
					}

					// reset button for high score
					if (topScore > 0) {
						drawText(g, "RESET".toCharArray(), (screenWidth / 30), screenHeight - 11);
					}

				} else if (screenState == 7) // no saved game screen
				{
					drawCenteredText("No game available", screenHeight / 2, g);
					drawCenteredText("to load.", (screenHeight / 2) + 15	, g);
				}

			} catch (Exception e) {

				handleError("E-11-: " + e.toString(), true);
			}

			break;

		case 8 : // message screen, unused

			g.setColor(0xffff00);
			g.fillRect(0, 0, screenWidth, screenHeight);

			if (tempCounter == 0) {
				screenState = 2;
			}
			break;

		case 9 : // draw game
		case 11 : // draw story screen 
		case 12 : // level complete
		case 13 : // game over

			// The game, story, level complete and game over screens all draw through the back
			// buffer in drawScreen.
			if (!drawScreen(g)) {
				handleError("E-6-", true);
			}
			break; // draw game state ends

		case 14 : // game loading

			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);

			try {

				// Steps 0 (new stage) and 1 (continue) both load stage images one group per frame.
				// Steps 2 and 4 jump to game over and level complete, and step 3 reloads the menu
				// images.
				switch (introStep) {
				case 0 :
					// load stage images
					loadNextStage();
					drawProgressBar(g, introSteps, loadedSteps, 8);
					// when all images loaded move to the game
					if (loadedSteps >= introSteps) {
						// loadNextStage raises loadedSteps once per frame, so with introSteps 4
						// state 9 is set on the fourth frame of loading.
						screenState = 9;

					}
					break;

				case 1 :
					// load stage images
					loadNextStage();
					drawProgressBar(g, introSteps, loadedSteps, 8);
					if (loadedSteps >= introSteps) {
						screenState = 9;
					}
					break;

				case 2 :
					// move to game over screen
					screenState = 13;

					break;

				case 3 :
					// load menu images
					loadMenuImages();
					drawProgressBar(g, gameSteps, loadedSteps, 6);
					// loadMenuImages does not change loadedSteps, so this moves to the pause menu
					// only when loadedSteps is already at least gameSteps.
					if (loadedSteps >= gameSteps) {
						screenState = 10;
					}
					break;
				case 4 :
					// move to level complete screen
					screenState = 12;

					break;
				}

			} catch (Exception e) {

				handleError("E-12- : " + e, true);
			}
			break; // game loading ends here
		default :
			// Any unknown state is treated as the game screen.
			screenState = 9;
			break;
		}

	}

	/*
	 * ------------------------------------------------------- -----------LOADING----------- Loading the images and
	 * other game data -------------------------------------------------------
	 */

	// draw a progress bar for loading images
	public boolean drawProgressBar(Graphics g, int total, int loaded, int size) {
		// The frame at x 78 is total * size wide and the fill is loaded * size. For example, total
		// 4, loaded 2 and size 8 give a 32 px frame filled 16 px.
		boolean result = false;
		try {
			g.setColor(0xffff00);
			drawText(g, "Loading".toCharArray(), 20, screenHeight - 30);
			g.drawRect(78, screenHeight - 28, (total * size), 6);
			g.fillRect(78, screenHeight - 28, (loaded * size), 6);
			result = true;
		} catch (Exception e) {
			handleError("E-13- : " + e.toString(), true);
		}
		return result;
	}

	// Method to load the splash screen image
	public boolean loadSplashImage(String splashName) {
		// The image loads only while splashImage is null, so calls on later frames reuse it and
		// keep the first start time. On failure a 1x1 image is kept, so loading is not retried
		// every frame, and false tells the caller to fall back to text.
		boolean result = false;
		try {

			if (splashImage == null) {
				splashStart = System.currentTimeMillis();
				splashImage = Image.createImage(splashName);
			}
			result = true;
		} catch (Exception e) {
			splashImage = Image.createImage(1, 1);
			handleError("E-14- : " + e.toString(), false); // proceed without showing splash screen
		}
		return result;
	}

	// Loads all the menu images
	public boolean loadMenuImages() {
		// Each image loads only if it is null, so calling this after an unload restores just what
		// was dropped. fontImage, bulbsImage and starImage are never cleared by either unload
		// method, so the game screen keeps using them.
		boolean result = false;
		try {
			if (fontStrip == null) {
				fontStrip = Image.createImage("/normal-font-strip.png"); //font

			}

			if (fontImage == null) {
				fontImage = Image.createImage("/Font7x9.png");

			}
			if(scrollCursor==null)
			{
				scrollCursor = Image.createImage("/scrollcursor.png");
			}

			if (bulbsImage == null) {
				bulbsImage = Image.createImage("/bulbs.png");

			}

			// load images only if not loaded previously
			if (backgroundImage == null) {
				backgroundImage = Image.createImage("/bg1.png"); //first background

			}

			if (menuBackground == null) {
				menuBackground = Image.createImage("/menu_bk.png");

			}

			if (menuSelectStrip == null) {
				menuSelectStrip = Image.createImage("/menu_select_strip.png");

			}

			// star image
			if (starImage == null) {
				starImage = Image.createImage("/starImage.png");

			}

			result = true;

		} catch (Exception e) {

			// if failed to load image QUIT
			handleError("E-15- : " + e, true);
		}
		return result;
	}

	// for freeing memory
	public boolean unloadMenuImages() {
		// fontImage, bulbsImage and starImage are kept, because the game screen still draws text,
		// tree bulbs and the bonus star.
		boolean result = false;
		try {

			fontStrip = null;
			backgroundImage = null;
			menuBackground = null;
			menuSelectStrip = null;
			levelCompleteImage = null;
			scrollCursor = null;

			result = true;
		} catch (Exception e) {
			handleError("E-16- " + e.toString(), true);
		}

		System.gc();
		return result;
	}

	// Load next group of images depending on step
	public boolean loadNextStage() {
		// One group loads per call, so the loading screen can redraw its bar between groups: 0
		// snow wall, 1 the level's theme images, 2 clouds, 3 status bar. Any other count loads
		// nothing but still counts as a step.
		boolean result = false;
		try {

			switch (loadedSteps) {

				case 0 :
					snowWallImage = Image.createImage("/snowwall.png");
					break;
				case 1 :
	
					// load according to the current level
					switch (level) {
					// Levels cycle through four themes. Levels 1, 5 and 9 use the first, 2, 6 and
					// 10 the second, 3 and 7 the third, and 4 and 8 the fourth; other levels load
					// no theme images.
					case 1 :
					case 5 :
					case 9 :
					
							// bg1 is also the menu background, so it may still be loaded.
							if (backgroundImage == null) {
								backgroundImage = Image.createImage("/bg1.png"); //first background
								
							}
							
							treehouse1Image = Image.createImage("/treehouse1.png");
							wall1Image = Image.createImage("/wall1.png");
						break;
					case 2 :
					case 6 :
					case 10 :
					
						bg2Image = Image.createImage("/bg2.png");
						wall2Image = Image.createImage("/wall2.png");
						treehouse2Image = Image.createImage("/treehouse2.png");
						break;

					case 3 :
					case 7 :
					
						bg3Image = Image.createImage("/bg3.png");
						wall3Image = Image.createImage("/wall3.png");
						treehouse3Image = Image.createImage("/treehouse3.png");
						break;

					case 4 :
					case 8 :
					
						bg4Image = Image.createImage("/bg4.png");
						wall4Image = Image.createImage("/wall4.png");
						treehouse4Image = Image.createImage("/treehouse4.png");
						break;

					default :
						break;
					}

					break;
				case 2 :
					// cloud image
					cloudsImage = Image.createImage("/clouds.png");
					break;

				case 3 :
					// status bar image
					statusBarImage = Image.createImage("/statusbar.png");

					break;
				default :
					break;
			}
			result = true;
			// A step is counted only after its group loaded; a failed load exits before this line.
			loadedSteps++;

		} catch (Exception e) {

			// if failed to load image QUIT
			handleError("E-17- : " + e.toString(), true);
		}
		return result;
	}

	// set images to null to reclaim memory
	public boolean unloadStageImages() {
		// unloadStageImages sets statusBarImage to null, and handleGameKey and selectMenuItem test
		// that field to decide whether stage images must be reloaded through the loading state.
		// backgroundImage is cleared as well, so callers that return to a menu follow this with
		// loadMenuImages.
		boolean result = false;
		try {

			snowWallImage = null;
			backgroundImage = null;
			wall1Image = null;
			treehouse1Image = null;
			bg2Image = null;
			wall2Image = null;
			treehouse2Image = null;
			bg3Image = null;
			wall3Image = null;
			treehouse3Image = null;
			bg4Image = null;
			wall4Image = null;
			treehouse4Image = null;
			cloudsImage = null;
			statusBarImage = null;

			result = true;
		} catch (Exception e) {
			handleError("E-19-" + e.toString(), true);
		}
		// garbage collection
		System.gc();
		Runtime.getRuntime().gc();
		return result;
	}

	/*
	 * ------------------------------------------------------- ------------DRAWING FUNCTIONS ----------- Functions for
	 * drawing the game information -------------------------------------------------------
	 */
	// Main menu items
	private void drawMenu(Graphics g) {
		// Draw bulbs on top and bottom of menu area
		int top = 0;
		// The bulb row has six bulbs along the menu's top and bottom edges, a fifth of the menu
		// width apart. Odd and even positions use opposite 7x7 frames of bulbsImage, and the even
		// ones sit 3 px lower.
		int left = 0;
		int evenFrameX = 0;

		int bulbWidth = 7;
		int bulbHeight = 7;
		int oddFrameX = 0;

		left = (screenWidth / 2) - (menuBackground.getWidth() / 2);
		top = (screenHeight / 2) - (menuBackground.getHeight() / 2) - 5;

		// for animating bulbs
		bulbFrame++;
		// bulbFrame goes 0 to 1, then 1 to 2 and back to 0, so the two frames swap on every call.
		if (bulbFrame >= 2) {
			evenFrameX = 7;
			oddFrameX = 0;
			bulbFrame = 0;
		} else {
			evenFrameX = 0;
			oddFrameX = 7;
		}

		for (int i = 1; i < 7; i++) {
			if (i % 2 == 0) {
				drawImageRegion(g, left, top + 3, bulbsImage, bulbWidth, bulbHeight, evenFrameX, 0);
				drawImageRegion(g, left, (screenHeight / 2) + (menuBackground.getHeight() / 2) - 15 + 3, bulbsImage,
						bulbWidth, bulbHeight, evenFrameX, 0);
				top = (screenHeight / 2) - (menuBackground.getHeight() / 2) - 5;

				left += menuBackground.getWidth() / 5;
			} else {
				drawImageRegion(g, left, top, bulbsImage, bulbWidth, bulbHeight, oddFrameX, 0);
				drawImageRegion(g, left, (screenHeight / 2) + (menuBackground.getHeight() / 2) - 15, bulbsImage,
						bulbWidth, bulbHeight, oddFrameX, 0);
				top = (screenHeight / 2) - (menuBackground.getHeight() / 2) - 5;

				left += menuBackground.getWidth() / 5;
			}
		}

		int currentHeight = 30;
		g.setColor(0xffffff);
		// Draw each menu item
		if (canContinue) {
			// Index 0 is blank and not drawn unless a paused game can be continued, and the menu
			// keys skip it in that case.
			GameData.menuItems[0] = "CONTINUE";

		} else {
			GameData.menuItems[0] = "";
		}

		for (int i = 0; i < GameData.menuItems.length; i++) {

			// Highlight the selected menu item
			if (i == menuSelection) {

				g.drawImage(menuSelectStrip, ((screenWidth / 2) - (menuBackground.getWidth() / 2)) + 10, currentHeight
						- 2, Graphics.TOP | Graphics.LEFT);
				drawImageRegion(g, ((screenWidth / 2) - (menuBackground.getWidth() / 2)) + 30, currentHeight + 2,
						bulbsImage, bulbWidth, bulbHeight, 0, 0);
				drawMenuItem(g, i, ((screenWidth / 2) - (menuBackground.getWidth() / 2))
						+ (3 * (menuBackground.getWidth() / 10)), currentHeight);
			} else {

				drawMenuItem(g, i, ((screenWidth / 2) - (menuBackground.getWidth() / 2))
						+ (3 * (menuBackground.getWidth() / 10)), currentHeight);
			}
			// The row step is screenHeight / item count - 8; for example, 208 px and 8 items give
			// 18 px.
			currentHeight = (currentHeight + (screenHeight / GameData.menuItems.length)) - 8;
		}

		// soft key
		drawText(g, "SELECT".toCharArray(), 2, screenHeight - 11);

	}

	// Method for drawing menu options from the menu font strip
	public void drawMenuItem(Graphics g, int index, int x, int y) {

		// Each case copies a fixed rectangle (width, height, source x, source y) out of the menu
		// font strip. The index order must match the cases in selectMenuItem.
		int menuFontHeight = 12;

		switch (index) {

		case 0 : // Continue
			if (canContinue) {
				drawImageRegion(g, x, y, fontStrip, 58, menuFontHeight - 2, 0, 0);
			}
			break;

		case 1 : // Start
			drawImageRegion(g, x, y, fontStrip, 67, menuFontHeight - 2, 58, 0);
			break;

		case 2 : // Load game
			drawImageRegion(g, x, y, fontStrip, 71 , menuFontHeight - 2, 0, 10);
			break;

		case 3 : // High scores
			drawImageRegion(g, x, y, fontStrip, 69  , menuFontHeight, 0, 22);
			break;

		case 4 : // Sound
			drawImageRegion(g, x, y, fontStrip, 54  , menuFontHeight, 71, 10);
			break;

		case 5 : // Help
			drawImageRegion(g, x, y, fontStrip, 28, menuFontHeight, 69 , 22);
			break;
		case 6 : // About
			drawImageRegion(g, x, y, fontStrip, 58, menuFontHeight - 2, 0, 34);
			break;
		case 7 : // Exit
			drawImageRegion(g, x, y, fontStrip, 23, menuFontHeight - 2, 58, 34);
			break;
		}

	}

	// Draw the sound screen
	public boolean drawSoundScreen(Graphics g) {
		boolean result = false;
		try {

			drawCenteredText("SOUND SETTINGS", 40, g);

			// The ON row is at y 70, the OFF row 20 px below it, and the status line 60 px below
			// ON.
			int optionsX = screenWidth / 2 - 8;
			int onY = 70;
			int separation = 20;

			// if sound is on draw the ON arrow
			if (soundOn && soundAvailable) {
				// The arrow marks ON only when sound is both enabled and available; otherwise OFF
				// is marked and the status shows in red.
				drawText(g, ">>".toCharArray(), optionsX - 15, onY - 2);
				// sound on
				drawText(g, "ON".toCharArray(), optionsX, onY);
				// sound off
				drawText(g, "OFF".toCharArray(), optionsX, onY + separation);
				// current setting
				drawText(g, "SOUND ON".toCharArray(), optionsX - 30, onY
						+ (separation * 3));

			} else {
				// if sound is off draw the OFF arrow
				drawText(g, ">>".toCharArray(), optionsX - 15, (onY + separation)
						- 2);
				// sound on
				drawText(g, "ON".toCharArray(), optionsX, onY);
				// sound off
				drawText(g, "OFF".toCharArray(), optionsX, onY + separation);
				// current setting
				g.setColor(255, 0, 0);
				drawText(g, "SOUND OFF".toCharArray(), optionsX - 30, onY
						+ (separation * 3));
			}

			result = true;
		} catch (Exception e) {
			handleError("E-20-" + e.toString(), false);
		}
		return result;
	}

	/*
	 * drawing the help screen
	 */
	public boolean drawHelpScreen(Graphics g) {
		// helpPage picks the page, and a '*' in the help text marks a forced line break for
		// wrapText.
		boolean result = false;
		try {
			int textX = 45;
			int textY = 48;
			int lineHeight = 15;

			// Draw the help screen
			g.setColor(255, 255, 255);

			if (messageLines != null) {
				messageLines = null;
			}

			switch (helpPage) {
			// instruction screen 1
			case 1 :

				// center the title
				drawCenteredText("HELP", 33, g);

				// The text must end with a space, because wrapText emits only words that are
				// followed by a space or '*'.
				messageLines = wrapText("To throw snowball * 1: Left up * 2: Center up * 3: Right up * 4: Left " + "middle * 5: Center middle * 6: Right middle * 7: Left "
						+ "down ", 0, 0);

				// draw wrapped text
				for (int i = 0; i < messageLines.length; i++) {
					if (messageLines[i] != null) {
						drawText(g, messageLines[i].toCharArray(), textX, textY);
						textY += lineHeight;
					}
				}

				// scroll cursor
				drawImageRegion(g, (screenWidth / 2) - 5, screenHeight - 12, scrollCursor, 11, 9, 11, 0);
				break;

			// instruction screen 2
			default :

				messageLines = wrapText("8: Center down *9: Right down *0: To open *umbrella " + "to evade *the snowballs ", 0, 0);

				// draw wrapped text
				for (int i = 0; i < messageLines.length; i++) {
					if (messageLines[i] != null) {
						drawText(g, messageLines[i].toCharArray(), textX, textY);
						textY += lineHeight;
					}
				}

				// scroll cursor
				drawImageRegion(g, (screenWidth / 2) - 5, screenHeight - 12, scrollCursor, 11, 9, 0, 0);
				break;
			}

			result = true;
		} catch (Exception e) {
			handleError("E-21-" + e.toString(), false);
		}
		return result;
	}

	public boolean drawAboutScreen(Graphics g) {
		// Draws on about screen
		boolean result = false;
		try {
			// Draw the about screen
			drawCenteredText("ABOUT US", 30, g);

			int textY = 50;
			int lineHeight = 20;

			g.setColor(255, 255, 255);

			if (messageLines != null) {
				messageLines = null;
			}

			messageLines = wrapText("Frostbyte Studio is a *company dedicated *" + "to making fun *games. For more * details " + "log on to ", 0, 0);

			// draw wrapped text
			for (int i = 0; i < messageLines.length; i++) {
				if (messageLines[i] != null) {
					drawCenteredText(messageLines[i], textY, g);
					textY += lineHeight;
				}
			}

			g.setColor(215, 107, 0);
			drawCenteredText("www.frostbytestudio.example.", textY, g);
			result = true;
		} catch (Exception e) {
			handleError("E-22-" + e.toString(), false);
		}
		return result;
	}

	// draw text relative to center of the screen
	public static boolean drawCenteredText(String message, int y, Graphics g) {
		boolean result = false;
		try {
			// This assumes 7 px per character. "HELP" on a 176 px screen starts at (176 - 28) / 2
			// = 74, and text wider than the screen gets a negative x.
			drawText(g, message.toCharArray(), (screenWidth - (message.length() * 7)) / 2, y);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/*
	 * ------------------------------------------------------- ------------TEXT FUNCTIONS----------- The game's text
	 * screen functions -------------------------------------------------------
	 */

	// Draws a char array on the back screen at position X,Y
	public static boolean drawText(Graphics g, char[] text, int x, int y) {

		int k = 0;

		boolean result = false;
		try {
			k = 0;
			// The method returns true once the loop completes, even if single glyphs failed. It
			// returns false only if the loop itself throws, such as on a null array.
			while (k++ < text.length) {
				// the font image holds 7x9 characters in 8 columns, starting at ascii 32
				int index = text[k - 1] - 32;
				int srcX = index % 8 * 7;
				int srcY = index / 8 * 9;

				try {
					g.setClip(x, y, 7, 9);
					g.drawImage(fontImage, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
					result = true;
				} catch (Exception e) {
					// skip the character
				}
				x += (7);
			}

			return true;

		} catch (Exception e) {
			System.out.println("E-27- " + e.toString());

		}
		return result;
	}

	// Convert the text to separate lines
	protected static String[] wrapText(String textToWrap, int startIndex, int startX) {
		// Text is split at spaces and at '*'. A '*' forces a new line and is not kept, and each
		// word keeps its trailing space. Characters after the last space or '*' are never emitted,
		// which is why every caller ends its text with a space. startIndex is the index the scan
		// starts at and startX the pixel offset of the first line; all callers pass 0.
		StringBuffer buffer = new StringBuffer();
		int x = startX;
		// Line slots are length * 7 / screenWidth + 4, so 100 characters on a 176 px screen give 3
		// + 4 = 7. If the breaks outrun that, the index exception is caught and the lines filled
		// so far are returned. Unused slots stay null, and callers skip them.
		byte arrayIndex = 0;
		// estimate the number of lines of the message
		String[] lines = new String[(textToWrap.length() * 7) / screenWidth + 4];

		try {
			for (int i = startIndex; i < textToWrap.length(); i++) {
				// a * char in the message represents a new line
				if (textToWrap.charAt(i) != '*') {
					buffer.append("" + textToWrap.charAt(i));
				}
				// check to see when a word boundary is reached
				if (textToWrap.charAt(i) == ' ' || textToWrap.charAt(i) == '*') {
					// If the word fits on the current line,

					if (x + (buffer.toString().length() * 7) < screenWidth && textToWrap.charAt(i) != '*') {

						// 7 is character width so multiply by length of buffer
						x = x + (buffer.toString().length() * 7);

						// append the word to the current line
						if (lines[arrayIndex] != null && buffer != null) {
							lines[arrayIndex] = lines[arrayIndex] + buffer;
						} else {
							lines[arrayIndex] = buffer.toString();
						}
					} else {
						// otherwise, start a new line
						x = (buffer.toString().length() * 7);

						// A '*' always starts a new line even when the word would fit. The new
						// line's x starts at that word's width.
						arrayIndex++;

						if (lines[arrayIndex] != null && buffer != null) {
							lines[arrayIndex] = lines[arrayIndex] + buffer.toString();
						} else {
							lines[arrayIndex] = buffer.toString();
						}

					}
					buffer.delete(0, buffer.length());
				}

			}

		} catch (Exception e) {
			System.out.println("E-29-  : " + e.toString());

		}

		return lines;

	}

	/*
	 * ------------------------------------------------------- ------------STORY SCREENS----------- For Displaying the story line
	 * -------------------------------------------------------
	 */

	// Display story based on offset and page
	public boolean drawStoryScreen(Graphics g, int offset, byte page) {
		// Text is drawn only for offset 1 and page 2, and storyPage, not page, picks which half is
		// shown. drawScreen passes level as offset, so the story appears only at level 1.
		boolean result = false;
		try {

			g.setColor(255, 255, 255);
			g.fillRect(0, 0, screenWidth, screenHeight);
			// draw a background image
			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

			int textY = 40;

			// lines of story text to print
			int lineHeight = 16;

			switch (offset) {

			case 1 :
				switch (page) {
				case 1 :
					break;
				case 2 :
					switch (storyPage) {
					case 1 :
						if (messageLines != null) {
							messageLines = null;
						}

						messageLines = wrapText("It's Christmas time *and Santa has *collected the *festive " + "gifts for * children. But the *evil Elves want *to steal " + "away *the gifts before *Santa can distribute ", 0, 0);

						// draw wrapped text
						for (int i = 0; i < messageLines.length; i++) {
							if (messageLines[i] != null) {
								drawCenteredText(messageLines[i], textY, g);
								textY += lineHeight;
							}
						}
						drawImageRegion(g, (screenWidth / 2) - 5, screenHeight - 12, scrollCursor, 11, 9, 11, 0);

						break;

					// page 2
					default :
						if (messageLines != null) {
							messageLines = null;
						}

						messageLines = wrapText("them all. Elves *will try each and *every possible " + "way *to lay their hands *on those gifts, *" + "help the Santa *in his quest to *protect them " + "from *the clever Elves. ", 0, 0);

						// draw wrapped text
						for (int i = 0; i < messageLines.length; i++) {
							if (messageLines[i] != null) {
								drawCenteredText(messageLines[i], textY, g);
								textY += lineHeight;
							}
						}

						drawImageRegion(g, (screenWidth / 2) - 5, screenHeight - 12, scrollCursor, 11, 9, 0, 0);

						break;
					}
					break;
				}

				break;

			}

			drawText(g, "OK".toCharArray(), screenWidth - 18, screenHeight - 11);
			result = true;

		} catch (Exception e) {
			handleError("E-30-" + e.toString(), false);

		}

		return result;
	}

	// At the end of levels display relevant level hint
	public boolean drawLevelHint(Graphics g) {
		// The hint is chosen by the level just completed. Level 10 has no hint, because its screen
		// shows the win image instead.
		boolean result = false;
		try {
			int textY = screenHeight / 2;

			// lines of hint text to print
			int lineHeight = 16;

			switch (level) {

			case 1 :     
			case 3 : 
			case 4 : 
			case 6 : 
				drawCenteredText("Watch out for", textY, g);
				drawCenteredText("new Enemy!!!", textY + lineHeight, g);
				break;

			case 2 : 
			case 5 : 
				drawCenteredText("Be careful", textY, g);
				drawCenteredText("not to hit", textY + lineHeight, g);
				drawCenteredText("our friends.", textY + (lineHeight * 2), g);
				break;

			case 7 : 
			case 8 : 
			case 9 : 
				drawCenteredText("Great going!!!", textY, g);
				drawCenteredText("You are almost", textY + lineHeight, g);
				drawCenteredText("there.", textY + (lineHeight * 2), g);
				break;
			}

			result = true;
		} catch (Exception e) {
			System.out.println("Error " +" : " + e.toString());
		}
		return result;

	}

	/*
	 * ------------------------------------------------------- -------DRAWING GAME FUNCTIONS------- ------Functions for
	 * drawing the game onscreen and carrying out the game logic ------- -------------------------------------------------------
	 */

	// Main game screen
	public boolean drawScreen(Graphics g) {
		// The back buffer is created once at full screen size and kept in a static field. All four
		// states draw into it, and it is copied to g at the end, even after an error.
		boolean result = false;

		// check if back buffer is created
		if (backBuffer == null) {
			// back buffer image, graphics handle
			backBuffer = Image.createImage(screenWidth, screenHeight);
			offscreenGraphics = backBuffer.getGraphics();
		}

		try {
			switch (screenState) {

			case 9 : // game screen

				// draw background
				offscreenGraphics.setColor(255, 255, 255);
				offscreenGraphics.fillRect(0, 0, screenWidth, screenHeight);

				// draw background and wall
				drawBackground(offscreenGraphics);
				drawWall(offscreenGraphics);

				// spawn enemies at random
				spawnEnemies();

				// Enemies are drawn behind the trees and the snow ground, which come after them.
				for (int i = 0; i < enemies.size(); i++) {
					currentEnemy = (ElfSprite) enemies.elementAt(i);

					if (!currentEnemy.finished) {
						currentEnemy.paint(offscreenGraphics);
					}
				}

				// Removing by index while counting up skips the element that slides into the
				// removed slot. That element is removed on a later frame.
				for (int i = 0; i < enemies.size(); i++) {
					currentEnemy = (ElfSprite) enemies.elementAt(i);

					if (currentEnemy.finished) {

						enemies.removeElement(currentEnemy);
					}
				}

				// Draw trees
				drawTrees(offscreenGraphics);

				// draw ground
				offscreenGraphics.drawImage(snowWallImage, 0, screenHeight
						- snowWallImage.getHeight(), 0);

				// umbrella is drawn behind santa
				if (!umbrella.finished) {
					umbrella.paint(offscreenGraphics);
				}

				// draw snowballs
				if (!snowballLeft.finished) {
					snowballLeft.paint(offscreenGraphics);
				}
				
				if (!snowballRight.finished) {
					snowballRight.paint(offscreenGraphics);
				}

				// draw santa
				if (!santa.finished) {
					santa.paint(offscreenGraphics);
				}
				

				// check collisions
				checkCollisions(offscreenGraphics);

				// draw heads up display
				drawHud(offscreenGraphics);
				
				// Snow is drawn last, so it falls in front of the HUD.
				spawnSnowflake();

				// draw snow fall
				for (int i = 0; i < snowflakes.size(); i++) {
					currentSnowflake = (Snowflake) snowflakes.elementAt(i);

					if (!currentSnowflake.finished) {
						currentSnowflake.paint(offscreenGraphics);
					}
				}
				
				// This runs after the collision check, so a hit in this frame counts before lives
				// are checked.
				updateLives();

				// if user completes the level
				if (score >= GameData.scoreThresholds[(level) - 1]) {

					// wait for a few frames
					completeFrames++;

					// The level ends four frames after the threshold is reached.
					// GameData.scoreThresholds is indexed by level - 1, so level must stay within
					// that table.
					if (completeFrames >= 4) {
						screenState = 12;
						// Stage images are freed here, so the level complete screen reloads bg1
						// itself.
						unloadStageImages();
						// Level 10 is the last level; it plays the win sound instead of the
						// level-up sound.
						if (level < 10) {
							playSound(4);
						} else {
							playSound(6);
						}
					}

				}

				break; // actual game logic ends

			case 11 :
				// draw story screen
				result = drawStoryScreen(offscreenGraphics, level, (byte) 2);

				if (!result) {
					handleError("E-31-", false);
				}

				break;

			case 12 : // Level Complete screen or Game Complete

				// draw background
				offscreenGraphics.setColor(0xffffff);
				offscreenGraphics.fillRect(0, 0, screenWidth, screenHeight);
				// backgroundImage was cleared by unloadStageImages when the level ended.
				if (backgroundImage == null) {
					backgroundImage = Image.createImage("/bg1.png");
				}
				offscreenGraphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

				// draw image
				if (level < 10) {
					if (levelCompleteImage == null) {
						levelCompleteImage = Image.createImage("/levelcomplete.png");
					}
					offscreenGraphics.drawImage(levelCompleteImage, (screenWidth / 2) - (levelCompleteImage.getWidth() / 2),
							10, 0);

					drawLevelHint(offscreenGraphics);
				} else {
					if (youWinImage == null) {
						youWinImage = Image.createImage("/youwin.png");
					}
					offscreenGraphics.drawImage(youWinImage, (screenWidth / 2) - (youWinImage.getWidth() / 2),
							(screenHeight / 2) - (youWinImage.getHeight() / 2), 0);
				}
				// canSave is cleared after one save and set again when this screen is left, so
				// SAVE shows at most once per level and never after level 10.
				if ((canSave) && (level < 10)) {
					drawText(offscreenGraphics, "SAVE".toCharArray(), 2, screenHeight - 13);
				}

				// for back button
				drawText(offscreenGraphics, "OK".toCharArray(), screenWidth - 18, screenHeight - 11);

				break;

			case 13 : // Game Over Screen

				if (gameOverImage == null) {
					gameOverImage = Image.createImage("/gameover.png");
				}
				offscreenGraphics.drawImage(gameOverImage, 0, (screenHeight / 2) - (gameOverImage.getHeight() / 2),
						0);

				// for back button
				drawText(offscreenGraphics, "OK".toCharArray(), screenWidth - 18, screenHeight - 11);
				break;

			default :
				screenState = 9;
				break;
			}

			result = true;
		} catch (Exception e) {
			handleError("E-32- : " + e, true);
		}
		// draw the back buffer on the main surface
		g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		return result;
	}

	/**
	 * Only theme-1 levels show the bonus star and moving clouds. cloudX moves 1 px per frame until
	 * it passes screenWidth + 200, then restarts at -50 with a random arrangement from 1 to 3.
	 */
	public boolean drawBackground(Graphics g) {
		boolean result = false;
		try {
			// Draw background sky and clouds
			switch (level) {

			case 1 :
			case 5 :
			case 9 :
				g.drawImage(backgroundImage, 0, 0, 0);

				// show bonus star
				drawBonusStar(g);

				if (cloudX < screenWidth + 200) {
					switch (cloudVariant) {
					case 1 :
						// cloud 1
						drawImageRegion(g, cloudX, cloudBaseY - 10, cloudsImage, 73, 15, 0, 0);

						// cloud 2
						drawImageRegion(g, cloudX - 30, cloudBaseY - 40, cloudsImage, 43, 16, 0, 25);
						break;
					case 2 :
						// cloud 2
						drawImageRegion(g, cloudX, cloudBaseY - 50, cloudsImage, 73, 10, 0, 15);

						// cloud 3
						drawImageRegion(g, cloudX - 20, cloudBaseY - 25, cloudsImage, 73, 15, 0, 0);
						break;
					case 3 :
						// cloud 3
						drawImageRegion(g, cloudX, cloudBaseY - 20, cloudsImage, 73, 10, 0, 15);

						// cloud 4
						drawImageRegion(g, cloudX - 10, cloudBaseY - 30, cloudsImage, 20, 6, 43, 25);
						break;
					}
					cloudX++;
					
				} else {
					cloudX = -50;
					cloudVariant = randomBetween(1, 3);
				}

				break;

			case 2 :
			case 6 :
			case 10 :
				g.drawImage(bg2Image, 0, 0, 0);
				break;

			case 3 :
			case 7 :
				g.drawImage(bg3Image, 0, 0, 0);
				break;

			case 4 :
			case 8 :
				g.drawImage(bg4Image, 0, 0, 0);
				break;
			}

			result = true;
		} catch (Exception e) {
			handleError("E-33-: " + e.toString(), true);
		}
		return result;
	}

	/**
	 * All walls sit at y 140, and levels outside 1 to 10 draw none.
	 */
	public boolean drawWall(Graphics g) {
		boolean result = false;
		try {

			switch (level) {

			case 1 :
			case 5 :
			case 9 :
				g.drawImage(wall1Image, 0, 140, 0);
				break;

			case 2 :
			case 6 :
			case 10 :
				g.drawImage(wall2Image, 0, 140, 0);
				break;

			case 3 :
			case 7 :
				g.drawImage(wall3Image, 0, 140, 0);
				break;

			case 4:
			case 8:
				g.drawImage(wall4Image, 0, 140, 0);
				break;
			}
			result = true;
		} catch (Exception e) {
			handleError("E-34-: " + e.toString(), true);
		}
		return result;
	}

	/**
	 * Each treehouse image holds the left piece and then the right piece side by side, and the
	 * right piece is aligned to the right screen edge by its width. Theme-1 bulbs use the first
	 * frame while bulbFrame is 0 to 3 and the second at 4 and 5, then bulbFrame resets.
	 */
	public boolean drawTrees(Graphics g) {
		boolean result = false;
		try {

			switch (level) {

			case 1 :
			case 5 :
			case 9 :
				drawImageRegion(g, 0, 90, treehouse1Image, 30, 99, 0, 0);
				drawImageRegion(g, screenWidth - 38, 90, treehouse1Image, 38, 99, 30, 0);

				if (bulbFrame <= 3) {
					drawImageRegion(g, 0, 120, bulbsImage, 7, 7, 0, 0);
					drawImageRegion(g, 5, 131, bulbsImage, 7, 7, 0, 0);
					drawImageRegion(g, 5, 148, bulbsImage, 7, 7, 0, 0);
					drawImageRegion(g, 11, 158, bulbsImage, 7, 7, 0, 0);
					drawImageRegion(g, 3, 169, bulbsImage, 7, 7, 0, 0);
					drawImageRegion(g, 15, 169, bulbsImage, 7, 7, 0, 0);
					bulbFrame++;

				} else {

					drawImageRegion(g, 0, 120, bulbsImage, 7, 7, 7, 0);
					drawImageRegion(g, 5, 131, bulbsImage, 7, 7, 7, 0);
					drawImageRegion(g, 5, 148, bulbsImage, 7, 7, 7, 0);
					drawImageRegion(g, 11, 158, bulbsImage, 7, 7, 7, 0);
					drawImageRegion(g, 3, 169, bulbsImage, 7, 7, 7, 0);
					drawImageRegion(g, 15, 169, bulbsImage, 7, 7, 7, 0);

					bulbFrame++;
					if (bulbFrame >= 6) {
						bulbFrame = 0;
					}

				}

				break;

			case 2 :
			case 6 :
			case 10 :
				drawImageRegion(g, 0, 88, treehouse2Image, 26, 106, 0, 0);
				drawImageRegion(g, screenWidth - 46, 101, treehouse2Image, 46, 106, 26, 0);
				break;

			case 3 :
			case 7 :
				drawImageRegion(g, 0, 77, treehouse3Image, 19, 112, 0, 0);
				drawImageRegion(g, screenWidth - 39, 77, treehouse3Image, 39, 112, 19, 0);
				break;

			case 4 :
			case 8 :
				drawImageRegion(g, 0, 60, treehouse4Image, 19, 129, 0, 0);
				drawImageRegion(g, screenWidth - 40, 65, treehouse4Image, 40, 129, 19, 0);
				break;
			}

			result = true;
		} catch (Exception e) {
			handleError("E-35-: " + e.toString(), true);
		}
		return result;
	}

	// Draw heads up display (top bar) with lives, level, score and strength
	public boolean drawHud(Graphics g) {
		boolean result = false;
		try {
			g.drawImage(statusBarImage, 0, 0, 0);

			// lives remaining
			drawText(g, String.valueOf(lives).toCharArray(), 19, 2);

			// level currently playing
			drawText(g, String.valueOf(level).toCharArray(), 160, 2);

			// score
			drawText(g, String.valueOf(score).toCharArray(), 75, 2);

			// show remaining strength
			drawText(g, String.valueOf(maxStrength - damageTaken).toCharArray(), 21, 18);

			// draw health bar
			g.setColor(255, 0, 0);
			g.fillRect(90, 21, healthWidth, 5);

			result = true;
		} catch (Exception e) {
			handleError("E-36-: " + e.toString(), true);
		}
		return result;
	}

	/*
	 * Update the lives and decide whether the game is over or goes on.
	 */
	public boolean updateLives() {
		// A life is lost once, when the health bar or the strength runs out. lifeLost stops a
		// second decrement while the timer runs. On the 21st frame, counting the one the life was
		// lost on, the game either ends or Santa is restored with full health.
		boolean result = false;
		try {
			// if health or strength is used up, santa loses a life
			if ((healthWidth <= 0 || (maxStrength - damageTaken) <= 0) && !lifeLost) {
				lifeLost = true;
				lives--;
				// hitStun blocks throws and the umbrella key. Frame 13 is the same frame
				// checkCollisions sets on a hit.
				hitStun = 1;
				santa.frame = 13;
			}

			if (lifeLost) {
				hitTimer++;
				if (hitTimer > 20) {
					if (lives <= 0)      // no lives remaining
					{
						// game over
						playSound(5);
						screenState = 13;
						// Stage images are freed on game over, and the OK key on that screen
						// reloads the menu images.
						unloadStageImages();

					} else      // continue with the next life
					{
						hitTimer = 0;
						lifeLost = false;
						damageTaken = 0;
						santa.finished = false;
						santa.frame = 0;

						healthWidth = 30;

						hitStun = 0;
					}
				}
			}
			result = true;
		} catch (Exception e) {
			handleError("E-37-: " + e, true);
		}
		return result;
	}

	// Spawns a new snow flake at random
	public boolean spawnSnowflake() {
		boolean result = false;

		try {
			// A flake spawns only when the 1 to 10 roll is 3 or 8, a 2 in 10 chance per call, at a
			// random x along the top edge.
			byte cell = (byte) randomBetween(1, 5);
			int x = randomBetween(1, 10);

			if (x == 3 || x == 8) {
				x = randomBetween(1, screenWidth - 2);

				snowflakes.addElement(new Snowflake(x, 2, 9, 9, 0, false,
						screenWidth, screenHeight, -2, 3, cell, this));
			}
			

			result = true;

		} catch (Exception e) {
			handleError("E-38-" + e.toString(), false);
		}

		return result;
	}

	/**
	 * Spawns enemies depending on the current level, at random
	 * 
	 * @return true on success
	 */
	public boolean spawnEnemies() {
		boolean result = false;

		try {

			// Each frame draws one number, and only the listed values spawn an enemy, so at level
			// 2 the chance is 2 in 30. The size test comes before adding, so a level that allows
			// size <= 1 can hold two enemies. Poses are 1 ground, 2 flying, 3 candy, 4 sled, 5
			// running, 6 top, 7 drop and 8 hanging. Before each spawn the code checks for poses
			// that would share its position: lane poses 2, 3, 4 and 7, and poses 6 and 8, which
			// both enter at y 40. Sled and running elves also need umbrella.finished.
			int roll = 0;

			switch (level) {

			case 2 :

				roll = randomBetween(1, 30);

				if (enemies.size() <= 1) {
					switch (roll) {
					case 4 :  // ground elf
						if (!hasEnemyOfType(1)) {
							spawnGroundElf();
						}
						break;

					case 22 :  // flying elf
						if (!hasEnemyOfType(2)) {
							spawnFlyingElf();
						}
						break;

					}
				}
				break;

			case 3 :

				roll = randomBetween(1, 40);

				if (enemies.size() <= 2) {

					switch (roll) {
					case 4 :  // ground elf
						if (!hasEnemyOfType(1)) {
							spawnGroundElf();
						}
						break;

					case 22 :  // flying elf
						if (!hasEnemyOfType(2) && !hasEnemyOfType(7)) {
							spawnFlyingElf();
						}
						break;

					case 35 :  // drop elf
						if (!hasEnemyOfType(2) && !hasEnemyOfType(7)) {
							spawnDropElf();
						}
						break;

					}
				}

				break;

			case 4 :

				roll = randomBetween(1, 40);

				if (enemies.size() <= 3) {

					switch (roll) {
					case 4 :// ground elf
						if (!hasEnemyOfType(1)) {
							spawnGroundElf();
						}
						break;

					case 22 :// flying elf
						if (!hasEnemyOfType(2) && !hasEnemyOfType(7)) {
							spawnFlyingElf();
						}
						break;

					case 30 :// top elf
						if (!hasEnemyOfType(6)) {
							spawnTopElf();
						}
						break;

					case 35 :// drop elf
						if (!hasEnemyOfType(2) && !hasEnemyOfType(7)) {
							spawnDropElf();
						}
						break;

					}
				}

				break;

			case 5 :

				roll = randomBetween(1, 50);

				if (enemies.size() <= 3) {

					switch (roll) {
					case 4 :// ground elf
						if (!hasEnemyOfType(1)) {
							spawnGroundElf();
						}
						break;

					case 22 :// flying elf
						if (!hasEnemyOfType(2) && !hasEnemyOfType(4) && !hasEnemyOfType(7)) {
							spawnFlyingElf();
						}
						break;

					case 30 :// top elf
						if (!hasEnemyOfType(6)) {
							spawnTopElf();
						}
						break;

					case 35 :// drop elf
						if (!hasEnemyOfType(2) && !hasEnemyOfType(4) && !hasEnemyOfType(7)) {
							spawnDropElf();
						}
						break;

					case 45 :// sled elf
						if (!hasEnemyOfType(2) && !hasEnemyOfType(4) && !hasEnemyOfType(7) && umbrella.finished) {
							spawnSledElf();
						}
						break;
					}
				}
				break;

			case 6 :

				roll = randomBetween(1, 50);

				if (enemies.size() <= 3) {

					switch (roll) {
					case 4 :// ground elf
						if (!hasEnemyOfType(1)) {
							spawnGroundElf();
						}
						break;

					case 22 :// flying elf
						if (!hasEnemyOfType(2) && !hasEnemyOfType(3) && !hasEnemyOfType(4) && !hasEnemyOfType(7)) {
							spawnFlyingElf();
						}
						break;

					case 26 :// hanging elf
						if (!hasEnemyOfType(8) && !hasEnemyOfType(6)) {
							spawnHangingElf();
						}
						break;

					case 30 :// top elf
						if (!hasEnemyOfType(6) && !hasEnemyOfType(8)) {
							spawnTopElf();
						}
						break;

					case 35 :// drop elf
						if (!hasEnemyOfType(2) && !hasEnemyOfType(3) && !hasEnemyOfType(4) && !hasEnemyOfType(7)) {
							spawnDropElf();
						}
						break;

					case 40 :// candy elf
						if (!hasEnemyOfType(2) && !hasEnemyOfType(3) && !hasEnemyOfType(4) && !hasEnemyOfType(7)) {
							spawnCandyElf();
						}
						break;

					case 45 :// sled elf
					case 46 :
						if (!hasEnemyOfType(2) && !hasEnemyOfType(3) && !hasEnemyOfType(4) && !hasEnemyOfType(7)
								&& umbrella.finished) {
							spawnSledElf();
						}
						break;
					}
				}

				break;

			case 7 :

				roll = randomBetween(1, 60);

				if (enemies.size() <= 3) {
					switch (roll) {
					case 4 :// ground elf
						if (!hasEnemyOfType(1) && !hasEnemyOfType(5)) {
							spawnGroundElf();
						}
						break;

					case 22 :// flying elf
						if (!hasEnemyOfType(2) && !hasEnemyOfType(3) && !hasEnemyOfType(4) && !hasEnemyOfType(7)) {
							spawnFlyingElf();
						}
						break;

					case 26 :// hanging elf
						if (!hasEnemyOfType(8) && !hasEnemyOfType(6)) {
							spawnHangingElf();
						}
						break;

					case 30 :// top elf
						if (!hasEnemyOfType(6) && !hasEnemyOfType(8)) {
							spawnTopElf();
						}
						break;

					case 35 :// drop elf
						if (!hasEnemyOfType(2) && !hasEnemyOfType(3) && !hasEnemyOfType(4) && !hasEnemyOfType(7)) {
							spawnDropElf();
						}
						break;

					case 40 :// candy elf
						if (!hasEnemyOfType(2) && !hasEnemyOfType(3) && !hasEnemyOfType(4) && !hasEnemyOfType(7)) {
							spawnCandyElf();
						}
						break;

					case 45 :// sled elf
					case 46 :
					case 47 :
						if (!hasEnemyOfType(2) && !hasEnemyOfType(3) && !hasEnemyOfType(4) && !hasEnemyOfType(7)
								&& !hasEnemyOfType(5) && umbrella.finished) {
							spawnSledElf();
						}
						break;

					case 55 :// running elf
						if (!hasEnemyOfType(1) && !hasEnemyOfType(5) && !hasEnemyOfType(4) && umbrella.finished) {
							spawnRunnerElf();
						}
						break;

					}
				}
				break;

			case 8 :

				roll = randomBetween(1, 60);

				if (enemies.size() <= 4) {

					switch (roll) {
					case 4 :// ground elf
						if (!hasEnemyOfType(1) && !hasEnemyOfType(5)) {
							spawnGroundElf();
						}
						break;

					case 22 :// flying elf
						if (!hasEnemyOfType(2) && !hasEnemyOfType(3) && !hasEnemyOfType(4) && !hasEnemyOfType(7)) {
							spawnFlyingElf();
						}
						break;

					case 26 :// hanging elf
						if (!hasEnemyOfType(8) && !hasEnemyOfType(6)) {
							spawnHangingElf();
						}
						break;

					case 30 :// top elf
						if (!hasEnemyOfType(6) && !hasEnemyOfType(8)) {
							spawnTopElf();
						}
						break;

					case 35 :// drop elf
						if (!hasEnemyOfType(2) && !hasEnemyOfType(3) && !hasEnemyOfType(4) && !hasEnemyOfType(7)) {
							spawnDropElf();
						}
						break;
					case 40 :// candy elf
						if (!hasEnemyOfType(2) && !hasEnemyOfType(3) && !hasEnemyOfType(4) && !hasEnemyOfType(7)) {
							spawnCandyElf();
						}
						break;

					case 45 :// sled elf
					case 46 :
						if (!hasEnemyOfType(2) && !hasEnemyOfType(3) && !hasEnemyOfType(4) && !hasEnemyOfType(7)
								&& !hasEnemyOfType(5) && umbrella.finished) {
							spawnSledElf();
						}
						break;

					case 55 :// running elf
					case 56 :
						if (!hasEnemyOfType(1) && !hasEnemyOfType(5) && !hasEnemyOfType(4) && umbrella.finished) {
							spawnRunnerElf();
						}
						break;

					}
				}
				break;

			case 9 :

				roll = randomBetween(1, 60);

				if (enemies.size() <= 4) {

					switch (roll) {
					case 4 :// ground elf
						if (!hasEnemyOfType(1) && !hasEnemyOfType(5)) {
							spawnGroundElf();
						}
						break;

					case 22 :// flying elf
						if (!hasEnemyOfType(2) && !hasEnemyOfType(3) && !hasEnemyOfType(4) && !hasEnemyOfType(7)) {
							spawnFlyingElf();
						}
						break;

					case 26 :// hanging elf
						if (!hasEnemyOfType(8) && !hasEnemyOfType(6)) {
							spawnHangingElf();
						}
						break;

					case 30 :// top elf
						if (!hasEnemyOfType(6) && !hasEnemyOfType(8)) {
							spawnTopElf();
						}
						break;

					case 35 :// drop elf
						if (!hasEnemyOfType(2) && !hasEnemyOfType(3) && !hasEnemyOfType(4) && !hasEnemyOfType(7)) {
							spawnDropElf();
						}
						break;

					case 40 :// candy elf
						if (!hasEnemyOfType(2) && !hasEnemyOfType(3) && !hasEnemyOfType(4) && !hasEnemyOfType(7)) {
							spawnCandyElf();
						}
						break;

					case 45 :// sled elf
					case 46 :
					case 47 :
						if (!hasEnemyOfType(2) && !hasEnemyOfType(3) && !hasEnemyOfType(4) && !hasEnemyOfType(7)
								&& !hasEnemyOfType(5) && umbrella.finished) {
							spawnSledElf();
						}
						break;

					case 55 :// running elf
					case 56 :
						if (!hasEnemyOfType(1) && !hasEnemyOfType(5) && !hasEnemyOfType(4) && umbrella.finished) {
							spawnRunnerElf();
						}
						break;

					}
				}
				break;

			case 10 :

				roll = randomBetween(1, 60);

				if (enemies.size() <= 5) {

					switch (roll) {
					case 4 :// ground elf
						if (!hasEnemyOfType(1) && !hasEnemyOfType(5)) {
							spawnGroundElf();
						}
						break;

					case 22 :// flying elf
						if (!hasEnemyOfType(2) && !hasEnemyOfType(3) && !hasEnemyOfType(4) && !hasEnemyOfType(7)) {
							spawnFlyingElf();
						}
						break;

					case 26 :// hanging elf
						if (!hasEnemyOfType(8) && !hasEnemyOfType(6)) {
							spawnHangingElf();
						}
						break;

					case 30 :// top elf
						if (!hasEnemyOfType(6) && !hasEnemyOfType(8)) {
							spawnTopElf();
						}
						break;

					case 35 :// drop elf
						if (!hasEnemyOfType(2) && !hasEnemyOfType(3) && !hasEnemyOfType(4) && !hasEnemyOfType(7)) {
							spawnDropElf();
						}
						break;

					case 40 :// candy elf
						if (!hasEnemyOfType(2) && !hasEnemyOfType(3) && !hasEnemyOfType(4) && !hasEnemyOfType(7)) {
							spawnCandyElf();
						}
						break;

					case 45 :// sled elf
					case 46 :
					case 47 :
						if (!hasEnemyOfType(2) && !hasEnemyOfType(3) && !hasEnemyOfType(4) && !hasEnemyOfType(7)
								&& !hasEnemyOfType(5) && umbrella.finished) {
							spawnSledElf();
						}
						break;

					case 55 :// running elf
					case 56 :
					case 57 :
						if (!hasEnemyOfType(1) && !hasEnemyOfType(5) && !hasEnemyOfType(4) && umbrella.finished) {
							spawnRunnerElf();
						}
						break;

					}
				}
				break;

			default :
				// At level 1, and at any level outside 2 to 10, a ground elf appears with a 1 in
				// 10 chance, and only when no enemies remain.
				if (enemies.size() == 0 && randomBetween(1, 10) == 4) {
					spawnGroundElf();
				}
				break;
			}

			result = true;

		} catch (Exception e) {
			handleError("E-39-: " + e.toString(), true);
		}
		return result;
	}
	
	/**
	 * Finished enemies that are still in the vector count too. This overwrites the shared
	 * currentEnemy field, so callers should not rely on currentEnemy across this call.
	 */
	public boolean hasEnemyOfType(int pose) {
		int j = 0;
		boolean present = false;
		while (j < enemies.size()) {
			currentEnemy = (ElfSprite) enemies.elementAt(j);
			if (currentEnemy.pose == pose) {
				present = true;
				break;
			}
			j++;
		}
		return present;
	}

	public boolean spawnGroundElf() {
		boolean result = false;
		try {
			enemies.addElement(new ElfSprite(screenWidth - 10, 150, 39, 33, 0,
					false, (byte) 1, -2, 0, screenWidth,
					screenHeight, this));
			result = true;
		} catch (Exception e) {
			handleError("E-40-: " + e.toString(), true);
		}
		return result;
	}

	public boolean spawnFlyingElf() {
		boolean result = false;
		try {
			int slot = randomBetween(1, 3);
			int xPos = laneToX(slot);
			enemies.addElement(new ElfSprite(xPos, 113, 24, 27, 0, false, (byte) 2, 0, 0, screenWidth,
					screenHeight, this));
			result = true;
		} catch (Exception e) {
			handleError("E-41-: " + e.toString(), true);
		}
		return result;
	}

	public boolean spawnCandyElf() {
		boolean result = false;
		try {
			int slot = randomBetween(1, 3);
			int xPos = laneToX(slot);
			enemies.addElement(new ElfSprite(xPos - 4, 109, 30, 31, 0, false, (byte) 3, 0, 0, screenWidth,
					screenHeight, this));
			result = true;
		} catch (Exception e) {
			handleError("E-42- : " + e.toString(), true);
		}
		return result;
	}

	/**
	 * The sled pattern follows the lane: x 34 gives 0, 86 gives 1 and 134 gives 2. laneToX returns
	 * only these three values.
	 */
	public boolean spawnSledElf() {
		boolean result = false;
		try {
			int slot = randomBetween(1, 3);
			int xPos = laneToX(slot);
			int pattern = 0;
			if (xPos == 86) {
				pattern = 1;
			} else if (xPos == 134) {
				pattern = 2;
			}
			enemies.addElement(new ElfSprite(xPos, 112, 26, 28, pattern, false, (byte) 4, 0, 0,
					screenWidth, screenHeight, this));
			result = true;
		} catch (Exception e) {
			handleError("E-43- : " + e.toString(), true);
		}
		return result;
	}

	public boolean spawnRunnerElf() {

		boolean result = false;
		try {
			int direction = randomBetween(1, 2);

			if (direction == 1) {
				enemies.addElement(new ElfSprite(screenWidth - 10, 150, 24, 39, 0, false, (byte) 5, -2, 0,
						screenWidth, screenHeight, this));
			} else {
				enemies.addElement(new ElfSprite(4, 150, 24, 39, 1, false, (byte) 5, 2, 0, screenWidth,
						screenHeight, this));
			}
			result = true;
		} catch (Exception e) {
			handleError("E-44-: " + e.toString(), true);
		}
		return result;
	}

	public boolean spawnTopElf() {
		boolean result = false;
		try {
			enemies.addElement(new ElfSprite(-66, 40, 70, 13, 0, false, (byte) 6, 2, 0, screenWidth, screenHeight, this));
			result = true;
		} catch (Exception e) {
			handleError("E-45-: " + e.toString(), true);
		}
		return result;
	}

	public boolean spawnDropElf() {
		boolean result = false;
		try {
			int slot = randomBetween(1, 3);
			int xPos = laneToX(slot);
			enemies.addElement(new ElfSprite(xPos, 88, 30, 52, 0, false, (byte) 7, 0, 0, screenWidth, screenHeight, this));
			result = true;
		} catch (Exception e) {
			handleError("E-46-: " + e.toString(), true);
		}
		return result;
	}

	public boolean spawnHangingElf() {
		boolean result = false;
		try {
			enemies.addElement(new ElfSprite(-64, 40, 68, 15, 0, false, (byte) 8, 2, 0, screenWidth, screenHeight, this));
			result = true;
		} catch (Exception e) {
			handleError("E-47-: " + e.toString(), true);
		}
		return result;
	}

	/**
	 * Lane 1 gives x 34, lane 2 gives x 86, and anything else gives x 134. spawnSledElf compares
	 * against these exact values.
	 */
	public int laneToX(int lane) {
		int lanePosition = 34;
		switch (lane) {
			case 1 :
				lanePosition = 34;
				break;
			case 2 :
				lanePosition = 86;
				break;
			default :
				lanePosition = 134;
				break;
		}
		return lanePosition;
	}

	/*
	 * Test for collisions between snowballs and elves (the elf is hit and the score changes) and between
	 * the umbrella and santa (santa takes damage)
	 */
	public boolean checkCollisions(Graphics g) {
		boolean result = false;

		// Ground elves (pose 1) get a box that starts 12 px in and is 18 px narrower. Poses 6 and 8
		// are inset 10 px on each side, and all other poses use the full sprite.
		int boxX = 0;
		int boxY = 0;
		int boxWidth = 0;
		int boxHeight = 0;

		try {

			// check for collision between snow ball and elf
			for (int i = 0; i < enemies.size(); i++) {

				currentEnemy = (ElfSprite) enemies.elementAt(i);

				if (currentEnemy.pose == 1) {
					boxX = currentEnemy.posX + 12;
					boxY = currentEnemy.posY;
					boxWidth = currentEnemy.width - 18;
					boxHeight = currentEnemy.height;
				}

				else if (currentEnemy.pose != 6 && currentEnemy.pose != 8) {
					boxX = currentEnemy.posX;
					boxY = currentEnemy.posY;
					boxWidth = currentEnemy.width;
					boxHeight = currentEnemy.height;
				}

				else {
					boxX = currentEnemy.posX + 10;
					boxY = currentEnemy.posY;
					boxWidth = currentEnemy.width - 20;
					boxHeight = currentEnemy.height;
				}
				// is part of snow ball located inside the bounding box of elf?
				if (!snowballLeft.finished && snowballLeft.phase > 12 && rectsOverlap(snowballLeft.posX, snowballLeft.posY, snowballLeft.width,
						snowballLeft.height, boxX, boxY, boxWidth, boxHeight) && !currentEnemy.returning) {
					// Only a snowball past phase 12 can hit, and an elf that is already returning
					// is skipped. One elf therefore scores once, even if both snowballs reach it
					// in the same frame.
					playSound(3);
					addScore(currentEnemy.pose);
					currentEnemy.returning = true;
					currentEnemy.animStep = 1;
				}

				// is part of snow ball located inside the bounding box of elf?
				if (!snowballRight.finished && snowballRight.phase > 12 && rectsOverlap(snowballRight.posX, snowballRight.posY, snowballRight.width,
						snowballRight.height, boxX, boxY, boxWidth, boxHeight) && !currentEnemy.returning) {
					playSound(3);
					addScore(currentEnemy.pose);
					currentEnemy.returning = true;
					currentEnemy.animStep = 1;
				}

			}

			// check for collision between umbrella and santa
			if (!umbrella.finished && umbrella.phase >= 7) {
				// The umbrella hurts Santa only from phase 7 and only while his frame is 0 to 9.
				// Setting frame 13 then blocks further damage until the frame changes. Each hit
				// shortens the health bar by 1 px, so a full bar of 30 takes 30 hits.
				if (rectsOverlap(umbrella.posX, umbrella.posY, umbrella.width,
						umbrella.height, santa.posX, santa.posY,
						santa.width, santa.height)) {

					if (santa.frame >= 0 && santa.frame <= 9) {
						playSound(2);
						santa.frame = 13;
						healthWidth = healthWidth - 1; // taking damage
					}
				}
			}

			result = true;

		} catch (Exception e) {
			handleError("E-48-:" + e , true);
		}
		return result;
	}

	// show an animated bonus star
	public boolean drawBonusStar(Graphics g) {
		boolean result = false;
		// While the star is inactive it gets a new random spot on every call and turns on with a 1
		// in 5 chance. Once on, starFrame counts 1 to 10: frames 1 to 4 draw the first 20x20
		// image, 5 the first and second, 6 to 9 the second, and 10 the second and third. The star
		// then resets and turns off. Errors are ignored.
		int roll = 0;
		try {

			// pick a random location while the star is not shown
			if (!starActive) {
				starX = randomBetween(1, screenWidth);
				starY = randomBetween(1, screenHeight / 2);
			}

			// show the star with a 1 in 5 chance
			roll = randomBetween(1, 5);

			if (roll == 3) {
				starActive = true;
			}

			if (starActive) {

				starFrame += 1;

				if (starFrame >= 0 && starFrame <= 5) {
					drawImageRegion(g, starX, starY, starImage, 20, 20, 0, 0);
				}
				if (starFrame >= 5 && starFrame <= 10) {
					drawImageRegion(g, starX, starY, starImage, 20, 20, 20, 0);
				}
				if (starFrame >= 10) {
					drawImageRegion(g, starX, starY, starImage, 20, 20, 40, 0);
					starFrame = 0;
					starActive = false;
				}
			}

			result = true;

		} catch (Exception e) {
		}
		return result;
	}

	// For adding score depending on elf hit	
	public void addScore(byte hitType) {
		// Poses 7 and 8 are penalties, and the score is floored at 0, so 120 - 150 gives 0.
		switch (hitType) {

			case 1 :      // ground elf
				score = score + 50;
				break;

			case 2 :      // flying elf
				score = score + 30;
				break;

			case 3 :      // candy elf
				score = score + 20;
				break;

			case 4 :      // sled elf
				score = score + 60;
				break;

			case 5 :      // running elf
				score = score + 80;
				break;

			case 6 :      // top elf
				score = score + 100;
				break;

			case 7 :      // drop elf
				score = score - 50;
				if (score < 0) {
					score = 0;
				}
				break;

			case 8 :      // hanging elf
				score = score - 150;
				if (score < 0) {
					score = 0;
				} // disallow -ve scores

				break;

		}
	}

	// Collision detection of two rectangles
	protected boolean rectsOverlap(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
		// Edges are half-open, so a box at x 0 with width 10 and a box at x 10 do not overlap. An
		// axis overlaps when either start lies inside the other span.
		boolean result = false;
		if (((x2 >= x1) && (x2 < x1 + width1)) || ((x1 >= x2) && (x1 < x2 + width2))) {
			if (((y2 >= y1) && (y2 < y1 + height1)) || ((y1 >= y2) && (y1 < y2 + height2))) {
				result = true;
			}
		}
		return result;
	}

	/*
	 * ------------------------------------------------------- -----------KEY HANDLING FUNCTIONS------------ Use to
	 * handle user input from the key pad -------------------------------------------------------
	 */

	// Main key handling function
	protected void keyPressed(int key) {

		// Negative codes are device keys as used here: -1 up, -2 down, -3 left, -4 right, -6
		// select or save, -7 back or pause, and -5 also selects in the menus. Codes 48 to 57 are
		// the digits 0 to 9 (Canvas.KEY_NUM0 to KEY_NUM9).

		try {

			// find game state
			switch (screenState) {

			case 2 : // Main menu
				// The handle methods return false only after catching an exception. The state is
				// then set to the one it already has, except for the game keys, which fall back to
				// state 9.
				if (!handleMenuKey(key)) {
					screenState = 2;
				}
				repaint();
				break;

			case 3 : // sound settings
				if (!handleSoundKey(key)) {
					screenState = 3;
				}
				repaint();
				break;

			case 4 : // help
				switch (key) {

				// down key or number 8
				case -2 :
				case KEY_NUM8 :
					if (helpPage == 1) {
						helpPage = 2;
					}
					break;

				// up key or number 2
				case -1 :
				case KEY_NUM2 :
					if (helpPage == 2) {
						helpPage = 1;
					}
					break;
				}

				// BACK option
				if (key == -7) {
					screenState = 2;
				}

				repaint();
				break;

			case 5 : // About message
				// BACK option
				if (key == -7) {
					screenState = 2;
				}

				repaint();
				break;

			case 6 : // High score message
				// BACK option
				if (key == -7) {
					screenState = 2;
					// The store was opened when this screen was entered, and it is closed on
					// leaving it.
					recordStore.closeRecordStore();
				}

				// RESET option
				if (key == -6) {
					// RESET closes the store, then initRecordStore reopens it and overwrites
					// records 1 to 3 with the default entry.
					recordStore.closeRecordStore();
					initRecordStore();
				}

				repaint();
				break;

			case 7 : // no saved game
				// BACK option
				if (key == -7) {
					screenState = 2;
				}
				repaint();
				break;

			case 9 : // game

			case 12 : // level complete or you win

			case 13 : // game over

				if (!handleGameKey(key)) {
					screenState = 9;
				}

				break;

			case 10 : // Pause menu

				if (!handlePauseKey(key)) {
					screenState = 10;
				}

				break;

			case 11 : // Story line

				switch (key) {

				case -7 :
					// Leaving the story screen goes through handleGameKey, which starts the level.
					handleGameKey(key);
					break;

				case -2 :
				case KEY_NUM8 :
					if (storyPage == 1) {
						storyPage++;
					}
					break;

				case -1 :
				case KEY_NUM2 :
					if (storyPage == 2) {
						storyPage--;
					}
					break;
				}

				break;

			}
		} catch (Exception e) {
			handleError("E-49-" + e.toString(), true);
			e.printStackTrace();
		}
	}

	// Handle Menu Options
	public boolean handleMenuKey(int key) {
		// Without a paused game, the selection wraps within 1 to length - 1, so the blank CONTINUE
		// slot is skipped. With a paused game it wraps within 0 to length - 1. Select comes from
		// -6 or KEY_NUM5 inside the switch and from selectKey after it.
		boolean result = false;
		try {
			
			switch (key) {

				case -6 :         // Select
				case KEY_NUM5 :

					// select menu item
					selectMenuItem();
					break;

				case -2 :         // down
				case KEY_NUM8 :
					menuSelection++;
					if (canContinue && menuSelection >= GameData.menuItems.length) {
						menuSelection = 0;
					} else if ((!canContinue) && menuSelection >= GameData.menuItems.length) {
						menuSelection = 1;
					}
					break;

				case -1 :         // up
				case KEY_NUM2 :
					menuSelection--;
					if (canContinue && (menuSelection < 0)) {
						menuSelection = GameData.menuItems.length - 1;
					} else if (!canContinue && (menuSelection < 1)) {
						menuSelection = GameData.menuItems.length - 1;
					}
					break;
			}

			if (key == selectKey) {
				selectMenuItem();
			}



			result = true;
		} catch (Exception e) {
			handleError("E-50-" + e.toString(), false);
		}
		return result;
	}
	
	// Handle Sound Options	

	public boolean handleSoundKey(int key) {
		// Any up or down key flips the setting, since there are only two options.
		boolean result = false;
		try {
			

			// move between the options
			switch (key) {

				case -7 :         // BACK

					// back to main menu
					screenState = 2;

					break;

				case -2 :         // up or down
				case -1 :
				case KEY_NUM2 :
				case KEY_NUM8 :
					soundOn = !soundOn;
					break;

			} // end nested switch

			result = true;
		} catch (Exception e) {
			handleError("E-51-" + e.toString(), false);
			e.printStackTrace();
		}
		return result;
	}

	/*
	 * Handle the pause menu keys
	 */
	public boolean handlePauseKey(int key) {
		// The selection always wraps over every index, including 0, because the pause menu always
		// offers CONTINUE.
		boolean result = false;

		try {
			
			switch (key) {

				case -6 :         // Select
				case KEY_NUM5 :
					selectMenuItem();
					break;

				case -2 :         // down
				case KEY_NUM8 :
					if (menuSelection >= (GameData.menuItems.length - 1)) {
						menuSelection = 0;
					} else {
						menuSelection++;
					}
					break;

				case -1 :         // up
				case KEY_NUM2 :
					if (menuSelection <= 0) {
						menuSelection = GameData.menuItems.length - 1;
					} else {
						menuSelection--;
					}
					break;
			} // end nested switch

			if (key == selectKey) // select item
			{
				selectMenuItem();

			}

			result = true;
		} catch (Exception e) {

			handleError("E-52-" + e.toString(), false); // log the error
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * This handles keys for the game (9), level complete (12) and game over (13) screens, and the
	 * story screen's back key (11).
	 */
	public boolean handleGameKey(int key) {
		boolean result = false;
		try {

			switch (key) {

				case -7 :         // Pause/back

					// pause game or move to the next screen
					switch (screenState) {

						case 9 :
							// pause and move to the pause menu
							screenState = 10;
							// canContinue makes index 0 a valid menu item. Stage images are freed
							// before the menu images are loaded.
							canContinue = true;
							menuSelection = 0;

							// free the stage images and load the menu images
							unloadStageImages();

							loadMenuImages();

							break;

						case 11 : // story screen

							// startLevel runs before the loading decision. introSteps 4 matches
							// the four groups in loadNextStage.
							startLevel();

							// stage images already loaded
							if (statusBarImage != null) {
								screenState = 9;
							} else {
								// otherwise load the stage images first
								introStep = 0;
								screenState = 14;
								loadedSteps = 0;
								unloadMenuImages();
								introSteps = 4;

							}

							break;

						case 12 : // Level complete or You win screen

							bannerY = (screenHeight - 20);

							canSave = true;

							// continue with the next level if the game is not complete
							if (level != 10) {

								if (levelUpMusic != null) {
									stopSound(4);
								}

								// level is raised before startLevel, which reads
								// GameData.levelStrength for the new level.
								level++;
								startLevel();
								// stage images already loaded
								if (statusBarImage != null) {
									screenState = 9;
								} else {
									// otherwise load the stage images first
									introStep = 0;
									screenState = 14;
									loadedSteps = 0;
									unloadMenuImages();
									introSteps = 4;

								}

							} else {
								if (winMusic != null) {
									stopSound(6);
								}

								// return to main menu
								canContinue = false;
								menuSelection = 1;
								unloadStageImages();

								loadMenuImages();

								try {

									// After the final level, the name box is shown only when the
									// score beats a stored one; otherwise play goes straight back
									// to the menu.
									if (openRecords()) {
										// ask for the name if a high score was reached
										if (isHighScore()) {
											showNameEntry();
										} else {
											recordStore.closeRecordStore();
											screenState = 2;
											repaint();
										}
									}

								} catch (Exception e) {
									handleError("E-54-", true);
								}

							}

							break;

						case 13 :  // Game Over message screen

							if (gameOverMusic != null) {
								stopSound(5);
							}

							// return to main menu
							canContinue = false;
							menuSelection = 1;
							unloadStageImages();

							loadMenuImages();

							try {

								if (openRecords()) {

									// ask for the name if a high score was reached
									if (isHighScore()) {
										showNameEntry();
									} else {
										recordStore.closeRecordStore();
										screenState = 2;
										repaint();
									}

								}

							} catch (Exception e) {
								handleError("E-55-", true);
							}

							break;
					} // end switch

					break;

				case -6 :         // save the game
					switch (screenState) {

						case 12 :

							if (levelUpMusic != null) {
								stopSound(4);
							}
							// can only save once per level
							if (canSave) {
								if (level < 10) {

									// The next level is stored, so loading resumes after the level
									// just finished.
									result = saveProgress(level + 1, score);
									canSave = false;
									if (!result) {
										handleError("E-53-", false); //log error
									}
								}
							}

							break;
					} // end switch
					break;

				// throw snowball to the right middle
				case -4 :
				case KEY_NUM6 :
					// Each throw key sets santa.frame to its direction, 1 to 9 like the keypad
					// digits, and that is also the throwPoints row used. The direction keys map to
					// 2, 4, 6 and 8. A throw needs hitStun at 0 and a free snowball.
					if (hitStun <= 0) {
						// can throw only if a snowball is free
						if (snowballLeft.finished || snowballRight.finished) {
							santa.frame = 6;
							placeSnowball(santa.frame);
						}
					}
					break;

				// throw snowball to the left middle
				case -3 :
				case KEY_NUM4 :
					if (hitStun <= 0) {
						if (snowballLeft.finished || snowballRight.finished) {
							santa.frame = 4;
							placeSnowball(santa.frame);
						}
					}
					break;

				// throw snowball to the center down
				case -2 :
				case KEY_NUM8 :
					if (hitStun <= 0) {
						if (snowballLeft.finished || snowballRight.finished) {
							santa.frame = 8;
							placeSnowball(santa.frame);
						}
					}
					break;

				// throw snowball to the center up
				case -1 :
				case KEY_NUM2 :
					if (hitStun <= 0) {
						if (snowballLeft.finished || snowballRight.finished) {
							santa.frame = 2;
							placeSnowball(santa.frame);
						}
					}
					break;

				// Umbrella
				case KEY_NUM0 :
					if (hitStun <= 0) {
						// Key 0 moves Santa into umbrella frame 10, or to 12 if he is already at
						// 10 or 11. It does not place the umbrella sprite.
						if ((santa.frame == 10) || (santa.frame == 11)) {
							santa.frame = 12;
						} else {
							santa.frame = 10;
						}
					}
					break;

				case KEY_NUM1 :
					if (hitStun <= 0) {
						if (snowballLeft.finished || snowballRight.finished) {
							santa.frame = 1;
							placeSnowball(santa.frame);
						}
					}
					break;

				case KEY_NUM3 :
					if (hitStun <= 0) {
						if (snowballLeft.finished || snowballRight.finished) {
							santa.frame = 3;
							placeSnowball(santa.frame);
						}
					}
					break;

				// throw to the center middle
				case KEY_NUM5 :
					if (hitStun <= 0) {
						if (snowballLeft.finished || snowballRight.finished) {
							santa.frame = 5;
							placeSnowball(santa.frame);
						}
					}
					break;

				case KEY_NUM7 :
					if (hitStun <= 0) {
						if (snowballLeft.finished || snowballRight.finished) {
							santa.frame = 7;
							placeSnowball(santa.frame);
						}
					}
					break;

				case KEY_NUM9 :
					if (hitStun <= 0) {
						if (snowballLeft.finished || snowballRight.finished) {
							santa.frame = 9;
							placeSnowball(santa.frame);
						}
					}
					break;

			} // end main switch
			result = true;

		} catch (Exception e) {
			handleError("E-56-" + e.toString(), false);
			e.printStackTrace();
		}
		return result;

	}

	public void keyRepeated(int key) {
		// not used
	}

	public void keyReleased(int key) {
		// not used
	}

	/*
	 * ------------------------------------------------------- -----------SPRITE FUNCTIONS AND LOGIC----------- ------------Sprite Creation Function----------
	 * -------------------------------------------------------
	 */

	private void createSprites() {

		// create the santa sprite at the bottom center, size 34x46
		try {

			// Static images must load before the sprites are built. Santa starts at the bottom
			// center, with x = screenWidth / 2 - 17 for his 34 px width. The snowballs and the
			// umbrella start finished, so nothing is drawn until they are placed.
			SantaSprite.loadImages();
			Snowball.loadImages();
			Snowflake.loadImages();
			ElfSprite.loadImages();

			santa = new SantaSprite(((screenWidth / 2) - 17), screenHeight - 46,
					34, 46, 0, false, screenWidth, screenHeight, this);
			snowballLeft = new Snowball(0, 0, 15, 15, 0, true, (byte) 1,
					screenWidth, screenHeight, this);
			snowballRight = new Snowball(0, 0, 15, 15, 0, true, (byte) 1,
					screenWidth, screenHeight, this);
			umbrella = new Snowball(0, 0, 15, 15, 0, true, (byte) 2,
					screenWidth, screenHeight, this);
		} catch (Exception e) {
			handleError("E-1- : " + e.toString(), true);
		}

	}

	// position snow ball
	public boolean placeSnowball(int direction) {
		boolean result = false;
		try {
			// The left slot is filled first, then the right, and if both are in flight nothing
			// changes. direction must be 1 to 9, and throwPoints must already have been built by
			// startLevel; an index or null error is caught as non-fatal.
			if (snowballLeft.finished) {
				snowballLeft.finished = false;
				snowballLeft.frame = 0;

				snowballLeft.posX = throwPoints[direction][0];
				snowballLeft.posY = throwPoints[direction][1];
				snowballLeft.velX = throwPoints[direction][2];
				snowballLeft.velY = throwPoints[direction][3];
			}

			else if (snowballRight.finished) {
				snowballRight.finished = false;
				snowballRight.frame = 0;

				snowballRight.posX = throwPoints[direction][0];
				snowballRight.posY = throwPoints[direction][1];
				snowballRight.velX = throwPoints[direction][2];
				snowballRight.velY = throwPoints[direction][3];
			}

			result = true;

		} catch (Exception e) {
			handleError("E-57-:" + e , false);
		}
		return result;
	}

	// drop umbrella at the given location
	public boolean placeUmbrella(int row) {

		boolean result = false;
		try {
			// Only a finished umbrella can be placed. phase restarts at 0, so checkCollisions
			// ignores it until phase reaches 7. row picks one of umbrellaPoints' rows 0 to 4.
			if (umbrella.finished) {
				umbrella.finished = false;
				umbrella.frame = 2;
				umbrella.phase = 0;
				umbrella.posX = umbrellaPoints[row][0];
				umbrella.posY = umbrellaPoints[row][1];
				umbrella.velX = umbrellaPoints[row][2];
				umbrella.velY = umbrellaPoints[row][3];

			}
			result = true;

		} catch (Exception e) {
			handleError("E-58-:" + e , false);
		}
		return result;
	}

	// Method selects the main menu item
	public boolean selectMenuItem() {
		boolean result = false;
		try {

			// Any selection first stops the intro music. The indices match drawMenuItem: 0
			// continue, 1 start, 2 load, 3 high scores, 4 sound, 5 help, 6 about; any other index
			// exits.
			if (introMusic != null) {
				stopSound(1); // stop intro music
			}

			switch (menuSelection) {

				case 0 : // Continue

					// reload the stage images and continue
					introStep = 1;
					unloadMenuImages();
					introSteps = 4;
					loadedSteps = 0;
					screenState = 14;

					repaint();
					break;

				case 1 : // Start

					resetProgress();
					screenState = 11;
					repaint();
					break;

				// load game
				case 2 :

					// Record 4 holds level#score, and the store is closed again straight after
					// reading.
					result = openRecords();
					String savedGame = readRecord(4);
					try {
						recordStore.closeRecordStore();
					} catch (Exception e) {
						handleError("E-59-", false);
					}

					// saved game is stored as level#score
					int indexOfHash = savedGame.indexOf('#');
					String levelStr = savedGame.substring(0, indexOfHash);
					String scoreStr = savedGame.substring(indexOfHash + 1);

					byte savedLevel = Byte.parseByte(levelStr);
					int savedScore = Integer.parseInt(scoreStr);

					// Make sure that a game exists to be loaded
					if (savedLevel == 1) {
						// Level 1 is the value written when the store was created, so it is
						// treated as no saved game.
						screenState = 7;
						result = true;

					} else {
						level = savedLevel;

						// The saved level is capped at 10, the last level.
						if (level > 10) {
							level = 10;
						}

						score = savedScore;

						// stage images already loaded
						if (statusBarImage != null) {
							screenState = 9;
						} else {
							// load stage images first
							introStep = 0;
							loadedSteps = 0;
							screenState = 14;
							unloadMenuImages();
							introSteps = 4;
						}

						startLevel();

					}

					repaint();
					break;

				case 3 : // high Scores

						// The store stays open while the high score screen reads it, and it is
						// closed on BACK.
						openRecords();
						screenState = 6;

					repaint();

					break;

				case 4 : // Sound

					screenState = 3;
					repaint();
					break;

				case 5 : // Help

					screenState = 4;
					helpPage = 1;
					repaint();
					break;

				case 6 : // about

					screenState = 5;

					repaint();
					break;

				default : // Quit

					app.exit();
					break;

			}
			result = true;
		} catch (Exception e) {
			handleError("E-60-" + e.toString(), true);
		}

		return result;
	}

	// Reset level, lives and score for a new game
	public boolean resetProgress() {
		// The lives value set here is replaced by startLevel, which sets 3 at the start of every
		// level.
		boolean result = false;
		try {
			level = 1;
			healthWidth = 30;
			lives = 1;
			score = 0;
			storyPage = 1;
			result = true;
		} catch (Exception e) {
			handleError("E-61-: " + e, true);
		}
		return result;
	}

	// Start the current level and prepare it to play
	public boolean startLevel() {
		boolean result = false;
		try {
			healthWidth = 30;
			lives = 3;

			hitTimer = 0;
			lifeLost = false;
			damageTaken = 0;
			santa.finished = false;
			santa.frame = 0;

			healthWidth = 30;

			hitStun = 0;

			completeFrames = 0;

			throwPoints = null;

			// Throw origins follow Santa's current position. On a 176x208 screen Santa is at (71,
			// 162), so row 2 starts at (89, 157) with velocity (0, -15). Row 0 is never thrown;
			// rows 1 to 9 match the keypad digits.
			homeX = santa.posX;
			homeY = santa.posY;

			// start position and velocity of a snowball for each throw key
			throwPoints = new int[][] {
					{ 0, 0, 0, 0 },
					{ homeX - 4, homeY - 12, -4, -15 },
					{ homeX + 18, homeY - 5, 0, -15 },
					{ homeX + 24, homeY - 5, 4, -15 },
					{ homeX - 2, homeY - 10, -3, -9 },
					{ homeX + 21, homeY - 3, -1, -10 },
					{ homeX + 18, homeY - 9, 2, -9 },
					{ homeX - 10, homeY + 9, -2, -8 },
					{ homeX + 15, homeY + 5, 0, -8 },
					{ homeX + 36, homeY + 3, 1, -7 }

			};

			// GameData.levelStrength is indexed by level - 1, so level must be at least 1.
			maxStrength = GameData.levelStrength[level - 1];

			// Enemies from the previous level are dropped, and both snowballs and the umbrella are
			// reset.
			enemies.removeAllElements();

			snowballLeft.reset();
			snowballRight.reset();
			umbrella.reset();

			result = true;

		} catch (Exception e) {
			handleError("E-62-: " + e.toString(), true);
		}
		return result;
	}

	// Handle the command actions
	public void commandAction(Command c, Displayable d) {

		// name entered for the high score
		if (c == backCommand && d == nameBox) {
			// Save the username and high score
			if (saveHighScores(this.nameBox.getString())) {
				// This is reached only after saveHighScores succeeded. That method closes the
				// store, so it is reopened for the high score screen's reads. If saving fails, the
				// name box stays on screen.
				canContinue = false;

				openRecords();
				screenState = 6;
				menuSelection = 1;

				app.display.setCurrent(this);
				gameOverImage = null;
				youWinImage = null;
				repaint();
			}
		}
	}

	/*
	 * Generate a random integer between a minimum and maximum (both inclusive)
	 */
	protected int randomBetween(int min, int max) {
		// The unsigned shift makes the value non-negative, so Math.abs has no effect here. Both
		// ends are inclusive: (1, 3) takes the value mod 3 and adds 1. max must not be below min,
		// since max = min - 1 divides by zero.
		return min + (Math.abs(random.nextInt() >>> 1) % ((max - min) + 1));
	}

	/**
	 * ******************************* Record Store functions ****************************************
	 */

	// records 1 to 3 hold the high scores as name*level:score
	// record 4 holds the saved game as level#score

	// Resets the high scores
	public boolean initRecordStore() {

		// setRecord needs records 1 to 3 to exist already, which openRecords ensures on first use.
		// Record 4, the saved game, is left alone.
		boolean result = true;

		String entry = "Player" + "*" + "0" + ":" + "0";

		try {


			recordStore = RecordStore.openRecordStore(GameData.recordStoreName, true);

			for (int i = 1; i <= 3; i++) {
				recordStore.setRecord(i, entry.getBytes(), 0, entry.length());

			}
		} catch (Exception e) {

			result = false;
			handleError("E-65-" + e.toString(), false);
		}

		return result;
	}

	/**
	 * A new store gets three default high score records and a saved game of 1#0. On a new store
	 * their IDs come out as 1 to 4 in that order, and the rest of the class reads records by those
	 * numbers.
	 */
	public boolean openRecords() {
		boolean result = true;

		String entry = "Player" + "*" + "0" + ":" + "0";

		try {

			recordStore = RecordStore.openRecordStore(GameData.recordStoreName, true);

			// no records yet, so initialize the store with default entries
			if (recordStore.getNumRecords() == 0) {
				for (int i = 1; i <= 3; i++) {
					recordStore.addRecord(entry.getBytes(), 0, entry.length());
				}

				// initialize the saved game
				entry = 1 + "#" + 0;

				recordStore.addRecord(entry.getBytes(), 0, entry.length());

			}

		} catch (Exception e) {
			handleError("E-66-" + e.toString(), false);
			result = false;
		}

		return result;
	}

	/**
	 * This overwrites record 4 with level#score and then closes the store.
	 */
	public boolean saveProgress(int level, int score) {
		boolean result = false;
		openRecords();
		byte[] record = (level + "#" + score).getBytes();

		try {

			recordStore.setRecord(4, record, 0, record.length);
			result = true;

			recordStore.closeRecordStore();
		} catch (Exception e) {
			handleError("E-67-", false);
		}
		return result;
	}

	/**
	 * This reads from the currently open store, so callers must open it first. Bytes are decoded
	 * with the platform default encoding.
	 */
	public static String readRecord(int id) {
		byte[] record = new byte[20];

		try {

			record = recordStore.getRecord(id);

		} catch (Exception e) {
			System.out.println("E-68-: " + e.toString());
		}
		return new String(record);
	}

	/**
	 * The result is true when the current score is strictly greater than any one of the three
	 * stored scores. Each record is split at its first '*' and first ':'.
	 */
	public boolean isHighScore() {
		boolean result = false;

		try {

			int storedLevel = 0;
			int storedScore = 0;

			for (int i = 1; i <= 3; i++) {
				String entry = readRecord(i);

				int indexOfStar = entry.indexOf('*');
				int indexOfColon = entry.indexOf(':');

				String levelString = entry.substring(indexOfStar + 1, indexOfColon);
				String scoreString = entry.substring(indexOfColon + 1);

				storedLevel = Integer.parseInt(levelString);
				storedScore = Integer.parseInt(scoreString);

				if (score > storedScore) {
					result = true;
				}

			}

		} catch (Exception e) {
			result = false;
			handleError("E-69-" + e.toString(), false);
		}

		return result;
	}

	// Store the high score
	public boolean saveHighScores(String name) {
		// A blank name is stored as Player. The three stored entries plus the new one are sorted
		// by score, highest first. Only the top three are written back to records 1 to 3, so the
		// lowest is dropped. The store is closed afterwards.
		boolean result = false;

		int i = 0;

		int[] levels = new int[10];
		int[] points = new int[10];
		String[] entries = new String[10];

		String playerName = name;

		// The record separators '*' and ':' may not appear in the name.
		playerName = playerName.replace('*', ' ').replace(':', ' ');
		if (playerName.trim().length() == 0) {
			playerName = "Player";
		}

		String newEntry = playerName + "*" + level + ":" + score;

		try {
			// read the three stored high scores
			for (i = 0; i < 3; i++) {
				String entry = readRecord(i + 1);

				int indexOfColon = entry.indexOf(':');
				int indexOfStar = entry.indexOf('*');

				String scoreString = entry.substring(indexOfColon + 1);
				String levelString = entry.substring(indexOfStar + 1, indexOfColon);

				points[i] = Integer.parseInt(scoreString);
				levels[i] = Integer.parseInt(levelString);

				// save the entire line
				entries[i] = entry;

			}

			// add the new score as fourth entry
			points[i] = score;
			levels[i] = level;
			entries[i] = newEntry;

			// sort by score in descending order
			for (int k = 0; k <= 3; k++) {
				for (int l = (k + 1); l <= 3; l++) {
					if (points[k] <= points[l]) {
						int tempInt = points[k];
						points[k] = points[l];
						points[l] = tempInt;

						// also swap the level values						
						int levelTemp = levels[k];
						levels[k] = levels[l];
						levels[l] = levelTemp;

						// also swap the lines
						String lineText = entries[k];
						entries[k] = entries[l];
						entries[l] = lineText;

					}

				}
			}

			// store only the top 3 scores
			for (int k = 0; k < 3; k++) {
				byte[] output = entries[k].getBytes();
				recordStore.setRecord(k + 1, output, 0, output.length);
			}

			recordStore.closeRecordStore();

			result = true;

		} catch (Exception e) {
			handleError("E-70-" + e.toString(), false);
		}

		return result;
	}

	// textbox for entering the player's name
	public boolean showNameEntry() {
		boolean result = false;
		try {
			// Names are limited to 6 characters. The command is handled in commandAction, which
			// matches this command and this box.
			backCommand = new Command("Back", Command.OK, 1);

			nameBox = new TextBox("Enter Name", "Player", 6, TextField.ANY);
			nameBox.addCommand(backCommand);
			nameBox.setCommandListener(this);

			app.display.setCurrent(nameBox);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	// method for showing high scores
	public boolean drawHighScores(Graphics g) {
		boolean result = false;

		// Records 1 to 3 are read from the already open store, and record 1's level and score are
		// kept as the top entry; after the sort in saveHighScores that entry is the highest. The
		// method returns true even if reading fails, so paint's fatal branch is not taken.
		int spacing = screenWidth / 7;
		int fromTop = screenHeight / 6;

		drawText(g, "HIGH SCORE".toCharArray(), (screenWidth / 4) + 4, fromTop);
		drawText(g, "Name".toCharArray(), spacing + 10, fromTop + (screenHeight / 8));
		drawText(g, "Level".toCharArray(), ((spacing / 3) * 9), fromTop + (screenHeight / 8));
		drawText(g, "Score".toCharArray(), (spacing * 9) / 2, fromTop + (screenHeight / 8));

		int i = 1;

		try {
			while (i <= 3) {


				byte[] record = recordStore.getRecord(i);

				String entry = new String(record);

				int indexOfStar = entry.indexOf('*');
				int indexOfColon = entry.indexOf(':');

				String name = entry.substring(0, indexOfStar);
				levelText = entry.substring(indexOfStar + 1, indexOfColon);
				scoreText = entry.substring(indexOfColon + 1);

				// remember the top entry
				if (i == 1) {
					topLevel = Integer.parseInt(levelText);
					topScore = Integer.parseInt(scoreText);
				}

				// draws the name
				drawText(g, name.toCharArray(), spacing + 10, fromTop + (screenHeight / 4));

				// draw the level
				drawText(g, levelText.toCharArray(), (((spacing / 3) * 9) + 20), fromTop + (screenHeight / 4));

				// draw the score					
				drawText(g, scoreText.toCharArray(), (spacing * 8) / 2 + 16, fromTop + (screenHeight / 4));

				fromTop = fromTop + (screenHeight / 8);
				i++;

				result = true;
			}

		} catch (Exception e) {
			result = true;
		}

		return result;
	}

	public static boolean drawImageRegion(Graphics g, int drawX, int drawY, Image image, int srcW, int srcH,
			int offsetX, int offsetY) {
		// This shows a srcW x srcH region that starts at (offsetX, offsetY) in the image, placed at
		// (drawX, drawY). The clip limits drawing to the target box, and the image is shifted by the
		// source offset. The clip is then reset to the full screen. Anchor 0 is treated as top-left.
		boolean result = true;
		try {
			g.setClip(drawX, drawY, srcW, srcH);
			g.drawImage(image, (drawX - offsetX), (drawY - offsetY), 0);
			g.setClip(0, 0, screenWidth, screenHeight);
		} catch (Exception e) {
			result = false;
			System.out.println("E-73-" + e);
		}
		return result;
	}

	public boolean loadSound(int theSound) {
		// Only one MIDI player is loaded at a time, because playSound releases all the others
		// first. On failure both sound flags are cleared, so nothing plays until the sound setting
		// is switched back on.
		boolean success = false;
		soundAvailable = true;

		try {
			switch (theSound) {
				case 1 : // intro
					introMusic = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/intro.mid"),
							"audio/midi");
					break;
				case 2 : // own hit
					santaHitMusic = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/santahit.mid"),
							"audio/midi");
					break;
				case 3 : // enemy hit
					elfHitMusic = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/elfhit.mid"),
							"audio/midi");
					break;
				case 4 : // level up
					levelUpMusic = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/levelup.mid"),
							"audio/midi");
					break;
				case 5 : // game over
					gameOverMusic = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/gameover.mid"),
							"audio/midi");
					break;
				case 6 : // win game
					winMusic = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/wingame.mid"),
							"audio/midi");
					break;
			}
			success = true;
		} catch (Exception e) {			
			handleError("E-74-", false);
			// sound is not available, turn it off
			soundAvailable = false;
			soundOn = false;
		}
		return success;
	}
	
	// Play the sound provided
	public boolean playSound(int theSound) {
		// With sound off this does nothing and reports success. A different ID releases all
		// players and loads the new one, while the same ID reuses the loaded player.
		boolean success = false;
		if (soundOn) {
			try {
				// Check to see if sound needs to be loaded or if it's already loaded
				if (currentSound != theSound) {
					// Release the old sounds and load the required sound
					releaseSounds();
					
					loadSound(theSound);
				}
				currentSound = theSound;
				
				// play the selected sound
				switch (theSound) {
					case 1 : // intro
						introMusic.stop();
						if (introMusic.getState() != Player.STARTED) {
							introMusic.start();
						}
						
						break;
					case 2 : // own hit
						santaHitMusic.stop();
						if (santaHitMusic.getState() != Player.STARTED) {
							santaHitMusic.start();
						}    
						break;
					case 3 : // enemy hit
						elfHitMusic.stop();
						if (elfHitMusic.getState() != Player.STARTED) {
							elfHitMusic.start();
						}  
						break;
					case 4 : // level up
						levelUpMusic.stop();
						if (levelUpMusic.getState() != Player.STARTED) {
							levelUpMusic.start();
						}  
						break;
					case 5 : // game over
						gameOverMusic.stop();
						if (gameOverMusic.getState() != Player.STARTED) {
							gameOverMusic.start();
						}  
						break;
					case 6 : // win game
						winMusic.stop();
						if (winMusic.getState() != Player.STARTED) {
							winMusic.start();
						}  
						break;
					default :
						santaHitMusic.stop();
						if (santaHitMusic.getState() != Player.STARTED) {
							santaHitMusic.start();
						}  
						break;
				}
				
				success = true;
			} catch (Exception e) {
				handleError("E-75-: " + e.toString(), false);
				releaseSounds();
			}
		} else {
			success = true;
		}
		return success;
	}

	// Stop the sound with the given ID
	public boolean stopSound(int theSound) {
		// Only the player for the last played ID is loaded. Stopping any other ID throws on a null
		// player and is caught as non-fatal, which is why callers check for null first.
		boolean success = false;
		if (soundOn) {
			try {
				switch (theSound) {
					case 1 : // intro
						if (introMusic.getState() == Player.STARTED) {
							introMusic.stop();
						}
						break;
					case 2 : // own hit
						if (santaHitMusic.getState() == Player.STARTED) {
							santaHitMusic.stop();
						}    
						break;
					case 3 : // enemy hit
						if (elfHitMusic.getState() == Player.STARTED) {
							elfHitMusic.stop();
						}  
						break;
					case 4 : // level up
						if (levelUpMusic.getState() == Player.STARTED) {
							levelUpMusic.stop();
						}  
						break;
					case 5 : // game over
						if (gameOverMusic.getState() == Player.STARTED) {
							gameOverMusic.stop();
						}  
						break;
					case 6 : // win game
						if (winMusic.getState() == Player.STARTED) {
							winMusic.stop();
						}  
						break;
					default :
						if (introMusic.getState() == Player.STARTED) {
							introMusic.stop();
						}
						break;
				}
				
				success = true;
			} catch (Exception e) {
				handleError("E-76-: " + e.toString(), false);
			}
		}
		return success;
	}

	// Closes sounds
	public boolean releaseSounds() {
		// Each close has its own try, so a null player is skipped without stopping the others.
		boolean success = false;
		try {

			try {
				introMusic.close();
				introMusic = null;
			} catch (Exception e) {
			}
			
			try {
				santaHitMusic.close();
				santaHitMusic = null;
			} catch (Exception e) {
			}
				
			try {
				elfHitMusic.close();
				elfHitMusic = null;
			} catch (Exception e) {
			}
			
			try {
				levelUpMusic.close();
				levelUpMusic = null;
			} catch (Exception e) {
			}
			
			try {
				gameOverMusic.close();
				gameOverMusic = null;
			} catch (Exception e) {
			}
			
			try {
				winMusic.close();
				winMusic = null;
			} catch (Exception e) {
			}

			success = true;

		} catch (Exception e) {
			introMusic = null;
			santaHitMusic = null;
			elfHitMusic = null;
			levelUpMusic = null;
			gameOverMusic = null;
			winMusic = null;
			
			handleError("E-77-" + e.toString(), false);
		}
		return success;
	}

} // end main game class
