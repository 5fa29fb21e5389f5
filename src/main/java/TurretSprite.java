/*
 * Runs a turret enemy that scrolls into view, then descends slowly while a timed attack machine
 * alternates between waits and firing patterns, and that drops items or changes the game phase
 * when destroyed. update advances the lifecycle state on each call and runs the attackState
 * machine only while active. Every attackState spends its first call recording a start time in
 * frameCounter * 65 units. fireAttack turns the current attackState into enemy bullets, either
 * aimed at the player or spread around a ring, and draw picks the image by variant.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Turret enemy with two state machines. state is the Sprite lifecycle: 111 scrolling in, 100
 * active, 101 exploding, 108 after the explosion. attackState is the attack pattern.
 */
public class TurretSprite extends Sprite {
    private static final int STATE_VOLLEY = 1;
    private static final int STATE_DUO = 2;
    private static final int STATE_RELOAD_A = 3;
    private static final int STATE_SWEEP = 4;
    private static final int STATE_RELOAD_B = 5;

        /**
         * Edges in left, right, top, bottom order; the constructor copies the same numbers into
         * boxLeft through boxBottom for hitTest.
         */
        private static final int[] HIT_BOX_WIDE = new int[]{-21, 21, -11, 2};
        private static final int[] HIT_BOX_NARROW = new int[]{-8, 8, -8, 4};

    /**
     * -1 marks the first frame of an attackState. That frame only records timing and fires
     * nothing.
     */
    private int attackStep = -1;
    /**
     * Times are frameCounter * 65, the same unit as duration, delay and the 1000 limits below.
     */
    private long stateStartTime = GameCanvas.frameCounter * 65;

    private int delay;
    private int duration;
    private int attackState = STATE_RELOAD_A;
    private int variant;
    /**
     * Counts every update call; the active descent uses its parity.
     */
    private int frameCount = 0;
    private boolean hard;

    public TurretSprite(Ship player, int posX, int posY, int variant, boolean hard) {
        super(player, posX, posY);
        this.variant = variant;
        this.hard = hard;
        // Variant 0 gets health that depends on hard, and variant 2 gets 1500 either way; any
        // other variant leaves hitBox, health and the box edges at their defaults.
        switch (this.variant) {
            case 0:
                this.hitBox = HIT_BOX_WIDE;
                if (hard) {
                    this.health = 45000;
                    this.maxHealth = 45000;
                } else {
                    this.health = 3000;
                    this.maxHealth = 3000;
                }

                this.boxLeft = -21;
                this.boxRight = 21;
                this.boxTop = -11;
                this.boxBottom = 2;
                return;

            default:
                return;

            case 2:
                this.hitBox = HIT_BOX_NARROW;
                this.health = 1500;
                this.maxHealth = 1500;
                this.boxLeft = -8;
                this.boxRight = 8;
                this.boxTop = -8;
                this.boxBottom = 4;
        }
    }

    public void draw(Graphics g, int offsetX, int offsetY) {
        if (g == null) {
            return;
        }

        // The same 78-by-33 off-screen area is tested for every variant.
        if (GameCanvas.isOffScreen(this.posX, this.posY, 78, 33)) {
            return;
        }

        switch (this.state) {
            case 100:
            case 111:
                // Anchor 3 centres the image on the turret position.
                if (this.variant == 0) {
                    g.drawImage(UwanFighter.middleFighterImages[0], GameCanvas.cameraOffsetX + this.posX - offsetX, this.posY - offsetY, 3);
                }

                if (this.variant == 2) {
                    g.drawImage(UwanFighter.middleFighterImages[1], GameCanvas.cameraOffsetX + this.posX - offsetX, this.posY - offsetY, 3);
                }
                break;

            // Variant 2 shows drawExplosion for 10 frames and other variants show
            // drawExplosionEffect for 12, the same counts at which update moves non-hard turrets
            // to 108.
            case 101:
                if (this.variant == 2) {
                    if (this.stateFrames < 10) {
                        UwanFighter.drawExplosion(g, this.posX, this.posY, offsetX, offsetY, this.stateFrames);
                    }
                } else if (this.stateFrames < 12) {
                    UwanFighter.drawExplosionEffect(g, this.posX, this.posY, offsetX, offsetY, this.stateFrames);
                }

        }

    }


    public void update(int cameraX, int cameraY) {
        ++this.frameCount;
        switch (this.state) {
            case 100:
                break;

            case 101:
                ++this.stateFrames;
                // Hard turrets hold the explosion for 20 frames, then set GameCanvas.phase to 101.
                // They skip the parting items below.
                if (this.hard) {
                    if (this.stateFrames < 20) {
                        return;
                    }

                    this.state = 108;
                    GameCanvas.phase = 101;
                    return;
                }

                if (this.variant == 2) {
                    if (this.stateFrames >= 10) {
                        this.state = 108;
                    }
                } else if (this.stateFrames >= 12) {
                    this.state = 108;
                }

                // On explosion frame 7 only, drop 1 to 3 items.
                if (this.stateFrames == 7) {
                    int itemCount = Math.abs(UwanFighter.random.nextInt()) % 3 + 1;

                    for (int item = 0; item < itemCount; ++item) {
                        GameCanvas.spawnItem(this.posX, this.posY);
                    }
                }
                return;

            case 111:
                // scroll in until the turret reaches its place, then become active
                this.posY += 2;
                // Stays in 111 until posY passes cameraY + turretStopY. Hard turrets later stop
                // descending at this same line.
                if (this.posY <= cameraY + GameCanvas.turretStopY) {
                    return;
                }

                this.state = 100;
                return;

            default:
                return;
        }

        // Only state 100 reaches here. The turret descends one pixel every second frame. Hard
        // turrets stop at cameraY + turretStopY, others keep scrolling.
        if (this.frameCount % 2 == 0) {
            if (this.hard) {
                if (this.posY < cameraY + GameCanvas.turretStopY) {
                    ++this.posY;
                }
            } else {
                ++this.posY;
            }
        }

        switch (this.attackState) {
            case STATE_VOLLEY:
                if (this.attackStep == -1) {
                    this.attackStep = 0;
                    this.stateStartTime = GameCanvas.frameCounter * 65;
                    // Firing lasts 2000 to 2999 units, roughly 31 to 46 frames at 65 units per
                    // frame.
                    this.duration = Math.abs(UwanFighter.random.nextInt()) % 1000 + 2000;
                    return;
                }

                if (GameCanvas.frameCounter * 65 - this.stateStartTime > this.duration) {
                    // Hard turrets go back to the reload wait and keep attacking, while the others
                    // go to STATE_SWEEP.
                    if (this.hard) {
                        this.attackState = STATE_RELOAD_A;
                    } else {
                        this.attackState = STATE_SWEEP;
                    }

                    this.attackStep = -1;
                    return;
                }

                // attackStep grows by 2, so it reaches a multiple of 5 every fifth frame: 2, 4, 6,
                // 8, then a shot at 10, then 20, 30 and so on.
                this.attackStep += 2;
                if (this.attackStep % 5 == 0) {
                    this.fireAttack();
                }
                return;

            case STATE_DUO:
                if (this.attackStep == -1) {
                    this.attackStep = 0;
                    this.stateStartTime = GameCanvas.frameCounter * 65;
                    return;
                }

                // A fixed window of more than 1000 units, about 16 frames, with a pair of shots
                // every second frame.
                if (GameCanvas.frameCounter * 65 - this.stateStartTime > 1000L) {
                    if (this.hard) {
                        this.attackState = STATE_RELOAD_A;
                    } else {
                        this.attackState = STATE_SWEEP;
                    }

                    this.attackStep = -1;
                    return;
                }

                ++this.attackStep;
                if (this.attackStep % 2 == 0) {
                    this.fireAttack();
                }
                return;

            case STATE_RELOAD_A:
                if (this.attackStep == -1) {
                    this.attackStep = 0;
                    this.stateStartTime = GameCanvas.frameCounter * 65;
                    // Waits between 1500 and 3999 units before the next attack.
                    this.delay = 1500 + Math.abs(UwanFighter.random.nextInt()) % 2500;
                    return;
                }

                if (GameCanvas.frameCounter * 65 - this.stateStartTime > this.delay) {
                    // A coin flip between the duo and volley attacks; variant 2 overrides it with
                    // STATE_RELOAD_B, its only firing state.
                    if (Math.abs(UwanFighter.random.nextInt()) % 2 == 0) {
                        this.attackState = STATE_DUO;
                    } else {
                        this.attackState = STATE_VOLLEY;
                    }

                    if (this.variant == 2) {
                        this.attackState = STATE_RELOAD_B;
                    }

                    this.attackStep = -1;
                    return;
                }

                ++this.attackStep;
                return;

            // Fires a single aimed shot every second frame for 1000 units, then moves to
            // STATE_SWEEP whether the turret is hard or not.
            case STATE_RELOAD_B:
                if (this.attackStep == -1) {
                    this.attackStep = 0;
                    this.stateStartTime = GameCanvas.frameCounter * 65;
                    return;
                }

                if (GameCanvas.frameCounter * 65 - this.stateStartTime > 1000L) {
                    this.attackState = STATE_SWEEP;
                    this.attackStep = -1;
                    return;
                }

                ++this.attackStep;
                if (this.attackStep % 2 == 0) {
                    this.fireAttack();
                }
                return;

            // STATE_SWEEP and any other value end here, so no further attack starts from them.
            default:
                return;
        }
    }

    /**
     * Spawns shots for the current attackState. Only the firing states call it.
     */
    private void fireAttack() {
        switch (this.attackState) {
            case STATE_VOLLEY:
                int i;
                for (i = 0; i < 6; ++i) {
                    // Each side emits six shots at ring indices 0, 20, and so on up to 100, plus
                    // attackStep % 120, so the fan turns as attackStep grows; e.g. attackStep 30
                    // gives 30 to 130.
                    GameCanvas.spawnEnemyBullet(this.posX + 21, this.posY + 10, this.posX + 21 + Missile.ringX(i * 20 + this.attackStep % 120), this.posY + 10 + Missile.ringY(i * 20 + this.attackStep % 120), 0, 5, 0);
                }

                for (i = 0; i < 6; ++i) {
                    GameCanvas.spawnEnemyBullet(this.posX - 21, this.posY + 10, this.posX - 21 + Missile.ringX(i * 20 + this.attackStep % 120), this.posY + 10 + Missile.ringY(i * 20 + this.attackStep % 120), 0, 5, 0);
                }
                return;

            case STATE_DUO:
                // Both shots aim at the player's current position, with speed 7 and shot type 4.
                GameCanvas.spawnEnemyBullet(this.posX + 13, this.posY + 13, this.player.posX, this.player.posY, 0, 7, 4);
                GameCanvas.spawnEnemyBullet(this.posX - 13, this.posY + 13, this.player.posX, this.player.posY, 0, 7, 4);
                return;

            case STATE_RELOAD_B:
                // One shot from the centre at speed 6, aimed at the player's current position.
                GameCanvas.spawnEnemyBullet(this.posX, this.posY + 10, this.player.posX, this.player.posY, 0, 6, 0);
                return;

            default:
        }
    }
}
