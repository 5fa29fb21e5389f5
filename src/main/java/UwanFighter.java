/*
 * A MIDlet that builds the GameCanvas, restores stored settings and ranking, and runs one game
 * thread that dispatches on gameState to GameCanvas routines. Images are kept in static fields and
 * swapped as whole sets: loadTitleImages drops the stage images and loads the title ones, and
 * loadStage does the reverse and also reads the stage's enemy layout. drawExplosion needs
 * explodeImage, so loadStage must have run before it is used. Leaving through destroyApp saves
 * settings, sets gameState to 10 and ends the thread's loop.
 */
import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class UwanFighter extends MIDlet implements Runnable {
	public static final int FIRE_KEY_CODE = 65; // 'A'

	public static final boolean DEBUG_FLAG = false;
	public static final boolean TRIAL_MODE = false;

	public static final int STATE_TITLE = 100;
	public static final int STATE_MENU = 101;
	public static final int STATE_PLAY = 102;
	public static final int STATE_PAUSE = 103;
	public static final int STATE_GAME_OVER = 106;
	public static final int STATE_RANKING = 107;
	public static final int STATE_HELP = 108;
	public static final int STATE_OPTIONS = 109;
	public static final int STATE_CONFIRM = 110;
	public static final int STATE_STAGE_CLEAR = 111;
	public static final int STATE_BOSS = 112;
	public static final int ENEMY_ROWS = 25;
	public static final int ENEMY_COLUMNS = 10;
	public static final int BULLET_SPEED = 120;
	public static final int MAX_BULLETS = 250;
	public static final int MAX_ENEMY_DATA = 3000;
	public static final int PLAYER_LIVES = 10;
	public static final int STAGE_ROWS = 25;
	public static final int STAGE_PAGE_SIZE = 300;
	public static final int LAYER_BACK = 1;
	public static final int LAYER_MIDDLE = 3;
	public static final int LAYER_FRONT = 6;
	public static final int SCORE_STEP = 5;
	public static final int ITEM_TYPE_COIN = 7;
	public static final int ITEM_TYPE_GEM = 8;
	public static final int ITEM_TYPE_BOMB = 9;
	public static final int ITEM_TYPE_LASER = 10;
	public static final int ITEM_TYPE_MISSILE = 12;
	public static final int ITEM_TYPE_SHIELD = 13;
	public static final int ITEM_TYPE_SPEED = 14;
	public static final int ITEM_TYPE_EXTRA = 19;
	public static final int ITEM_TYPE_SPECIAL = 116;

	/**
	 * Selects what run() does on each pass. The constructor sets 8, destroyApp and exitGame set 10
	 * to stop the loop, and 5 is the state in which pauseApp marks the game paused.
	 */
	public static int gameState = 0;
	public static Random random = new Random();
	public static Vector[] enemyLists = new Vector[3];
	public static int frameCounter = 0;
	public static int scrollOffset = 0;
	public static javax.microedition.lcdui.Display display;
	public static Sound sound;
	public static Image[] middleFighterImages = new Image[2];
	public static Image extraImage;
	public static Image myFighterLaserImage;
	public static Image myFighterBulletImage;
	public static Image longBarImage;
	public static Image missileFlakeImage;
	public static Image enemySmallMissile0Image;
	public static Image enemySmallMissile4Image;
	public static Image gemImage;
	public static Image suicideImage;
	public static Image coinImage;
	public static Image selectArrowImage;
	public static Image laserFocusImage;
	public static Image superAircraftImage;
	public static Image baseImage;
	public static Image baseBottomImage;
	public static Image unusedImageM;
	public static Image goldCoinImage;
	public static Image laserExplodeImage;
	public static Image myFighterRlBulletImage;
	public static Image flyLogoImage;
	public static Image alphabetImage;
	public static Image rankingFighterImage;
	public static Image maskImage;
	public static Image numberImage;
	public static Image publisherImage;
	public static Image creditsImage;
	public static Image explodeImage;
	private static GameCanvas game;
	public static boolean exiting = false;
	private static int threadCount = 0;
	/**
	 * Tone data handed to the Sound constructor in initSound as FORMAT_TONE.
	 */
	final byte soundData[] = { 2, 74, 58, 64, 4, 0, 121, 32, 92, 
			-124, -48, 97, 5, -54, 64, -124, 
			-48, 97, 5, -48, 85, 4, -48, 85, 
			5, -48, 84, -92, 0, 65, 5, -56, 
			77, 6, 16, 92, -92, 8, 77, 6, 
			16, 93, 5, 80, 77, 5, 80, 93, 
			6, -118, 64, 4, 16, -125, -120, 73, 
			36, 19, 65, 84, -105, 65, 8, 24, 
			65, 114, 19, 33, -92, 24, 65, 118, 
			-109, 33, 6, 32, -38, 18, 77, 4, 
			40, 89, 4, 40, 85, 36, 32, 89, 
			4, 32, 97, 5, -54, 0 };

	/**
	 * Set by loadOverlayImages after its first call, even if an image failed to load, so those
	 * images are not loaded again.
	 */
	public boolean imagesLoaded;
	/**
	 * Enemy layout of the current stage as 300 rows of 25 bytes. loadStage fills it and
	 * loadTitleImages drops it.
	 */
	public byte stageEnemies[][];
	
	
	
	/**
	 * Settings and ranking are loaded before checkDevice. checkDevice may already call destroyApp
	 * here, which saves the settings just loaded. State 8 makes the game thread show the logo
	 * first.
	 */
	public UwanFighter() {
		this.imagesLoaded = false;
		GameCanvas.initEnglishStrings();
		
		for(int i=0; i<enemyLists.length; i++) {
			enemyLists[i] = new Vector();
			if(GameCanvas.skipGuard) break;
		}

		game = new GameCanvas(this);
		display = javax.microedition.lcdui.Display.getDisplay(this);
		try {
			publisherImage = Image.createImage("/publisher.png");
		} catch(IOException e) {
		}

		RecordStorage.loadSettings();
		RecordStorage.loadRanking();
		checkDevice();
		initEmpty();
		exiting = false;
		this.imagesLoaded = false;
		setState(8);
	}

	private void initEmpty() {
	}
	
	/**
	 * Returns quietly when the model string matches, the Graphics3D class cannot be loaded and
	 * FullCanvas can. A match with Graphics3D present, a missing FullCanvas or a null model string
	 * ends in destroyApp through the catch. A model that does not match only prints a message and
	 * carries on.
	 */
	private void checkDevice() {
		try {
			if (GameCanvas.deviceModel.equals("Nokia 3200")) {
				boolean has3D = true;

				try {
					Class.forName("com.mascotcapsule.micro3d.v3.Graphics3D");
				} catch (Exception e) {
					has3D = false;
				}

				if (has3D) {
					throw new IllegalAccessException();
				}

				Class.forName("com.nokia.mid.ui.FullCanvas");
				if (!GameCanvas.skipGuard) {
					return;
				}
			}
			System.out.println("No match!!");
		} catch (Exception e) {
			destroyApp(true);
		}
	}
	
	

	public void startApp() {
		display.setCurrent(game);
		// threadCount is raised before the thread starts and stays above zero while run() is
		// looping, so resuming after pauseApp does not start a second thread.
		if (threadCount == 0) {
			threadCount++;
			(new Thread(this)).start();
		}
	}

	/**
	 * sound is null until initSound has run; the exception this causes is caught.
	 */
	public void pauseApp() {
		if (gameState == 5) {
			game.isPaused = true;
		}
		try {
			if (sound.getState() == Sound.SOUND_PLAYING)
				sound.stop();
		} catch (Exception e) {
		}
	}

	/**
	 * Only settings are saved here. Setting exiting and gameState 10 makes run() leave its loop at
	 * its next check.
	 */
	public void destroyApp(boolean unconditional) {
		RecordStorage.saveSettings();

		exiting = true;
		gameState = 10;
		if(game != null) game.running = false;
		try {
			if (sound.getState() == Sound.SOUND_PLAYING)
				sound.stop();
		} catch (Exception e) {
		}
		notifyDestroyed();
	}

	public void exitGame() {
		exiting = true;
		gameState = 10;
		if(game != null) game.running = false;
		// destroyApp sets the same flags again; setting them here first lets the game thread see
		// them before the settings save begins.
		destroyApp(true);
	}

	/**
	 * On each pass, calls the GameCanvas routine for the current state and loops, so a routine is
	 * called again for as long as gameState keeps its value. Unknown states wait 100 ms per pass.
	 * Exceptions are swallowed so the thread keeps running.
	 */
	public void run() {
		while (!exiting && gameState != 10) {
			try {
				// a state falls through to the next one only when skipGuard is set
				switch (gameState) {
				case 8:
					game.showLogo();
					if(!GameCanvas.skipGuard) continue;
				case 1:
					game.animateMainMenu();
					if(!GameCanvas.skipGuard) continue;
				case 19:
					game.scrollCredits();
					if(!GameCanvas.skipGuard) continue;
				case 116:
					game.showSavingScreen();
					if(!GameCanvas.skipGuard) continue;
				case 6:
					game.animateRanking();
					if(!GameCanvas.skipGuard) continue;
				case 14:
					game.animateInstruction();
					if(!GameCanvas.skipGuard) continue;
				case 3:
					game.animateOptions();
					if(!GameCanvas.skipGuard) continue;
				case 5:
					game.gameLoop();
					if(!GameCanvas.skipGuard) continue;
				case 7:
					game.prepareHighScore();
					if(!GameCanvas.skipGuard) continue;
				case 9:
					game.showLoadingScreen();
					if(!GameCanvas.skipGuard) continue;
				case 12:
					game.showResultScreen();
					if(!GameCanvas.skipGuard) continue;
				case 13:
					game.showTransition();
					if(!GameCanvas.skipGuard) continue;
				default:
					GameCanvas.sleepMillis(100);
					continue;
				}
			} catch (Exception e) {
				if(!GameCanvas.skipGuard) continue;
			}
			break;
		}
		
		// Bringing the count back to zero lets a later startApp start a fresh thread.
		threadCount--;
	}

	public void setState(int state) {
		gameState = state;
	}

	public void loadOverlayImages() {
		if (this.imagesLoaded)
			return;
		try {
			selectArrowImage = Image.createImage("/select_arrow.png");
			rankingFighterImage = Image.createImage("/ranking_fighter.png");
			maskImage = Image.createImage("/mask.png");
		} catch (Exception e) {
		}
		this.imagesLoaded = true;
	}

	/**
	 * Drops every stage image and stageEnemies before loading the three title images, so the two
	 * sets are not held at once. If a title image fails, the ones after it in the try stay null.
	 */
	public void loadTitleImages() {
		try {
			myFighterLaserImage = null;
			laserFocusImage = null;
			enemySmallMissile0Image = null;
			enemySmallMissile4Image = null;
			gemImage = null;
			numberImage = null;
			myFighterBulletImage = null;
			myFighterRlBulletImage = null;
			goldCoinImage = null;
			explodeImage = null;
			laserExplodeImage = null;
			for(int i=0; i<2; i++) {
				middleFighterImages[i] = null;
				if(GameCanvas.skipGuard) break;
			}
			missileFlakeImage = null;
			suicideImage = null;
			coinImage = null;
			baseImage = null;
			baseBottomImage = null;
			stageEnemies = null;

			freeSuperAircraft();

			flyLogoImage = Image.createImage("/fly_logo.png");
			alphabetImage = Image.createImage("/alphabet.png");
			longBarImage = Image.createImage("/long_bar.png");
		} catch (Exception e) {
		}
	}

	/**
	 * The title images are dropped first, then the stage images load in order, stopping at the
	 * first one that fails. Only stage 2 also loads the super aircraft image.
	 */
	public void loadStage(int stage) {
		flyLogoImage = null;
		alphabetImage = null;
		longBarImage = null;
		
		freeSuperAircraft();
		try {
			myFighterLaserImage = Image.createImage("/my_fighter_laser.png");
			laserFocusImage = Image
					.createImage("/my_fighter_laser_focus.png");
			enemySmallMissile0Image = Image
					.createImage("/enemy_small_missile0.png");
			enemySmallMissile4Image = Image
					.createImage("/enemy_small_missile4.png");
			gemImage = Image.createImage("/gem.png");

			numberImage = Image.createImage("/number.png");
			myFighterBulletImage = Image.createImage("/my_fighter_bullet.png");
			myFighterRlBulletImage = Image
					.createImage("/my_fighter_rl_bullet.png");
			goldCoinImage = Image.createImage("/gold_coin.png");
			explodeImage = Image.createImage("/explode.png");
			laserExplodeImage = Image.createImage("/laser_explode.png");
			for(int i=0; i<2; i++) {
				middleFighterImages[i] = Image.createImage((new StringBuffer())
						.append("/middle_fighter_enemy").append(i).append(".png").toString());
				if(GameCanvas.skipGuard) break;
			}
			

			missileFlakeImage = Image
					.createImage("/my_fighter_laser_missile_flake.png");
			suicideImage = Image.createImage("/suicide.png");
			coinImage = Image.createImage("/coin.png");
			baseImage = Image.createImage("/base.png");
			baseBottomImage = Image.createImage("/base_bottom.png");
		} catch (Exception e) {
		}
		initSound();
		System.gc();
		
		switch (stage) {
		case 2:
			try {
				superAircraftImage = Image.createImage("/super_aircraft.png");
			} catch (Exception e) {
			}

			break;
		}
		// 300 rows of 25 bytes are 7500 bytes, the size of the read buffer below.
		stageEnemies = new byte[300][25];
		try {
			InputStream data = getClass().getResourceAsStream(
					(new StringBuffer()).append("/stage").append(stage)
					.append(".enemy").toString());
			DataInputStream dataInput = new DataInputStream(data);
			byte buffer[] = new byte[7500];
			int value = 0;
			int k = 0;
			// read may return fewer bytes than asked for, so it is repeated until the buffer is
			// full or the stream ends. A short file leaves the rest of the buffer as zeros.
			do {
				value = dataInput.read(buffer, k, buffer.length - k);
				k += value;
			} while (value != -1 && k < buffer.length);
			for (int l = 0; l < 300; l++) {
				for(int i=0; i<25; i++) {
					// Row l, column i is byte l*25+i; for example, row 2, column 3 is buffer[53].
					stageEnemies[l][i] = buffer[l * 25 + i];
					if(GameCanvas.skipGuard) break;
				}
				if(GameCanvas.skipGuard) break;
			}
			dataInput.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Releases the previous Sound before creating a new one. On the first call sound is null, and
	 * the exception from release is ignored.
	 */
	public void initSound() {
		try {
			sound.release();
		} catch (Exception e) {
		}
		try {
			sound = new Sound(soundData, Sound.FORMAT_TONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Both image loaders call this before loading, and gc is asked to reclaim the memory at once.
	 */
	public static void freeSuperAircraft() {
		superAircraftImage = null;
		System.gc();
	}

	/**
	 * explodeImage is treated as a strip of 40-pixel cells, and frame/2 picks cell 0, 1 or 2. With
	 * Java's truncating division, frames -1 to 5 pass the test. The clip is a 40x40 box centred on
	 * (x - cx, y - cy), shifted by cameraOffsetX. The image is moved left by cell*40 so only that
	 * cell shows; for example, frame 4 is cell 2, drawn 80 px left. Anchor 20 is TOP|LEFT.
	 */
	public static void drawExplosion(Graphics g, int x, int y, int cx,
			int cy, int frame) {
		if ((frame / 2 <= 2) && (frame / 2 >= 0)) {
			g.setClip(x - cx - 20 + GameCanvas.cameraOffsetX, y - cy - 20,
					40, 40);

			g.drawImage(explodeImage, x - cx - 20
					+ GameCanvas.cameraOffsetX - (frame / 2) * 40,
					y - cy - 20, 20);
			// Restores the clip to the view rectangle so later drawing is not confined to the
			// explosion box.
			g.setClip(GameCanvas.cameraOffsetX + 0, 0, GameCanvas.viewWidth,
					GameCanvas.viewHeight);
		}
	}

	/**
	 * Draws exactly as drawExplosion does, with the same cell selection and clip handling.
	 */
	public static void drawExplosionEffect(Graphics g, int x, int y, int cx,
			int cy, int frame) {
		if ((frame / 2 <= 2) && (frame / 2 >= 0)) {
			g.setClip(x - cx - 20 + GameCanvas.cameraOffsetX, y - cy - 20,
					40, 40);
			g.drawImage(explodeImage, x - cx - 20
					+ GameCanvas.cameraOffsetX - (frame / 2) * 40,
					y - cy - 20, 20);
			g.setClip(GameCanvas.cameraOffsetX + 0, 0, GameCanvas.viewWidth,
					GameCanvas.viewHeight);
		}
	}
}
