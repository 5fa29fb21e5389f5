/*
 * Runs the player's fighter: its position, a 28-entry table of projectile slots, ten Missile
 * objects, per-level weapon tables and an explode/blink state. update advances counters,
 * projectile motion and effect timers; spawnAttacks claims free slots and launches missiles;
 * render draws slots, missiles and the body. Slot arrays are shared by index: 0–9 hold laser hit
 * effects and LASER_DAMAGE, 10–15 straight bullets, 16–21 and 22–27 diagonal bullets used at level
 * 4. overlaps reads hitLeft/hitRight, which only drawBody sets, so a collision test uses the width
 * from the most recent render.
 */
import javax.microedition.lcdui.Graphics;

public class Ship {
    public int stepY;
    public boolean enraged;
    /**
     * Set once in the constructor; reset does not change it.
     */
    public long startTime;
    public int[] hitX;
    public int[] hitY;
    public int[] slotTimer;
    /**
     * While falling is set, update lifts the ship 2 px per tick and clears falling when fallTicks
     * equals 20, so a fall started from 0 covers 40 px.
     */
    public int fallTicks;
    public boolean falling;
    /**
     * Counts enraged volleys in spawnAttacks; its parity picks whether an even-index or an
     * odd-index missile is launched.
     */
    private int cycle;

    public static final int SLOT_BASE_A = 23;
    public static final int SLOT_BASE_B = 22;

    /**
     * drawBody shows the focus image only when charge equals this value exactly, not when it is
     * above it.
     */
    public static final int FULL_CHARGE = 420;

    /**
     * Indexed by level and copied into slotDamage for slots 10–15, and at level 4 also for 16–27.
     */
    private static final int BULLET_DAMAGE[] = { 150, 150, 150, 200, 83 };
    /**
     * Indexed by level and copied into slotDamage for slots 0–9, so laser slots deal 0 at level 0.
     */
    private static final int LASER_DAMAGE[] = { 0, 300, 300, 400, 500 };

    public int posX, posY;
    public int charge;
    // 101 while exploding, 102 while blinking after a reset, 108 once the explosion is over
    public int state;
    /**
     * Drives all frame cadences: blink in render, alternating focus image in drawBody, and the
     * every-2nd, 3rd and 4th frame rules in spawnAttacks.
     */
    protected int frameCount;
    public int level, bombs;
    /**
     * dyingTicks counts explosion ticks while state is 101; leftTicks and rightTicks count
     * consecutive frames each key is held and drop to 0 on release.
     */
    protected int dyingTicks, leftTicks, rightTicks;

    /**
     * Hit box edges as offsets from posX/posY; top and bottom are fixed in the constructor, left
     * and right are rewritten by drawBody every time it runs.
     */
    protected int hitLeft, hitRight, hitTop, hitBottom;

    protected int slotCount;
    /**
     * Damage per slot index, reloaded by advanceLevel; indices 16–27 stay 0 below level 4.
     */
    public int slotDamage[];
    /**
     * Each row is {left, right, top, bottom} offsets, the same layout overlaps expects in its k
     * argument.
     */
    public int hitBoxes[][];
    // slot states: 100 = in flight, 101 = free
    public int slotState[], slotX[], slotY[];
    /**
     * Per-slot kind code reloaded by advanceLevel; values range from 0 to 4.
     */
    public int slotKind[];

    /**
     * Even indices are built with false and odd with true, using mirrored offset pairs such as
     * (-5, -20) and (-20, -5).
     */
    private Missile shots[];
    public int stepX;

    public Ship(int startX, int startY) {
        enraged = false;
        startTime = System.currentTimeMillis();
        fallTicks = 0;
        falling = false;
        cycle = 0;
        stepX = 7;
        stepY = 7;
        slotCount = 28;

        slotState = new int[slotCount];
        slotX = new int[slotCount];
        slotY = new int[slotCount];
        hitX = new int[slotCount];
        hitY = new int[slotCount];
        slotKind = new int[slotCount];
        slotDamage = new int[slotCount];
        slotTimer = new int[slotCount];

        // All 28 slots start free (101) so spawnAttacks can claim any of them on the first frame.
        for (int q = 0; q < slotState.length; q++) {
            slotState[q] = 101;
            if (GameCanvas.skipGuard) {
                Sprite.globalCounter++;
                break;
            }
        }

        // -1 marks an idle effect timer; update and drawSlots only act on entries above -1.
        for (int q = 0; q < slotTimer.length; q++) {
            slotTimer[q] = -1;
            if (GameCanvas.skipGuard) {
                break;
            }
        }

        hitBoxes = new int[][] { { -4, 4, -4, 4 }, { -5, 7, -5, 5 }, { -4, 4, -6, 6 }, { -4, 4, -6, 6 }, { -8, 8, -5, 5 } };

        shots = new Missile[10];
        shots[0] = new Missile(this, false, -5, -20, 0);
        shots[2] = new Missile(this, false, 35, -60, 2);
        shots[4] = new Missile(this, false, 60, -90, 4);
        shots[6] = new Missile(this, false, 90, -120, 6);
        shots[8] = new Missile(this, false, 120, -150, 8);

        shots[1] = new Missile(this, true, -20, -5, 1);
        shots[3] = new Missile(this, true, -60, 35, 3);
        shots[5] = new Missile(this, true, -90, 60, 5);
        shots[7] = new Missile(this, true, -120, 90, 7);
        shots[9] = new Missile(this, true, -150, 120, 9);

        // hitLeft and hitRight are still 0 here and stay so until the first drawBody call.
        hitTop = -2;
        hitBottom = 10;

        // A full reset also sets bombs and loads the level 0 tables, so every array is filled
        // before the first frame.
        reset(startX, startY, true);
    }

    /**
     * Returns false only when both edges of the box at (x, y) lie on the same outer side of the
     * ship's box, otherwise true. Example: ship at (100, 200) spans y 198..210; a box at y 180
     * with k {-4, 4, -4, 4} spans 176..184, both below 198, so it returns false.
     */
    public boolean overlaps(int x, int y, int k[]) {
        if (y + k[2] < posY + hitTop && y + k[3] < posY + hitTop) {
            return false;
        }
        if (y + k[2] > posY + hitBottom && y + k[3] > posY + hitBottom) {
            return false;
        }
        if (x + k[0] < posX + hitLeft && x + k[1] < posX + hitLeft) {
            return false;
        }
        if (x + k[0] > posX + hitRight && x + k[1] > posX + hitRight) {
            return false;
        }
        return true;
    }

    /**
     * Puts the ship in the blinking state 102 at the given point and clears charge, enraged and
     * movement counters; slots and missiles in flight are left as they are.
     */
    public void reset(int startX, int startY, boolean fullReset) {
        frameCount = 0;
        dyingTicks = 0;
        leftTicks = 0;
        rightTicks = 0;
        enraged = false;
        charge = 0;
        state = 102;

        posX = startX;
        posY = startY;

        if (fullReset) {
            bombs = 3;
            // Setting level to -1 lets advanceLevel raise it back to 0 and load the level 0 kinds
            // and damages in one call.
            level = 0;
            level--;
            advanceLevel();
        }
    }

    /**
     * Slots are drawn first in every state, so projectiles and the explosion still appear while
     * state is 101 and the body is hidden.
     */
    public void render(Graphics g, int cameraX, int cameraY, boolean fireHeld) {
        drawSlots(g, cameraX, cameraY);
        if (state == 101) {
            return;
        }

        if (state == 102) {
            // frameCount % 4 / 2 gives 0 for frames 0 and 1 and 1 for frames 2 and 3, so the body
            // shows two frames and hides two. Example: frameCount 6 gives 6 % 4 = 2, 2 / 2 = 1,
            // hidden.
            if (frameCount % 4 / 2 != 0) {
                return;
            }
            drawBody(g, cameraX, cameraY);
            if (!GameCanvas.skipGuard) {
                return;
            }
        }

        drawBody(g, cameraX, cameraY);
    }

    /**
     * Draws, in order, straight bullets, level 4 diagonal bullets, hit flakes, missiles, laser hit
     * frames and finally the ship explosion; each image call sets its own clip and the clip is
     * widened back to the full view between groups.
     */
    public void drawSlots(Graphics g, int cameraX, int cameraY) {
        for (int q = 10; q <= 15; q++) {
            if (slotState[q] == 100) {
                // The clip is a 15 x 10 box around the slot's centre, so only that part of the
                // image is drawn; 0x14 is TOP|LEFT anchoring.
                g.setClip((GameCanvas.cameraOffsetX + slotX[q]) - cameraX - 7, slotY[q] - cameraY - 5, 15, 10);
                g.drawImage(UwanFighter.myFighterBulletImage, (GameCanvas.cameraOffsetX + slotX[q]) - cameraX - 7, slotY[q] - cameraY - 5, 0x14);
            }
            if (GameCanvas.skipGuard) {
                break;
            }
        }

        // Slots 16–27 are only drawn at level 4, the level at which spawnAttacks fills them.
        if (level == 4) {
            for (int q = 16; q <= 21; q++) {
                if (slotState[q] == 100) {
                    g.setClip((GameCanvas.cameraOffsetX + slotX[q]) - cameraX - 2, slotY[q] - cameraY - 6, 5, 12);
                    g.drawImage(UwanFighter.myFighterRlBulletImage, (GameCanvas.cameraOffsetX + slotX[q]) - cameraX - 2, slotY[q] - cameraY - 6, 0x14);
                }
                if (GameCanvas.skipGuard) {
                    break;
                }
            }

            for (int q = 22; q <= 27; q++) {
                if (slotState[q] == 100) {
                    g.setClip((GameCanvas.cameraOffsetX + slotX[q]) - cameraX - 2, slotY[q] - cameraY - 6, 5, 12);
                    // The clip stays 5 px wide at x - 2 while the image moves 5 px further left,
                    // so this column shows the image's second 5-px cell and the 16–21 column shows
                    // its first.
                    g.drawImage(UwanFighter.myFighterRlBulletImage, ((GameCanvas.cameraOffsetX + slotX[q]) - cameraX - 2) - 5, slotY[q] - cameraY - 6, 0x14);
                }
                if (GameCanvas.skipGuard) {
                    break;
                }
            }
        }

        // Widens the clip back to the whole view before the flakes, which are drawn with anchor 3
        // (HCENTER|VCENTER) and no clip of their own.
        g.setClip(GameCanvas.cameraOffsetX + 0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        if (level > 0) {
            for (int q = 10; q <= 27; q++) {
                if (slotTimer[q] > -1) {
                    g.drawImage(UwanFighter.missileFlakeImage, (GameCanvas.cameraOffsetX + hitX[q]) - cameraX, hitY[q] - cameraY, 3);
                }
                if (GameCanvas.skipGuard) {
                    break;
                }
            }
        }

        // Missiles 0–3 are drawn whenever active; 4–9 are drawn only under the level and enraged
        // check below.
        for (int q = 0; q < 4; q++) {
            if (shots[q].status == 100) {
                shots[q].render(g, cameraX, cameraY);
            }
            if (GameCanvas.skipGuard) {
                break;
            }
        }

        if (level >= 2) {
            if (enraged || (startTime - System.currentTimeMillis()) < 1500L) {
                for (int q = 4; q < 10; q++) {
                    if (shots[q].status == 100) {
                        shots[q].render(g, cameraX, cameraY);
                    }
                    if (GameCanvas.skipGuard) {
                        break;
                    }
                }
            }
        }

        // Laser hit frames for slots 0–9 come from a strip of 12-px cells in a 12 x 12 clip; the
        // strip moves left by (slotTimer / 3) * 12, and at level 3 or more by three extra cells.
        // Example: slotTimer 5 gives cell 1 (-12 px), or cell 4 (-48 px) at level 3.
        for (int q = 0; q < 10; q++) {
            if (slotTimer[q] > -1) {
                g.setClip((GameCanvas.cameraOffsetX + hitX[q]) - cameraX, hitY[q] - cameraY, 12, 12);
                if (level >= 3) {
                    g.drawImage(UwanFighter.laserExplodeImage, ((GameCanvas.cameraOffsetX + hitX[q]) - cameraX) - ((slotTimer[q] / 3) + 3) * 12, hitY[q] - cameraY, 0x14);
                    if (!GameCanvas.skipGuard) {
                        continue;
                    }
                }
                g.drawImage(UwanFighter.laserExplodeImage, ((GameCanvas.cameraOffsetX + hitX[q]) - cameraX) - (slotTimer[q] / 3) * 12, hitY[q] - cameraY, 0x14);
            }
            if (GameCanvas.skipGuard) {
                break;
            }
        }

        g.setClip(GameCanvas.cameraOffsetX + 0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        // The explosion is drawn only for dyingTicks 0–9; update moves state to 108 once
        // dyingTicks passes 9.
        if (state == 101 && dyingTicks < 10) {
            UwanFighter.drawExplosion(g, GameCanvas.cameraOffsetX + posX, posY, cameraX, cameraY, dyingTicks);
        }
    }

    /**
     * Returns at once on a null Graphics, which also skips the hit box update below.
     */
    private void drawBody(Graphics g, int cameraX, int cameraY) {
        if (g == null) {
            return;
        }

        // When charge is FULL_CHARGE, the focus image replaces the body on even frames.
        if (charge == FULL_CHARGE && (frameCount % 2) == 0) {
            // The focus image and the normal body share the same -11 offsets, so they occupy the
            // same spot.
            g.drawImage(UwanFighter.laserFocusImage, (GameCanvas.cameraOffsetX + posX) - cameraX - 11, posY - cameraY - 11, 0x14);

            if (GameCanvas.skipGuard) {
                g.drawImage(UwanFighter.myFighterLaserImage, (GameCanvas.cameraOffsetX + posX) - cameraX - 11, posY - cameraY - 11, 0x14);
            }
        } else {
            g.drawImage(UwanFighter.myFighterLaserImage, (GameCanvas.cameraOffsetX + posX) - cameraX - 11, posY - cameraY - 11, 0x14);
        }

        // Holding left or right for more than 7 frames narrows the hit box from ±6 to ±4 px; once
        // both counters are 7 or less it goes back to ±6.
        if (leftTicks > 7) {
            hitLeft = -4;
            hitRight = 4;
            if (!GameCanvas.skipGuard) {
                return;
            }
        }
        if (rightTicks > 7) {
            hitLeft = -4;
            hitRight = 4;
            if (!GameCanvas.skipGuard) {
                return;
            }
        }
        hitLeft = -6;
        hitRight = 6;
    }

    /**
     * Called once per tick; cameraY is the top of the view, used to free slots that have left the
     * screen.
     */
    public void update(boolean leftHeld, boolean rightHeld, int cameraY) {
        frameCount++;

        if (GameCanvas.cameraScrolling) {
            // Moves the ship up 1 px on each tick while the camera scrolls.
            posY--;
        }

        // while exploding, held keys are not counted
        movement: {
            if (state == 101) {
                dyingTicks++;
                if (dyingTicks > 9) {
                    state = 108;
                }
                // The item burst is spawned once, on the fourth tick of the explosion. state
                // turns to 108 when dyingTicks reaches 10.
                if (dyingTicks != 4) {
                    break movement;
                }
                // Spawns 2 to 5 items: the absolute random value mod 4 is 0–3, plus 2.
                int burst = (Math.abs(UwanFighter.random.nextInt()) % 4) + 2;
                for (int q = 0; q < burst; q++) {
                    GameCanvas.spawnItem(posX, posY);
                    if (GameCanvas.skipGuard) {
                        break;
                    }
                }
                if (!GameCanvas.skipGuard) {
                    break movement;
                }
            }

            // Counts the key as held only outside the explosion; the labelled block is left before
            // this point while state is 101.
            if (leftHeld) {
                leftTicks++;
                if (GameCanvas.skipGuard) {
                    leftTicks = 0;
                }
            } else {
                leftTicks = 0;
            }

            if (rightHeld) {
                rightTicks++;
                if (GameCanvas.skipGuard) {
                    rightTicks = 0;
                }
            } else {
                rightTicks = 0;
            }
        }

        // Slots 10–15 rise 14 px per tick. Slots 16–21 and 22–27 rise 17 px and drift 1 px left or
        // right per tick. A slot is freed once its y is above cameraY - 10.
        for (int q = 10; q <= 15; q++) {
            if (slotState[q] == 100) {
                slotY[q] = slotY[q] - 14;
            }
            // Runs for free slots too, so a slot whose last y is above cameraY - 10 is simply
            // marked free again.
            if (slotY[q] < cameraY - 10) {
                slotState[q] = 101;
            }
            if (GameCanvas.skipGuard) {
                break;
            }
        }

        // Since advanceLevel caps level at 4, this block runs only at level 4, the same level at
        // which the diagonal slots are filled and drawn.
        if (level >= 4) {
            for (int q = 16; q <= 21; q++) {
                if (slotState[q] == 100) {
                    slotX[q] = slotX[q] - 1;
                    slotY[q] = slotY[q] - 17;
                }
                if (slotY[q] < cameraY - 10) {
                    slotState[q] = 101;
                }
                if (GameCanvas.skipGuard) {
                    break;
                }
            }

            for (int q = 22; q <= 27; q++) {
                if (slotState[q] == 100) {
                    slotX[q] = slotX[q] + 1;
                    slotY[q] = slotY[q] - 17;
                }
                if (slotY[q] < cameraY - 10) {
                    slotState[q] = 101;
                }
                if (GameCanvas.skipGuard) {
                    break;
                }
            }
        }

        // Advances every active missile, including 4–9, even on frames where render does not draw
        // them.
        for (int q = 0; q < shots.length; q++) {
            if (shots[q].status == 100) {
                shots[q].pulse();
            }
            if (GameCanvas.skipGuard) {
                break;
            }
        }

        // Outside the enraged mode the launch group (0–1 at level 1, 0–3 at level 2 and up) is
        // freed only as a whole, once all of it has finished.
        if (!enraged) {
            if (level >= 2) {
                activateQuad();
            } else if (level == 1) {
                activatePair();
            }
        }

        if (falling) {
            fallTicks++;
            posY = posY - 2;
            if (fallTicks == 20) {
                falling = false;
            }
        }

        // Flake timers for slots 10–27 run 0, 1, 2 and go idle on reaching 3, giving three frames
        // of flake.
        if (level > 0) {
            for (int q = 10; q <= 27; q++) {
                if (slotTimer[q] > -1) {
                    slotTimer[q]++;
                    if (slotTimer[q] == 3) {
                        slotTimer[q] = -1;
                    }
                }
                if (GameCanvas.skipGuard) {
                    break;
                }
            }
        }

        // Laser hit timers for slots 0–9 run 0 to 8 and go idle at 9; drawSlots shows each 12-px
        // cell for three ticks (timer / 3 gives 0, 1, 2).
        for (int q = 0; q < 10; q++) {
            if (slotTimer[q] > -1) {
                slotTimer[q]++;
                if (slotTimer[q] == 9) {
                    slotTimer[q] = -1;
                }
            }
            if (GameCanvas.skipGuard) {
                break;
            }
        }
    }

    /**
     * Nothing is spawned while exploding; in other states, including blinking, the ship keeps
     * firing.
     */
    public void spawnAttacks() {
        if (state == 101) {
            return;
        }

        // After a reset level is at least 0, so straight bullets go out every third frame at any
        // level. Only the first free slot in 10–15 is claimed, at (posX, posY - 8).
        if (frameCount % 3 == 0 && level >= 0) {
            for (int q = 10; q <= 15; q++) {
                if (slotState[q] == 101) {
                    slotX[q] = posX;
                    slotY[q] = posY - 8;
                    slotState[q] = 100;
                    if (!GameCanvas.skipGuard) {
                        break;
                    }
                }
                if (GameCanvas.skipGuard) {
                    break;
                }
            }
        }

        // At level 4, every fourth frame one free slot from each diagonal group is claimed, 7 px
        // left and right of the ship.
        if (frameCount % 4 == 0 && level >= 4) {
            for (int q = 16; q <= 21; q++) {
                if (slotState[q] == 101) {
                    slotX[q] = posX - 7;
                    slotY[q] = posY - 8;
                    slotState[q] = 100;
                    if (!GameCanvas.skipGuard) {
                        break;
                    }
                }
                if (GameCanvas.skipGuard) {
                    break;
                }
            }

            for (int q = 22; q <= 27; q++) {
                if (slotState[q] == 101) {
                    slotX[q] = posX + 7;
                    slotY[q] = posY - 8;
                    slotState[q] = 100;
                    if (!GameCanvas.skipGuard) {
                        break;
                    }
                }
                if (GameCanvas.skipGuard) {
                    break;
                }
            }
        }

        // Enraged mode at level 2 or above replaces the normal launches below: it returns before
        // reaching them.
        if (level >= 2 && enraged) {
            for (int q = 0; q < 10; q++) {
                // Any missile past frame 23 is freed here before a new one is picked.
                if (shots[q].frame > 23) {
                    shots[q].status = 101;
                }
                if (GameCanvas.skipGuard) {
                    break;
                }
            }

            // On odd frames the enraged path ends here, so enraged missiles go out at most every
            // second frame.
            if (frameCount % 2 != 0) {
                return;
            }

            // Index lists for the two missile groups, shuffled each volley so the missile picked
            // varies.
            int oddShots[] = { 1, 3, 5, 7, 9 };
            int evenShots[] = { 0, 2, 4, 6, 8 };

            // Performs 5 * 3 + 2 = 17 random swaps; swapping an index with itself is harmless.
            for (int q = 0; q < oddShots.length * 3 + 2; q++) {
                int a = Math.abs(UwanFighter.random.nextInt()) % oddShots.length;
                int b = Math.abs(UwanFighter.random.nextInt()) % oddShots.length;
                int c = oddShots[a];
                oddShots[a] = oddShots[b];
                oddShots[b] = c;
                if (GameCanvas.skipGuard) {
                    break;
                }
            }

            for (int q = 0; q < evenShots.length * 3 + 2; q++) {
                int a = Math.abs(UwanFighter.random.nextInt()) % oddShots.length;
                int b = Math.abs(UwanFighter.random.nextInt()) % oddShots.length;
                int c = evenShots[a];
                evenShots[a] = evenShots[b];
                evenShots[b] = c;
                if (GameCanvas.skipGuard) {
                    break;
                }
            }

            // cycle is incremented before the parity test, so the first volley takes an odd-index
            // missile and later volleys alternate.
            cycle++;
            if ((cycle % 2) == 0) {
                for (int q = 0; q < evenShots.length; q++) {
                    // Launches only the first free missile in shuffled order; if none of the five
                    // is free, no missile goes out this volley.
                    if (shots[evenShots[q]].status == 101) {
                        shots[evenShots[q]].launchAt(posX, posY, true);
                        if (!GameCanvas.skipGuard) {
                            break;
                        }
                    }
                    if (GameCanvas.skipGuard) {
                        break;
                    }
                }
            }

            if ((cycle % 2) == 1) {
                for (int q = 0; q < oddShots.length; q++) {
                    if (shots[oddShots[q]].status == 101) {
                        shots[oddShots[q]].launchAt(posX, posY, true);
                        if (!GameCanvas.skipGuard) {
                            break;
                        }
                    }
                    if (GameCanvas.skipGuard) {
                        break;
                    }
                }
            }

            if (!GameCanvas.skipGuard) {
                return;
            }
        }

        // Outside enraged mode, any free missile of the group is launched at the ship's position
        // every frame it is free.
        if (level >= 1) {
            for (int q = 0; q < 2; q++) {
                if (shots[q].status == 101) {
                    shots[q].launch(posX, posY);
                }
                if (GameCanvas.skipGuard) {
                    break;
                }
            }
        }

        if (level >= 2) {
            for (int q = 2; q < 4; q++) {
                if (shots[q].status == 101) {
                    shots[q].launch(posX, posY);
                }
                if (GameCanvas.skipGuard) {
                    break;
                }
            }
        }
    }

    /**
     * Frees missiles 0 and 1 together, but only when both have reached frame 27; if either is
     * below, neither changes.
     */
    private void activatePair() {
        for (int q = 0; q < 2; q++) {
            if (shots[q].frame < 27) {
                return;
            }
            if (GameCanvas.skipGuard) {
                break;
            }
        }

        for (int q = 0; q < 2; q++) {
            shots[q].status = 101;
            if (GameCanvas.skipGuard) {
                break;
            }
        }
    }

    /**
     * Frees missiles 0–3 together, but only when all four have reached frame 27.
     */
    private void activateQuad() {
        for (int q = 0; q < 4; q++) {
            if (shots[q].frame < 27) {
                return;
            }
            if (GameCanvas.skipGuard) {
                break;
            }
        }

        for (int q = 0; q < 4; q++) {
            shots[q].status = 101;
            if (GameCanvas.skipGuard) {
                break;
            }
        }
    }

    /**
     * Raises level by one up to a cap of 4 and reloads slotKind and slotDamage for the new level;
     * called at 4 it reloads the level 4 tables again.
     */
    public void advanceLevel() {
        if (level < 4) {
            level++;
        }

        switch (level) {
            case 0: {
                // Level 0 alone gives slots 10–15 kind 1; levels 1 to 4 give them kind 4.
                final int kinds0[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3 };
                for (int q = 0; q < kinds0.length; q++) {
                    slotKind[q] = kinds0[q];
                    if (GameCanvas.skipGuard) {
                        break;
                    }
                }

                // Slots 0–9 take LASER_DAMAGE, slots 10–15 take BULLET_DAMAGE, and 16–27 stay 0
                // below level 4. The index matches the level, for example level 3 gives 400 and
                // 200.
                final int damages0[] = { LASER_DAMAGE[0], LASER_DAMAGE[0], LASER_DAMAGE[0], LASER_DAMAGE[0], LASER_DAMAGE[0], LASER_DAMAGE[0], LASER_DAMAGE[0], LASER_DAMAGE[0], LASER_DAMAGE[0], LASER_DAMAGE[0], BULLET_DAMAGE[0], BULLET_DAMAGE[0], BULLET_DAMAGE[0], BULLET_DAMAGE[0], BULLET_DAMAGE[0], BULLET_DAMAGE[0], 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
                for (int q = 0; q < slotDamage.length; q++) {
                    slotDamage[q] = damages0[q];
                    if (GameCanvas.skipGuard) {
                        break;
                    }
                }
                if (!GameCanvas.skipGuard) {
                    return;
                }
            }

            case 1: {
                final int kinds1[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4, 4, 4, 4, 4, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3 };
                for (int q = 0; q < kinds1.length; q++) {
                    slotKind[q] = kinds1[q];
                    if (GameCanvas.skipGuard) {
                        break;
                    }
                }

                final int damages1[] = { LASER_DAMAGE[1], LASER_DAMAGE[1], LASER_DAMAGE[1], LASER_DAMAGE[1], LASER_DAMAGE[1], LASER_DAMAGE[1], LASER_DAMAGE[1], LASER_DAMAGE[1], LASER_DAMAGE[1], LASER_DAMAGE[1], BULLET_DAMAGE[1], BULLET_DAMAGE[1], BULLET_DAMAGE[1], BULLET_DAMAGE[1], BULLET_DAMAGE[1], BULLET_DAMAGE[1], 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
                for (int q = 0; q < slotDamage.length; q++) {
                    slotDamage[q] = damages1[q];
                    if (GameCanvas.skipGuard) {
                        break;
                    }
                }
                if (!GameCanvas.skipGuard) {
                    return;
                }
            }

            case 2: {
                final int kinds2[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4, 4, 4, 4, 4, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3 };
                for (int q = 0; q < kinds2.length; q++) {
                    slotKind[q] = kinds2[q];
                    if (GameCanvas.skipGuard) {
                        break;
                    }
                }

                final int damages2[] = { LASER_DAMAGE[2], LASER_DAMAGE[2], LASER_DAMAGE[2], LASER_DAMAGE[2], LASER_DAMAGE[2], LASER_DAMAGE[2], LASER_DAMAGE[2], LASER_DAMAGE[2], LASER_DAMAGE[2], LASER_DAMAGE[2], BULLET_DAMAGE[2], BULLET_DAMAGE[2], BULLET_DAMAGE[2], BULLET_DAMAGE[2], BULLET_DAMAGE[2], BULLET_DAMAGE[2], 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
                for (int q = 0; q < slotDamage.length; q++) {
                    slotDamage[q] = damages2[q];
                    if (GameCanvas.skipGuard) {
                        break;
                    }
                }
                if (!GameCanvas.skipGuard) {
                    return;
                }
            }

            case 3: {
                final int kinds3[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4, 4, 4, 4, 4, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3 };
                for (int q = 0; q < kinds3.length; q++) {
                    slotKind[q] = kinds3[q];
                    if (GameCanvas.skipGuard) {
                        break;
                    }
                }

                final int damages3[] = { LASER_DAMAGE[3], LASER_DAMAGE[3], LASER_DAMAGE[3], LASER_DAMAGE[3], LASER_DAMAGE[3], LASER_DAMAGE[3], LASER_DAMAGE[3], LASER_DAMAGE[3], LASER_DAMAGE[3], LASER_DAMAGE[3], BULLET_DAMAGE[3], BULLET_DAMAGE[3], BULLET_DAMAGE[3], BULLET_DAMAGE[3], BULLET_DAMAGE[3], BULLET_DAMAGE[3], 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
                for (int q = 0; q < slotDamage.length; q++) {
                    slotDamage[q] = damages3[q];
                    if (GameCanvas.skipGuard) {
                        break;
                    }
                }
                if (!GameCanvas.skipGuard) {
                    return;
                }
            }

            case 4: {
                final int kinds4[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4, 4, 4, 4, 4, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3 };
                for (int q = 0; q < kinds4.length; q++) {
                    slotKind[q] = kinds4[q];
                    if (GameCanvas.skipGuard) {
                        break;
                    }
                }

                // Only level 4 gives the diagonal slots 16–27 a damage, BULLET_DAMAGE[4] = 83, the
                // same value as slots 10–15 at that level.
                final int damages4[] = { LASER_DAMAGE[4], LASER_DAMAGE[4], LASER_DAMAGE[4], LASER_DAMAGE[4], LASER_DAMAGE[4], LASER_DAMAGE[4], LASER_DAMAGE[4], LASER_DAMAGE[4], LASER_DAMAGE[4], LASER_DAMAGE[4], BULLET_DAMAGE[4], BULLET_DAMAGE[4], BULLET_DAMAGE[4], BULLET_DAMAGE[4], BULLET_DAMAGE[4], BULLET_DAMAGE[4], BULLET_DAMAGE[4], BULLET_DAMAGE[4], BULLET_DAMAGE[4], BULLET_DAMAGE[4], BULLET_DAMAGE[4], BULLET_DAMAGE[4], BULLET_DAMAGE[4], BULLET_DAMAGE[4], BULLET_DAMAGE[4], BULLET_DAMAGE[4], BULLET_DAMAGE[4], BULLET_DAMAGE[4] };
                for (int q = 0; q < slotDamage.length; q++) {
                    slotDamage[q] = damages4[q];
                    if (GameCanvas.skipGuard) {
                        break;
                    }
                }
            }
        }
    }
}
