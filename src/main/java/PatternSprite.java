/*
 * Runs a stationary base enemy that cycles through the rest, warn, fire and warn phases in
 * PATTERN, drawing a frame for the current phase and spawning enemy bullets while it fires. update
 * drives the phase machine from GameCanvas.frameCounter * 65 timestamps, and in the fire phase it
 * calls one of three helpers chosen by attackType. Each helper counts patternStep, and when it
 * finishes it moves to the next PATTERN entry and restarts the rest timer. A destroyed hard base
 * sets GameCanvas.phase to 101 once its explosion ends.
 */
import javax.microedition.lcdui.Graphics;

public class PatternSprite extends Sprite {
    private static final int MODE_REST = 0;
    private static final int MODE_WARN = 1;
    private static final int MODE_FIRE = 2;
    private static final int MODE_SETTLE = 3;

            private int attackType;

    /**
     * Start of the current rest, in frameCounter * 65 units, compared against nextDelay.
     */
    private long stepStartTime = GameCanvas.frameCounter * 65;
    /**
     * Time the fire phase began; shots wait until more than 700 units have passed since then.
     */
    private long lastBurstTime;

    private int baseDelay;
    private int nextDelay;
    private int patternStep = 0;
    private int patternIndex = 0;
    private int phase = MODE_REST;

    private int targetX;
    private int targetY;
    private int angle;
    private boolean hard;

    /**
     * patternIndex walks this cycle: rest, warn, fire, warn, then back to rest.
     */
    private static final int[] PATTERN = new int[]{MODE_REST, MODE_WARN, MODE_FIRE, MODE_WARN};

    public PatternSprite(Ship player, int posX, int posY, boolean hard) {
        super(player, posX, posY);
        this.shotProgress = 0;
        this.hard = hard;
        this.attackType = Math.abs(UwanFighter.random.nextInt()) % 3;
        if (hard) {
            this.health = 30000;
            this.maxHealth = 30000;
        } else {
            this.health = 2000;
            this.maxHealth = 2000;
        }

        this.baseDelay = 3500;
        // nextInt() % 2000 keeps its sign, so the delay falls between 1501 and 5499 units; at 65
        // units per frame, 3500 is about 54 frames.
        this.nextDelay = UwanFighter.random.nextInt() % 2000 + this.baseDelay;
        this.boxLeft = -8;
        this.boxRight = 8;
        this.boxTop = -8;
        this.boxBottom = 8;
    }

    public boolean hitTest(int damageAmount, int hitX, int hitY, int[] hitRange) {
        // while resting only a damage of 101 gets through
        if (this.phase == MODE_REST && damageAmount != 101) {
            return false;
        }
        // Same edge test as Sprite.hitTest: it is a miss only when both ends of the incoming range
        // lie on one side of the box.
        if (hitY + hitRange[2] < this.posY + this.boxTop && hitY + hitRange[3] < this.posY + this.boxTop) {
            return false;
        }
        if (hitY + hitRange[2] > this.posY + this.boxBottom && hitY + hitRange[3] > this.posY + this.boxBottom) {
            return false;
        }
        if (hitX + hitRange[0] < this.posX + this.boxLeft && hitX + hitRange[1] < this.posX + this.boxLeft) {
            return false;
        }
        if (hitX + hitRange[0] > this.posX + this.boxRight && hitX + hitRange[1] > this.posX + this.boxRight) {
            return false;
        } else {
            this.health -= damageAmount;
            if (this.health <= 0) {
                this.state = 101;
            }
            return true;
        }
    }

    public void draw(Graphics g, int offsetX, int offsetY) {
        if (g == null) {
            return;
        }

        if (GameCanvas.isOffScreen(this.posX, this.posY, 36, 36)) {
            return;
        }

        if (this.state == 100) {
            // Anchor 3 centres the base on its position; the 20 used below is the top-left anchor.
            g.drawImage(UwanFighter.baseBottomImage, GameCanvas.cameraOffsetX + this.posX - offsetX, this.posY - offsetY, 3);
            switch (this.phase) {
                case MODE_REST:
                    break;
                case MODE_WARN:
                    g.setClip(GameCanvas.cameraOffsetX + this.posX - 5 - offsetX, this.posY - 5 - offsetY, 10, 10);
                    // baseImage holds 10-pixel frames in pairs per attack type: warn shows frame
                    // attackType*2 and fire shows frame attackType*2+1, e.g. type 2 shifts by 40
                    // and by 50.
                    g.drawImage(UwanFighter.baseImage, GameCanvas.cameraOffsetX + this.posX - 5 - offsetX - this.attackType * 2 * 10, this.posY - 5 - offsetY, 20);
                    break;
                case MODE_FIRE:
                    g.setClip(GameCanvas.cameraOffsetX + this.posX - 5 - offsetX, this.posY - 5 - offsetY, 10, 10);
                    g.drawImage(UwanFighter.baseImage, GameCanvas.cameraOffsetX + this.posX - 5 - offsetX - (1 + this.attackType * 2) * 10, this.posY - 5 - offsetY, 20);
            }

            g.setClip(GameCanvas.cameraOffsetX + 0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
            return;
        }

        // Explosion frames run while stateFrames is below 12, the same count at which update ends
        // a non-hard explosion.
        if (this.state == 101 && this.stateFrames < 12) {
            UwanFighter.drawExplosion(g, this.posX, this.posY, offsetX, offsetY, this.stateFrames);
        }

        g.setClip(GameCanvas.cameraOffsetX + 0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
    }

    public void update(int cameraX, int cameraY) {
        switch (this.phase) {
            case MODE_REST:
                // Both sides use frameCounter * 65, so the rest ends once more than nextDelay
                // units have passed since stepStartTime.
                if (GameCanvas.frameCounter * 65 - this.stepStartTime > this.nextDelay) {
                    ++this.patternIndex;
                    this.patternIndex %= PATTERN.length;
                    this.phase = PATTERN[this.patternIndex];
                    this.patternStep = 0;
                    // Below two thirds of a view height past cameraY, the attack is forced to type
                    // 1.
                    if (this.posY < cameraY + GameCanvas.viewHeight * 2 / 3) {
                        attackType = Math.abs(UwanFighter.random.nextInt()) % 3;
                    } else {
                        attackType = 1;
                    }
                }
                break;

            case MODE_WARN:
                // The warn phase lasts four update calls: calls one to three break here, and the
                // fourth moves on.
                this.patternStep++;
                if (this.patternStep <= 3) {
                    break;
                }

                ++this.patternIndex;
                this.patternIndex %= PATTERN.length;
                this.phase = PATTERN[this.patternIndex];
                this.patternStep = 0;
                // The player's position is recorded here, so fireSpread aims at where the player
                // stood when the warning ended.
                this.targetX = this.player.posX;
                this.targetY = this.player.posY;
                this.angle = Math.abs(UwanFighter.random.nextInt()) % 120;
                // Only the step into the fire phase (index 2) starts the 700-unit wait; the step
                // from the second warn back to rest skips it.
                if (this.patternIndex != 2) {
                    break;
                }

                this.lastBurstTime = GameCanvas.frameCounter * 65;
                break;

            case MODE_FIRE:
                // Until 700 units pass, the fire frame is drawn but nothing spawns; after that,
                // the chosen helper runs once per update.
                if (GameCanvas.frameCounter * 65 - this.lastBurstTime > 700L) {
                    switch (attackType) {
                        case 0:
                            fireSpread(cameraY);
                            break;
                        case 1:
                            fireVolley();
                            break;
                        case 2:
                            fireRing();
                            break;
                    }
                }
        }

        // The explosion count runs after the phase machine, which keeps stepping while state is
        // 101; the spawning helpers fire only in state 100.
        if (this.state == 101) {
            ++this.stateFrames;
            if (this.hard) {
                if (this.stateFrames < 20) {
                    return;
                }

                this.state = 108;
                // Only a hard base changes the game phase, and only after 20 explosion frames.
                GameCanvas.phase = 101;
                return;
            }

            if (this.stateFrames < 12) {
                return;
            }

            this.state = 108;
        }
    }

    private void fireSpread(int cameraY) {
        this.patternStep++;
        // Steps 1 to 14 can fire; the fifteenth call ends the fire phase and sets a fresh rest
        // delay starting now.
        if (this.patternStep > 14) {
            this.patternIndex++;
            this.patternIndex %= PATTERN.length;
            this.phase = PATTERN[this.patternIndex];
            this.patternStep = 0;
            this.nextDelay = UwanFighter.random.nextInt() % 2000 + this.baseDelay;
            this.stepStartTime = GameCanvas.frameCounter * 65;
            return;
        }

        // On the seven even steps, one burst fires when the random remainder is 0, and two fire
        // otherwise.
        if (this.patternStep % 2 == 0) {
            if (Math.abs(UwanFighter.random.nextInt()) % 3 == 0) {
                this.fireBurst();
                return;
            }

            this.fireBurst();
            this.fireBurst();
        }

    }

    private void fireVolley() {
        this.patternStep++;
        // Spawns no bullets; it holds the fire phase for ten steps and ends it on the eleventh
        // call.
        if (this.patternStep > 10) {
            this.patternIndex++;
            this.patternIndex %= PATTERN.length;
            this.phase = PATTERN[this.patternIndex];
            this.patternStep = 0;
            this.nextDelay = UwanFighter.random.nextInt() % 2000 + this.baseDelay;
            this.stepStartTime = GameCanvas.frameCounter * 65;
        }
    }

    private void fireRing() {
        this.patternStep++;
        if (this.patternStep > 48) {
            this.patternIndex++;
            this.patternIndex %= PATTERN.length;
            this.phase = PATTERN[this.patternIndex];
            this.patternStep = 0;
            this.nextDelay = UwanFighter.random.nextInt() % 2000 + this.baseDelay;
            this.stepStartTime = GameCanvas.frameCounter * 65;
            return;
        }

        // Every eighth step (8 to 48), it fires six rounds of four shots whose ring indices sit 30
        // apart and advance by 2 each round; Missile.ringX and ringY turn each index into an
        // offset.
        if (this.patternStep % 8 == 0) {
            this.angle += 2;
            this.angle %= 120;
            this.fireAtOffset(Missile.ringX(this.angle), Missile.ringY(this.angle));
            this.fireAtOffset(Missile.ringX(this.angle + 30), Missile.ringY(this.angle + 30));
            this.fireAtOffset(Missile.ringX(this.angle + 60), Missile.ringY(this.angle + 60));
            this.fireAtOffset(Missile.ringX(this.angle + 90), Missile.ringY(this.angle + 90));
        }

    }

    private void fireBurst() {
        if (this.player == null) {
            return;
        }

        // shotSpeed is shared with shootAt, so each helper sets its own value before spawning.
        this.shotSpeed = 6;
        if (this.state == 100 && this.player.state != 101) {
            // nextInt() % 12 spans -11 to 11, which scatters each shot around the recorded target.
            int offsetX = UwanFighter.random.nextInt() % 12;
            int offsetY = UwanFighter.random.nextInt() % 12;
            GameCanvas.spawnEnemyBullet(this.posX, this.posY, this.targetX + offsetX, this.targetY + offsetY, this.shotProgress, this.shotSpeed, 0);
        }
    }

    /**
     * targetX and targetY here are offsets from the base's own position, not the fields of the
     * same name.
     */
    private void fireAtOffset(int targetX, int targetY) {
        if (this.player == null) {
            return;
        }

        // Ring shots move at 4, slower than the spread's 6.
        this.shotSpeed = 4;
        if (this.state == 100 && this.player.state != 101) {
            GameCanvas.spawnEnemyBullet(this.posX, this.posY, this.posX + targetX, this.posY + targetY, this.shotProgress, this.shotSpeed, 0);
        }
    }
}
