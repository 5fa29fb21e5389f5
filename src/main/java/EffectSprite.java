/*
 * Runs a small effect sprite with a 10-by-10 hit box that shows an animated 20-pixel frame from
 * goldCoinImage while active, an explosion in state 101, and a 16-pixel coinImage frame in state
 * 109. update advances tick and frameIndex, which draw reads to pick animation frames, and turns
 * state 101 into 109 after ten explosion frames.
 */
import javax.microedition.lcdui.Graphics;

public class EffectSprite extends Sprite {
    /**
     * Frame column for each step; frameIndex moves one entry every second tick, so the four 2
     * entries keep column 2 up for eight ticks.
     */
    private static final int[] FRAME_SEQUENCE = new int[]{0, 0, 1, 1, 2, 2, 2, 2, 1, 1};

            private int frameIndex = 0;
    private int tick = 0;

    /**
     * Edges in the order hitTest reads them: left, right, top, bottom.
     */
    private int[] hitBox3 = new int[]{-5, 5, -5, 5};

    public EffectSprite(Ship player, int posX, int posY) {
        super(player, posX, posY);
        this.hitBox = this.hitBox3;

        this.health = 100;
        this.boxLeft = -5;
        this.boxRight = 5;
        this.boxTop = -5;
        this.boxBottom = 5;
    }

    public void draw(Graphics g, int offsetX, int offsetY) {
        if (g == null) {
            return;
        }

        if (GameCanvas.isOffScreen(this.posX, this.posY, 20, 20)) {
            return;
        }

        if (this.state == 100) {
            g.setClip(GameCanvas.cameraOffsetX + this.posX - offsetX - 10, this.posY - offsetY - 10, 20, 20);
            // The clip opens one 20-pixel cell, and shifting the strip left by column*20 places
            // the wanted frame inside it.
            g.drawImage(UwanFighter.goldCoinImage, GameCanvas.cameraOffsetX + this.posX - offsetX - 10 - FRAME_SEQUENCE[this.frameIndex] * 20, this.posY - 10 - offsetY, 20);
            g.setClip(GameCanvas.cameraOffsetX + 0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
            return;
        }

        if (this.state == 101) {
            // The explosion shows for stateFrames 0 to 9, and update switches to state 109 once
            // the count passes 9.
            if (this.stateFrames < 10) {
                UwanFighter.drawExplosion(g, this.posX, this.posY, offsetX, offsetY, this.stateFrames);
            } else {
                g.setClip(GameCanvas.cameraOffsetX + 0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
                return;
            }
        }

        if (this.state == 109) {
            g.setClip(GameCanvas.cameraOffsetX + this.posX - offsetX - 8, this.posY - offsetY - 8, 16, 16);
            // coinImage has five 16-pixel frames, and tick/3%5 moves one frame every three ticks;
            // e.g. tick 7 gives frame 2 and a 32-pixel shift.
            g.drawImage(UwanFighter.coinImage, GameCanvas.cameraOffsetX + this.posX - offsetX - 8 - this.tick / 3 % 5 * 16, this.posY - offsetY - 8, 20);
        }

        g.setClip(GameCanvas.cameraOffsetX + 0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
    }

    public void update(int cameraX, int cameraY) {
        ++this.tick;
        if (this.tick % 2 == 0) {
            ++this.frameIndex;
            this.frameIndex %= FRAME_SEQUENCE.length;
        }

        switch (this.state) {
            case 101:
                ++this.stateFrames;
                if (this.stateFrames > 9) {
                    this.state = 109;
                }
        }
    }
}
