/*
 * Runs a vertically scrolling shooter on a full-screen canvas and draws every screen around it,
 * from title, options and instructions to ranking, name entry, credits, loading and saving.
 * UwanFighter.gameState selects both the paint routine in paint() and the key handler in
 * keyPressed(), while blocking loops such as gameLoop and the animate methods advance counters,
 * call repaint and serviceRepaints, then wait. Each unpaused frame of gameLoop spawns enemies from
 * the stage grid as the camera reaches their rows, moves the player, updates sprites, items,
 * popups and enemy bullets, runs the collision checks and prunes objects every other frame. Enemy
 * bullets, items and score popups live in fixed parallel static arrays where a state value marks a
 * free slot, and sprites live in the three vectors of UwanFighter.enemyLists. Key presses only set
 * flags that the next frame reads, and keyReleased clears them.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 【GameCanvas】平台
// 1. 移動、碰撞、子彈、道具、玩家角色判定 (Update)
// 2. 繪圖 (Paint)

public class GameCanvas extends FullCanvas {
    /**
     * Slot states for the enemy bullet arrays: an ENEMY_ACTIVE slot is moved, drawn and hit-tested
     * each frame, and an ENEMY_INACTIVE slot is free for spawnEnemyBulletFull to claim.
     */
    public static final int ENEMY_ACTIVE   = 100; // 精靈使用中
    public static final int ENEMY_INACTIVE = 101;
    public static final int STATE_WARNING  = 102;
    public static final int STATE_LEFT     = 103;
    /**
     * Used as a value of phase: at 104, spawnLevelObjects stops reading the grid and updatePhase
     * ends the loop with gameEnding set.
     */
    public static final int STATE_GAME_OVER= 104;
    public static final int STATE_NONE     = 0;
    public static final int TYPE_BOSS = 4;
    public static final int STATE_PAUSED = 101;

    /**
     * Spare ships: respawnPlayer brings the ship back while lives is above zero, so starting from
     * 3 the fourth loss starts the game-over countdown.
     */
    private static final int MAX_LIVES = 3;
    /**
     * Sideways nudge for the menu arrow; menuCursorFrame cycles through these six entries, so the
     * arrow sits 1 px further left for three ticks out of every six.
     */
    private static final int[] wobbleOffsets = { 0, 0, 0, -1, -1, -1 };
    private static final int[] fullKeyCodes = { 8, 5, 6, 7, 4 };
    private static final int[] reducedKeyCodes = { 8, 5, 7, 4 };
    private static final int unusedSpacing = 18;
    private static final int bgOffsetX = 96;
    /**
     * Vertical distance between menu rows, used by the title, options and pause menus to place
     * both labels and the arrow.
     */
    private static final int menuRowSpacing = 18;
    private static final int bgTileSpacing = 140;
    private static final int bgRowSpacing = 50;
    /**
     * Slide increments that shrink each tick; they sum to 90, so slideOffset starting at -89
     * reaches 1 after nine animation ticks and then stays there.
     */
    private static final int[] slideSteps = { 18, 16, 14, 12, 10, 8, 6, 4, 2 };
    private static final int hitMargin = 2;
    /**
     * In stage 0, once the boss cell has spawned, the camera keeps climbing until cameraY is this
     * many pixels above bossSpawnY.
     */
    private static final int gridStep = 50;

    // 敵彈碰撞範圍，依敵彈類型：{x 最左, x 最右, y 最上, y 最下}
    private static final int[][] bulletHitBoxes = {
    	    {-2, 2, -2, 2},
    	    {-2, 2, -2, 2},
    	    {-2, 2, -2, 2},
    	    {-2, 2, -2, 2},
    	    {-3, 3, -3, 3}
    	};

    /**
     * Set when a boss cell is spawned; while true, the normal camera climb in updateEntities
     * stops, and updatePhase clears it on entering phase 102.
     */
    public static boolean bossActive;
    /**
     * True while the camera climbs 1 px per frame; once cleared it stays false until the next
     * resetLevel, and while false the enraged damage cut in checkEnemyCollisions applies.
     */
    public static boolean cameraScrolling;
    /**
     * Stage index 0 to 2; it picks the background colour and boss rules, and after stage 2 is
     * cleared gameLoop switches to the credits instead of advancing.
     */
    public static int stage;
    public static int phase;
    /**
     * Real score; only showScorePopup adds to it, and the HUD shows displayedScore, which counts
     * up towards it.
     */
    public static int score;

    /**
     * Created once by the first resetLevel and reset in place on later calls, so collision and
     * draw code can read it during play without a null check.
     */
    private static Ship player = null;

    /**
     * displayedScore rolls towards score by scoreStep each frame; scoreStep is a tenth of the gap
     * measured when the latest popup was added.
     */
    private static int displayedScore;
    private static int scoreStep;

	/**
	 * Advanced once per unpaused play frame; it times item flashing, blinking on the name-entry
	 * screen and the every-other-frame pruning.
	 */
	public static int frameCounter = 0;
    private static int maxMoveSpeed = 12;

    /**
     * Both set to 128 by the init methods; nearly all layout, camera bounds and culling are
     * computed from these.
     */
    public static int viewWidth;
    public static int viewHeight;
    public static int menuX;          // 主選單文字X
    public static int menuY;          // 主選單起始Y
    public static int helpY;
    public static int titleY;
    public static int optionsX;        // 設定選單文字X
    public static int optionsY;        // 設定選單起始Y
    public static int pauseY;
    public static int optionValueX;    // 設定值(開/關)X
    public static boolean useShortLabels;
    public static int rankingBarX;
    public static int rankingBarY;
    public static int rankMarkX;
    public static int rankingTopY;
    public static int rankingNameX;
    public static int rankingScoreX;  // 排行榜分數X

    public static int selectedRank;
    public static int titleBgScrollY;
    public static int titleBgStep;
    public static int pauseMenuX;
    public static int gameOverY;
    public static int gameOverX;

    public static int creditsX;
    public static int creditsY;
    public static int creditsEndY;
    public static int highScoreY;
    /**
     * Must be assigned by initChineseStrings or initEnglishStrings before the canvas is shown,
     * because hideNotify and showNotify call equals on it.
     */
    public static String deviceModel;
    public static int turretStopY;
    public static int bossStopY;
    public static int logoY;

    // 軟按鍵
    public static int softKeyLeft;
    public static int softKeyRight;

    /**
     * Added to every x drawn on screen; the init methods set it to 0, so screen x equals world x
     * minus cameraX.
     */
    public static int cameraOffsetX;
    public static int idleCounter = 0;

    /**
     * Chooses the label set and the hard-coded English or Chinese strings in the pause menu,
     * options menu, instruction screen and loading screen.
     */
    public static boolean useEnglish;
    public static String labelNewGame;
    public static String labelOptions;
    public static String labelRanking;
    public static String labelInstruction;
    public static String labelQuit;
    public static String labelOn;
    public static String labelOff;
    /**
     * Column of each ranking row's mark in rankingFighterImage, 13 px per column; paint code
     * shifts the image left by mark times 13 inside a 13 px clip.
     */
    public static int[] rankMarks = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * Glyph indexes into alphabetImage, ten glyphs per 11 px row: index % 10 picks the column and
     * index / 10 the row; name entry cycles these between 10 and 35.
     */
    public static int[] nameLetters1 = { 10, 10, 10, 10, 10, 10, 10, 10, 10, 10 };
    public static int[] nameLetters2 = { 10, 10, 10, 10, 10, 10, 10, 10, 10, 10 };
    public static int[] nameLetters3 = { 10, 10, 10, 10, 10, 10, 10, 10, 10, 10 };
    /**
     * Kept in descending order by sortHighScores, with rankMarks and the three letter arrays
     * swapped in step, so index i of each array is the same entry.
     */
    public static int[] highScores = { 10000, 9000, 8000, 7000, 6000, 5000, 4000, 3000, 2000, 1000 };
    /**
     * 1 means sound is enabled; gameLoop and resumeGame only start playback when it is 1, and
     * toggling it does not start or stop playback by itself.
     */
    public static int soundOn = 0;
    public static int savedSetting = 0;

    // ==========================================
    // 分數彈出數字
    // ==========================================
    private static int[] popupActive = new int[10];
    /**
     * popupActive is 0 for a free slot, otherwise the popup's age: updateEntities counts it from 1
     * up and clears it on reaching 10, and the number rises 2 px per tick of age.
     */
    private static int[] popupX = new int[10];
    private static int[] popupY = new int[10];
    private static int[] popupValue = new int[10];

    // ==========================================
    // 掉落道具（類型 0：升級，1：炸彈）
    // ==========================================
    private static int[] itemActive = new int[15];
    /**
     * itemActive is 0 for a free slot, otherwise the item's age in frames; bouncing off the view
     * edges stops at age 150. itemDx and itemDy are velocities in pixels per frame.
     */
    private static int[] itemType = new int[15];
    private static int[] itemX = new int[15];
    private static int[] itemY = new int[15];
    private static int[] itemDx = new int[15];
    private static int[] itemDy = new int[15];

    // 敵彈
    private static short[] enemyState = new short[50];
    /**
     * Bullet state in world pixels: enemyStartX and enemyStartY are the launch point, enemyDx and
     * enemyDy the direction scaled so the larger axis is ±128, enemyProgress a tick count that may
     * start at or below zero to hold the bullet in place, and enemySpeed with enemyDuration scale
     * distance per tick.
     */
    private static short[] enemyX = new short[50];
    private static short[] enemyY = new short[50];
    private static short[] enemyType = new short[50];
    private static short[] enemyStartX = new short[50];
    private static short[] enemyStartY = new short[50];
    private static short[] enemyDx = new short[50];
    private static short[] enemyDy = new short[50];
    private static short[] enemyDuration = new short[50];
    private static short[] enemyProgress = new short[50];
    private static short[] enemySpeed = new short[50];
    /**
     * Also skipped by checkEnemyBulletHits, so such a bullet never hits the player there.
     */
    private static boolean[] enemyPersistent = new boolean[50]; // 不會被炸彈清除

    // --- 鏡頭位置 (左上角座標) ---
    public static int cameraX;
    /**
     * The world is 250 px wide and 3000 px tall; resetLevel starts cameraY at the bottom and the
     * stage scrolls by decreasing it.
     */
    public static int cameraY;

    /**
     * gameLoop runs while this is true; it is cleared when the game-over countdown ends, when
     * phase 104 is reached and when the pause menu quits.
     */
    public boolean running = true;
    public int lives;
    /**
     * While true, paintGame draws only the loading screen, which covers the gap while resetLevel
     * loads the stage.
     */
    private boolean isLoading = true;
    public boolean isPaused = false;

    private int menuCursorFrame = 0;
    /**
     * Frame at which phase 103 began; the upward speed of the ship in that phase grows with frames
     * elapsed since then.
     */
    private int stateStartFrame = 0;
    /**
     * Counts frames after the last ship is lost; at 70 the loop stops, and any value above 0
     * blocks play keys and makes gameLoop switch to state 13.
     */
    private int gameOverTimer;
    /**
     * bombTimer is -1 when no blast is running and otherwise counts 0 to 24; bombRadius grows each
     * tick while it counts, and bombX and bombY fix the blast centre in world pixels.
     */
    private int bombRadius;
    private int creditsScrollY;

	/**
	 * Start of phase 102, used to hold that phase for 4 seconds.
	 */
	private long phaseStartTime;
    private UwanFighter game;
	/**
	 * When the ship entered state 102; 0 means the timer is not running.
	 */
	private long blinkStartTime;

    private boolean playerDying;
    private boolean gameEnding;
    private int enemiesKilled;
    /**
     * World y of the stage 0 boss cell; the camera stops climbing 50 px above it.
     */
    private int bossSpawnY;
    /**
     * Pause menu row 0 to 2: continue, sound, back to main menu.
     */
    private int pauseMenuSelection;
    private int bombX;
    private int bombY;
    private int bombTimer;
    /**
     * Box of ±5 px used to test item pickups and, in the bomb check, to hit an enemy at its own
     * centre.
     */
    private int[] smallHitBox = { -5, 5, -5, 5 };

    /**
     * Held-key flags set by handleGameKey and cleared by keyReleased; clearKeyFlags wipes them all
     * while paused so no key stays held after resuming.
     */
    private boolean moveLeft = false;
    private boolean moveRight = false;
    private boolean moveUp = false;
    private boolean moveDown = false;
    private boolean fireHeld = false;
    private int spareCounter = 0;

    private long updateDuration;
    private long renderDuration;
    private int frameWaitMs;
    private long frameStartTime;
    /**
     * Title menu row 0 to 4, matching the five labels drawn by paintMainMenu.
     */
    private int titleMenuSelection = 0;
    private int optionsSelection = 0;
    private int slideStep;
    private int slideOffset;
    /**
     * Name letter being edited, 0 to 2; 3 means the name is finished or that there is no name to
     * enter.
     */
    private int nameCursorIndex;
    private int[] nameDigits = new int[4];
    /**
     * Row of the newly ranked score in the table, or 10 when the score did not qualify.
     */
    private int newRankIndex;
    private boolean notRanked;
    private int finalScore;
    private int finalRankMark;

    /**
     * Time the last rage ended; it starts at construction, so charging cannot begin until 3
     * seconds after the canvas is created.
     */
    private long enragedEndTime = System.currentTimeMillis();
	public static boolean skipGuard;

    /**
     * Keeps the owning game for state changes, stage loading and image loading.
     */
    public GameCanvas(UwanFighter game) {
        this.game = game;
    }

    // --- 當遊戲被切換到背景 (HideNotify) ---
    public void hideNotify() {
        // Only on the device model set by the init methods: a game in state 5 is paused and left
        // for the player to resume from the pause menu, and the player is stopped when its state
        // reads 0; a failure there is ignored.
        if (deviceModel.equals("Nokia 3200")) {
        	if (UwanFighter.gameState == 5) {
                isPaused = true;
            }
            try {
                if (UwanFighter.sound.getState() == 0) {
                    UwanFighter.sound.stop();
                }
            } catch (Exception e) {}
        }
    }

    // --- 當遊戲回到前景 (ShowNotify) ---
    public void showNotify() {
        // On the same device model, rebuilds the sound player through game.initSound when the
        // canvas is shown again.
        if (deviceModel.equals("Nokia 3200")) {
            game.initSound();
        }
    }

    // 設定中文
    public static void initChineseStrings() {
        // Sets the 128×128 layout, soft key codes -6 and -7 and the Chinese labels; it differs
        // from initEnglishStrings only in useEnglish and the label text. One of the two must run
        // before the canvas is used, since viewWidth, viewHeight and deviceModel are otherwise 0,
        // 0 and null.
        maxMoveSpeed = 10;
        softKeyLeft = -6;
        softKeyRight = -7;
        viewWidth = 128;
        viewHeight = 128;

        menuX = 38;
        menuY = 18;
        helpY = 60;
        titleY = 17;

        optionsX = 28;
        optionsY = 42;
        pauseY = 22;
        optionValueX = 100;
        useShortLabels = false;

        rankingBarX = 2;
        rankingBarY = 11;
        rankMarkX = 14;
        rankingTopY = 8;
        rankingNameX = 41;
        rankingScoreX = 112;

        selectedRank = 0;
        titleBgScrollY = 45;
        titleBgStep = 10;
        pauseMenuX = 44;

        gameOverY = 65;
        gameOverX = 44;

        creditsX = 14;
        creditsY = 109;
        creditsEndY = 72;
        highScoreY = 109;
        deviceModel = "Nokia 3200";

        turretStopY = 20;
        bossStopY = 10;
        logoY = 5;
        cameraOffsetX = 0;
        useEnglish = false;
        labelNewGame = "新遊戲";
        labelOptions = "設定選單";
        labelRanking = "排行榜";
        labelInstruction = "操作說明";
        labelQuit = "離開遊戲";

        labelOn = "開";
        labelOff = "關";
    }

    // 設定英文
    public static void initEnglishStrings() {
        // Same layout values as initChineseStrings, with useEnglish set and English labels.
        maxMoveSpeed = 10;
        softKeyLeft = -6;
        softKeyRight = -7;
        viewWidth = 128;
        viewHeight = 128;

        menuX = 38;
        menuY = 18;
        helpY = 60;
        titleY = 17;

        optionsX = 28;
        optionsY = 42;
        pauseY = 22;
        optionValueX = 100;
        useShortLabels = false;

        rankingBarX = 2;
        rankingBarY = 11;
        rankMarkX = 14;
        rankingTopY = 8;
        rankingNameX = 41;
        rankingScoreX = 112;

        selectedRank = 0;
        titleBgScrollY = 45;
        titleBgStep = 10;
        pauseMenuX = 44;

        gameOverY = 65;
        gameOverX = 44;

        creditsX = 14;
        creditsY = 109;
        creditsEndY = 72;
        highScoreY = 109;
        deviceModel = "Nokia 3200";

        turretStopY = 20;
        bossStopY = 10;
        logoY = 5;
        cameraOffsetX = 0;
        useEnglish = true;
        labelNewGame = "New Game";
        labelOptions = "Options";
        labelRanking = "Ranking";
        labelInstruction = "Instruction";
        labelQuit = "Quit Game";

        labelOn = "on";
        labelOff = "off";
    }

    public void resetGameState() {
        // Called from the title menu before a new game starts; resetLevel does not touch lives,
        // score or bombTimer, so these carry over from stage to stage within one game.
        lives = MAX_LIVES;
        score = 0;
    	displayedScore = 0;
        stage = 0;
        gameOverTimer = 0;
        bombTimer = -1;
        playerDying = false;
    }

    public void resetLevel() {
        // Loads the grid for the current stage into game.stageEnemies, which spawnLevelObjects
        // consumes; this must happen before the first frame of the stage.
        if (this.game != null) {
            this.game.loadStage(stage);
        }
        this.running = true;
        cameraScrolling = true; // 開啟鏡頭自動上升
        this.gameEnding = false;

        this.isPaused = false;
        bossActive = false;
        // Phase 100 is normal play: movePlayer runs directly and player hits are checked.
        phase = 100;

        this.enemiesKilled = 0;
        // The camera below starts centred at the bottom of the map: with viewWidth 128, cameraX =
        // (250 - 128) / 2 = 61 and cameraY = 3000 - 128 = 2872.
        this.blinkStartTime = 0L;

        // 初始化攝影機
        // X 軸 = (寬度250 - 螢幕寬度) / 2
        cameraX = (250 - viewWidth) / 2;
        // Y 軸 = 地圖高度3000 - 螢幕高度 (從最底部開始)
        cameraY = 3000 - viewHeight;

        // 清除所有敵人與特效
        for (int i = 0; i < enemyState.length; i++) {
            // All 50 bullet slots are freed; enemyPersistent is not cleared here, since
            // spawnEnemyBulletFull sets it for each new bullet.
            enemyState[i] = ENEMY_INACTIVE;
        }

        // Each sprite layer is emptied, and a missing vector is created, because paintGame and the
        // update loops index layers 0 to 2 without null checks.
        for (int i = 0; i < UwanFighter.enemyLists.length; i++) {
            if (UwanFighter.enemyLists[i] != null) {
                UwanFighter.enemyLists[i].removeAllElements();
            } else {
                UwanFighter.enemyLists[i] = new Vector();
            }
        }

        for (int i = 0; i < popupActive.length; i++) {
            popupActive[i] = 0;
        }

        for (int i = 0; i < itemActive.length; i++) {
            itemActive[i] = 0;
        }

        // 重置玩家位置
        if (player == null) {
            // The ship starts at x 125, the middle of the 250 px world, four fifths down the view:
            // 2872 + 128 * 4 / 5 = 2872 + 102 = 2974. The first call only constructs it, without
            // calling reset.
            player = new Ship(125, cameraY + viewHeight * 4 / 5);
            return;
        }

        // The third argument to reset is true only for stage 0.
        if (stage == 0) {
            player.reset(125, cameraY + viewHeight * 4 / 5, true);
            return;
        }
        player.reset(125, cameraY + viewHeight * 4 / 5, false);
    }

    public void paintGame(Graphics g) {
        if (g == null) return;

        // While gameLoop is loading, nothing else is drawn.
        if (isLoading) {
            paintLoadingScreen(g);
            return;
        }

        // 背景色：依關卡顏色
        switch (stage) {
            case 0: g.setColor(0x000050); break;
            case 1: g.setColor(0x620044); break;
            case 2: g.setColor(0x004B3C); break;
        }
        g.fillRect(0, 0, viewWidth, viewHeight);

        // 三層精靈
        for (int i = 0; i < UwanFighter.enemyLists[0].size(); i++) {
            ((Sprite) UwanFighter.enemyLists[0].elementAt(i)).draw(g, cameraX, cameraY);
        }
        // Layers are drawn in order 0, 1, 2, so later layers cover earlier ones; each sprite
        // receives the camera to turn world into screen coordinates.
        for (int i = 0; i < UwanFighter.enemyLists[1].size(); i++) {
            ((Sprite) UwanFighter.enemyLists[1].elementAt(i)).draw(g, cameraX, cameraY);
        }
        for (int i = 0; i < UwanFighter.enemyLists[2].size(); i++) {
            ((Sprite) UwanFighter.enemyLists[2].elementAt(i)).draw(g, cameraX, cameraY);
        }

        // 炸彈爆炸圈
        if (bombTimer > -1) {
            // Four outlined circles 1 px apart, each growing outward from bombRadius, make the
            // ring.
            g.setColor(0, 255, 255);
            for (int i = 0; i < 4; i++) {
                g.drawArc(cameraOffsetX + bombX - bombRadius - cameraX - i, bombY - bombRadius - cameraY - i,
                    2 * bombRadius + i * 2, 2 * bombRadius + i * 2, 0, 360);
            }
            // Item and digit drawing set small clips, so the full-screen clip is restored after
            // each group.
            g.setClip(cameraOffsetX + 0, 0, viewWidth, viewHeight);
        }

        // 道具（雙影格閃動）
        for (int i = 0; i < itemActive.length; i++) {
            // gemImage holds 16 px frames side by side; the frame is type * 2 + frameCounter % 8 /
            // 4, so it flips every 4 frames. For a bomb item (type 1) at frameCounter 5 that is
            // frame 2 + 1 = 3, shifting the image 48 px left. Anchor 20 is top-left.
            if (itemActive[i] != 0 && !isOffScreen(itemX[i], itemY[i], 16, 13)) {
                g.setClip(cameraOffsetX + itemX[i] - cameraX - 8, itemY[i] - cameraY - 6, 16, 13);
                g.drawImage(UwanFighter.gemImage, cameraOffsetX + itemX[i] - 8 - cameraX
                    - (itemType[i] * 2 + frameCounter % 8 / 4) * 16, itemY[i] - 6 - cameraY, 20);
            }
        }

        g.setClip(cameraOffsetX + 0, 0, viewWidth, viewHeight);

        // 玩家本體
        if (!playerDying) {
            // fireHeld is passed so the ship's drawing can reflect the held fire key.
            player.render(g, cameraX, cameraY, fireHeld);
        }

        g.setClip(cameraOffsetX + 0, 0, viewWidth, viewHeight);

        // 敵彈
        for (int i = 0; i < enemyState.length; i++) {
            // Bullets are drawn centred on their world position (anchor 3); types 0 and 4 each
            // have their own image.
            if (enemyState[i] == ENEMY_ACTIVE && !isOffScreen(enemyX[i], enemyY[i], 7, 7)) {
                if (enemyType[i] == 0) {
                    g.drawImage(UwanFighter.enemySmallMissile0Image, cameraOffsetX + enemyX[i] - cameraX, enemyY[i] - cameraY, 3);
                } else if (enemyType[i] == 4) {
                    g.drawImage(UwanFighter.enemySmallMissile4Image, cameraOffsetX + enemyX[i] - cameraX, enemyY[i] - cameraY, 3);
                }
            }
        }

        // 分數彈出數字
        for (int i = 0; i < popupActive.length; i++) {
            if (popupActive[i] > 0) {
                int digitIndex = 0;
                int digitCount = 0;
                int temp = popupValue[i];
                while (temp != 0) {
                    digitCount++;
                    temp /= 10;
                }

                // Digits go right to left from popupX, 6 px apart, lifted 2 px per tick of age,
                // with the glyph row chosen by whether the age is odd. For a value of 2000, digits
                // 0, 0, 0, 2 land at offsets 0, -6, -12 and -18.
                temp = popupValue[i];
                while (temp != 0) {
                    g.setClip(cameraOffsetX + popupX[i] - cameraX - digitIndex * 6, popupY[i] - cameraY - popupActive[i] * 2, 6, 9);
                    g.drawImage(UwanFighter.numberImage, cameraOffsetX + popupX[i] - cameraX - digitIndex * 6 - temp % 10 * 6,
                        popupY[i] - cameraY - popupActive[i] * 2 - popupActive[i] % 2 * 9, 20);
                    digitIndex++;
                    temp /= 10;
                }
            }
        }

        g.setClip(cameraOffsetX + 0, 0, viewWidth, viewHeight);

        // 玩家死亡動畫
        if (playerDying) {
            // While dying, the ship body is skipped and only drawSlots is called.
            player.drawSlots(g, cameraX, cameraY);
            g.setClip(cameraOffsetX + 0, 0, viewWidth, viewHeight);
        }

        // 暫停選單
        if (isPaused) {
            // The mask image is tiled in 30 px steps; with a 128 px view, i and j run 0 to 4, so
            // 5×5 tiles cover 150 px and reach past every edge.
            for (int i = 0; i <= viewWidth / 30; i++) {
                for (int j = 0; j <= viewHeight / 30; j++) {
                    g.drawImage(UwanFighter.maskImage, cameraOffsetX + i * 30, j * 30, 20);
                }
            }

            g.drawImage(UwanFighter.selectArrowImage, cameraOffsetX + optionsX - 14 + wobbleOffsets[menuCursorFrame],
                optionsY + menuRowSpacing * pauseMenuSelection, 20);
            g.setColor(255, 255, 255);

            if (useEnglish) {
                g.drawString("Continue", optionsX, optionsY + 0, 20);
                g.drawString("Sound", optionsX, optionsY + menuRowSpacing, 20);
                g.drawString("Back", optionsX, optionsY + menuRowSpacing * 2, 20);
            } else {
                g.drawString("繼續遊戲", optionsX, optionsY + 0, 20);
                g.drawString("音樂設定", optionsX, optionsY + menuRowSpacing, 20);
                g.drawString("回主選單", optionsX, optionsY + menuRowSpacing * 2, 20);
            }
            // Only the sound row shows a value; it is read from soundOn on every repaint.
            if (soundOn == 1) {
            	g.drawString(labelOn, optionValueX, optionsY + menuRowSpacing, 20);
			} else {
            	g.drawString(labelOff, optionValueX, optionsY + menuRowSpacing, 20);
			}
			g.setClip(cameraOffsetX + 0, 0, viewWidth, viewHeight);
        }

        // 生命
        for (int i = 0; i < lives; i++) {
            // One ship icon per spare life, packed from the right edge: life i is drawn at x =
            // viewWidth - 13 * (i + 1).
            g.setClip(cameraOffsetX + viewWidth - 13 * i - 13, 2, 13, 13);
            g.drawImage(UwanFighter.rankingFighterImage, cameraOffsetX + viewWidth - 13 * i - 13, 2, 20);
        }

        // 分數 (7 位數，不足補 0)
        int scoreIndex = 0;
        // Digits go right to left from x 39, 6 px apart; numberImage shifted by digit * 6 shows
        // that digit. For 1230 the digits 0, 3, 2, 1 land at 39, 33, 27 and 21, and the loop below
        // pads 15, 9 and 3 with zeros. A zero score draws only the padding.
        int tempScore = displayedScore;
		while (tempScore != 0) {
            g.setClip(cameraOffsetX + 39 - scoreIndex * 6, 4, 6, 9);
            g.drawImage(UwanFighter.numberImage, cameraOffsetX + 39 - scoreIndex * 6 - tempScore % 10 * 6, 4, 20);
            scoreIndex++;
            tempScore /= 10;
        }

        // Offset 0 into numberImage is the zero glyph, so remaining positions up to seven show as
        // leading zeros.
        for (int k = scoreIndex; k < 7; k++) {
            g.setClip(cameraOffsetX + 39 - k * 6, 4, 6, 9);
            g.drawImage(UwanFighter.numberImage, cameraOffsetX + 39 - k * 6, 4, 20);
        }

        // 炸彈數
        for (int i = 0; i < player.bombs; i++) {
            // Bomb icons go leftward from the bottom right, 15 px apart, using gemImage frame 2,
            // which is the first frame of the bomb item.
            g.setClip(cameraOffsetX + viewWidth - 10 - 15 * i - 8, viewHeight - 10 - 6, 16, 13);
            g.drawImage(UwanFighter.gemImage, cameraOffsetX + viewWidth - 10 - 15 * i - 8 - 32, viewHeight - 10 - 6, 20);
        }

        g.setClip(cameraOffsetX + 0, 0, viewWidth, viewHeight);
    }

    public void gameLoop() {
        // Plays one stage from loading to its end, then picks the next state. It blocks the
        // calling thread until running is cleared, the game exits or gameState leaves 5.
        if (UwanFighter.exiting) return;

        // The loading screen is painted first, and stays up while resetLevel and the garbage
        // collection run.
        this.isLoading = true;
        this.frameStartTime = System.currentTimeMillis();
        this.repaint();
        this.serviceRepaints();

        // 初始化角色並清空此關物件
        this.resetLevel();
        System.gc();

        this.frameWaitMs = (int) (System.currentTimeMillis() - this.frameStartTime);
        // Loading is held for at least about 1666 ms: if it took 400 ms, throttleFrame waits the
        // other 1266 ms.
        this.throttleFrame(1666, this.frameWaitMs);
        this.isLoading = false;

        try {
            // Errors from the player are ignored so a sound failure cannot stop the stage.
            if (soundOn == 1 && UwanFighter.sound.getState() != 3) {
                UwanFighter.sound.play(0);
            }
        } catch (Exception e) {
		}

        // 進入主迴圈
        while (this.running && !UwanFighter.exiting && UwanFighter.gameState == 5) {
            // Each frame records its start so update and render time can be measured and the frame
            // padded to its target length.
            this.frameStartTime = System.currentTimeMillis();
            if (!this.isPaused) {
                frameCounter++;
                // Spawning runs first so enemies reached by the camera take part in this frame's
                // updates and checks.
                spawnLevelObjects();

                // Outside phase 100, updatePhase drives the stage-clear sequence and calls
                // movePlayer itself while it still allows control.
                if (phase == 100) {
                    movePlayer();
                } else {
                    updatePhase();
                }
                updateEntities();
                // Order matters: player shots hit enemies, then bullets and ramming hit the
                // player, then pickups are taken, and respawnPlayer last reacts to a ship that
                // reached state 108.
                checkEnemyCollisions();
                checkEnemyBulletHits();
                checkPlayerHit();
                checkCollisions();
                respawnPlayer();

                // Dead and off-screen objects are pruned only on even frames, so a sprite in state
                // 108 may stay in its list for one more frame.
                if (frameCounter % 2 == 0) {
                    removeDeadEntities();
                }
            } else {
                // Keys are cleared every paused frame and the arrow keeps wobbling while the game
                // is frozen.
                this.clearKeyFlags();
                this.menuCursorFrame = ++this.menuCursorFrame % wobbleOffsets.length;
            }

            // updateDuration is update time, and renderDuration what repaint and serviceRepaints
            // took after it.
            this.updateDuration = System.currentTimeMillis() - this.frameStartTime;
            this.repaint();
            this.serviceRepaints();

            this.renderDuration = System.currentTimeMillis() - this.frameStartTime - this.updateDuration;

            // 等待下一幀：遊戲中 65ms，暫停時 100ms
            this.frameWaitMs = (int) (System.currentTimeMillis() - this.frameStartTime);

            // Target frame length is 65 ms in play and 100 ms while paused; a frame that took 40
            // ms of work waits 25 ms more.
            if (this.isPaused) {
                this.throttleFrame(100, this.frameWaitMs);
            } else {
                this.throttleFrame(65, this.frameWaitMs);
            }
        }

        // 離開迴圈後，切換狀態
		if (this.gameEnding) {
			// After the last stage, the credits start below the screen at viewHeight + 106 = 234
			// and state 19 is entered; otherwise only stage advances, so the next resetLevel loads
			// the next grid.
			if (stage == 2) {
				this.creditsScrollY = viewHeight + 20 + 86;
				try {
					UwanFighter.creditsImage = Image.createImage("/credits.png");
				} catch (Exception e) {
				}
				this.game.setState(19);
			} else {
				stage++;
			}
		} else if (this.gameOverTimer > 0) {
			this.game.setState(13);
		}

        try {
            // Playback is stopped whenever the loop ends, whatever the reason.
            if (UwanFighter.sound.getState() == 0) {
                UwanFighter.sound.stop();
            }
        } catch (Exception e) {
        }
    }

    private void respawnPlayer() {
        // A ship in state 108 is lost: with a spare life left it is reset centred 20 px below the
        // view bottom with falling set, during which movePlayer fires only in rage; with none left
        // the game-over countdown starts.
        if (player.state == 108) {
            if (lives > 0) {
                lives--;
                player.falling = true;
                player.fallTicks = 0;
                player.reset(cameraX + viewWidth / 2, cameraY + viewHeight + 20, true);
                return;
            }
            playerDying = true;
        }
    }

    private void spawnLevelObjects() {
        // The grid is 300 rows by 25 columns of 10 px cells, matching the 3000×250 world. Rows
        // from the view bottom up to 25 px above its top are scanned; with cameraY 2872 that is
        // rows 300 down to 285, and row 300 is out of range.
        if (phase != STATE_GAME_OVER && game != null) {
            // 從螢幕底部一直掃到螢幕稍微上方
            for (int row = (cameraY + viewHeight) / 10; row > (cameraY - 25) / 10; row--) {
                if (row >= 0 && row < 300) {
                    for (int col = 0; col < 25 && game.stageEnemies[row][0] != -1; col++) {
                        // Cell codes: 3, 12, 13 and 14 make Missile2 variants 0 to 3, and 6 and 17
                        // make TurretSprite variants 0 and 2, all in layer 2; 4 and 5 put a
                        // PatternSprite or EffectSprite in layer 0; 9 puts a Boss in layer 1; 8
                        // and 18 are the stage 1 and stage 0 bosses; 7 and any other code make
                        // nothing.
                        switch (game.stageEnemies[row][col]) {
                            case 3: {
                                UwanFighter.enemyLists[2].addElement(new Missile2(player, col * 10, row * 10, 0));
                                break;
                            }
                            case 4: {
                                UwanFighter.enemyLists[0].addElement(new PatternSprite(player, col * 10, row * 10, false));
                                break;
                            }
                            case 5: {
                                UwanFighter.enemyLists[0].addElement(new EffectSprite(player, col * 10, row * 10));
                                break;
                            }
                            case 6: {
                                UwanFighter.enemyLists[2].addElement(new TurretSprite(player, col * 10, row * 10, 0, false));
                                break;
                            }
                            case 7:
                                break;
                            case 8:
                                if (stage == 1) {
                                    // Only in stage 1 does code 8 create a turret boss; it is
                                    // raised 30 px and given state 111, and it stops the camera
                                    // climb through bossActive.
                                    Sprite turretBoss = new TurretSprite(player, col * 10, row * 10, 0, true);
                                    UwanFighter.enemyLists[2].addElement(turretBoss);
                                    bossActive = true;
                                    turretBoss.posY -= 30;
                                    turretBoss.state = 111;
                                }
                                break;
                            case 9: {
                                Sprite boss = new Boss(this, player, col * 10, row * 10, game);
                                UwanFighter.enemyLists[1].addElement(boss);
                                // The Boss object is created in every stage, but only in stage 2
                                // is it raised, given state 111 and allowed to stop the camera.
                                if (stage == 2) {
                                    bossActive = true;
                                    boss.posY -= 30;
                                    boss.state = 111;
                                }
                                break;
                            }
                            case 12: {
                                UwanFighter.enemyLists[2].addElement(new Missile2(player, col * 10, row * 10, 1));
                                break;
                            }
                            case 13: {
                                UwanFighter.enemyLists[2].addElement(new Missile2(player, col * 10, row * 10, 2));
                                break;
                            }
                            case 14: {
                                UwanFighter.enemyLists[2].addElement(new Missile2(player, col * 10, row * 10, 3));
                                break;
                            }
                            case 17: {
                                UwanFighter.enemyLists[2].addElement(new TurretSprite(player, col * 10, row * 10, 2, false));
                                break;
                            }
                            case 18: {
                                PatternSprite stageBoss = new PatternSprite(player, col * 10, row * 10, true);
                                UwanFighter.enemyLists[0].addElement(stageBoss);
                                // Only stage 0 records the spawn row, which the camera uses to
                                // keep climbing until it is 50 px above it.
                                if (stage == 0) {
                                    bossActive = true;
                                    bossSpawnY = row * 10;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        // Each cell is cleared as it is read, and the row is then marked with -1
                        // in column 0, so a row spawns once even though the scan window covers it
                        // for many frames.
                        game.stageEnemies[row][col] = 0;
                    }
                    game.stageEnemies[row][0] = -1;
                }
            }
        }
    }

	private void updateEntities() {
		// After the last ship is lost, the loop ends 70 frames later, about 4.5 seconds at 65 ms
		// per frame.
		if (this.playerDying) {
		    this.gameOverTimer++;
		    if (this.gameOverTimer == 70) {
		        this.running = false;
		    }
		}

		// Every sprite in every layer is updated with the camera, including ones already dead,
		// until the next pruning pass.
		for (int i = 0; i < UwanFighter.enemyLists.length; i++) {
		    for (int j = 0; j < UwanFighter.enemyLists[i].size(); j++) {
		        ((Sprite) UwanFighter.enemyLists[i].elementAt(j)).update(cameraX, cameraY);
		    }
		}

		// A popup lives nine ticks: its age runs 1 to 9 and the slot is freed when it reaches 10.
		for (int i = 0; i < popupActive.length; i++) {
		    if (popupActive[i] > 0) {
		        popupActive[i]++;
		        if (popupActive[i] == 10) {
		            popupActive[i] = 0;
		        }
		    }
		}

		// 道具在螢幕內反彈，150 影格後不再反彈
		for (int i = 0; i < itemActive.length; i++) {
		    if (itemActive[i] > 0) {
		        itemActive[i]++;
		        itemX[i] += itemDx[i];
		        itemY[i] += itemDy[i];
		        // Before age 150 an item bounces off each view edge by forcing its velocity back
		        // inward; after that it keeps its last direction and can drift away.
		        if (itemX[i] < cameraX && itemActive[i] < 150) {
		            itemDx[i] = Math.abs(itemDx[i]);
		        }
		        if (itemX[i] > cameraX + viewWidth && itemActive[i] < 150) {
		            itemDx[i] = -Math.abs(itemDx[i]);
		        }
		        if (itemY[i] < cameraY && itemActive[i] < 150) {
		            itemDy[i] = Math.abs(itemDy[i]);
		        }
		        if (itemY[i] > cameraY + viewHeight && itemActive[i] < 150) {
		            itemDy[i] = -Math.abs(itemDy[i]);
		        }
		    }
		}

		// The blast runs before bullets move, so every bullet it clears skips this frame's
		// movement.
		updateBlastEffect();

		for (int i = 0; i < enemyState.length; i++) {
		    if (enemyState[i] == ENEMY_ACTIVE) {
		        updateEnemyBullet(i);
		    }
		}

		// The camera climbs 1 px per frame and stops at cameraY 1 when no boss is active. With an
		// active stage 0 boss spawned at y 400, it keeps climbing to 350. In stage 1 or 2 an
		// active boss stops it at once.
		if (cameraScrolling) {
			if (cameraY - 1 > 0 && !bossActive) {
				cameraY--;
			} else if (bossActive && stage == 0 && cameraY > bossSpawnY - gridStep) {
				cameraY--;
			} else {
				cameraScrolling = false;
			}
		}

		player.update(moveLeft, moveRight, cameraY);

		// State 102 lasts 3 seconds, measured from the first frame seen in that state, and then
		// the ship returns to state 100.
		if (player.state == 102) {
		    if (blinkStartTime == 0L) {
		        blinkStartTime = System.currentTimeMillis();
		    } else if (System.currentTimeMillis() - blinkStartTime > 3000L) {
		        player.state = 100;
		    }
		} else {
		    blinkStartTime = 0L;
		}

		// Small gaps snap: a gap under 30 is closed at once. A 2000 point popup from 0 sets
		// scoreStep 200, so the display climbs 200 per frame.
		if (displayedScore != score) {
			if (score - displayedScore < 30) {
				displayedScore = score;
				return;
			}
			displayedScore += scoreStep;
		}
	}

    /**
     * While a blast runs, its radius grows by (bombTimer + 10) / 2 each tick, which adds 5, 6, 6,
     * 7 and so on, reaching 264 px by tick 24; every tick also frees all bullets not marked
     * persistent. The timer returns to -1 after 25 ticks.
     */
    private void updateBlastEffect() {
        if (bombTimer > -1) {
            if (bombTimer == 0) {
                bombRadius = 0;
            } else {
                bombRadius += (bombTimer + 10) / 2;
            }
            for (int idx = 0; idx < enemyState.length; idx++) {
                if (!enemyPersistent[idx]) enemyState[idx] = ENEMY_INACTIVE;
            }
            bombTimer++;
            if (bombTimer == 25) bombTimer = -1;
        }
    }

    /**
     * Removing an element shifts the rest down, so each loop steps i back after a removal to avoid
     * skipping the next element.
     */
    private void removeDeadEntities() {
        // 清除 state==108 的單位
        for (int layer = 0; layer < UwanFighter.enemyLists.length; layer++) {
            for (int i = 0; i < UwanFighter.enemyLists[layer].size(); i++) {
                if (((Sprite) UwanFighter.enemyLists[layer].elementAt(i)).state == 108) {
                    UwanFighter.enemyLists[layer].removeElementAt(i);
                    i--;
                    // Only sprites removed for state 108 are counted; ones dropped for leaving the
                    // area are not.
                    enemiesKilled++;
                }
            }
        }

        // 出螢幕清除
        for (int layer = 0; layer < UwanFighter.enemyLists.length; layer++) {
            for (int i = 0; i < UwanFighter.enemyLists[layer].size(); i++) {
                Sprite e = (Sprite) UwanFighter.enemyLists[layer].elementAt(i);
                // Sprites are dropped more than 80 px above or 50 px below the view, or outside
                // world x -30 to 280.
                if (e.posY < cameraY - 80 || e.posY > cameraY + viewHeight + 50) {
                    UwanFighter.enemyLists[layer].removeElementAt(i);
                    i--;
                } else if (e.posX < -30 || e.posX > 280) {
                    UwanFighter.enemyLists[layer].removeElementAt(i);
                    i--;
                }
            }
        }

        // 出螢幕的敵彈
        for (int e = 0; e < enemyState.length; e++) {
            // Bullets are freed once more than 10 px above or below the view, or outside world x
            // -10 to 260.
            if (enemyState[e] == ENEMY_ACTIVE) {
                if (enemyY[e] > cameraY + viewHeight + 10 || enemyY[e] < cameraY - 10
                    || enemyX[e] < -10 || enemyX[e] > 260) {
                    enemyState[e] = ENEMY_INACTIVE;
                }
            }
        }
    }

    /**
     * Adds value to score and shows it as a floating number in the first free popup slot. A value
     * of 0 or less is ignored, and when all ten slots are busy the call returns without adding to
     * score. From score 5000 with 3000 displayed, adding 2000 makes score 7000 and scoreStep (7000
     * - 3000) / 10 = 400.
     */
    public static void showScorePopup(int x, int y, int value) {
        if (value <= 0) return;

        for (int i = 0; i < popupActive.length; i++) {
            if (popupActive[i] == 0) {
                popupX[i] = x;
                popupY[i] = y;
                popupValue[i] = value;
                popupActive[i] = 1;
                score += value;
                scoreStep = (score - displayedScore) / 10;
                return;
            }
        }
    }

    public static void spawnItem(int x, int y) {
        int type = 0;

        if (player.bombs < 3 && Math.abs(UwanFighter.random.nextInt()) % 7 < 2) {
            type = 1;
        }

        // At most four items can be out at once, even though there are 15 slots; a further request
        // is ignored. Bombs (type 1) drop with chance 2/7, and only while player.bombs is below 3.
        // Speed is 2..5 px per frame on each axis, with a random sign.
        int count = 0;
        for (int i = 0; i < itemActive.length; i++) {
            if (itemActive[i] != 0) count++;
        }

        if (count >= 4) return;

        // The first free slot is used, and an age of 1 starts its lifetime.
        for (int i = 0; i < itemActive.length; i++) {
            if (itemActive[i] == 0) {
                itemActive[i] = 1;
                itemType[i] = type;
                itemX[i] = x;
                itemY[i] = y;
                itemDx[i] = Math.abs(UwanFighter.random.nextInt()) % 4 + 2;
                itemDy[i] = Math.abs(UwanFighter.random.nextInt()) % 4 + 2;
                if (Math.abs(UwanFighter.random.nextInt()) % 2 == 1) itemDx[i] = -itemDx[i];
                if (Math.abs(UwanFighter.random.nextInt()) % 2 == 1) itemDy[i] = -itemDy[i];
                return;
            }
        }
    }

    /**
     * Pickups apply only while the ship is in neither state 101 nor state 108.
     */
    private void checkCollisions() {
        if (player.state != 101 && player.state != 108) {
            // 1. 玩家碰到 EffectSprite
            for (int layer = 0; layer < UwanFighter.enemyLists.length; layer++) {
                for (int i = 0; i < UwanFighter.enemyLists[layer].size(); i++) {
                    Sprite e = (Sprite) UwanFighter.enemyLists[layer].elementAt(i);
                    // Only EffectSprites in state 109 can be collected; collecting one sets it to
                    // 108 for pruning and scores 5000.
                    if (e.state != 101 && e.state != 108 && e instanceof EffectSprite && e.state == 109
                            && player.overlaps(e.posX, e.posY, e.hitBox)) {
                        e.state = 108;
                        showScorePopup(e.posX, e.posY, 5000);
                    }
                }
            }

            // 2. 撿道具
            for (int i = 0; i < itemActive.length; i++) {
                if (itemActive[i] > 0 && player.overlaps(itemX[i], itemY[i], smallHitBox)) {
                    // A type 0 item raises player.level only while it is below 4, and a type 1
                    // item adds a bomb; both score 2000 and free the slot.
                    if (itemType[i] == 0) {
                        if (player.level < 4) {
                            player.advanceLevel();
                        }
                    } else if (itemType[i] == 1) {
                        player.bombs++;
                    }
                    showScorePopup(itemX[i], itemY[i], 2000);
                    itemActive[i] = 0;
                }
            }
        }
    }

    private void checkPlayerHit() {
        // 玩家撞到 Missile2 / TurretSprite
        if (player.state != 100 || phase != 100) return;

        // Ramming a Missile2 or TurretSprite puts the ship into state 101 and takes 3000 health
        // from the enemy; if that brings it to 0 or below, the enemy goes to state 101 and
        // maxHealth is scored. The player.state check stops a second ram in the same frame.
        for (int layer = 0; layer < UwanFighter.enemyLists.length; layer++) {
            for (int i = 0; i < UwanFighter.enemyLists[layer].size(); i++) {
                Sprite e = (Sprite) UwanFighter.enemyLists[layer].elementAt(i);
                if (player.state != 101 && e.state != 101 && e.state != 108
                        && (e instanceof Missile2 || e instanceof TurretSprite)
                        && player.overlaps(e.posX, e.posY, e.hitBox)) {
                    player.state = 101;
                    e.health -= 3000;
                    if (e.health <= 0) {
                        e.state = 101;
                        showScorePopup(e.posX, e.posY, e.maxHealth);
                    }
                }
            }
        }
    }

    private void checkEnemyBulletHits() {
        // 敵彈打中玩家
        if (player.state != 100 || phase != 100) return;

        for (int e = 0; e < enemyState.length; e++) {
            // Persistent bullets are skipped here as well. At most one bullet hits per frame, and
            // that bullet is consumed. bulletHitBoxes is indexed by bullet type, so type must stay
            // within 0–4.
            if (enemyState[e] == ENEMY_ACTIVE && !enemyPersistent[e]
                    && player.overlaps(enemyX[e], enemyY[e], bulletHitBoxes[enemyType[e]])) {
                // State 101 is the same hit state that ramming sets in checkPlayerHit.
                player.state = 101;
                enemyState[e] = ENEMY_INACTIVE;
                return;
            }
        }
    }

    /**
     * Each live enemy at or below the view top is tested against every player shot slot in state
     * 100. A hit puts the slot in state 101, resets its timer and records the hit point; once an
     * enemy is brought to state 101, maxHealth is scored and no further slot is tested on it.
     */
    private void checkEnemyCollisions() {
        for (int layer = 0; layer < UwanFighter.enemyLists.length; layer++) {
            for (int i = 0; i < UwanFighter.enemyLists[layer].size(); i++) {
                Sprite e = (Sprite) UwanFighter.enemyLists[layer].elementAt(i);
                boolean killed = false;
                if (e.state != 101 && e.state != 108 && e.state != 109 && e.posY >= cameraY) {
                    for (int slot = 0; slot < player.slotState.length; slot++) {
                        if (player.slotState[slot] != 100) continue;

                        // 狂暴狀態且鏡頭停止時，高速攻擊傷害為 2/3
                        int dmg;
                        // For example, a 300 damage shot does 200 and a 450 damage shot does 300
                        // while enraged and not scrolling.
                        if (player.enraged && player.slotDamage[slot] >= 300 && !cameraScrolling) {
                            dmg = player.slotDamage[slot] * 2 / 3;
                        } else {
                            dmg = player.slotDamage[slot];
                        }

                        if (e.hitTest(dmg, player.slotX[slot], player.slotY[slot],
                                player.hitBoxes[player.slotKind[slot]])) {
                            player.slotState[slot] = 101;
                            player.slotTimer[slot] = 0;
                            player.hitX[slot] = player.slotX[slot];
                            player.hitY[slot] = player.slotY[slot];
                            if (e.state == 101) {
                                showScorePopup(e.posX, e.posY, e.maxHealth);
                                killed = true;
                                break;
                            }
                        }
                    }
                    // 炸彈影響範圍內敵人死亡也加分
                    if (!killed && bombTimer > -1
                            && (e.posX - bombX) * (e.posX - bombX) + (e.posY - bombY) * (e.posY - bombY)
                                < bombRadius * bombRadius
                            && e.hitTest(101, e.posX, e.posY, this.smallHitBox)
                            && e.state == 101) {
                        showScorePopup(e.posX, e.posY, e.maxHealth);
                    }
                }
            }
        }
    }

    /**
     * While paused, keys drive the pause menu; during the game-over countdown all play keys are
     * ignored.
     */
    private void handlePlayKey(int keyCode) {
        if (this.isPaused) {
			this.handlePauseMenuKey(keyCode);
			return;
		}
        if (this.gameOverTimer > 0) return;
        this.handleGameKey(keyCode);
    }

    private void handlePauseMenuKey(int keyCode) {
        // The left soft key selects the highlighted row, and the right soft key resumes; game
        // actions are still read after that.
        if (keyCode == softKeyLeft) {
            selectPauseMenuItem();
            return;
        }
		if (keyCode == softKeyLeft || keyCode == softKeyRight) {
			this.resumeGame();
		}

        int action;
        try { action = getGameAction(keyCode); }
        catch (IllegalArgumentException e) { action = -999; }

        switch (action) {
            case Canvas.UP:
                // Rows wrap: up from row 0 gives (0 - 1 + 3) % 3 = 2.
                this.pauseMenuSelection = (--this.pauseMenuSelection + 3) % 3;
                break;
            case Canvas.DOWN:
                this.pauseMenuSelection = ++this.pauseMenuSelection % 3;
                break;
			case Canvas.FIRE:
				this.selectPauseMenuItem();
				break;
			case Canvas.LEFT:
			case Canvas.RIGHT:
				// Left and right only act on the sound row, where they toggle soundOn.
				if (this.pauseMenuSelection == 1) this.selectPauseMenuItem();
				break;
        }
    }

    /**
     * Row 0 resumes and row 1 flips soundOn without touching playback; row 2 ends gameLoop and
     * switches to state 12.
     */
    private void selectPauseMenuItem() {
		switch (this.pauseMenuSelection) {
			case 0:
				this.resumeGame();
				break;
			case 1:
				if (soundOn == 0) {
					soundOn = 1;
				} else {
					soundOn = 0;
				}
				break;
			case 2:
				this.running = false;
				this.game.setState(12);
				break;
		}
    }

    /**
     * Playback is restarted only when sound is on and the player's state is not 3.
     */
    private void resumeGame() {
        this.isPaused = false;
        try {
            if (soundOn == 1 && UwanFighter.sound.getState() != 3) {
                UwanFighter.sound.play(0);
            }
        } catch (Exception e) {
        }
    }

    private void handleGameKey(int keyCode) {
        // Keys act only in normal play and during the phase 102 hold.
        if (phase != 100 && phase != 102) return;

        int action;
        try { action = getGameAction(keyCode); }
        catch (IllegalArgumentException e) { action = -999; }

        switch (action) {
            case Canvas.LEFT:
                this.moveLeft = true;
                break;
            case Canvas.RIGHT:
                this.moveRight = true;
                break;
            case Canvas.UP:
                this.moveUp = true;
                break;
            case Canvas.DOWN:
                this.moveDown = true;
                break;
            case Canvas.FIRE:
                this.fireHeld = true;
                break;
        }

        // Either soft key pauses, puts the pause arrow on row 0 and stops playback if the player's
        // state reads 0.
        if (keyCode == softKeyLeft || keyCode == softKeyRight) {
			isPaused = true;
			this.pauseMenuSelection = 0;
			try {
                if (UwanFighter.sound.getState() == 0) {
                    UwanFighter.sound.stop();
                }
            } catch (Exception ex) { }
		}

        switch (keyCode) {
            case '#':
            case '*':
                // A bomb starts only when none is running and player.bombs, the bomb count, is
                // above zero. It is centred 70 px above the ship. '#' and '*' are matched by
                // character code.
                if (this.bombTimer == -1 && player.bombs > 0) {
                    this.bombX = player.posX;
                    this.bombY = player.posY - 70;
                    this.bombTimer = 0;
                    player.bombs--;
                }
                break;
        }
    }

    /**
     * Stage-clear sequence, one step per frame: 101 clears bossActive and starts a clock, 102
     * keeps control for 4 seconds, 103 lifts the ship until it is 25 px above the view top, and
     * 104 ends the loop with gameEnding set. Charge is emptied every frame, so no rage runs during
     * it.
     */
    private void updatePhase() {
        player.charge = 0;

        switch (phase) {
            case 101:
				bossActive = false;
				phase = 102;
				this.phaseStartTime = System.currentTimeMillis();
				break;

            case 102:
				this.movePlayer();
				if (System.currentTimeMillis() - this.phaseStartTime <= 4000L) return;
				phase = 103;
				this.stateStartFrame = frameCounter;
				break;

            case 103:
                // The ship rises (frames since phase 103 began) / 3 px per frame, 0 for the first
                // three frames, then 1, then 2, so after 9 frames it moves 3 px per frame.
                player.posY -= (frameCounter - this.stateStartFrame) / 3;
                if (player.posY >= cameraY - 25) return;
                phase = STATE_GAME_OVER;
				break;

            case 104:
                this.running = false;
                this.gameEnding = true;
				break;
        }
    }

    private void movePlayer() {
        // No movement or firing while hit (state 101) or after the last ship is lost.
        if (player.state == 101 || this.playerDying) return;

        if (this.moveLeft) {
            // The camera pans 3 px with sideways input and stays inside the 250-wide world. The
            // ship is kept 11 px (half of 23) from the world edges and 11 px (half of 22) inside
            // the view top and bottom. stepX and stepY are the step sizes.
            if (cameraX - 3 > 0) cameraX -= 3;
            if (player.posX - 23 / 2 - player.stepX > 0) player.posX -= player.stepX;
        }
        if (this.moveRight) {
            if (cameraX + 3 < 250 - viewWidth) cameraX += 3;
            if (player.posX + 23 / 2 + player.stepX < 250) player.posX += player.stepX;
        }
        if (this.moveUp) {
            if (player.posY - player.stepY - 22 / 2 > cameraY) player.posY -= player.stepY;
        }
        if (this.moveDown) {
            if (player.posY + player.stepY + 22 / 2 < cameraY + viewHeight) player.posY += player.stepY;
        }

        // 按住射擊累積必殺技能量
        if (this.fireHeld && !player.enraged && player.level >= 2 && System.currentTimeMillis() - this.enragedEndTime > 3000L) {
            player.charge += 13;
            if (player.charge < Ship.FULL_CHARGE) {
                return;
            }
            player.charge = Ship.FULL_CHARGE;
            return;
        }

        // Releasing fire with a full charge starts the rage.
        if (player.charge == Ship.FULL_CHARGE) player.enraged = true;

        // Rage drains 4 per frame against 13 gained, so it lasts about 13 / 4 = 3.25 times as many
        // frames as the charge took; it fires every frame even while falling, and its end records
        // enragedEndTime for the 3 second cooldown.
        if (player.enraged) {
            player.charge -= 4;
            if (player.charge <= 0) {
                player.charge = 0;
                player.enraged = false;
                this.enragedEndTime = System.currentTimeMillis();
            }
            player.spawnAttacks();
            return;
        }

        // Outside a rage, any partial charge decays by 12 per frame.
        player.charge -= 12;
        if (player.charge <= 0) player.charge = 0;

        if (!player.falling) player.spawnAttacks();
    }

    /**
     * Waits for the rest of maxWaitMs when more than 3 ms remain, otherwise yields; if 1666 ms is
     * wanted and 400 ms have passed, it waits 1266 ms. Interruptions are ignored.
     */
    private void throttleFrame(int maxWaitMs, int elapsedMs) {
        try {
            if (elapsedMs + 3 < maxWaitMs) {
                synchronized (this) {
                    wait(maxWaitMs - elapsedMs);
                }
                return;
            }
            Thread.yield();
        } catch (Exception ex) {}
    }

    /**
     * Sleeps one millisecond longer than asked, ignoring interruption.
     */
    public static void sleepMillis(int ms) {
        try {
            Thread.sleep(ms + 1);
        } catch (Exception ex) { }
    }

    /**
     * Paints the current screen, then loads the logo into myFighterLaserImage, which
     * paintLogoScreen draws in state 9. The screen is held at least 2.5 seconds from the start,
     * and publisherImage, drawn by paintSplash, is released only after the switch.
     */
    public void showLogo() {
        this.frameStartTime = System.currentTimeMillis();
        this.repaint();
        this.serviceRepaints();
        try {
            UwanFighter.myFighterLaserImage = Image.createImage("/game_logo.png");
        } catch (Exception e) {
        }
        this.frameWaitMs = (int) (System.currentTimeMillis() - this.frameStartTime);
        this.throttleFrame(2500, this.frameWaitMs);
        if (this.game != null) {
            this.game.setState(9);
            UwanFighter.publisherImage = null;
        }
    }

    public void scrollCredits() {
        // The image rises 1 px every 70 ms or so until its centre reaches mid-screen: from 234 to
        // 64 is 170 steps, about 12 seconds; it then holds 5 seconds before state 13.
        while (this.creditsScrollY > viewHeight / 2) {
            --this.creditsScrollY;
            this.repaint();
            this.serviceRepaints();
            GameCanvas.sleepMillis(70);
        }
        GameCanvas.sleepMillis(5000);
        this.game.setState(13);
    }

    /**
     * Releases the logo image and loads the overlay and title images while the current screen
     * shows, holding it at least about 1666 ms before the main menu.
     */
    public void showLoadingScreen() {
        this.frameStartTime = System.currentTimeMillis();
        this.repaint();
        this.serviceRepaints();
        UwanFighter.myFighterLaserImage = null;
        this.game.loadOverlayImages();
        this.game.loadTitleImages();
        this.frameWaitMs = (int) (System.currentTimeMillis() - this.frameStartTime);
        this.throttleFrame(1666, this.frameWaitMs);
        this.game.setState(1);
    }

    /**
     * Paints once, waits 2 seconds and exits the game.
     */
    public void showIntroScreen() {
        this.repaint();
        this.serviceRepaints();
        GameCanvas.sleepMillis(2000);
        this.game.exitGame();
    }

    public void animateInstruction() {
        this.slideStep = 0;
        this.slideOffset = -89;
        while (UwanFighter.gameState == 14 && !UwanFighter.exiting) {
            // Background counters step downward with wrap-around: frameCounter by 2 within 0 to
            // 199, scrollOffset by 1 within 0 to 99; adding 200 or 100 first keeps the result
            // non-negative, so 0 becomes 198.
            UwanFighter.frameCounter = (UwanFighter.frameCounter - 2 + 200) % 200;
            UwanFighter.scrollOffset = (UwanFighter.scrollOffset - 1 + 100) % 100;
            if (this.slideStep < slideSteps.length) {
                this.slideOffset += slideSteps[this.slideStep];
                ++this.slideStep;
            }
            this.repaint();
            this.serviceRepaints();
            GameCanvas.sleepMillis(100);
        }
    }

    /**
     * The saving screen is painted before the blocking save so it is visible while the save runs.
     */
    public void showSavingScreen() {
        this.repaint();
        this.serviceRepaints();
        RecordStorage.saveRanking();
        this.game.setState(1);
    }

    /**
     * Loads the title images behind a held screen, then enters name entry (state 7).
     */
    public void showTransition() {
        if (this.game == null) return;
		this.frameStartTime = System.currentTimeMillis();
		this.repaint();
		this.serviceRepaints();
		this.game.loadTitleImages();
		this.frameWaitMs = (int) (System.currentTimeMillis() - this.frameStartTime);
		this.throttleFrame(1666, this.frameWaitMs);
		this.game.setState(7);
    }

    /**
     * Same as showTransition, but returns to the main menu.
     */
    public void showResultScreen() {
        if (this.game == null) return;
		this.frameStartTime = System.currentTimeMillis();
		this.repaint();
		this.serviceRepaints();
		this.game.loadTitleImages();
		this.frameWaitMs = (int) (System.currentTimeMillis() - this.frameStartTime);
		this.throttleFrame(1666, this.frameWaitMs);
		this.game.setState(1);
    }

    public void animateMainMenu() {
        while (UwanFighter.gameState == 1 && !UwanFighter.exiting) {
            UwanFighter.frameCounter = (UwanFighter.frameCounter - 2 + 200) % 200;
            UwanFighter.scrollOffset = (UwanFighter.scrollOffset - 1 + 100) % 100;
            // The arrow wobble advances with each menu tick.
            this.menuCursorFrame = ++this.menuCursorFrame % wobbleOffsets.length;
            this.repaint();
            this.serviceRepaints();
            GameCanvas.sleepMillis(100);
        }
    }

    public void paint(Graphics g) {
        // Any exception while drawing is swallowed, so a failed frame leaves the previous picture
        // instead of stopping the thread.
        try {
            switch (UwanFighter.gameState) {
                case 1:
                    this.paintMainMenu(g);
                    break;
                case 3:
                    this.paintOptionsMenu(g);
                    break;
                case 5:
                    this.paintGame(g);
                    break;
                case 6:
                    this.paintRankingScreen(g);
                    break;
                case 7:
                    this.paintHighScoreEntry(g);
                    break;
                case 8:
                    this.paintSplash(g);
                    break;
                case 9:
                    this.paintLogoScreen(g);
                    break;
                case 12:
                case 13:
                    this.paintLoadingScreen(g);
                    break;
                case 14:
                    // 操作說明
                    this.paintBackground(g);
                    // The instruction text uses fixed 18 px rows starting at y 15.
                    g.setColor(255, 255, 255);
                    if (useEnglish) {
                        g.drawString("Movements:", 5, 15, 20);
                        g.drawString("2, 4, 6, 8", 5, 33, 20);
                        g.drawString("pad, joystick", 5, 51, 20);
                        g.drawString("Bomb: *, #", 5, 69, 20);
                        g.drawString("Wild Force: pad, 5", 5, 87, 20);
                    } else {
                        g.drawString("移動: 方向鍵或", 5, 15, 20);
                        g.drawString("2, 4, 6, 8", 5, 33, 20);
                        g.drawString("射擊: 自動", 5, 51, 20);
                        g.drawString("炸彈: *, #", 5, 69, 20);
                        g.drawString("必殺技: 確定鍵, 5", 5, 87, 20);
                    }
                    break;
                case 19:
                    this.paintCreditsScreen(g);
                    break;
                case 116:
                    this.paintSavingScreen(g);
                    break;
                default:
                    break;
            }
        }
        catch (Exception e) {
        }
    }

    public void paintMainMenu(Graphics g) {
        if (g == null) {
            return;
        }
        this.paintBackground(g);
        // The arrow sits 14 px left of the labels on the selected row, shifted by the current
        // wobble.
        g.drawImage(UwanFighter.selectArrowImage, cameraOffsetX + menuX - 14 + wobbleOffsets[this.menuCursorFrame], menuY + menuRowSpacing * titleMenuSelection, 20);
        g.setColor(255, 255, 255);
        g.drawString(labelNewGame, menuX, menuY + 0, 20);
        g.drawString(labelOptions, menuX, menuY + menuRowSpacing, 20);
        g.drawString(labelRanking, menuX, menuY + menuRowSpacing * 2, 20);
        g.drawString(labelInstruction, menuX, menuY + menuRowSpacing * 3, 20);
        g.drawString(labelQuit, menuX, menuY + menuRowSpacing * 4, 20);
    }

    /**
     * Fills the screen with a flat colour and tiles the logo in rows 50 px apart and columns 140
     * px apart, each row shifted 30 px further right; the counters move the pattern up and left as
     * they decrease.
     */
    private void paintBackground(Graphics g) {
        if (g == null) return;

        g.setColor(0, 55, 124);
        g.fillRect(cameraOffsetX + 0, 0, viewWidth, viewHeight);
        // Starting rows and columns lie beyond the edges so tiles enter smoothly: with
        // scrollOffset 0, startY = 0 - 18 - 50 * ((128 + 18) / 50 + 1) = -168, and with
        // frameCounter 0, startX = -96 + 140 * ((128 + 96) / 140 + 1) = 184.
        int startY = UwanFighter.scrollOffset - unusedSpacing - bgRowSpacing * ((viewHeight + unusedSpacing) / bgRowSpacing + 1);
        int startX = UwanFighter.frameCounter - bgOffsetX + bgTileSpacing * ((viewWidth + bgOffsetX) / bgTileSpacing + 1);
        int yIdx = 0;
        for (int y = startY; y < viewHeight; y += bgRowSpacing) {
            for (int x = startX + yIdx * 30 + viewWidth; x > -bgOffsetX; x -= bgTileSpacing) {
                // Only tiles whose left edge is left of the view's right edge and whose top is
                // below y -18 are drawn.
                if (x < viewWidth && y > -unusedSpacing) {
                    g.drawImage(UwanFighter.flyLogoImage, cameraOffsetX + x, y, 20);
                }
            }
            ++yIdx;
        }
    }

    protected void keyPressed(int keyCode) {
        try {
            // Keys are routed by the current state; state 8 ignores them, any key leaves the
            // instruction screen, and exceptions are swallowed.
            switch (UwanFighter.gameState) {
                case 1:
                    this.handleTitleKey(keyCode);
                    break;
                case 3:
                    this.handleOptionsKey(keyCode);
                    break;
                case 5:
                    this.handlePlayKey(keyCode);
                    break;
                case 6:
                    this.onBackKey(keyCode);
                    break;
                case 7:
                    this.handleNameEntryKey(keyCode);
                    break;
                case 8:
                    break;
                case 14:
                    this.game.setState(1);
                    break;
                default:
                    return;
            }
        }
        catch (Exception e) {
        }
    }

    private void handleTitleKey(int keyCode) {
        if (keyCode == softKeyLeft) {
            activateMenuItem();
            return;
        }
		int action;
        try { action = getGameAction(keyCode); }
        catch (IllegalArgumentException e) { action = -999; }

        switch (action) {
            case Canvas.UP:
                // Five rows wrap: up from row 0 gives (0 - 1 + 5) % 5 = 4.
                this.titleMenuSelection = (--this.titleMenuSelection + 5) % 5;
                break;
            case Canvas.DOWN:
                this.titleMenuSelection = ++this.titleMenuSelection % 5;
                break;
			case Canvas.FIRE:
				activateMenuItem();
				break;
        }
    }

    /**
     * Row 0 resets the run and starts play, rows 1 to 3 open options, ranking and instructions,
     * and row 4 exits.
     */
    private void activateMenuItem() {
        if (this.game == null) return;
        switch (this.titleMenuSelection) {
            case 0:
                this.resetGameState();
                this.game.setState(5);
                break;
            case 1:
                this.game.setState(3);
                break;
            case 2:
                this.game.setState(6);
                break;
            case 3:
                this.game.setState(14);
                break;
            case 4:
                this.game.exitGame();
                break;
        }
    }

    /**
     * The publisher image is drawn centred (anchor 3) on white.
     */
    public void paintSplash(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(cameraOffsetX + 0, 0, viewWidth, viewHeight);
        g.drawImage(UwanFighter.publisherImage, cameraOffsetX + viewWidth / 2, viewHeight / 2, 3);
    }

    /**
     * Drawn at fixed positions, without cameraOffsetX.
     */
    public void paintLoadingScreen(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, viewWidth, viewHeight);
        g.setColor(255, 255, 255);
        g.setColor(255, 255, 255);

        if (useEnglish) {
            g.drawString("Loading...", 70, 104, 20);
			return;
        }
        g.drawString("載入中...", 70, 110, 20);
    }

    /**
     * Shows the image loaded by showLogo, centred on white.
     */
    public void paintLogoScreen(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, viewWidth, viewHeight);
        g.drawImage(UwanFighter.myFighterLaserImage, cameraOffsetX + viewWidth / 2, viewHeight / 2, 3);
    }

    public void animateRanking() {
        this.slideStep = 0;
        this.slideOffset = -89;
        while (UwanFighter.gameState == 6 && !UwanFighter.exiting) {
            UwanFighter.frameCounter = (UwanFighter.frameCounter - 2 + 200) % 200;
            UwanFighter.scrollOffset = (UwanFighter.scrollOffset - 1 + 100) % 100;
            if (this.slideStep < slideSteps.length) {
                this.slideOffset += slideSteps[this.slideStep];
                ++this.slideStep;
            }
            this.repaint();
            this.serviceRepaints();
            GameCanvas.sleepMillis(100);
        }
    }

    /**
     * Sets up name entry, then animates while the state stays 7. A score equal to the 10th entry
     * still qualifies: it replaces that entry and sortHighScores moves it up. The first three name
     * letters start at glyph 10.
     */
    public void prepareHighScore() {
        this.finalScore = score;
        this.finalRankMark = 0;
        this.slideStep = 0;
        this.slideOffset = -89;
        for (int i = 0; i < 3; i++) {
            nameDigits[i] = 10;
        }
        // A score qualifies at or above the 10th place. It replaces the 10th entry and is then
        // sorted upward. nameCursorIndex 3 means there is no name to enter.
        if (this.finalScore >= highScores[9]) {
            highScores[9] = this.finalScore;
            rankMarks[9] = this.finalRankMark;
            this.newRankIndex = GameCanvas.sortHighScores();
            this.nameCursorIndex = 0;
            this.notRanked = false;
        } else {
            this.newRankIndex = 10;
            this.nameCursorIndex = 3;
            this.notRanked = true;
        }
        while (UwanFighter.gameState == 7 && !UwanFighter.exiting) {
            UwanFighter.frameCounter = (UwanFighter.frameCounter - 2 + 200) % 200;
            UwanFighter.scrollOffset = (UwanFighter.scrollOffset - 1 + 100) % 100;
            // This loop also ticks GameCanvas.frameCounter, which drives the blinking on this
            // screen.
            ++frameCounter;
            if (this.slideStep < slideSteps.length) {
                this.slideOffset += slideSteps[this.slideStep];
                ++this.slideStep;
            }
            this.repaint();
            this.serviceRepaints();
            GameCanvas.sleepMillis(100);
        }
    }

    /**
     * Draws the ranking table with the new row showing the name being typed; glyph index i is
     * drawn by shifting alphabetImage left (i % 10) * 11 and up (i / 10) * 11 inside an 11 px
     * clip, so index 23 uses column 3, row 2.
     */
    public void paintHighScoreEntry(Graphics g) {
        if (g == null) return;

        this.paintBackground(g);
        g.drawImage(UwanFighter.longBarImage, cameraOffsetX + rankingBarX, rankingBarY, 20);

        for (int i = 0; i < 10; i++) {
            g.setClip(cameraOffsetX + rankMarkX, rankingTopY - 1 + 15 * i, 13, 13);
            g.drawImage(UwanFighter.rankingFighterImage, cameraOffsetX + rankMarkX - rankMarks[i] * 13,
                rankingTopY - 1 + 15 * i, 20);
        }

        for (int i = 0; i < 10; i++) {
            // In the new row only letters up to the cursor are drawn, and the letter under the
            // cursor is hidden on alternate 4-frame spans; breaking out of BlinkBlock skips it and
            // every later letter.
            if (i == this.newRankIndex && this.nameCursorIndex != 3) {
                // 正在輸入的名字：目前的字母閃爍
				BlinkBlock: {
					if (this.nameCursorIndex >= 0) {
						if (frameCounter / 4 % 2 == 0 && this.nameCursorIndex == 0) break BlinkBlock;
						g.setClip(cameraOffsetX + rankingNameX, rankingTopY + 15 * i, 11, 11);
						g.drawImage(UwanFighter.alphabetImage, cameraOffsetX + rankingNameX - this.nameDigits[0] % 10 * 11,
							rankingTopY + 15 * i - this.nameDigits[0] / 10 * 11, 20);
					}
					if (this.nameCursorIndex >= 1) {
						if (frameCounter / 4 % 2 == 0 && this.nameCursorIndex == 1) break BlinkBlock;
						g.setClip(cameraOffsetX + rankingNameX + 8, rankingTopY + 15 * i, 11, 11);
						g.drawImage(UwanFighter.alphabetImage, cameraOffsetX + (rankingNameX + 8) - this.nameDigits[1] % 10 * 11,
							rankingTopY + 15 * i - this.nameDigits[1] / 10 * 11, 20);
					}
					if (this.nameCursorIndex < 2 || frameCounter / 4 % 2 == 0 && this.nameCursorIndex == 2) break BlinkBlock;
					g.setClip(cameraOffsetX + rankingNameX + 16, rankingTopY + 15 * i, 11, 11);
					g.drawImage(UwanFighter.alphabetImage, cameraOffsetX + (rankingNameX + 16) - this.nameDigits[2] % 10 * 11,
						rankingTopY + 15 * i - this.nameDigits[2] / 10 * 11, 20);
				}
            } else {
				g.setClip(cameraOffsetX + rankingNameX, rankingTopY + 15 * i, 11, 11);
				g.drawImage(UwanFighter.alphabetImage, cameraOffsetX + rankingNameX - GameCanvas.nameLetters1[i] % 10 * 11,
					rankingTopY + 15 * i - GameCanvas.nameLetters1[i] / 10 * 11, 20);
				g.setClip(cameraOffsetX + rankingNameX + 8, rankingTopY + 15 * i, 11, 11);
				g.drawImage(UwanFighter.alphabetImage, cameraOffsetX + (rankingNameX + 8) - GameCanvas.nameLetters2[i] % 10 * 11,
					rankingTopY + 15 * i - GameCanvas.nameLetters2[i] / 10 * 11, 20);
				g.setClip(cameraOffsetX + rankingNameX + 16, rankingTopY + 15 * i, 11, 11);
				g.drawImage(UwanFighter.alphabetImage, cameraOffsetX + (rankingNameX + 16) - GameCanvas.nameLetters3[i] % 10 * 11,
					rankingTopY + 15 * i - GameCanvas.nameLetters3[i] / 10 * 11, 20);
            }
        }

        for (int i = 0; i < 10; i++) {
            int val = highScores[i];
            int digit = 0;
            // A zero score would draw nothing in the loop, so one zero glyph is drawn instead.
            // Scores run right to left from rankingScoreX, 7 px per digit, using row 0 of the glyph
            // sheet.
            if (val == 0) {
                g.setClip(cameraOffsetX + rankingScoreX - digit * 7, rankingTopY + 15 * i, 11, 11);
                g.drawImage(UwanFighter.alphabetImage, cameraOffsetX + rankingScoreX - digit * 7 - 0, rankingTopY + 15 * i, 20);
                ++digit;
            } else {
                while (val != 0) {
                    g.setClip(cameraOffsetX + rankingScoreX - digit * 7, rankingTopY + 15 * i, 11, 11);
                    g.drawImage(UwanFighter.alphabetImage,
                        cameraOffsetX + rankingScoreX - digit * 7 - val % 10 * 11, rankingTopY + 15 * i, 20);
                    ++digit;
                    val /= 10;
                }
            }
        }

        g.setClip(cameraOffsetX + 0, 0, viewWidth, viewHeight);

        // 未進榜時閃爍顯示本次分數
        if (this.notRanked && frameCounter / 4 % 2 == 0) {
            g.setClip(cameraOffsetX + 34, 197, 13, 13);
            g.drawImage(UwanFighter.rankingFighterImage,
                cameraOffsetX + 34 - this.finalRankMark * 13, 197, 20);

            int scoreVal = this.finalScore;
            int xOffset = 0;
            while (scoreVal != 0) {
                g.setClip(cameraOffsetX + 133 - xOffset * 7, 198, 11, 11);
                g.drawImage(UwanFighter.alphabetImage,
                    cameraOffsetX + 133 - xOffset * 7 - scoreVal % 10 * 11, 198, 20);
                xOffset++;
                scoreVal /= 10;
            }
        }
        g.setClip(cameraOffsetX + 0, 0, viewWidth, viewHeight);
    }

    private void handleNameEntryKey(int keyCode) {
        if (keyCode == softKeyLeft && this.nameCursorIndex < 3) {
            // The left soft key advances like FIRE. On finishing the third letter, it also leaves
            // the screen in the same press, while FIRE needs one more press. Each new slot starts
            // as a copy of the previous letter. Once the name is done it only leaves, below.
            this.nameCursorIndex++;
            if (this.nameCursorIndex == 3) {
                GameCanvas.nameLetters1[this.newRankIndex] = this.nameDigits[0];
                GameCanvas.nameLetters2[this.newRankIndex] = this.nameDigits[1];
                GameCanvas.nameLetters3[this.newRankIndex] = this.nameDigits[2];
            } else {
                this.nameDigits[this.nameCursorIndex] = this.nameDigits[this.nameCursorIndex - 1];
            }
        }

        // Once the name is complete, the next key press leaves the screen: a score that did not
        // qualify starts with the cursor at 3, so its first key returns to the menu, while a new
        // entry goes to the saving state 116.
        if (this.nameCursorIndex == 3) {
            if (this.notRanked) {
                this.game.setState(1);
                return;
            }
            this.game.setState(116);
            return;
        }

        int action;
        try { action = getGameAction(keyCode); }
        catch (IllegalArgumentException e) { action = -999; }

        switch (action) {
            case Canvas.UP:
            case Canvas.LEFT:
				// Glyphs cycle within 10 to 35: stepping back from 10 gives 9, which wraps to 35,
				// and stepping forward from 35 gives 36, which wraps to 10.
				nameDigits[nameCursorIndex]--;
				if (nameDigits[nameCursorIndex] == 9) nameDigits[nameCursorIndex] = 35;
				break;

            case Canvas.RIGHT:
            case Canvas.DOWN:
                nameDigits[nameCursorIndex]++;
                if (nameDigits[nameCursorIndex] == 36) nameDigits[nameCursorIndex] = 10;
                break;

            case Canvas.FIRE:
				nameCursorIndex++;
				// Finishing the third letter copies the name into the table row but stays on the
				// screen.
				if (nameCursorIndex == 3) {
					nameLetters1[newRankIndex] = nameDigits[0];
					nameLetters2[newRankIndex] = nameDigits[1];
					nameLetters3[newRankIndex] = nameDigits[2];
					return;
				}
				nameDigits[nameCursorIndex] = nameDigits[nameCursorIndex - 1];
				break;
        }
    }

    /**
     * Called every paused frame so that no movement or charging carries over when play resumes.
     */
    private void clearKeyFlags() {
        this.moveLeft = false;
        this.moveUp = false;
        this.moveRight = false;
        this.moveDown = false;
        this.fireHeld = false;
    }

	/**
	 * Clears the flag for the released key's game action; keys without a game action are ignored.
	 */
	@Override
    protected void keyReleased(int keyCode) {
		try {
            int action;
            try { action = getGameAction(keyCode); }
            catch (IllegalArgumentException e) { action = -999; }

            switch (action) {
                case Canvas.LEFT:
                    moveLeft = false;
                    break;
                case Canvas.RIGHT:
                    moveRight = false;
                    break;
                case Canvas.UP:
                    moveUp = false;
                    break;
                case Canvas.DOWN:
                    moveDown = false;
                    break;
                case Canvas.FIRE:
                    fireHeld = false;
                    break;
            }
		}
        catch (Exception e) {
        }
    }

    /**
     * Moves the entry at index 9 upward while it is at least the score above it, swapping marks,
     * letters and scores together, and returns its final index. The i == rank test stops it once
     * it no longer moves. With the default table, 8500 replacing 1000 climbs past 8000 and stops
     * below 9000, returning 2.
     */
    public static int sortHighScores() {
        int rank = 9;
        for (int i = 9; i > 0; i--) {
            if (i == rank && highScores[i] >= highScores[i - 1]) {
                int temp = rankMarks[i];
                rankMarks[i] = rankMarks[i - 1];
                rankMarks[i - 1] = temp;

                temp = nameLetters1[i];
                nameLetters1[i] = nameLetters1[i - 1];
                nameLetters1[i - 1] = temp;

                temp = nameLetters2[i];
                nameLetters2[i] = nameLetters2[i - 1];
                nameLetters2[i - 1] = temp;

                temp = nameLetters3[i];
                nameLetters3[i] = nameLetters3[i - 1];
                nameLetters3[i - 1] = temp;

                temp = highScores[i];
                highScores[i] = highScores[i - 1];
                highScores[i - 1] = temp;

                --rank;
            }
        }
        return rank;
    }

    /**
     * Shown by showSavingScreen while the ranking is written.
     */
    public void paintSavingScreen(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, viewWidth, viewHeight);
        g.setColor(255, 255, 255);
        g.drawString("Saving...", 80, 112, 20);
    }

    /**
     * The credits image is centred horizontally at creditsScrollY, which scrollCredits lowers.
     */
    public void paintCreditsScreen(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(cameraOffsetX + 0, 0, viewWidth, viewHeight);
        g.drawImage(UwanFighter.creditsImage, cameraOffsetX + viewWidth / 2, this.creditsScrollY, 3);
    }

    /**
     * Generic screen animation for any state: background counters and the slide in, at 100 ms
     * ticks, until the state changes.
     */
    public void animateScreen(int state) {
        this.slideStep = 0;
        this.slideOffset = -89;
        while (UwanFighter.gameState == state && !UwanFighter.exiting) {
            UwanFighter.frameCounter = (UwanFighter.frameCounter - 2 + 200) % 200;
            UwanFighter.scrollOffset = (UwanFighter.scrollOffset - 1 + 100) % 100;
            if (this.slideStep < slideSteps.length) {
                this.slideOffset += slideSteps[this.slideStep];
                ++this.slideStep;
            }
            this.repaint();
            this.serviceRepaints();
            GameCanvas.sleepMillis(100);
        }
    }

    /**
     * Draws the table in the same layout as paintHighScoreEntry without an edit row; a zero score
     * still shows one zero glyph.
     */
    public void paintRankingScreen(Graphics g) {
        if (g == null) return;
        this.paintBackground(g);

        g.drawImage(UwanFighter.longBarImage, cameraOffsetX + rankingBarX, rankingBarY, 20);

        // 星級
        for (int i = 0; i < 10; i++) {
            g.setClip(cameraOffsetX + rankMarkX, rankingTopY - 1 + 15 * i, 13, 13);
            g.drawImage(UwanFighter.rankingFighterImage, cameraOffsetX + rankMarkX - GameCanvas.rankMarks[i] * 13, rankingTopY - 1 + 15 * i, 20);
        }

        // 名字字母
        for (int i = 0; i < 10; i++) {
            g.setClip(cameraOffsetX + rankingNameX, rankingTopY + 15 * i, 11, 11);
            g.drawImage(UwanFighter.alphabetImage, cameraOffsetX + rankingNameX - GameCanvas.nameLetters1[i] % 10 * 11, rankingTopY + 15 * i - GameCanvas.nameLetters1[i] / 10 * 11, 20);
            g.setClip(cameraOffsetX + rankingNameX + 8, rankingTopY + 15 * i, 11, 11);
            g.drawImage(UwanFighter.alphabetImage, cameraOffsetX + (rankingNameX + 8) - GameCanvas.nameLetters2[i] % 10 * 11, rankingTopY + 15 * i - GameCanvas.nameLetters2[i] / 10 * 11, 20);
            g.setClip(cameraOffsetX + rankingNameX + 16, rankingTopY + 15 * i, 11, 11);
            g.drawImage(UwanFighter.alphabetImage, cameraOffsetX + (rankingNameX + 16) - GameCanvas.nameLetters3[i] % 10 * 11, rankingTopY + 15 * i - GameCanvas.nameLetters3[i] / 10 * 11, 20);
        }

        // 分數
        for (int i = 0; i < 10; i++) {
            int val = GameCanvas.highScores[i];
            int digit = 0;
            if (val == 0) {
                g.setClip(cameraOffsetX + rankingScoreX - digit * 7, rankingTopY + 15 * i, 11, 11);
                g.drawImage(UwanFighter.alphabetImage, cameraOffsetX + rankingScoreX - digit * 7 - 0, rankingTopY + 15 * i, 20);
                digit++;
            } else {
                while (val != 0) {
                    g.setClip(cameraOffsetX + rankingScoreX - digit * 7, rankingTopY + 15 * i, 11, 11);
                    g.drawImage(UwanFighter.alphabetImage, cameraOffsetX + rankingScoreX - digit * 7 - val % 10 * 11, rankingTopY + 15 * i, 20);
                    digit++;
                    val /= 10;
                }
            }
        }

        g.setClip(cameraOffsetX + 0, 0, viewWidth, viewHeight);
    }

    /**
     * Any key leaves the ranking for the main menu.
     */
    private void onBackKey(int keyCode) {
        if (this.game != null) {
            this.game.setState(1);
        }
    }

    /**
     * The selection starts on the sound row each time the options menu opens.
     */
    public void animateOptions() {
        this.optionsSelection = 0;
        this.slideStep = 0;
        this.slideOffset = -89;
        while (UwanFighter.gameState == 3 && !UwanFighter.exiting) {
            UwanFighter.frameCounter = (UwanFighter.frameCounter - 2 + 200) % 200;
            UwanFighter.scrollOffset = (UwanFighter.scrollOffset - 1 + 100) % 100;
            this.menuCursorFrame = ++this.menuCursorFrame % wobbleOffsets.length;
            if (this.slideStep < slideSteps.length) {
                this.slideOffset += slideSteps[this.slideStep];
                ++this.slideStep;
            }
            this.repaint();
            this.serviceRepaints();
            GameCanvas.sleepMillis(100);
        }
    }

    /**
     * Only the sound row has a value, drawn on the first row.
     */
    public void paintOptionsMenu(Graphics g) {
        if (g == null) return;
        this.paintBackground(g);

        g.drawImage(UwanFighter.selectArrowImage, cameraOffsetX + optionsX - 14 + wobbleOffsets[this.menuCursorFrame], optionsY + menuRowSpacing * this.optionsSelection, 20);
        g.setColor(255, 255, 255);

        if (useEnglish) {
			g.drawString("Sound", optionsX, optionsY + 0, 20);
			g.drawString("Back", optionsX, optionsY + menuRowSpacing, 20);
		} else {
			g.drawString("音樂設定", optionsX, optionsY + 0, 20);
			g.drawString("回主選單", optionsX, optionsY + menuRowSpacing, 20);
		}

        if (soundOn == 1) {
            g.drawString(labelOn, optionValueX, optionsY, 20);
        } else {
            g.drawString(labelOff, optionValueX, optionsY, 20);
        }

        g.setClip(cameraOffsetX + 0, 0, viewWidth, viewHeight);
    }

    private void handleOptionsKey(int keyCode) {
        // The left soft key toggles sound only on row 0, through toggleSound, and returns to the
        // menu on row 1.
        if (keyCode == softKeyLeft) {
            this.toggleSound();
            if (this.optionsSelection == 1) this.game.setState(1);
            return;
        }

        int action;
        try { action = getGameAction(keyCode); }
        catch (IllegalArgumentException e) { action = -999; }

        switch (action) {
            case Canvas.UP:
                // Two rows wrap: up from row 0 gives (0 - 1 + 2) % 2 = 1.
                this.optionsSelection = (--this.optionsSelection + 2) % 2;
                break;
            case Canvas.DOWN:
                this.optionsSelection = ++this.optionsSelection % 2;
                break;
            case Canvas.LEFT:
            case Canvas.RIGHT:
                this.toggleSound();
                break;
            case Canvas.FIRE:
                if (this.optionsSelection == 1) {
                    this.game.setState(1);
                    return;
                }
                this.toggleSound();
                break;
        }
    }

    /**
     * Flips soundOn only when the options selection is on row 0.
     */
    private void toggleSound() {
		switch (this.optionsSelection) {
			case 0:
				if (soundOn == 0) { soundOn = 1; }
				else { soundOn = 0; }
				break;
			default:
				break;
		}
    }

    /**
     * Fires a bullet that bombs can clear and that can hit the player.
     */
    public static void spawnEnemyBullet(int sx, int sy, int targetX, int targetY, int progress, int speed, int type) {
        spawnEnemyBulletFull(sx, sy, targetX, targetY, progress, speed, type, false);
    }

    /**
     * Claims the first free slot and aims from the start point at the target; when all 50 slots
     * are busy the bullet is dropped. The larger axis becomes ±128 and the other is scaled to
     * match, and a zero component becomes 1 first so the divisions cannot be by zero.
     */
    public static void spawnEnemyBulletFull(int sx, int sy, int targetX, int targetY, int progress, int speed, int type, boolean persistent) {
        int slot = -1;
        for (int i = 0; i < enemyState.length; i++) {
            if (enemyState[i] == ENEMY_INACTIVE) { enemyState[i] = ENEMY_ACTIVE; slot = i; break; }
        }
        if (slot == -1) return;
        enemySpeed[slot] = (short) speed;
        enemyProgress[slot] = (short) progress;
        enemyType[slot] = (short) type;
        enemyStartX[slot] = (short) sx;
        enemyStartY[slot] = (short) sy;
        enemyX[slot] = (short) sx;
        enemyY[slot] = (short) sy;
        enemyDx[slot] = (short) (targetX - sx);
        enemyDy[slot] = (short) (targetY - sy);
        enemyPersistent[slot] = persistent;
        if (enemyDx[slot] == 0) enemyDx[slot] = 1;
        if (enemyDy[slot] == 0) enemyDy[slot] = 1;
        // 方向正規化為 128，斜向時拉長時長
        if (Math.abs(enemyDx[slot]) > Math.abs(enemyDy[slot])) {
            enemyDy[slot] = (short) (128 * enemyDy[slot] / Math.abs(enemyDx[slot]));
            if (enemyDx[slot] > 0) enemyDx[slot] = 128; else enemyDx[slot] = -128;
            // Duration grows with the smaller component so diagonal shots keep roughly the same
            // speed: aiming 40 right and 30 down gives dy = 128 * 30 / 40 = 96 and duration 128 +
            // 53 * 96 / 128 = 167, so each tick moves 0.77 × speed across and 0.57 × speed down,
            // about 0.96 × speed in all. At 45°, 128 + 53 = 181, close to 128 × √2.
            enemyDuration[slot] = (short) (128 + 53 * Math.abs(enemyDy[slot]) / 128);
        } else {
            enemyDx[slot] = (short) (128 * enemyDx[slot] / Math.abs(enemyDy[slot]));
            if (enemyDy[slot] > 0) enemyDy[slot] = 128; else enemyDy[slot] = -128;
            enemyDuration[slot] = (short) (128 + 53 * Math.abs(enemyDx[slot]) / 128);
        }
        if (enemyDuration[slot] == 0) enemyDuration[slot] = 1;
    }

    private static void updateEnemyBullet(int idx) {
        if (enemyState[idx] == ENEMY_ACTIVE) {
            enemyProgress[idx]++;
            // The position is recomputed from the launch point each tick instead of accumulated,
            // so rounding never builds up; while progress is 0 or below, the bullet waits at its
            // start.
            if (enemyProgress[idx] > 0) { enemyX[idx] = (short) (enemyStartX[idx] + enemyDx[idx] * enemyProgress[idx] * enemySpeed[idx] / enemyDuration[idx]); enemyY[idx] = (short) (enemyStartY[idx] + enemyDy[idx] * enemyProgress[idx] * enemySpeed[idx] / enemyDuration[idx]); }
        }
    }

    // 物件是否完全在鏡頭範圍外
    public static boolean isOffScreen(int x, int y, int w, int h) {
        // Treats x and y as the centre of a w by h box and reports true only when the whole box
        // lies beyond one view edge; with h 13, an object at y = cameraY - 7 reaches only cameraY
        // - 1 and counts as off screen.
        if (y - h / 2 <= cameraY + viewHeight) {
            if (y + h / 2 < cameraY) return true;
        } else {
            return true;
        }
        if (x - w / 2 > cameraX + viewWidth) return true;
        if (x + w / 2 < cameraX) return true;
        return false;
    }
}
