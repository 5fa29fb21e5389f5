/*
 * Drives a drone whose update moves it by variant and whose draw shows it as a 25-pixel frame of
 * suicideImage. Variants 0 and 1 drop into the top fifth of the view and fire once through
 * shootAt; aimAt then fixes a line toward the player's position at that moment, and they fly along
 * it faster lower in the view. Variants 2 and 3 sway sideways while sinking one pixel a frame. In
 * state 101 the drone keeps moving while its explosion plays, and after 10 frames it enters state
 * 108.
 */
import javax.microedition.lcdui.Graphics;

public class Missile2 extends Sprite {
    /**
     * Start of the flight line set by aimAt; startY is kept relative to cameraY so the line
     * scrolls with the view.
     */
    private int startX;
    private int startY;
    /**
     * Estimated length of the direction set by aimAt; dividing by it keeps the speed about the
     * same in every direction.
     */
    private int divisor = 1;
    private int velX;
    private int velY;
    private int speed;
    /**
     * Distance along the flight line; update adds 3 to 5 per frame.
     */
    private int age = 0;
    private boolean aimed = false;
    private int variant;
    private boolean fired = false;
    private int spawnX;
    private int spawnY;
    /**
     * Sway phase for variants 2 and 3, kept in 0 to 119.
     */
    private int angle = 90;
    private int[] hitBox2 = { -7, 7, -7, 7 };

    public Missile2(Ship player, int x, int y, int variant) {
        super(player, x, y);
        this.hitBox = hitBox2;
        this.variant = variant;
        this.speed = 2;
        this.shotProgress = 0;
        this.shotSpeed = 6;
        this.spawnX = x;
        this.spawnY = y;
        // Variants 2 and above get 200 health, the others 100.
        if (variant >= 2) {
            this.health = 200;
            this.maxHealth = 200;
            if (GameCanvas.skipGuard) {
                this.health = 100;
                this.maxHealth = 100;
            }
        } else {
            this.health = 100;
            this.maxHealth = 100;
        }
        this.boxLeft = -7;
        this.boxRight = 7;
        this.boxTop = -7;
        this.boxBottom = 7;
    }

    public void draw(Graphics g, int cameraX, int cameraY) {
        if (g == null) {
            return;
        }
        switch (state) {
            case 100: {
                g.setClip(GameCanvas.cameraOffsetX + posX - cameraX - 12, posY - cameraY - 11, 25, 22);
                // Each variant is a 25-pixel-wide frame, laid side by side in suicideImage; anchor
                // 20 is Graphics.TOP | Graphics.LEFT.
                g.drawImage(UwanFighter.suicideImage,
                        GameCanvas.cameraOffsetX + posX - cameraX - 12 - 25 * variant,
                        posY - cameraY - 11,
                        20);
                g.setClip(GameCanvas.cameraOffsetX + 0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
                if (GameCanvas.skipGuard) {
                    break;
                }
                break;
            }
            case 101: {
                if (stateFrames < 10) {
                    UwanFighter.drawExplosion(g, posX, posY, cameraX, cameraY, stateFrames);
                }
                break;
            }
            default:
                break;
        }
    }

    public void update(int cameraX, int cameraY) {
        switch (state) {
            case 101: {
                stateFrames++;
                if (stateFrames > 9) {
                    state = 108;
                }
                // Odd variants drop one item partway through their explosion.
                if (stateFrames == 7 && variant % 2 == 1) {
                    GameCanvas.spawnItem(posX, posY);
                }
            }
            // falls through so the missile keeps moving while it explodes
            case 100: {
                if (variant == 0 || variant == 1) {
                    // Entry: until it passes a fifth of the view height the drone falls 2 pixels a
                    // frame, firing once after it is 5 pixels below the view top.
                    if (posY < cameraY + GameCanvas.viewHeight / 5) {
                        if (!fired && posY > cameraY + 5) {
                            shootAt(0);
                            fired = true;
                        }
                        posY += 2;
                        if (!GameCanvas.skipGuard) {
                            break;
                        }
                    }
                    // Aims once, at the player's position when the drone leaves the entry band.
                    if (!aimed && player != null) {
                        aimAt(cameraX, cameraY, player.posX, player.posY);
                        aimed = true;
                    }
                    age++;
                    // Position is recomputed from the start point each frame rather than
                    // accumulated, so rounding errors do not build up.
                    posX = startX + velX * age * speed / divisor;
                    posY = cameraY + startY + velY * age * speed / divisor;
                    // These increments set the next frame's step: age grows by 3 per frame in the
                    // top quarter, by 4 down to a third, then by 5 for even variants and 4 for odd
                    // ones.
                    if (posY < cameraY + GameCanvas.viewHeight / 4) {
                        age += 2;
                        if (!GameCanvas.skipGuard) {
                            break;
                        }
                    }
                    if (posY < cameraY + GameCanvas.viewHeight / 3) {
                        age += 3;
                        if (!GameCanvas.skipGuard) {
                            break;
                        }
                    }
                    if (variant % 2 == 0) {
                        age += 4;
                        if (!GameCanvas.skipGuard) {
                            break;
                        }
                    }
                    age += 3;
                    if (!GameCanvas.skipGuard) {
                        break;
                    }
                }
                if (variant == 2 || variant == 3) {
                    // x swings around spawnX by twice ringX of an angle that steps 2 per frame.
                    angle = (angle + 2) % 120;
                    posX = spawnX + Missile.ringX(angle) * 2;
                    posY++;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Turns the vector to (px, py) into a direction whose larger component is ±128, and sets
     * divisor to 128 plus 53/128 of the smaller component: 128 straight, 181 on a diagonal, near
     * 128 times the square root of 2. Example: an offset of (30, 40) becomes (96, 128) with
     * divisor 128 + 39 = 167, close to its true length of 160.
     */
    private void aimAt(int cameraX, int cameraY, int px, int py) {
        startX = posX;
        startY = posY - cameraY;
        velX = px - posX;
        velY = py - posY;
        // Zero components become 1, so the division by the larger absolute component is never by
        // zero.
        if (velX == 0) {
            velX = 1;
        }
        if (velY == 0) {
            velY = 1;
        }
        // Scale the direction so its larger component is 128.
        normalize: {
            if (Math.abs(velX) > Math.abs(velY)) {
                velY = 128 * velY / Math.abs(velX);
                if (velX > 0) {
                    velX = 128;
                    if (GameCanvas.skipGuard) {
                        velX = -128;
                    }
                } else {
                    velX = -128;
                }
                divisor = 128 + 53 * Math.abs(velY) / 128;
                if (!GameCanvas.skipGuard) {
                    break normalize;
                }
            }
            velX = 128 * velX / Math.abs(velY);
            if (velY > 0) {
                velY = 128;
                if (GameCanvas.skipGuard) {
                    velY = -128;
                }
            } else {
                velY = -128;
            }
            divisor = 128 + 53 * Math.abs(velX) / 128;
        }
        if (divisor == 0) {
            divisor = 1;
        }
    }
}
