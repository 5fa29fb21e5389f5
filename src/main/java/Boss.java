/*
 * Runs a multi-stage boss fight. update takes the boss through entering (111), fighting (100),
 * breaking apart (112) and final explosion (101), and draw renders the body with two movable arms,
 * or the explosion, for the current state. While fighting, update walks the attack codes in
 * attackPatterns[stage][pattern] and paces each one with tick and a time stamp taken from
 * GameCanvas.frameCounter. It calls spawnAttack to fire and advancePattern to move on, and
 * advancePattern also raises stage as health falls, with thresholds that depend on lives lost.
 * hitTest lowers health, and update checks health each fighting frame.
 */
import javax.microedition.lcdui.Graphics;

// Boss enemy: arm attacks, spawned drones and the final explosion.
public class Boss extends Sprite {
    private GameCanvas game = null;
    private UwanFighter midlet = null;
    /**
     * Lives count when the boss appeared, or 3 when no canvas is given; advancePattern compares
     * game.lives with it to allow earlier stage switches.
     */
    private int livesAtSpawn = 0;
    /**
     * Lives count when stage 1 began, set by advancePattern; if it still matches game.lives, stage
     * 2 can start below 35000 health instead of 15000.
     */
    private int livesAtStage1 = 0;

    /**
     * First index into attackPatterns, 0 to 2; only advancePattern changes it, and only ever
     * upward.
     */
    private int stage = 0;
    /**
     * Index of the current sequence within attackPatterns[stage]; advancePattern picks another at
     * random when a sequence ends.
     */
    private int pattern = 0;
    /**
     * Position within the current sequence; advancePattern sets it to 100 on a stage change so the
     * next increment runs past the end and a fresh sequence starts at step 0.
     */
    private int step = 0;
    /**
     * Per-attack counter where -1 means the attack has not started, so its first frame in update
     * records phaseStartTime; each attack then advances it at its own rate, and spawnAttack reads
     * it to choose bursts and ring angles.
     */
    private int tick = -1;
    /**
     * Break-apart counter, raised each frame in state 112 from -1; spark group i first shows at
     * wave 2*i.
     */
    private int wave = -1;

    // Attack sequences per stage; each value selects an attack in update and spawnAttack.
    private int[][][] attackPatterns = {
        { {2,8,}, {6,8,} },
        { {4,5,8,}, {5,4,8,}, {2,6,8,} },
        { {3,}, {3,}, {4,}, {4,}, {5,}, {5,}, {8,} }
    };

    /**
     * Added to an arm offset on the first frames of attack 4 (right arm) or 5 (left arm): -7, -2
     * and -1 lift the arm 10 pixels over three frames, and the zeros leave it there while update
     * holds that arm until tick reaches 10.
     */
    private final int[] jumpOffsets = { -7, -2, -1, 0, 0, 0, 0 };

    /**
     * Spark table for state 112: 20 groups of random size, each spark holding an x offset, a y
     * offset, an x step and a y step; because % keeps the sign of nextInt, offsets fall in -39..39
     * and -33..33 and steps in -7..7.
     */
    private int[][][] sparks;
    private final int timeLimit = 1000 * 60;
    /**
     * Start of the current attack in frameCounter*65 units; an attack ends once the current value
     * exceeds this by its limit, e.g. attack 2's 7000 needs 108 counter steps, since 107*65 is
     * only 6955.
     */
    private long phaseStartTime = GameCanvas.frameCounter * 65;
    /**
     * Length of an attack 8 pause in the same units, set to 1500 plus a random remainder below
     * 2000 each time a pause starts.
     */
    private int randomDelay;

    /**
     * Counts update calls; drone waves are scheduled against it, and attack 2 fires on its
     * multiples of 10.
     */
    private int frame = 0;
    /**
     * Vertical pixel offsets of the left and right arm images; only draw uses them, so bullets
     * still leave from fixed points. Attacks 5 and 4 lift them, and the settle methods walk them
     * back to 0.
     */
    private int leftArmOffset = 0;
    private int rightArmOffset = 0;
    /**
     * Frame after which the next drone wave may launch.
     */
    private int nextAttackFrame = 0;

    /**
     * Records the lives count the stage thresholds compare against, sets 160000 health and a hit
     * box reaching 18 pixels either side of posX and from 28 above to 2 below posY, and fills the
     * spark table once, so the break-apart pattern is fixed for this boss.
     */
    public Boss(GameCanvas game, Ship player, int x, int y, UwanFighter midlet) {
        super(player, x, y);
        this.game = game;
        this.midlet = midlet;
        this.shotProgress = 0;
        if (game != null) {
            this.livesAtSpawn = game.lives;
            if (GameCanvas.skipGuard) {
                this.livesAtSpawn = 3;
            }
        } else {
            this.livesAtSpawn = 3;
        }
        this.shotSpeed = 6;
        this.health = 160000;
        this.boxLeft = -18;
        this.boxRight = 18;
        this.boxTop = -28;
        this.boxBottom = 2;
        this.sparks = new int[20][][];
        for (int i = 0; i < sparks.length; i++) {
            sparks[i] = new int[Math.abs(UwanFighter.random.nextInt()) % 7 + 3][4];
            for (int j = 0; j < sparks[i].length; j++) {
                sparks[i][j][0] = UwanFighter.random.nextInt() % 40;
                sparks[i][j][1] = UwanFighter.random.nextInt() % 34;
                sparks[i][j][2] = UwanFighter.random.nextInt() % 8;
                sparks[i][j][3] = UwanFighter.random.nextInt() % 8;
                if (GameCanvas.skipGuard) {
                    break;
                }
            }
            if (GameCanvas.skipGuard) {
                break;
            }
        }
        if (Sprite.globalCounter != 0) {
            GameCanvas.skipGuard = !GameCanvas.skipGuard;
        }
    }

    /**
     * Tests a shot rectangle, given as offsets {left, right, top, bottom} from (x, y), against the
     * hit box; it misses only when both edges lie beyond the same side, so a shot spanning the box
     * still hits. Example: with a shot at y = posY-40 and top and bottom offsets -5 and 5, the
     * edges sit at posY-45 and posY-35, both above posY-28, so it misses. A hit subtracts damage
     * from health.
     */
    public boolean hitTest(int damage, int x, int y, int[] rect) {
        if (rect == null) {
            return false;
        }
        if (y + rect[2] < this.posY + this.boxTop && y + rect[3] < this.posY + this.boxTop) {
            return false;
        }
        if (y + rect[2] > this.posY + this.boxBottom && y + rect[3] > this.posY + this.boxBottom) {
            return false;
        }
        if (x + rect[0] < this.posX + this.boxLeft && x + rect[1] < this.posX + this.boxLeft) {
            return false;
        }
        if (x + rect[0] > this.posX + this.boxRight && x + rect[1] > this.posX + this.boxRight) {
            return false;
        }
        this.health -= damage;
        return true;
    }

    /**
     * Draws by state: in 111, 100 and 112 the body and arms come from three clipped slices of
     * superAircraftImage, and 112 adds the sparks; 101 draws five staggered bursts; any other
     * state draws nothing. Each path ends by resetting the clip to the full view so later drawing
     * is not cut off.
     */
    public void draw(Graphics g, int cameraX, int cameraY) {
        if (g == null) {
            return;
        }
        switch (state) {
            case 100:
            case 111:
            case 112: {
                // Any exception from these draw calls is dropped, so the sparks and the clip reset
                // below still run.
                try {
                    // Body: a 44 by 54 clip centred on posX, with the image drawn 24 pixels left
                    // of it, shows image columns 24 to 67.
                    g.setClip(GameCanvas.cameraOffsetX + posX - cameraX - 22, posY - cameraY - 24 + 12, 44, 54);
                    g.drawImage(UwanFighter.superAircraftImage, GameCanvas.cameraOffsetX + posX - cameraX - 22 - 24, posY - cameraY - 24 + 12, Graphics.TOP | Graphics.LEFT);
                    // Left arm: image columns 0 to 23, its left edge 54 pixels left of posX, moved
                    // down by leftArmOffset.
                    g.setClip(GameCanvas.cameraOffsetX + posX - cameraX - 47 - 12 + 5, posY + leftArmOffset - cameraY - 27 + 12, 24, 54);
                    g.drawImage(UwanFighter.superAircraftImage, GameCanvas.cameraOffsetX + posX - cameraX - 47 - 12 + 5, posY + leftArmOffset - cameraY - 27 + 12, Graphics.TOP | Graphics.LEFT);
                    // Right arm: the image is drawn 68 pixels left of the clip at posX+30, so
                    // columns 68 to 91 show, moved by rightArmOffset.
                    g.setClip(GameCanvas.cameraOffsetX + posX - cameraX + 47 - 12 - 5, posY + rightArmOffset - cameraY - 27 + 12, 24, 54);
                    g.drawImage(UwanFighter.superAircraftImage, GameCanvas.cameraOffsetX + posX - cameraX + 47 - 12 - 68 - 5, posY + rightArmOffset - cameraY - 27 + 12, Graphics.TOP | Graphics.LEFT);
                    g.setClip(GameCanvas.cameraOffsetX + 0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
                } catch (Exception ex) {
                }
                if (state == 112) {
                    // Group i is drawn at age wave - 2*i, and only groups midWave down to
                    // midWave-4 are visited, so ages stay in 0 to 9 and each group vanishes after
                    // ten frames. Example: wave 7 gives midWave 3 and groups 3, 2, 1, 0 at ages 1,
                    // 3, 5, 7, while group -1 fails the range check.
                    int midWave = wave / 2;
                    for (int i = midWave; i > midWave - 5; i--) {
                        if (i >= 0 && i < sparks.length) {
                            for (int j = 0; j < sparks[i].length; j++) {
                                // Each spark moves in a straight line from its offset, by its step
                                // times its age.
                                UwanFighter.drawExplosion(g,
                                        posX + sparks[i][j][0] + (wave - i * 2) * sparks[i][j][2],
                                        posY + sparks[i][j][1] + (wave - i * 2) * sparks[i][j][3],
                                        cameraX,
                                        cameraY,
                                        wave - i * 2);
                                if (GameCanvas.skipGuard) {
                                    break;
                                }
                            }
                        }
                        if (GameCanvas.skipGuard) {
                            break;
                        }
                    }
                    if (GameCanvas.skipGuard) {
                        break;
                    }
                }
                g.setClip(GameCanvas.cameraOffsetX + 0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
                return;
            }
            case 101:
                break;
            default:
                g.setClip(GameCanvas.cameraOffsetX + 0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
                return;
        }
        // Final explosion: five bursts around the boss, each starting 2 frames after the one
        // before and given its own age from 0 to 11, so the last one ends at stateFrames 20, the
        // frame on which update leaves state 101.
        if (stateFrames < 12 && stateFrames >= 0) {
            UwanFighter.drawExplosionEffect(g, posX + stateFrames, posY + 7 + stateFrames, cameraX, cameraY, stateFrames);
        }
        if (stateFrames < 14 && stateFrames >= 2) {
            UwanFighter.drawExplosionEffect(g, posX + 13 + stateFrames, posY - stateFrames, cameraX, cameraY, stateFrames - 2);
        }
        if (stateFrames < 16 && stateFrames >= 4) {
            UwanFighter.drawExplosionEffect(g, posX - stateFrames, posY - 10 - stateFrames, cameraX, cameraY, stateFrames - 4);
        }
        if (stateFrames < 18 && stateFrames >= 6) {
            UwanFighter.drawExplosionEffect(g, posX - 5 - stateFrames, posY + 20 + stateFrames, cameraX, cameraY, stateFrames - 6);
        }
        if (stateFrames < 20 && stateFrames >= 8) {
            UwanFighter.drawExplosionEffect(g, posX, posY, cameraX, cameraY, stateFrames - 8);
        }
        g.setClip(GameCanvas.cameraOffsetX + 0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
    }

    /**
     * Moves leftArmOffset one pixel toward 0 per call and leaves 0 unchanged.
     */
    private void settleLeftArm() {
        if (leftArmOffset > 0) {
            leftArmOffset--;
            if (!GameCanvas.skipGuard) {
                return;
            }
        }
        if (leftArmOffset < 0) {
            leftArmOffset++;
        }
    }

    /**
     * Same one-pixel step toward 0 for rightArmOffset.
     */
    private void settleRightArm() {
        if (rightArmOffset > 0) {
            rightArmOffset--;
            if (!GameCanvas.skipGuard) {
                return;
            }
        }
        if (rightArmOffset < 0) {
            rightArmOffset++;
        }
    }

    /**
     * Runs one frame: a possible drone wave, arm settling, then the work of the current state; a
     * change of state set here takes effect on the next call.
     */
    public void update(int cameraX, int cameraY) {
        frame++;
        // Drone waves come only while fighting and need a non-zero viewWidth, which sets their
        // horizontal spread; each wave schedules the next one 60 frames plus a random remainder
        // below 80 ahead.
        if (frame > nextAttackFrame && GameCanvas.viewWidth != 0 && state == 100) {
            nextAttackFrame = frame + 60 + Math.abs(UwanFighter.random.nextInt()) % 80;
            switch (stage) {
                case 0: {
                    // The loop bound is redrawn on every pass, so the count is not uniform: the
                    // loop stops at the first pass whose fresh bound it reaches, which with 2 plus
                    // a remainder below 3 is at most 4. Drones appear 30 pixels above the view
                    // top, within viewWidth/2 - 1 of posX on either side.
                    for (int i = 0; i < 2 + Math.abs(UwanFighter.random.nextInt()) % 3; i++) {
                        Missile2 shot2 = new Missile2(player,
                                posX + UwanFighter.random.nextInt() % (GameCanvas.viewWidth / 2),
                                cameraY - 30,
                                0);
                        UwanFighter.enemyLists[2].addElement(shot2);
                        if (GameCanvas.skipGuard) {
                            break;
                        }
                    }
                    if (!GameCanvas.skipGuard) {
                        break;
                    }
                }
                // falls through
                case 1: {
                    // Stage 1 uses the same scheme with a base of 3, and stage 2 below with a base
                    // of 4, so later stages send waves of up to 5 and 6.
                    for (int i = 0; i < 3 + Math.abs(UwanFighter.random.nextInt()) % 3; i++) {
                        Missile2 shot2 = new Missile2(player,
                                posX + UwanFighter.random.nextInt() % (GameCanvas.viewWidth / 2),
                                cameraY - 30,
                                0);
                        UwanFighter.enemyLists[2].addElement(shot2);
                        if (GameCanvas.skipGuard) {
                            break;
                        }
                    }
                    if (!GameCanvas.skipGuard) {
                        break;
                    }
                }
                // falls through
                case 2: {
                    for (int i = 0; i < 4 + Math.abs(UwanFighter.random.nextInt()) % 3; i++) {
                        Missile2 shot2 = new Missile2(player,
                                posX + UwanFighter.random.nextInt() % (GameCanvas.viewWidth / 2),
                                cameraY - 30,
                                0);
                        UwanFighter.enemyLists[2].addElement(shot2);
                        if (GameCanvas.skipGuard) {
                            break;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // Both arms drift back toward 0 each frame, except that the arm of a running attack 4
        // (right) or 5 (left) is held while its tick is below 10, keeping the lifted pose through
        // the first volleys.
        settleArms: {
            if (attackPatterns[stage][pattern][step] == 4 && tick < 10) {
                settleLeftArm();
                if (!GameCanvas.skipGuard) {
                    break settleArms;
                }
            }
            if (attackPatterns[stage][pattern][step] == 5 && tick < 10) {
                settleRightArm();
                if (GameCanvas.skipGuard) {
                    settleLeftArm();
                    settleRightArm();
                }
            } else {
                settleLeftArm();
                settleRightArm();
            }
        }
        // 111: entering, 100: fighting, 112: breaking apart, 101: final explosion
        switch (state) {
            case 111: {
                // While entering, the boss slides down 2 pixels a frame until it passes cameraY +
                // bossStopY, then starts fighting.
                posY += 2;
                if (posY > cameraY + GameCanvas.bossStopY) {
                    state = 100;
                    if (!GameCanvas.skipGuard) {
                        return;
                    }
                } else {
                    return;
                }
            }
            // falls through
            case 100: {
                // At 0 health the boss switches to breaking apart, but this frame's attack code
                // still runs; spawnAttack fires nothing once state is no longer 100.
                if (health <= 0) {
                    state = 112;
                }
                // Each attack paces itself the same way: on its first frame (tick -1) it sets tick
                // to 0 and records phaseStartTime, and once more than its limit has passed,
                // advancePattern moves on and resets tick to -1.
                switch (attackPatterns[stage][pattern][step]) {
                    case 2: {
                        // Attack 2 fires an aimed volley on every frame divisible by 10, for 7000
                        // units.
                        if (tick == -1) {
                            tick++;
                            phaseStartTime = GameCanvas.frameCounter * 65;
                            if (!GameCanvas.skipGuard) {
                                break;
                            }
                        }
                        if (GameCanvas.frameCounter * 65 - phaseStartTime > 7000L) {
                            advancePattern();
                            if (!GameCanvas.skipGuard) {
                                break;
                            }
                        }
                        if (frame % 10 != 0) {
                            break;
                        }
                        tick++;
                        spawnAttack();
                        if (!GameCanvas.skipGuard) {
                            break;
                        }
                    }
                    // falls through
                    case 3: {
                        // Attack 3 fires on its first frame, then adds 4 to tick per frame and
                        // fires when tick is a multiple of 3, so ticks 12, 24, ... give a volley
                        // every third frame, for 3500 units.
                        if (tick == -1) {
                            tick++;
                            spawnAttack();
                            phaseStartTime = GameCanvas.frameCounter * 65;
                            if (!GameCanvas.skipGuard) {
                                break;
                            }
                        }
                        if (GameCanvas.frameCounter * 65 - phaseStartTime > 3500L) {
                            advancePattern();
                            if (!GameCanvas.skipGuard) {
                                break;
                            }
                        }
                        tick += 4;
                        if (tick % 3 != 0) {
                            break;
                        }
                        spawnAttack();
                        if (!GameCanvas.skipGuard) {
                            break;
                        }
                    }
                    // falls through
                    case 4: {
                        if (tick == -1) {
                            tick++;
                            phaseStartTime = GameCanvas.frameCounter * 65;
                            if (!GameCanvas.skipGuard) {
                                break;
                            }
                        }
                        if (GameCanvas.frameCounter * 65 - phaseStartTime > 2500L) {
                            advancePattern();
                            if (!GameCanvas.skipGuard) {
                                break;
                            }
                        }
                        // Right-arm attack: the first three frames lift the arm through
                        // jumpOffsets, and tick is advanced before spawnAttack, which fires on the
                        // odd ticks 1 to 9. Its 2500 limit needs 39 counter steps, since 38*65 is
                        // only 2470.
                        if (tick < jumpOffsets.length) {
                            rightArmOffset += jumpOffsets[tick];
                        }
                        tick++;
                        spawnAttack();
                        if (!GameCanvas.skipGuard) {
                            break;
                        }
                    }
                    // falls through
                    case 5: {
                        if (tick == -1) {
                            tick++;
                            phaseStartTime = GameCanvas.frameCounter * 65;
                            if (!GameCanvas.skipGuard) {
                                break;
                            }
                        }
                        if (GameCanvas.frameCounter * 65 - phaseStartTime > 2500L) {
                            advancePattern();
                            if (!GameCanvas.skipGuard) {
                                break;
                            }
                        }
                        // Mirror of attack 4 for the left arm.
                        if (tick < jumpOffsets.length) {
                            leftArmOffset += jumpOffsets[tick];
                        }
                        tick++;
                        spawnAttack();
                        if (!GameCanvas.skipGuard) {
                            break;
                        }
                    }
                    // falls through
                    case 6: {
                        if (tick == -1) {
                            tick++;
                            phaseStartTime = GameCanvas.frameCounter * 65;
                            if (!GameCanvas.skipGuard) {
                                break;
                            }
                        }
                        if (GameCanvas.frameCounter * 65 - phaseStartTime > 8000L) {
                            advancePattern();
                            if (!GameCanvas.skipGuard) {
                                break;
                            }
                        }
                        // Attack 6 adds 2 per frame and fires when tick is a multiple of 9; only
                        // even multiples occur, so ticks 18, 36, ... give a volley every ninth
                        // frame, for 8000 units.
                        tick += 2;
                        if (tick % 9 != 0) {
                            break;
                        }
                        spawnAttack();
                        if (!GameCanvas.skipGuard) {
                            break;
                        }
                    }
                    // falls through
                    case 8: {
                        // Attack 8 is a pause: nothing fires, and it only waits randomDelay units
                        // before advancing.
                        if (tick == -1) {
                            tick++;
                            phaseStartTime = GameCanvas.frameCounter * 65;
                            randomDelay = 1500 + Math.abs(UwanFighter.random.nextInt()) % 2000;
                            if (!GameCanvas.skipGuard) {
                                break;
                            }
                        }
                        if (GameCanvas.frameCounter * 65 - phaseStartTime > randomDelay) {
                            advancePattern();
                            if (GameCanvas.skipGuard) {
                                tick++;
                            }
                            break;
                        }
                        tick++;
                        break;
                    }
                    default:
                        break;
                }
                if (!GameCanvas.skipGuard) {
                    return;
                }
            }
            // falls through
            case 112: {
                // sparks.length*2+8 is 48, the wave at which the last group, 19, which first shows
                // at wave 38, has passed age 9.
                wave++;
                if (wave != sparks.length * 2 + 8) {
                    return;
                }
                state = 101;
                if (!GameCanvas.skipGuard) {
                    return;
                }
            }
            // falls through
            case 101: {
                // The score popup appears on the second frame; at frame 20 the boss enters state
                // 108, matching the 20 frames draw spends on its bursts.
                stateFrames++;
                if (stateFrames == 2) {
                    if (GameCanvas.savedSetting == 1) {
                    }
                    GameCanvas.showScorePopup(posX, posY, 60000);
                }
                if (stateFrames >= 20) {
                    state = 108;
                    GameCanvas.phase = 101;
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Fires the bullets of the current attack code from fixed points on the boss, reading tick for
     * timing and ring angles; it does nothing without a player or outside the fighting state.
     */
    private void spawnAttack() {
        if (player == null) {
            return;
        }
        if (state != 100) {
            return;
        }
        switch (attackPatterns[stage][pattern][step]) {
            case 2: {
                // Attack 2: four shots aimed at the player's current position, two from 31 below
                // posY and two from 21 below at 17 pixels either side.
                GameCanvas.spawnEnemyBullet(posX - 4, posY + 31, player.posX, player.posY, 0, 6, 0);
                GameCanvas.spawnEnemyBullet(posX + 4, posY + 31, player.posX, player.posY, 0, 6, 0);
                GameCanvas.spawnEnemyBullet(posX - 17, posY + 21, player.posX, player.posY, 0, 6, 0);
                GameCanvas.spawnEnemyBullet(posX + 17, posY + 21, player.posX, player.posY, 0, 6, 0);
                if (!GameCanvas.skipGuard) {
                    return;
                }
            }
            // falls through
            case 3: {
                // Attack 3: two rings of four from points 16 pixels either side; the offset tick %
                // 120 is added on the left and subtracted on the right, so the two rings turn
                // opposite ways between volleys.
                for (int i = 0; i < 4; i++) {
                    GameCanvas.spawnEnemyBullet(posX - 16, posY + 21,
                            posX - 16 + Missile.ringX(i * 30 + tick % 120),
                            posY + 21 + Missile.ringY(i * 30 + tick % 120),
                            0, 6, 0);
                    GameCanvas.spawnEnemyBullet(posX + 16, posY + 21,
                            posX + 16 + Missile.ringX(i * 30 + -tick % 120),
                            posY + 21 + Missile.ringY(i * 30 + -tick % 120),
                            0, 6, 0);
                    if (GameCanvas.skipGuard) {
                        break;
                    }
                }
                if (!GameCanvas.skipGuard) {
                    return;
                }
            }
            // falls through
            case 4: {
                // Right-arm bursts chosen by tick, all from posX+44, posY+39: 12 shots at tick 1,
                // 12 more offset by half their spacing at tick 3, 8 at ticks 5 and 9, and 6 at
                // tick 7; other ticks fire nothing.
                switch (tick) {
                    case 1: {
                        for (int i = 0; i < 12; i++) {
                            GameCanvas.spawnEnemyBullet(posX + 44, posY + 39,
                                    posX + 44 + Missile.ringX(i * 10),
                                    posY + 39 + Missile.ringY(i * 10),
                                    0, 4, 0);
                            if (GameCanvas.skipGuard) {
                                break;
                            }
                        }
                        if (!GameCanvas.skipGuard) {
                            break;
                        }
                    }
                    // falls through
                    case 3: {
                        for (int i = 0; i < 12; i++) {
                            GameCanvas.spawnEnemyBullet(posX + 44, posY + 39,
                                    posX + 44 + Missile.ringX(i * 10 + 5),
                                    posY + 39 + Missile.ringY(i * 10 + 5),
                                    0, 5, 0);
                            if (GameCanvas.skipGuard) {
                                break;
                            }
                        }
                        if (!GameCanvas.skipGuard) {
                            break;
                        }
                    }
                    // falls through
                    case 5:
                    case 9: {
                        for (int i = 0; i < 8; i++) {
                            GameCanvas.spawnEnemyBullet(posX + 44, posY + 39,
                                    posX + 44 + Missile.ringX(i * 15 + 7),
                                    posY + 39 + Missile.ringY(i * 15 + 7),
                                    0, 7, 0);
                            if (GameCanvas.skipGuard) {
                                break;
                            }
                        }
                        if (!GameCanvas.skipGuard) {
                            break;
                        }
                    }
                    // falls through
                    case 7: {
                        for (int i = 0; i < 6; i++) {
                            GameCanvas.spawnEnemyBullet(posX + 44, posY + 39,
                                    posX + 44 + Missile.ringX(i * 20),
                                    posY + 39 + Missile.ringY(i * 20),
                                    0, 4, 0);
                            if (GameCanvas.skipGuard) {
                                break;
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                if (!GameCanvas.skipGuard) {
                    return;
                }
            }
            // falls through
            case 5: {
                // Same bursts from the left arm at posX-44.
                switch (tick) {
                    case 1: {
                        for (int i = 0; i < 12; i++) {
                            GameCanvas.spawnEnemyBullet(posX - 44, posY + 39,
                                    posX - 44 + Missile.ringX(i * 10),
                                    posY + 39 + Missile.ringY(i * 10),
                                    0, 4, 0);
                            if (GameCanvas.skipGuard) {
                                break;
                            }
                        }
                        if (!GameCanvas.skipGuard) {
                            break;
                        }
                    }
                    // falls through
                    case 3: {
                        for (int i = 0; i < 12; i++) {
                            GameCanvas.spawnEnemyBullet(posX - 44, posY + 39,
                                    posX - 44 + Missile.ringX(i * 10 + 5),
                                    posY + 39 + Missile.ringY(i * 10 + 5),
                                    0, 5, 0);
                            if (GameCanvas.skipGuard) {
                                break;
                            }
                        }
                        if (!GameCanvas.skipGuard) {
                            break;
                        }
                    }
                    // falls through
                    case 5:
                    case 9: {
                        for (int i = 0; i < 8; i++) {
                            GameCanvas.spawnEnemyBullet(posX - 44, posY + 39,
                                    posX - 44 + Missile.ringX(i * 15 + 7),
                                    posY + 39 + Missile.ringY(i * 15 + 7),
                                    0, 7, 0);
                            if (GameCanvas.skipGuard) {
                                break;
                            }
                        }
                        if (!GameCanvas.skipGuard) {
                            break;
                        }
                    }
                    // falls through
                    case 7: {
                        for (int i = 0; i < 6; i++) {
                            GameCanvas.spawnEnemyBullet(posX - 44, posY + 39,
                                    posX - 44 + Missile.ringX(i * 20),
                                    posY + 39 + Missile.ringY(i * 20),
                                    0, 4, 0);
                            if (GameCanvas.skipGuard) {
                                break;
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                if (!GameCanvas.skipGuard) {
                    return;
                }
            }
            // falls through
            case 6: {
                // Attack 6: two counter-turning rings of six, spaced 20 apart instead of 30.
                for (int i = 0; i < 6; i++) {
                    GameCanvas.spawnEnemyBullet(posX - 16, posY + 21,
                            posX - 16 + Missile.ringX(i * 20 + tick % 120),
                            posY + 21 + Missile.ringY(i * 20 + tick % 120),
                            0, 6, 0);
                    GameCanvas.spawnEnemyBullet(posX + 16, posY + 21,
                            posX + 16 + Missile.ringX(i * 20 + -tick % 120),
                            posY + 21 + Missile.ringY(i * 20 + -tick % 120),
                            0, 6, 0);
                    if (GameCanvas.skipGuard) {
                        break;
                    }
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Ends the current attack: it first checks for a stage change, then resets tick, steps to the
     * next code, and at the end of a sequence picks another sequence at random. Without a game it
     * changes nothing.
     */
    private void advancePattern() {
        if (game == null) {
            return;
        }
        // Stage changes are checked only when an attack ends, so health can fall well below a
        // threshold before the change takes effect.
        switch (stage) {
            case 0:
                // livesAtSpawn is the lives count when the boss appeared, so this early switch
                // needs the player not to have lost a life since then.
                if (health < 110000 && game.lives == livesAtSpawn) {
                    stage = 1;
                    livesAtStage1 = game.lives;
                    // Step 100 runs past the end of any sequence, so the code below starts a fresh
                    // sequence of the new stage at step 0.
                    step = 100;
                    if (!GameCanvas.skipGuard) {
                        break;
                    }
                }
                // Otherwise stage 1 starts below 80000. Example: at 100000 health with no life
                // lost the boss moves on, but after losing a life it stays in stage 0 until 80000.
                if (health < 80000) {
                    stage = 1;
                    livesAtStage1 = game.lives;
                    step = 100;
                    if (!GameCanvas.skipGuard) {
                        break;
                    }
                } else {
                    break;
                }
                // falls through
            case 1:
                // The stage 2 threshold depends on lives kept: below 60000 if no life was lost
                // since the boss appeared, below 35000 if none was lost since stage 1 began
                // (livesAtStage1), otherwise below 15000.
                if (health < 60000 && game.lives == livesAtSpawn) {
                    stage = 2;
                    step = 100;
                    if (!GameCanvas.skipGuard) {
                        break;
                    }
                }
                if (health < 35000 && game.lives == livesAtStage1) {
                    stage = 2;
                    step = 100;
                    if (!GameCanvas.skipGuard) {
                        break;
                    }
                }
                if (health < 15000) {
                    stage = 2;
                    step = 100;
                    break;
                }
                break;
            default:
                break;
        }
        // tick -1 makes update restart the timing for whichever attack comes next.
        tick = -1;
        step++;
        if (step < attackPatterns[stage][pattern].length) {
            return;
        }
        step = 0;
        // The loop draws until the index differs from the current one, so stage 0's two sequences
        // alternate. In stage 2 the index changes, but entries such as {4} at indexes 2 and 3 are
        // the same attack, so an attack can repeat. The old index stays valid after a stage change
        // because each stage has more sequences than the one before.
        if (attackPatterns[stage].length > 1) {
            int nextPattern = pattern;
            while (nextPattern == pattern) {
                nextPattern = Math.abs(UwanFighter.random.nextInt()) % attackPatterns[stage].length;
                if (GameCanvas.skipGuard) {
                    break;
                }
            }
            pattern = nextPattern;
        }
    }
}
