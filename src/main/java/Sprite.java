/*
 * Holds the position, health, lifecycle state and hit-box edges shared by enemy subclasses, along
 * with a rectangle hit test that subtracts damage and a helper that fires at the player.
 * Subclasses supply draw and update and read state, which is 100 while active and 101 after
 * hitTest drains health.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
    protected static final int VIEW_WIDTH = GameCanvas.viewWidth;
    protected static final int VIEW_HEIGHT = GameCanvas.viewHeight;
    public int posX;
    public int posY;
    public int state = 100;
    public int health;
    public int maxHealth = 0;
    public int[] hitBox;
    protected Ship player;
    protected int shotProgress;
    protected int stateFrames = 0;
    protected int shotSpeed;
    protected int boxLeft;
    protected int boxRight;
    protected int boxTop;
    protected int boxBottom;
    public static int globalCounter;

    public Sprite(Ship player, int posX, int posY) {
        this.player = player;
        this.posX = posX;
        this.posY = posY;
    }

    /**
     * hitBox indices 0 and 1 are the left and right offsets, and 2 and 3 the top and bottom
     * offsets, added to hitX and hitY.
     */
    public boolean hitTest(int damageAmount, int hitX, int hitY, int[] hitBox) {
        // For example, edges -5 and 5 at posX 50 span 45 to 55; a hit at x 40 with range -3 to 3
        // spans 37 to 43, entirely left of 45, so it misses.
        if (hitY + hitBox[2] < this.posY + this.boxTop && hitY + hitBox[3] < this.posY + this.boxTop) {
            return false;
        } else if (hitY + hitBox[2] > this.posY + this.boxBottom && hitY + hitBox[3] > this.posY + this.boxBottom) {
            return false;
        } else if (hitX + hitBox[0] < this.posX + this.boxLeft && hitX + hitBox[1] < this.posX + this.boxLeft) {
            return false;
        } else if (hitX + hitBox[0] > this.posX + this.boxRight && hitX + hitBox[1] > this.posX + this.boxRight) {
            return false;
        } else {
            // Health may go below zero; any value of zero or less sets state 101.
            this.health -= damageAmount;
            if (this.health <= 0) {
                this.state = 101;
            }

            return true;
        }
    }

    public abstract void draw(Graphics g, int offsetX, int offsetY);

    public abstract void update(int cameraX, int cameraY);

    /**
     * shotType is passed on to spawnEnemyBullet. player must be non-null.
     */
    protected void shootAt(int shotType) {
        if (this.state == 100 && this.player.state != 101) {
            // only shoot when the player is not close by
            if (this.player.posY > this.posY - VIEW_HEIGHT / 2 && this.player.posY < this.posY + VIEW_HEIGHT / 2 && this.player.posX > this.posX - VIEW_WIDTH / 2 && this.player.posX < this.posX + VIEW_WIDTH / 2) {
            } else {
                // Uses whatever shotSpeed and shotProgress currently hold, so callers set
                // shotSpeed first.
                GameCanvas.spawnEnemyBullet(this.posX, this.posY, this.player.posX, this.player.posY, this.shotProgress, this.shotSpeed, shotType);
            }
        }
    }
}
