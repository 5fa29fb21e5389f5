/*
 * Animates a shot that curves from its launch point around one of two mirrored 31-pixel rings and
 * then flies straight at an enemy, or flies straight from the start when no ring route is needed
 * or no enemy exists. launchAt picks an enemy from a shuffled order over UwanFighter.enemyLists,
 * skipping states 101, 108 and 109. It searches each ring for a tangent exit point with a
 * dot-product test, then sets moveMode, the exit index and a direction scaled to 128. Each tick
 * pulse advances frame and render draws: renderTrail, renderTrailAlt or renderHead draw a trail
 * about four steps long and write the head into the world's slotX and slotY for this slot. Once
 * the world's slotState for the slot reads 101, render switches to renderStages, which replays the
 * last recorded stage while the tail catches up with the frozen head.
 */
import javax.microedition.lcdui.Graphics;

public class Missile {
    /**
     * 101 means idle and makes render draw nothing; launchAt sets 100, and renderStages puts it
     * back to 101 once the tail has caught up and world.enraged is set.
     */
    public int status;
    /**
     * Tick counter that launchAt resets to 0; only pulse advances it, so render redraws the same
     * picture until pulse runs again. Every stage test in the drawing methods compares against it.
     */
    public int frame;
    /**
     * Index into the world's slotX, slotY and slotState arrays, which this missile writes its head
     * position into; aimAtEdge also uses it to pick a fixed direction, and only 0 to 3 get one.
     */
    private int slot;
    /**
     * Shared game state; when null, launchAt returns at once, so status stays 101 from the
     * constructor and render returns before touching it.
     */
    private Ship world;
    /**
     * Color of the two outer lines of every arc and segment; launchAt sets it to 255 and pulse
     * changes it each frame when pulsing is on.
     */
    private int trailColor;
    private int glowColor;
    private boolean reversed;
    /**
     * How far the head had got at the last live frame, in steps; renderStages holds the head there
     * while the tail moves up to it. In stages 4, 6, 11 and 13 it counts steps from the ring exit
     * rather than frames since launch.
     */
    private int progress;
    /**
     * Launch point on the first ring in degrees, three per ring index; the ring part of the path
     * spans angle minus this value, and launchAngleAlt plays the same part on the second ring.
     */
    private int launchAngle;
    private int launchAngleAlt;
    /**
     * Launch point in world coordinates; renderHead measures straight flight from here, and both
     * ring centres are placed relative to it.
     */
    private int posX;
    private int posY;
    /**
     * The chosen enemy's position at launch, or a point about 200 pixels away set by aimAtEdge;
     * read by the crossing searches and the direction setup.
     */
    private int targetX;
    private int targetY;
    /**
     * -1 until a route is chosen, and still -1 after a launch where every enemy was skipped, so
     * render draws nothing; 0 for the first ring, 1 for the second, 2 for the no-enemy shot, 3 for
     * a direct shot.
     */
    private int moveMode;
    /**
     * Ring index where the path leaves the ring, from findCrossingX or findCrossingY; it is 0 to
     * 119 because both searches wrap their index.
     */
    private int targetIndex;
    /**
     * targetIndex * 3, the exit in degrees; the head stays on the ring while frame * 46 is below
     * angle minus the launch angle, and drawSegment uses it to choose which side its glow lines
     * go.
     */
    private int angle;
    /**
     * Centre of the first ring, placed so the launch point lies on it at index startAngle.
     */
    private int anchorX;
    private int anchorY;
    /**
     * Centre of the second ring, placed so the launch point lies on it at index endAngle.
     */
    private int centerX;
    private int centerY;
    /**
     * Launch index on the first ring, launchAngle / 3; findCrossingX scans forward from it, and
     * endAngle does the same for findCrossingY.
     */
    private int startAngle;
    private int endAngle;
    /**
     * Last frame the head was on the ring when it left within the first four frames, 0 meaning not
     * yet recorded. stageThreeStart plays that part when the head leaves later, and stageTwoStart
     * records the frame before the tail left the ring. Each is set once per flight, and launchAt,
     * aimAt and aimAtEdge reset all three.
     */
    private int stageOneEnd;
    private int stageTwoStart;
    private int stageThreeStart;
    /**
     * Flight direction with its longer axis scaled to 128 and the shorter in proportion; the
     * position after n steps is dir * 25 * n / stepScale, computed fresh from the step count so
     * rounding never builds up frame to frame.
     */
    private int dirX;
    private int dirY;
    /**
     * Approximate length of (dirX, dirY): 128 plus 53/128 of the shorter axis, so an axis gives
     * 128 and a diagonal 181, about 128 times root 2. Dividing by it makes each step about 25
     * pixels long in any direction.
     */
    private int stepScale;
    /**
     * When set, pulse swaps trailColor among three values every frame.
     */
    private boolean pulsing;
    /**
     * Which drawing branch ran last, 0 to 15; renderStages replays that same branch once the slot
     * is marked finished.
     */
    private int stage;
    /**
     * Points per ring, three degrees apart; ring indices wrap modulo this value.
     */
    private static final int angleSteps = 120;
    /**
     * Ring radius in pixels; drawn arcs use a 62-pixel box, twice this, whose top-left corner is
     * the centre minus this value.
     */
    private static final int ringRadius = 31;
    private static final int stepLength = 25;
    private static final int segmentSpacing = 46;
    private static final int headCount = 4;
    private static final int arcOffset = 15;
    /**
     * Color of the middle line of every arc and segment, drawn at any world level.
     */
    private static final int innerColor = 65535;
    // Points of a 31 pixel ring in 120 steps, starting on the left side.
    private static final int[][] ringOffsets = {
        {
            -ringRadius, 0
        },
        {
            -30, 1
        },
        {
            -30, 3
        },
        {
            -30, 4
        },
        {
            -30, 6
        },
        {
            -29, 8
        },
        {
            -29, 9
        },
        {
            -28, 11
        },
        {
            -28, 12
        },
        {
            -27, 14
        },
        {
            -26, 15
        },
        {
            -25, 16
        },
        {
            -25, 18
        },
        {
            -24, 19
        },
        {
            -23, 20
        },
        {
            -21, 21
        },
        {
            -20, 23
        },
        {
            -19, 24
        },
        {
            -18, 25
        },
        {
            -16, 25
        },
        {
            -15, 26
        },
        {
            -14, 27
        },
        {
            -12, 28
        },
        {
            -11, 28
        },
        {
            -9, 29
        },
        {
            -8, 29
        },
        {
            -6, 30
        },
        {
            -4, 30
        },
        {
            -3, 30
        },
        {
            -1, 30
        },
        {
            0, ringRadius
        },
        {
            1, 30
        },
        {
            3, 30
        },
        {
            4, 30
        },
        {
            6, 30
        },
        {
            8, 29
        },
        {
            9, 29
        },
        {
            11, 28
        },
        {
            12, 28
        },
        {
            14, 27
        },
        {
            15, 26
        },
        {
            16, 25
        },
        {
            18, 25
        },
        {
            19, 24
        },
        {
            20, 23
        },
        {
            21, 21
        },
        {
            23, 20
        },
        {
            24, 19
        },
        {
            25, 18
        },
        {
            25, 16
        },
        {
            26, 15
        },
        {
            27, 14
        },
        {
            28, 12
        },
        {
            28, 11
        },
        {
            29, 9
        },
        {
            29, 8
        },
        {
            30, 6
        },
        {
            30, 4
        },
        {
            30, 3
        },
        {
            30, 1
        },
        {
            ringRadius, 0
        },
        {
            30, -1
        },
        {
            30, -3
        },
        {
            30, -4
        },
        {
            30, -6
        },
        {
            29, -8
        },
        {
            29, -9
        },
        {
            28, -11
        },
        {
            28, -12
        },
        {
            27, -14
        },
        {
            26, -15
        },
        {
            25, -16
        },
        {
            25, -18
        },
        {
            24, -19
        },
        {
            23, -20
        },
        {
            21, -21
        },
        {
            20, -23
        },
        {
            19, -24
        },
        {
            18, -25
        },
        {
            16, -25
        },
        {
            15, -26
        },
        {
            14, -27
        },
        {
            12, -28
        },
        {
            11, -28
        },
        {
            9, -29
        },
        {
            8, -29
        },
        {
            6, -30
        },
        {
            4, -30
        },
        {
            3, -30
        },
        {
            1, -30
        },
        {
            0, -31
        },
        {
            -1, -30
        },
        {
            -3, -30
        },
        {
            -4, -30
        },
        {
            -6, -30
        },
        {
            -8, -29
        },
        {
            -9, -29
        },
        {
            -11, -28
        },
        {
            -12, -28
        },
        {
            -14, -27
        },
        {
            -15, -26
        },
        {
            -16, -25
        },
        {
            -18, -25
        },
        {
            -19, -24
        },
        {
            -20, -23
        },
        {
            -21, -21
        },
        {
            -23, -20
        },
        {
            -24, -19
        },
        {
            -25, -18
        },
        {
            -25, -16
        },
        {
            -26, -15
        },
        {
            -27, -14
        },
        {
            -28, -12
        },
        {
            -28, -11
        },
        {
            -29, -9
        },
        {
            -29, -8
        },
        {
            -30, -6
        },
        {
            -30, -4
        },
        {
            -30, -3
        },
        {
            -30, -1
        }
    };
    // The same ring mirrored horizontally, starting on the right side.
    private static final int[][] ringOffsetsAlt = {
        {
            ringRadius, 0
        },
        {
            30, 1
        },
        {
            30, 3
        },
        {
            30, 4
        },
        {
            30, 6
        },
        {
            29, 8
        },
        {
            29, 9
        },
        {
            28, 11
        },
        {
            28, 12
        },
        {
            27, 14
        },
        {
            26, 15
        },
        {
            25, 16
        },
        {
            25, 18
        },
        {
            24, 19
        },
        {
            23, 20
        },
        {
            21, 21
        },
        {
            20, 23
        },
        {
            19, 24
        },
        {
            18, 25
        },
        {
            16, 25
        },
        {
            15, 26
        },
        {
            14, 27
        },
        {
            12, 28
        },
        {
            11, 28
        },
        {
            9, 29
        },
        {
            8, 29
        },
        {
            6, 30
        },
        {
            4, 30
        },
        {
            3, 30
        },
        {
            1, 30
        },
        {
            0, ringRadius
        },
        {
            -1, 30
        },
        {
            -3, 30
        },
        {
            -4, 30
        },
        {
            -6, 30
        },
        {
            -8, 29
        },
        {
            -9, 29
        },
        {
            -11, 28
        },
        {
            -12, 28
        },
        {
            -14, 27
        },
        {
            -15, 26
        },
        {
            -16, 25
        },
        {
            -18, 25
        },
        {
            -19, 24
        },
        {
            -20, 23
        },
        {
            -21, 21
        },
        {
            -23, 20
        },
        {
            -24, 19
        },
        {
            -25, 18
        },
        {
            -25, 16
        },
        {
            -26, 15
        },
        {
            -27, 14
        },
        {
            -28, 12
        },
        {
            -28, 11
        },
        {
            -29, 9
        },
        {
            -29, 8
        },
        {
            -30, 6
        },
        {
            -30, 4
        },
        {
            -30, 3
        },
        {
            -30, 1
        },
        {
            -ringRadius, 0
        },
        {
            -30, -1
        },
        {
            -30, -3
        },
        {
            -30, -4
        },
        {
            -30, -6
        },
        {
            -29, -8
        },
        {
            -29, -9
        },
        {
            -28, -11
        },
        {
            -28, -12
        },
        {
            -27, -14
        },
        {
            -26, -15
        },
        {
            -25, -16
        },
        {
            -25, -18
        },
        {
            -24, -19
        },
        {
            -23, -20
        },
        {
            -21, -21
        },
        {
            -20, -23
        },
        {
            -19, -24
        },
        {
            -18, -25
        },
        {
            -16, -25
        },
        {
            -15, -26
        },
        {
            -14, -27
        },
        {
            -12, -28
        },
        {
            -11, -28
        },
        {
            -9, -29
        },
        {
            -8, -29
        },
        {
            -6, -30
        },
        {
            -4, -30
        },
        {
            -3, -30
        },
        {
            -1, -30
        },
        {
            0, -31
        },
        {
            1, -30
        },
        {
            3, -30
        },
        {
            4, -30
        },
        {
            6, -30
        },
        {
            8, -29
        },
        {
            9, -29
        },
        {
            11, -28
        },
        {
            12, -28
        },
        {
            14, -27
        },
        {
            15, -26
        },
        {
            16, -25
        },
        {
            18, -25
        },
        {
            19, -24
        },
        {
            20, -23
        },
        {
            21, -21
        },
        {
            23, -20
        },
        {
            24, -19
        },
        {
            25, -18
        },
        {
            25, -16
        },
        {
            26, -15
        },
        {
            27, -14
        },
        {
            28, -12
        },
        {
            28, -11
        },
        {
            29, -9
        },
        {
            29, -8
        },
        {
            30, -6
        },
        {
            30, -4
        },
        {
            30, -3
        },
        {
            30, -1
        }
    };
    
    /**
     * Creates an idle missile (status 101). launchAngle and launchAngleAlt are angles in degrees;
     * dividing by 3 gives indices into the 120-point rings, e.g. 90 gives index 30, the bottom of
     * either ring.
     */
    public Missile(Ship world, boolean reversed, int launchAngle, int launchAngleAlt, int slot) {
        // world may be null; launchAt then leaves the missile idle, so render draws nothing.
        this.world = world;
        this.launchAngle = launchAngle;
        this.launchAngleAlt = launchAngleAlt;
        this.reversed = reversed;
        this.slot = slot;
        this.startAngle = launchAngle / 3;
        this.endAngle = launchAngleAlt / 3;
        this.status = 101;
    }
    
    /**
     * Adding angleSteps before the modulo maps indices from -120 upward into range, e.g. -1 gives
     * 119, the point (-30, -1).
     */
    public static int ringX(int index) {
        return ringOffsets[(index + angleSteps) % angleSteps][0];
    }
    
    /**
     * Same wrapping as ringX, returning the y offset.
     */
    public static int ringY(int index) {
        return ringOffsets[(index + angleSteps) % angleSteps][1];
    }
    
    /**
     * Launch with a fixed trail color, without the per-frame color cycling.
     */
    public void launch(int x, int y) {
        this.launchAt(x, y, false);
    }
    
    /**
     * Starts a flight from (x, y): resets frame and colors, marks the slot 100 in the world,
     * places both rings around the launch point, then takes the first eligible enemy from a
     * shuffled order and chooses a ring route or a direct shot. It must run before render for
     * moveMode and the direction fields to mean anything.
     */
    public void launchAt(int x, int y, boolean pulsing) {
        if (this.world == null) {
            return;
        }
        this.posX = x;
        this.posY = y;
        this.moveMode = -1;
        this.frame = 0;
        this.status = 100;
        this.trailColor = 255;
        this.glowColor = 255;
        this.pulsing = pulsing;
        // The slot holds the launch point until the first render moves it to the head.
        this.world.slotX[this.slot] = x;
        this.world.slotY[this.slot] = y;
        this.world.slotState[this.slot] = 100;
        // Subtracting the ring offset at the launch index places the centre so the launch point
        // sits on the ring at startAngle. E.g. startAngle 0 has offset (-31, 0), so the centre is
        // 31 pixels right of the launch point.
        this.anchorX = x - ringOffsets[(this.startAngle + angleSteps) % angleSteps][0];
        this.anchorY = y - ringOffsets[(this.startAngle + angleSteps) % angleSteps][1];
        // The second ring is mirrored: at endAngle 0 its offset is (31, 0), so its centre lies 31
        // pixels left of the launch point, and the two rings curl to opposite sides of it.
        this.centerX = x - ringOffsetsAlt[(this.endAngle + angleSteps) % angleSteps][0];
        this.centerY = y - ringOffsetsAlt[(this.endAngle + angleSteps) % angleSteps][1];
        // Only lists 0 to 2 are counted; with none in any of them the shot takes a fixed direction
        // chosen by slot.
        final int enemyCount = UwanFighter.enemyLists[0].size() + UwanFighter.enemyLists[1].size() + UwanFighter.enemyLists[2].size();
        if (enemyCount == 0) {
            this.aimAtEdge();
            return;
        }
        // each entry encodes list * 100 + position in that list
        final int[] enemyOrder = new int[enemyCount];
        int orderIndex = 0;
        for (int segment = 0; segment < UwanFighter.enemyLists.length; ++segment) {
            for (int entry = 0; entry < UwanFighter.enemyLists[segment].size(); ++entry) {
                // Decoding with / 100 and % 100 below gives back the list and position only while
                // each list holds fewer than 100 entries.
                enemyOrder[orderIndex++] = segment * 100 + entry;
            }
        }
        if (enemyCount >= 2) {
            // Seventy-seven swaps of two random positions shuffle the order, so which eligible
            // enemy is picked varies between launches. With a single enemy every swap would leave
            // the array unchanged, so the shuffle is skipped.
            for (int round = 0; round < 77; ++round) {
                final int swapA = Math.abs(UwanFighter.random.nextInt()) % enemyCount;
                final int swapB = Math.abs(UwanFighter.random.nextInt()) % enemyCount;
                final int tmp = enemyOrder[swapA];
                enemyOrder[swapA] = enemyOrder[swapB];
                enemyOrder[swapB] = tmp;
            }
        }
        for (int idx = 0; idx < enemyOrder.length; ++idx) {
            final Sprite candidate = (Sprite) UwanFighter.enemyLists[enemyOrder[idx] / 100].elementAt(enemyOrder[idx] % 100);
            // Enemies in state 101, 108 or 109 are passed over; if every one is, the loop ends
            // with moveMode still -1 and render draws nothing for this flight.
            if (candidate.state == 101 || candidate.state == 108 || candidate.state == 109) {
                continue;
            }
            this.targetX = candidate.posX;
            this.targetY = candidate.posY;
            int xCrossing = -1;
            int yCrossing = -1;
            // The tangent search runs only when the target lies outside the first ring's 62-pixel
            // square; inside it the crossing stays -1.
            if (this.targetX < this.anchorX - ringRadius || this.targetX > this.anchorX + ringRadius || this.targetY < this.anchorY - ringRadius || this.targetY > this.anchorY + ringRadius) {
                xCrossing = this.findCrossingX();
            }
            // Same square test for the second ring around centerX, centerY.
            if (this.targetX < this.centerX - ringRadius || this.targetX > this.centerX + ringRadius || this.targetY < this.centerY - ringRadius || this.targetY > this.centerY + ringRadius) {
                yCrossing = this.findCrossingY();
            }
            // Neither ring yields a crossing, so the missile flies straight from the launch point
            // at the enemy.
            if (xCrossing == -1 && yCrossing == -1) {
                this.aimAt(candidate.posX, candidate.posY);
                return;
            }
            // Picks the ring whose exit index is nearer its launch index, measured without
            // wrapping, so the shorter curve wins; on a tie, or when only the second ring has a
            // crossing, the second ring is used. E.g. xCrossing 40 from startAngle 0 against
            // yCrossing 20 from endAngle 10 compares 40 with 10 and picks the second ring.
            final boolean chooseY = xCrossing == -1 || (yCrossing != -1 && Math.abs(xCrossing - this.startAngle) >= Math.abs(yCrossing - this.endAngle));
            if (!chooseY) {
                this.targetIndex = xCrossing;
                this.moveMode = 0;
                this.computeRingDirection();
            } else {
                this.targetIndex = yCrossing;
                this.moveMode = 1;
                this.computeRingDirectionAlt();
            }
            // The exit in degrees; at 46 degrees per frame the head reaches it after about (angle
            // minus launch angle) / 46 frames.
            this.angle = this.targetIndex * 3;
            // Zero marks each frame marker as not yet recorded for the drawing stages.
            this.stageOneEnd = 0;
            this.stageTwoStart = 0;
            this.stageThreeStart = 0;
            return;
        }
    }
    
    // Direction from the ring exit point to the target, scaled so the longer axis is 128.
    private void computeRingDirection() {
        this.dirX = this.targetX - (this.anchorX + ringOffsets[this.targetIndex][0]);
        this.dirY = this.targetY - (this.anchorY + ringOffsets[this.targetIndex][1]);
        // A zero component is bumped to 1 so the scaling below never divides by zero when the
        // target lies level with, or straight above or below, the exit point.
        if (this.dirX == 0) {
            this.dirX = 1;
        }
        if (this.dirY == 0) {
            this.dirY = 1;
        }
        int absX;
        int absY;
        // Example: a target 100 right and 100 down from the exit gives dirX and dirY 128 and
        // stepScale 128 + 53 = 181, so each step moves 128 * 25 / 181 = 17 pixels on each axis,
        // about 24 pixels along the diagonal.
        if (Math.abs(this.dirX) > Math.abs(this.dirY)) {
            this.dirY = 128 * this.dirY / Math.abs(this.dirX);
            this.dirX = this.dirX > 0 ? 128 : -128;
            absY = Math.abs(this.dirY);
            // 53/128 is close to root 2 minus 1, so stepScale grows from 128 on an axis to 181 on
            // a diagonal.
            this.stepScale = 128 + 53 * absY / 128;
        } else {
            this.dirX = 128 * this.dirX / Math.abs(this.dirY);
            this.dirY = this.dirY > 0 ? 128 : -128;
            absX = Math.abs(this.dirX);
            this.stepScale = 128 + 53 * absX / 128;
        }
        if (this.stepScale == 0) {
            this.stepScale = 1;
        }
    }
    
    /**
     * Same scaling as computeRingDirection, measured from the exit point on the second ring around
     * centerX, centerY.
     */
    private void computeRingDirectionAlt() {
        this.dirX = this.targetX - (this.centerX + ringOffsetsAlt[this.targetIndex][0]);
        this.dirY = this.targetY - (this.centerY + ringOffsetsAlt[this.targetIndex][1]);
        if (this.dirX == 0) {
            this.dirX = 1;
        }
        if (this.dirY == 0) {
            this.dirY = 1;
        }
        int absX;
        int absY;
        if (Math.abs(this.dirX) > Math.abs(this.dirY)) {
            this.dirY = 128 * this.dirY / Math.abs(this.dirX);
            this.dirX = this.dirX > 0 ? 128 : -128;
            absY = Math.abs(this.dirY);
            this.stepScale = 128 + 53 * absY / 128;
        } else {
            this.dirX = 128 * this.dirX / Math.abs(this.dirY);
            this.dirY = this.dirY > 0 ? 128 : -128;
            absX = Math.abs(this.dirX);
            this.stepScale = 128 + 53 * absX / 128;
        }
        if (this.stepScale == 0) {
            this.stepScale = 1;
        }
    }
    
    /**
     * Advances the animation by one frame; render reads frame but never changes it, so nothing
     * moves unless this is called between draws.
     */
    public void pulse() {
        ++this.frame;
        if (!this.pulsing) {
            return;
        }
        // frame % 3 cycles the trail color through three values, one per tick; glowColor is set to
        // the same value.
        switch (this.frame % 3) {
            case 0: {
                this.trailColor = 255;
                this.glowColor = 255;
                break;
            }
            case 1: {
                this.trailColor = 16711680;
                this.glowColor = 16711680;
                break;
            }
            case 2: {
                this.trailColor = 65280;
                this.glowColor = 65280;
                break;
            }
            default: {
            }
        }
    }
    
    /**
     * Draws the current frame: nothing while idle, the finishing animation once the world has set
     * this slot's state to 101, otherwise the live branch for moveMode. The live branches record
     * stage and progress and write the head to the slot, which renderStages relies on later.
     */
    public void render(final Graphics graphics, int scrollX, int scrollY) {
        if (this.status == 101) {
            return;
        }
        // Once the slot state reads 101 the live branches no longer run, so the slot position
        // stays at the last head and progress stops changing.
        if (this.world.slotState[this.slot] == 101) {
            this.renderStages(graphics, scrollX, scrollY);
            return;
        }
        switch (this.moveMode) {
            case 0: {
                this.renderTrail(graphics, scrollX, scrollY);
                break;
            }
            case 1: {
                this.renderTrailAlt(graphics, scrollX, scrollY);
                break;
            }
            case 2:
            case 3: {
                this.renderHead(graphics, scrollX, scrollY);
                break;
            }
            // moveMode -1 draws nothing.
            default: 
        }
    }
    
    // Redraws the last recorded stage while the slot is finishing.
    private void renderStages(final Graphics graphics, int scrollX, int scrollY) {
        // Each case mirrors the live stage of the same number, but the head stays where progress
        // put it while the tail keeps moving with frame. When the tail reaches the head the case
        // draws nothing more.
        switch (this.stage) {
            case 0: {
                // Tail still at the launch point: the whole arc from launch to the frozen head.
                if (this.frame <= 4) {
                    this.drawArc(graphics, this.anchorX - ringRadius, this.anchorY - ringRadius, 62, 62, 195 + this.launchAngle, this.progress * 46 - 15, scrollX, scrollY);
                    return;
                }
                // The arc start moves 46 degrees per frame after frame 4 while its end stays at
                // the head, so it shrinks to nothing at frame 4 + progress. E.g. progress 3 draws
                // sweeps of 77 and 31 degrees at frames 5 and 6 and stops at 7.
                if (this.frame < 4 + this.progress) {
                    this.drawArc(graphics, this.anchorX - ringRadius, this.anchorY - ringRadius, 62, 62, 195 + this.launchAngle + (this.frame - 4) * 46, this.progress * 46 - 15 - (this.frame - 4) * 46, scrollX, scrollY);
                    return;
                }
                // With the tail caught up, status returns to 101 only when world.enraged is set;
                // otherwise it stays 100 and later calls reach this point drawing nothing. Every
                // other case ends the same way.
                if (this.world.enraged) {
                    this.status = 101;
                }
                break;
            }
            case 1: {
                // Head had left the ring by frame 4: the full arc up to the exit plus the straight
                // part.
                if (this.frame <= 4) {
                    this.drawArc(graphics, this.anchorX - ringRadius, this.anchorY - ringRadius, 62, 62, 195 + this.launchAngle, this.angle - this.launchAngle - 15, scrollX, scrollY);
                    // The straight part keeps its recorded length, progress minus stageOneEnd
                    // steps from the exit, while the arc is still whole.
                    final int stageXEnd = this.anchorX + ringOffsets[this.targetIndex][0] + this.dirX * 25 * (this.progress - this.stageOneEnd) / this.stepScale;
                    final int stageYEnd = this.anchorY + ringOffsets[this.targetIndex][1] + this.dirY * 25 * (this.progress - this.stageOneEnd) / this.stepScale;
                    this.drawSegment(graphics, this.anchorX + ringOffsets[this.targetIndex][0], this.anchorY + ringOffsets[this.targetIndex][1], stageXEnd, stageYEnd, scrollX, scrollY);
                    return;
                }
                // Tail still on the ring: the arc from the tail to the exit, which ends at 180 +
                // angle, plus the unchanged straight part.
                if (this.frame < 4 + this.stageOneEnd) {
                    final int sweep = this.angle - this.launchAngle - 15 - (this.frame - 4) * 46;
                    this.drawArc(graphics, this.anchorX - ringRadius, this.anchorY - ringRadius, 62, 62, 180 + this.angle - sweep, sweep, scrollX, scrollY);
                    final int stageBEndX = this.anchorX + ringOffsets[this.targetIndex][0] + this.dirX * 25 * (this.progress - this.stageOneEnd) / this.stepScale;
                    final int stageBEnd = this.anchorY + ringOffsets[this.targetIndex][1] + this.dirY * 25 * (this.progress - this.stageOneEnd) / this.stepScale;
                    this.drawSegment(graphics, this.anchorX + ringOffsets[this.targetIndex][0], this.anchorY + ringOffsets[this.targetIndex][1], stageBEndX, stageBEnd, scrollX, scrollY);
                    return;
                }
                // Tail on the straight part: it sits frame minus (4 + stageOneEnd) steps past the
                // exit, the head still progress minus stageOneEnd steps out.
                if (this.frame < 4 + this.progress) {
                    this.drawSegment(graphics, this.anchorX + ringOffsets[this.targetIndex][0] + this.dirX * 25 * (this.frame - (4 + this.stageOneEnd)) / this.stepScale, this.anchorY + ringOffsets[this.targetIndex][1] + this.dirY * 25 * (this.frame - (4 + this.stageOneEnd)) / this.stepScale, this.anchorX + ringOffsets[this.targetIndex][0] + this.dirX * 25 * (this.progress - this.stageOneEnd) / this.stepScale, this.anchorY + ringOffsets[this.targetIndex][1] + this.dirY * 25 * (this.progress - this.stageOneEnd) / this.stepScale, scrollX, scrollY);
                    return;
                }
                if (this.world.enraged) {
                    this.status = 101;
                }
                break;
            }
            case 2: {
                // Arc-only trail: the same shrinking arc as the live stage 2, ending where the
                // head was at frame progress.
                if (this.frame < this.progress + 4) {
                    this.drawArc(graphics, this.anchorX - ringRadius, this.anchorY - ringRadius, 62, 62, 195 + this.launchAngle + (this.frame - 4) * 46, (this.progress + 4 - this.frame) * 46 - 15, scrollX, scrollY);
                    return;
                }
                if (this.world.enraged) {
                    this.status = 101;
                }
                break;
            }
            case 3: {
                // Uses stageThreeStart, the last on-ring frame for a head that left after frame 4,
                // where cases 1 and 5 use stageOneEnd.
                if (this.frame < 4 + this.stageThreeStart) {
                    final int sweep = this.angle - this.launchAngle - 15 - (this.frame - 4) * 46;
                    this.drawArc(graphics, this.anchorX - ringRadius, this.anchorY - ringRadius, 62, 62, 180 + this.angle - sweep, sweep, scrollX, scrollY);
                    final int stageBEndX = this.anchorX + ringOffsets[this.targetIndex][0] + this.dirX * 25 * (this.progress - this.stageThreeStart) / this.stepScale;
                    final int stageBEnd = this.anchorY + ringOffsets[this.targetIndex][1] + this.dirY * 25 * (this.progress - this.stageThreeStart) / this.stepScale;
                    this.drawSegment(graphics, this.anchorX + ringOffsets[this.targetIndex][0], this.anchorY + ringOffsets[this.targetIndex][1], stageBEndX, stageBEnd, scrollX, scrollY);
                    return;
                }
                if (this.frame < 4 + this.progress) {
                    this.drawSegment(graphics, this.anchorX + ringOffsets[this.targetIndex][0] + this.dirX * 25 * (this.frame - (4 + this.stageThreeStart)) / this.stepScale, this.anchorY + ringOffsets[this.targetIndex][1] + this.dirY * 25 * (this.frame - (4 + this.stageThreeStart)) / this.stepScale, this.anchorX + ringOffsets[this.targetIndex][0] + this.dirX * 25 * (this.progress - this.stageThreeStart) / this.stepScale, this.anchorY + ringOffsets[this.targetIndex][1] + this.dirY * 25 * (this.progress - this.stageThreeStart) / this.stepScale, scrollX, scrollY);
                    return;
                }
                if (this.world.enraged) {
                    this.status = 101;
                }
                break;
            }
            case 4: {
                // Both ends already on the straight part: tail frame minus stageTwoStart steps
                // out, head progress steps out, both from the exit.
                if (this.frame - this.stageTwoStart < this.progress) {
                    this.drawSegment(graphics, this.anchorX + ringOffsets[this.targetIndex][0] + this.dirX * 25 * (this.frame - this.stageTwoStart) / this.stepScale, this.anchorY + ringOffsets[this.targetIndex][1] + this.dirY * 25 * (this.frame - this.stageTwoStart) / this.stepScale, this.anchorX + ringOffsets[this.targetIndex][0] + this.dirX * 25 * this.progress / this.stepScale, this.anchorY + ringOffsets[this.targetIndex][1] + this.dirY * 25 * this.progress / this.stepScale, scrollX, scrollY);
                    return;
                }
                if (this.world.enraged) {
                    this.status = 101;
                }
                break;
            }
            case 5: {
                // Same as the later part of case 1: the head had left the ring by frame 4, and the
                // tail is still working along the arc.
                if (this.frame < 4 + this.stageOneEnd) {
                    final int sweep = this.angle - this.launchAngle - 15 - (this.frame - 4) * 46;
                    this.drawArc(graphics, this.anchorX - ringRadius, this.anchorY - ringRadius, 62, 62, 180 + this.angle - sweep, sweep, scrollX, scrollY);
                    final int stageBEndX = this.anchorX + ringOffsets[this.targetIndex][0] + this.dirX * 25 * (this.progress - this.stageOneEnd) / this.stepScale;
                    final int stageBEnd = this.anchorY + ringOffsets[this.targetIndex][1] + this.dirY * 25 * (this.progress - this.stageOneEnd) / this.stepScale;
                    this.drawSegment(graphics, this.anchorX + ringOffsets[this.targetIndex][0], this.anchorY + ringOffsets[this.targetIndex][1], stageBEndX, stageBEnd, scrollX, scrollY);
                    return;
                }
                if (this.frame < 4 + this.progress) {
                    this.drawSegment(graphics, this.anchorX + ringOffsets[this.targetIndex][0] + this.dirX * 25 * (this.frame - (4 + this.stageOneEnd)) / this.stepScale, this.anchorY + ringOffsets[this.targetIndex][1] + this.dirY * 25 * (this.frame - (4 + this.stageOneEnd)) / this.stepScale, this.anchorX + ringOffsets[this.targetIndex][0] + this.dirX * 25 * (this.progress - this.stageOneEnd) / this.stepScale, this.anchorY + ringOffsets[this.targetIndex][1] + this.dirY * 25 * (this.progress - this.stageOneEnd) / this.stepScale, scrollX, scrollY);
                    return;
                }
                if (this.world.enraged) {
                    this.status = 101;
                }
                break;
            }
            case 6: {
                // Same as case 4, with progress counted from stageOneEnd by the live stage 6.
                if (this.frame - this.stageTwoStart < this.progress) {
                    this.drawSegment(graphics, this.anchorX + ringOffsets[this.targetIndex][0] + this.dirX * 25 * (this.frame - this.stageTwoStart) / this.stepScale, this.anchorY + ringOffsets[this.targetIndex][1] + this.dirY * 25 * (this.frame - this.stageTwoStart) / this.stepScale, this.anchorX + ringOffsets[this.targetIndex][0] + this.dirX * 25 * this.progress / this.stepScale, this.anchorY + ringOffsets[this.targetIndex][1] + this.dirY * 25 * this.progress / this.stepScale, scrollX, scrollY);
                    return;
                }
                if (this.world.enraged) {
                    this.status = 101;
                }
                break;
            }
            // Cases 7 to 13 repeat 0 to 6 on the second ring. Its index i sits at arc angle -3i,
            // so starts are negated and negative sweeps turn clockwise.
            case 7: {
                if (this.frame <= 4) {
                    this.drawArc(graphics, this.centerX - ringRadius, this.centerY - ringRadius, 62, 62, -this.launchAngleAlt - 15, -(this.progress * 46) + 15, scrollX, scrollY);
                    return;
                }
                if (this.frame < 4 + this.progress) {
                    this.drawArc(graphics, this.centerX - ringRadius, this.centerY - ringRadius, 62, 62, -this.launchAngleAlt - 15 - (this.frame - 4) * 46, -(this.progress * 46) + 15 + (this.frame - 4) * 46, scrollX, scrollY);
                    return;
                }
                if (this.world.enraged) {
                    this.status = 101;
                }
                break;
            }
            case 8: {
                // Second-ring version of case 1: the full clockwise arc to the exit at -angle plus
                // the straight part from the exit on the mirrored ring.
                if (this.frame <= 4) {
                    this.drawArc(graphics, this.centerX - ringRadius, this.centerY - ringRadius, 62, 62, -this.launchAngleAlt - 15, -(this.angle - this.launchAngleAlt) + 15, scrollX, scrollY);
                    final int stageXEnd = this.centerX + ringOffsetsAlt[this.targetIndex][0] + this.dirX * 25 * (this.progress - this.stageOneEnd) / this.stepScale;
                    final int stageYEnd = this.centerY + ringOffsetsAlt[this.targetIndex][1] + this.dirY * 25 * (this.progress - this.stageOneEnd) / this.stepScale;
                    this.drawSegmentAlt(graphics, this.centerX + ringOffsetsAlt[this.targetIndex][0], this.centerY + ringOffsetsAlt[this.targetIndex][1], stageXEnd, stageYEnd, scrollX, scrollY);
                    return;
                }
                if (this.frame < 4 + this.stageOneEnd) {
                    final int sweep = this.angle - this.launchAngleAlt - 15 - (this.frame - 4) * 46;
                    this.drawArc(graphics, this.centerX - ringRadius, this.centerY - ringRadius, 62, 62, -this.angle + sweep, -sweep, scrollX, scrollY);
                    final int stageBEndX = this.centerX + ringOffsetsAlt[this.targetIndex][0] + this.dirX * 25 * (this.progress - this.stageOneEnd) / this.stepScale;
                    final int stageBEnd = this.centerY + ringOffsetsAlt[this.targetIndex][1] + this.dirY * 25 * (this.progress - this.stageOneEnd) / this.stepScale;
                    this.drawSegmentAlt(graphics, this.centerX + ringOffsetsAlt[this.targetIndex][0], this.centerY + ringOffsetsAlt[this.targetIndex][1], stageBEndX, stageBEnd, scrollX, scrollY);
                    return;
                }
                if (this.frame < 4 + this.progress) {
                    this.drawSegment(graphics, this.centerX + ringOffsetsAlt[this.targetIndex][0] + this.dirX * 25 * (this.frame - (4 + this.stageOneEnd)) / this.stepScale, this.centerY + ringOffsetsAlt[this.targetIndex][1] + this.dirY * 25 * (this.frame - (4 + this.stageOneEnd)) / this.stepScale, this.centerX + ringOffsetsAlt[this.targetIndex][0] + this.dirX * 25 * (this.progress - this.stageOneEnd) / this.stepScale, this.centerY + ringOffsetsAlt[this.targetIndex][1] + this.dirY * 25 * (this.progress - this.stageOneEnd) / this.stepScale, scrollX, scrollY);
                    return;
                }
                if (this.world.enraged) {
                    this.status = 101;
                }
                break;
            }
            case 9: {
                // Second-ring version of case 2; the negative sweep shrinks toward zero as frame
                // grows.
                if (this.frame < 4 + this.progress) {
                    this.drawArc(graphics, this.centerX - ringRadius, this.centerY - ringRadius, 62, 62, -this.launchAngleAlt - 15 - (this.frame - 4) * 46, -(this.progress * 46) + 15 + (this.frame - 4) * 46, scrollX, scrollY);
                    return;
                }
                if (this.world.enraged) {
                    this.status = 101;
                }
                break;
            }
            case 10: {
                // Second-ring version of case 3, with stageThreeStart as the last on-ring frame.
                if (this.frame < 4 + this.stageThreeStart) {
                    final int sweep = this.angle - this.launchAngleAlt - 15 - (this.frame - 4) * 46;
                    this.drawArc(graphics, this.centerX - ringRadius, this.centerY - ringRadius, 62, 62, -this.angle + sweep, -sweep, scrollX, scrollY);
                    final int stageBEndX = this.centerX + ringOffsetsAlt[this.targetIndex][0] + this.dirX * 25 * (this.progress - this.stageThreeStart) / this.stepScale;
                    final int stageBEnd = this.centerY + ringOffsetsAlt[this.targetIndex][1] + this.dirY * 25 * (this.progress - this.stageThreeStart) / this.stepScale;
                    this.drawSegmentAlt(graphics, this.centerX + ringOffsetsAlt[this.targetIndex][0], this.centerY + ringOffsetsAlt[this.targetIndex][1], stageBEndX, stageBEnd, scrollX, scrollY);
                    return;
                }
                if (this.frame < 4 + this.progress) {
                    this.drawSegment(graphics, this.centerX + ringOffsetsAlt[this.targetIndex][0] + this.dirX * 25 * (this.frame - (4 + this.stageThreeStart)) / this.stepScale, this.centerY + ringOffsetsAlt[this.targetIndex][1] + this.dirY * 25 * (this.frame - (4 + this.stageThreeStart)) / this.stepScale, this.centerX + ringOffsetsAlt[this.targetIndex][0] + this.dirX * 25 * (this.progress - this.stageThreeStart) / this.stepScale, this.centerY + ringOffsetsAlt[this.targetIndex][1] + this.dirY * 25 * (this.progress - this.stageThreeStart) / this.stepScale, scrollX, scrollY);
                    return;
                }
                if (this.world.enraged) {
                    this.status = 101;
                }
                break;
            }
            case 11: {
                // Second-ring version of case 4: both ends on the straight part.
                if (this.frame - this.stageTwoStart < this.progress) {
                    this.drawSegmentAlt(graphics, this.centerX + ringOffsetsAlt[this.targetIndex][0] + this.dirX * 25 * (this.frame - this.stageTwoStart) / this.stepScale, this.centerY + ringOffsetsAlt[this.targetIndex][1] + this.dirY * 25 * (this.frame - this.stageTwoStart) / this.stepScale, this.centerX + ringOffsetsAlt[this.targetIndex][0] + this.dirX * 25 * this.progress / this.stepScale, this.centerY + ringOffsetsAlt[this.targetIndex][1] + this.dirY * 25 * this.progress / this.stepScale, scrollX, scrollY);
                    return;
                }
                if (this.world.enraged) {
                    this.status = 101;
                }
                break;
            }
            case 12: {
                if (this.frame < 4 + this.stageOneEnd) {
                    final int sweep = this.angle - this.launchAngleAlt - 15 - (this.frame - 4) * 46;
                    this.drawArc(graphics, this.centerX - ringRadius, this.centerY - ringRadius, 62, 62, -this.angle + sweep, -sweep, scrollX, scrollY);
                    final int stageBEndX = this.centerX + ringOffsetsAlt[this.targetIndex][0] + this.dirX * 25 * (this.progress - this.stageOneEnd) / this.stepScale;
                    final int stageBEnd = this.centerY + ringOffsetsAlt[this.targetIndex][1] + this.dirY * 25 * (this.progress - this.stageOneEnd) / this.stepScale;
                    this.drawSegmentAlt(graphics, this.centerX + ringOffsetsAlt[this.targetIndex][0], this.centerY + ringOffsetsAlt[this.targetIndex][1], stageBEndX, stageBEnd, scrollX, scrollY);
                    return;
                }
                if (this.frame < 4 + this.progress) {
                    this.drawSegment(graphics, this.centerX + ringOffsetsAlt[this.targetIndex][0] + this.dirX * 25 * (this.frame - (4 + this.stageOneEnd)) / this.stepScale, this.centerY + ringOffsetsAlt[this.targetIndex][1] + this.dirY * 25 * (this.frame - (4 + this.stageOneEnd)) / this.stepScale, this.centerX + ringOffsetsAlt[this.targetIndex][0] + this.dirX * 25 * (this.progress - this.stageOneEnd) / this.stepScale, this.centerY + ringOffsetsAlt[this.targetIndex][1] + this.dirY * 25 * (this.progress - this.stageOneEnd) / this.stepScale, scrollX, scrollY);
                    return;
                }
                if (this.world.enraged) {
                    this.status = 101;
                }
                break;
            }
            case 13: {
                if (this.frame - this.stageTwoStart < this.progress) {
                    this.drawSegmentAlt(graphics, this.centerX + ringOffsetsAlt[this.targetIndex][0] + this.dirX * 25 * (this.frame - this.stageTwoStart) / this.stepScale, this.centerY + ringOffsetsAlt[this.targetIndex][1] + this.dirY * 25 * (this.frame - this.stageTwoStart) / this.stepScale, this.centerX + ringOffsetsAlt[this.targetIndex][0] + this.dirX * 25 * this.progress / this.stepScale, this.centerY + ringOffsetsAlt[this.targetIndex][1] + this.dirY * 25 * this.progress / this.stepScale, scrollX, scrollY);
                    return;
                }
                if (this.world.enraged) {
                    this.status = 101;
                }
                break;
            }
            // Straight shot: up to frame 4 the tail is held half a step out from the launch point;
            // afterwards it sits frame minus 3 steps out and drawing stops once it reaches the
            // head at progress steps.
            case 14: {
                if (this.frame <= 4) {
                    // Dividing by 2 * stepScale halves the step, so the tail sits about 12 pixels
                    // from the launch point.
                    int lineStartX = this.posX + this.dirX * 25 / (2 * this.stepScale);
                    int stageYEnd = this.posY + this.dirY * 25 / (2 * this.stepScale);
                    final int lineEndX = this.posX + this.dirX * 25 * this.progress / this.stepScale;
                    final int stageAEnd = this.posY + this.dirY * 25 * this.progress / this.stepScale;
                    // Three parallel lines shifted 0 to 2 pixels sideways, to the left when flying
                    // right and to the right otherwise; these are drawn at every world level.
                    if (this.dirX > 0) {
                        graphics.setColor(this.trailColor);
                        graphics.drawLine(GameCanvas.cameraOffsetX + lineStartX - scrollX, stageYEnd - scrollY, GameCanvas.cameraOffsetX + lineEndX - scrollX, stageAEnd - scrollY);
                        graphics.drawLine(GameCanvas.cameraOffsetX + lineStartX - scrollX - 2, stageYEnd - scrollY, GameCanvas.cameraOffsetX + lineEndX - scrollX - 2, stageAEnd - scrollY);
                        graphics.setColor(innerColor);
                        graphics.drawLine(GameCanvas.cameraOffsetX + lineStartX - scrollX - 1, stageYEnd - scrollY, GameCanvas.cameraOffsetX + lineEndX - scrollX - 1, stageAEnd - scrollY);
                    } else {
                        graphics.setColor(this.trailColor);
                        graphics.drawLine(GameCanvas.cameraOffsetX + lineStartX - scrollX, stageYEnd - scrollY, GameCanvas.cameraOffsetX + lineEndX - scrollX, stageAEnd - scrollY);
                        graphics.drawLine(GameCanvas.cameraOffsetX + lineStartX - scrollX + 2, stageYEnd - scrollY, GameCanvas.cameraOffsetX + lineEndX - scrollX + 2, stageAEnd - scrollY);
                        graphics.setColor(innerColor);
                        graphics.drawLine(GameCanvas.cameraOffsetX + lineStartX - scrollX + 1, stageYEnd - scrollY, GameCanvas.cameraOffsetX + lineEndX - scrollX + 1, stageAEnd - scrollY);
                    }
                    return;
                }
                // Tail one step ahead of where live stage 15 would put it, frame minus 3 steps
                // out.
                if (this.frame < 4 + this.progress - 1) {
                    int lineStartX = this.posX + this.dirX * 25 * (this.frame - 4 + 1) / this.stepScale;
                    int stageYEnd = this.posY + this.dirY * 25 * (this.frame - 4 + 1) / this.stepScale;
                    final int lineEndX = this.posX + this.dirX * 25 * this.progress / this.stepScale;
                    final int stageAEnd = this.posY + this.dirY * 25 * this.progress / this.stepScale;
                    if (this.dirX > 0) {
                        graphics.setColor(this.trailColor);
                        graphics.drawLine(GameCanvas.cameraOffsetX + lineStartX - scrollX, stageYEnd - scrollY, GameCanvas.cameraOffsetX + lineEndX - scrollX, stageAEnd - scrollY);
                        graphics.drawLine(GameCanvas.cameraOffsetX + lineStartX - scrollX - 2, stageYEnd - scrollY, GameCanvas.cameraOffsetX + lineEndX - scrollX - 2, stageAEnd - scrollY);
                        graphics.setColor(innerColor);
                        graphics.drawLine(GameCanvas.cameraOffsetX + lineStartX - scrollX - 1, stageYEnd - scrollY, GameCanvas.cameraOffsetX + lineEndX - scrollX - 1, stageAEnd - scrollY);
                    } else {
                        graphics.setColor(this.trailColor);
                        graphics.drawLine(GameCanvas.cameraOffsetX + lineStartX - scrollX, stageYEnd - scrollY, GameCanvas.cameraOffsetX + lineEndX - scrollX, stageAEnd - scrollY);
                        graphics.drawLine(GameCanvas.cameraOffsetX + lineStartX - scrollX + 2, stageYEnd - scrollY, GameCanvas.cameraOffsetX + lineEndX - scrollX + 2, stageAEnd - scrollY);
                        graphics.setColor(innerColor);
                        graphics.drawLine(GameCanvas.cameraOffsetX + lineStartX - scrollX + 1, stageYEnd - scrollY, GameCanvas.cameraOffsetX + lineEndX - scrollX + 1, stageAEnd - scrollY);
                    }
                    return;
                }
                if (this.world.enraged) {
                    this.status = 101;
                }
                break;
            }
            default: {
                break;
            }
            // Tail at frame minus 4 steps, head frozen at progress; stops once they meet.
            case 15: {
                if (this.frame < 4 + this.progress) {
                    int lineStartX = this.posX + this.dirX * 25 * (this.frame - 4) / this.stepScale;
                    int stageYEnd = this.posY + this.dirY * 25 * (this.frame - 4) / this.stepScale;
                    final int lineEndX = this.posX + this.dirX * 25 * this.progress / this.stepScale;
                    final int stageAEnd = this.posY + this.dirY * 25 * this.progress / this.stepScale;
                    if (this.dirX > 0) {
                        graphics.setColor(this.trailColor);
                        graphics.drawLine(GameCanvas.cameraOffsetX + lineStartX - scrollX, stageYEnd - scrollY, GameCanvas.cameraOffsetX + lineEndX - scrollX, stageAEnd - scrollY);
                        graphics.drawLine(GameCanvas.cameraOffsetX + lineStartX - scrollX - 2, stageYEnd - scrollY, GameCanvas.cameraOffsetX + lineEndX - scrollX - 2, stageAEnd - scrollY);
                        graphics.setColor(innerColor);
                        graphics.drawLine(GameCanvas.cameraOffsetX + lineStartX - scrollX - 1, stageYEnd - scrollY, GameCanvas.cameraOffsetX + lineEndX - scrollX - 1, stageAEnd - scrollY);
                    } else {
                        graphics.setColor(this.trailColor);
                        graphics.drawLine(GameCanvas.cameraOffsetX + lineStartX - scrollX, stageYEnd - scrollY, GameCanvas.cameraOffsetX + lineEndX - scrollX, stageAEnd - scrollY);
                        graphics.drawLine(GameCanvas.cameraOffsetX + lineStartX - scrollX + 2, stageYEnd - scrollY, GameCanvas.cameraOffsetX + lineEndX - scrollX + 2, stageAEnd - scrollY);
                        graphics.setColor(innerColor);
                        graphics.drawLine(GameCanvas.cameraOffsetX + lineStartX - scrollX + 1, stageYEnd - scrollY, GameCanvas.cameraOffsetX + lineEndX - scrollX + 1, stageAEnd - scrollY);
                    }
                    return;
                }
                if (this.world.enraged) {
                    this.status = 101;
                }
                break;
            }
        }
    }
    
    /**
     * Draws a ring arc as up to three concentric arcs in the box whose top-left is (x, y): radius
     * 30 and 28 in trailColor only at world level 3 or more, radius 29 in innerColor always.
     * Angles are in degrees from three o'clock; screen x adds GameCanvas.cameraOffsetX and
     * subtracts scrollX, screen y only subtracts scrollY.
     */
    private void drawArc(final Graphics graphics, final int x, final int y, final int width, final int height, final int arcStart, final int arcAngle, final int scrollX, final int scrollY) {
        if (this.world == null) {
            return;
        }
        if (this.world.level >= 3) {
            graphics.setColor(this.trailColor);
            graphics.drawArc(GameCanvas.cameraOffsetX + x - scrollX + 1, y - scrollY + 1, width - 2, height - 2, arcStart, arcAngle);
            graphics.drawArc(GameCanvas.cameraOffsetX + x - scrollX + 3, y - scrollY + 3, width - 6, height - 6, arcStart, arcAngle);
        }
        graphics.setColor(innerColor);
        graphics.drawArc(GameCanvas.cameraOffsetX + x - scrollX + 2, y - scrollY + 2, width - 4, height - 4, arcStart, arcAngle);
    }
    
    // Draws a straight piece of trail; the glow side depends on the current angle.
    private void drawSegment(final Graphics graphics, final int x1, final int y1, final int x2, final int y2, final int scrollX, final int scrollY) {
        if (this.world == null) {
            return;
        }
        // angle is the exit on the first ring in degrees. The lines shift 1, 2 and 3 pixels from
        // that point toward the ring centre, matching the 30, 29 and 28 pixel radii of the arcs so
        // both parts meet: 45 to 134 shifts up, 135 to 224 left, 225 to 314 down, anything else
        // right.
        if (this.angle >= 45) {
            if (this.angle < 135) {
                if (this.world.level >= 3) {
                    graphics.setColor(this.trailColor);
                    graphics.drawLine(GameCanvas.cameraOffsetX + x1 - scrollX, y1 - scrollY - 1, GameCanvas.cameraOffsetX + x2 - scrollX, y2 - scrollY - 1);
                    graphics.drawLine(GameCanvas.cameraOffsetX + x1 - scrollX, y1 - scrollY - 3, GameCanvas.cameraOffsetX + x2 - scrollX, y2 - scrollY - 3);
                }
                graphics.setColor(innerColor);
                graphics.drawLine(GameCanvas.cameraOffsetX + x1 - scrollX, y1 - scrollY - 2, GameCanvas.cameraOffsetX + x2 - scrollX, y2 - scrollY - 2);
                return;
            }
            if (this.angle < 225) {
                if (this.world.level >= 3) {
                    graphics.setColor(this.trailColor);
                    graphics.drawLine(GameCanvas.cameraOffsetX + x1 - scrollX - 1, y1 - scrollY, GameCanvas.cameraOffsetX + x2 - scrollX - 1, y2 - scrollY);
                    graphics.drawLine(GameCanvas.cameraOffsetX + x1 - scrollX - 3, y1 - scrollY, GameCanvas.cameraOffsetX + x2 - scrollX - 3, y2 - scrollY);
                }
                graphics.setColor(innerColor);
                graphics.drawLine(GameCanvas.cameraOffsetX + x1 - scrollX - 2, y1 - scrollY, GameCanvas.cameraOffsetX + x2 - scrollX - 2, y2 - scrollY);
                return;
            }
            if (this.angle < 315) {
                if (this.world.level >= 3) {
                    graphics.setColor(this.trailColor);
                    graphics.drawLine(GameCanvas.cameraOffsetX + x1 - scrollX, y1 - scrollY + 1, GameCanvas.cameraOffsetX + x2 - scrollX, y2 - scrollY + 1);
                    graphics.drawLine(GameCanvas.cameraOffsetX + x1 - scrollX, y1 - scrollY + 3, GameCanvas.cameraOffsetX + x2 - scrollX, y2 - scrollY + 3);
                }
                graphics.setColor(innerColor);
                graphics.drawLine(GameCanvas.cameraOffsetX + x1 - scrollX, y1 - scrollY + 2, GameCanvas.cameraOffsetX + x2 - scrollX, y2 - scrollY + 2);
                return;
            }
            if (this.world.level >= 3) {
                graphics.setColor(this.trailColor);
                graphics.drawLine(GameCanvas.cameraOffsetX + x1 - scrollX + 1, y1 - scrollY, GameCanvas.cameraOffsetX + x2 - scrollX + 1, y2 - scrollY);
                graphics.drawLine(GameCanvas.cameraOffsetX + x1 - scrollX + 3, y1 - scrollY, GameCanvas.cameraOffsetX + x2 - scrollX + 3, y2 - scrollY);
            }
            graphics.setColor(innerColor);
            graphics.drawLine(GameCanvas.cameraOffsetX + x1 - scrollX + 2, y1 - scrollY, GameCanvas.cameraOffsetX + x2 - scrollX + 2, y2 - scrollY);
        } else {
            if (this.world.level >= 3) {
                graphics.setColor(this.trailColor);
                graphics.drawLine(GameCanvas.cameraOffsetX + x1 - scrollX + 1, y1 - scrollY, GameCanvas.cameraOffsetX + x2 - scrollX + 1, y2 - scrollY);
                graphics.drawLine(GameCanvas.cameraOffsetX + x1 - scrollX + 3, y1 - scrollY, GameCanvas.cameraOffsetX + x2 - scrollX + 3, y2 - scrollY);
            }
            graphics.setColor(innerColor);
            graphics.drawLine(GameCanvas.cameraOffsetX + x1 - scrollX + 2, y1 - scrollY, GameCanvas.cameraOffsetX + x2 - scrollX + 2, y2 - scrollY);
        }
    }
    
    /**
     * Mirror of drawSegment for the second ring, where the point at a given angle lies on the
     * other side horizontally: 135 to 224 shifts right and the remaining range shifts left, while
     * up and down stay the same.
     */
    private void drawSegmentAlt(final Graphics graphics, final int x1, final int y1, final int x2, final int y2, final int scrollX, final int scrollY) {
        if (this.world == null) {
            return;
        }
        if (this.angle >= 45) {
            if (this.angle < 135) {
                if (this.world.level >= 3) {
                    graphics.setColor(this.trailColor);
                    graphics.drawLine(GameCanvas.cameraOffsetX + x1 - scrollX, y1 - scrollY - 1, GameCanvas.cameraOffsetX + x2 - scrollX, y2 - scrollY - 1);
                    graphics.drawLine(GameCanvas.cameraOffsetX + x1 - scrollX, y1 - scrollY - 3, GameCanvas.cameraOffsetX + x2 - scrollX, y2 - scrollY - 3);
                }
                graphics.setColor(innerColor);
                graphics.drawLine(GameCanvas.cameraOffsetX + x1 - scrollX, y1 - scrollY - 2, GameCanvas.cameraOffsetX + x2 - scrollX, y2 - scrollY - 2);
                return;
            }
            if (this.angle < 225) {
                if (this.world.level >= 3) {
                    graphics.setColor(this.trailColor);
                    graphics.drawLine(GameCanvas.cameraOffsetX + x1 - scrollX + 1, y1 - scrollY, GameCanvas.cameraOffsetX + x2 - scrollX + 1, y2 - scrollY);
                    graphics.drawLine(GameCanvas.cameraOffsetX + x1 - scrollX + 3, y1 - scrollY, GameCanvas.cameraOffsetX + x2 - scrollX + 3, y2 - scrollY);
                }
                graphics.setColor(innerColor);
                graphics.drawLine(GameCanvas.cameraOffsetX + x1 - scrollX + 2, y1 - scrollY, GameCanvas.cameraOffsetX + x2 - scrollX + 2, y2 - scrollY);
                return;
            }
            if (this.angle < 315) {
                if (this.world.level >= 3) {
                    graphics.setColor(this.trailColor);
                    graphics.drawLine(GameCanvas.cameraOffsetX + x1 - scrollX, y1 - scrollY + 1, GameCanvas.cameraOffsetX + x2 - scrollX, y2 - scrollY + 1);
                    graphics.drawLine(GameCanvas.cameraOffsetX + x1 - scrollX, y1 - scrollY + 3, GameCanvas.cameraOffsetX + x2 - scrollX, y2 - scrollY + 3);
                }
                graphics.setColor(innerColor);
                graphics.drawLine(GameCanvas.cameraOffsetX + x1 - scrollX, y1 - scrollY + 2, GameCanvas.cameraOffsetX + x2 - scrollX, y2 - scrollY + 2);
                return;
            }
            if (this.world.level >= 3) {
                graphics.setColor(this.trailColor);
                graphics.drawLine(GameCanvas.cameraOffsetX + x1 - scrollX - 1, y1 - scrollY, GameCanvas.cameraOffsetX + x2 - scrollX - 1, y2 - scrollY);
                graphics.drawLine(GameCanvas.cameraOffsetX + x1 - scrollX - 3, y1 - scrollY, GameCanvas.cameraOffsetX + x2 - scrollX - 3, y2 - scrollY);
            }
            graphics.setColor(innerColor);
            graphics.drawLine(GameCanvas.cameraOffsetX + x1 - scrollX - 2, y1 - scrollY, GameCanvas.cameraOffsetX + x2 - scrollX - 2, y2 - scrollY);
        } else {
            if (this.world.level >= 3) {
                graphics.setColor(this.trailColor);
                graphics.drawLine(GameCanvas.cameraOffsetX + x1 - scrollX - 1, y1 - scrollY, GameCanvas.cameraOffsetX + x2 - scrollX - 1, y2 - scrollY);
                graphics.drawLine(GameCanvas.cameraOffsetX + x1 - scrollX - 3, y1 - scrollY, GameCanvas.cameraOffsetX + x2 - scrollX - 3, y2 - scrollY);
            }
            graphics.setColor(innerColor);
            graphics.drawLine(GameCanvas.cameraOffsetX + x1 - scrollX - 2, y1 - scrollY, GameCanvas.cameraOffsetX + x2 - scrollX - 2, y2 - scrollY);
        }
    }
    
    /**
     * Live drawing for a path around the first ring. The head moves 46 degrees per frame along the
     * ring, then about 25 pixels per frame from the exit toward the target; the tail follows four
     * frames behind. Stages 0 and 1 cover frames up to 4, stages 2 to 4 a head still on the ring
     * after frame 4, stages 5 and 6 a head that left by frame 4.
     */
    private void renderTrail(final Graphics graphics, final int scrollX, final int scrollY) {
        if (this.world == null || graphics == null) {
            return;
        }
        // Up to frame 4 the tail stays at the launch point and only the head moves.
        if (this.frame <= 4) {
            // angle - launchAngle is how many degrees the ring part of the path spans. The head is
            // still on the ring while frame * 46 is below it.
            if (this.frame * 46 < this.angle - this.launchAngle) {
                this.stage = 0;
                // Ring index i sits at drawArc angle 180 + 3i. So 195 + launchAngle starts the arc 15
                // degrees past the launch point, and the sweep frame * 46 - 15 ends it at the
                // head, at launchAngle + frame * 46. E.g. launchAngle 0 and frame 2 give an arc from 195
                // sweeping 77 degrees, with the head at ring index 92 / 3 = 30.
                this.drawArc(graphics, this.anchorX - ringRadius, this.anchorY - ringRadius, 62, 62, 195 + this.launchAngle, this.frame * 46 - 15, scrollX, scrollY);
                // (frame * 46 + launchAngle) / 3 turns the head's angle back into a ring index. E.g.
                // launchAngle 30 and frame 3 give 168 / 3 = 56.
                this.world.slotX[this.slot] = this.anchorX + ringOffsets[((this.frame * 46 + this.launchAngle) / 3 + angleSteps) % angleSteps][0];
                this.world.slotY[this.slot] = this.anchorY + ringOffsets[((this.frame * 46 + this.launchAngle) / 3 + angleSteps) % angleSteps][1];
                // Stage 0 records progress as frame, the step renderStages case 0 redraws the arc
                // up to.
                this.progress = this.frame;
                return;
            }
            // Head has passed the exit. stageOneEnd keeps the last on-ring frame, so the head is
            // frame minus stageOneEnd steps along the straight line. E.g. launchAngle 0 and exit
            // index 40 (angle 120): frames 1 and 2 stay on the ring (46 and 92 are below 120), and
            // frame 3 sets stageOneEnd to 2 and puts the head one step out.
            this.stage = 1;
            if (this.stageOneEnd == 0) {
                this.stageOneEnd = this.frame - 1;
            }
            int stageXEnd;
            int stageYEnd;
            if (this.stepScale != 0) {
                stageXEnd = this.anchorX + ringOffsets[this.targetIndex][0] + this.dirX * 25 * (this.frame - this.stageOneEnd) / this.stepScale;
                stageYEnd = this.anchorY + ringOffsets[this.targetIndex][1] + this.dirY * 25 * (this.frame - this.stageOneEnd) / this.stepScale;
            } else {
                stageXEnd = this.anchorX + ringOffsets[this.targetIndex][0] + this.dirX * 25 * (this.frame - this.stageOneEnd) / 1;
                stageYEnd = this.anchorY + ringOffsets[this.targetIndex][1] + this.dirY * 25 * (this.frame - this.stageOneEnd) / 1;
            }
            // The arc now runs the whole way from launch to the exit at 180 + angle.
            this.drawArc(graphics, this.anchorX - ringRadius, this.anchorY - ringRadius, 62, 62, 195 + this.launchAngle, this.angle - this.launchAngle - 15, scrollX, scrollY);
            this.drawSegment(graphics, this.anchorX + ringOffsets[this.targetIndex][0], this.anchorY + ringOffsets[this.targetIndex][1], stageXEnd, stageYEnd, scrollX, scrollY);
            this.world.slotX[this.slot] = stageXEnd;
            this.world.slotY[this.slot] = stageYEnd;
            this.progress = this.frame;
            return;
        }
        // stageOneEnd still 0 after frame 4 means the head stayed on the ring through frame 4.
        if (this.stageOneEnd == 0) {
            if (this.frame * 46 < this.angle - this.launchAngle) {
                // The sweep 169 is 4 * 46 - 15: an arc four steps long behind the head, its start
                // advancing 46 degrees per frame.
                this.stage = 2;
                this.drawArc(graphics, this.anchorX - ringRadius, this.anchorY - ringRadius, 62, 62, 195 + this.launchAngle + (this.frame - 4) * 46, 169, scrollX, scrollY);
                this.world.slotX[this.slot] = this.anchorX + ringOffsets[((this.frame * 46 + this.launchAngle) / 3 + angleSteps) % angleSteps][0];
                this.world.slotY[this.slot] = this.anchorY + ringOffsets[((this.frame * 46 + this.launchAngle) / 3 + angleSteps) % angleSteps][1];
                this.progress = this.frame;
                return;
            }
            // Head off the ring but tail still on it; stageThreeStart records the head's last
            // on-ring frame the way stageOneEnd does in stage 1.
            if ((this.frame - 4) * 46 < this.angle - this.launchAngle) {
                this.stage = 3;
                if (this.stageThreeStart == 0) {
                    this.stageThreeStart = this.frame - 1;
                }
                this.drawArc(graphics, this.anchorX - ringRadius, this.anchorY - ringRadius, 62, 62, 195 + this.launchAngle + (this.frame - 4) * 46, this.angle - this.launchAngle - (this.frame - 4) * 46 - 15, scrollX, scrollY);
                final int stageXEnd = this.anchorX + ringOffsets[this.targetIndex][0] + this.dirX * 25 * (this.frame - this.stageThreeStart) / this.stepScale;
                final int stageYEnd = this.anchorY + ringOffsets[this.targetIndex][1] + this.dirY * 25 * (this.frame - this.stageThreeStart) / this.stepScale;
                this.drawSegment(graphics, this.anchorX + ringOffsets[this.targetIndex][0], this.anchorY + ringOffsets[this.targetIndex][1], stageXEnd, stageYEnd, scrollX, scrollY);
                this.world.slotX[this.slot] = stageXEnd;
                this.world.slotY[this.slot] = stageYEnd;
                this.progress = this.frame;
                return;
            }
            // Tail has left the ring too; stageTwoStart is the frame before, so the tail moves one
            // step per frame from the exit while the head is frame minus stageThreeStart steps
            // out.
            this.stage = 4;
            if (this.stageTwoStart == 0) {
                this.stageTwoStart = this.frame - 1;
            }
            final int stageAEndX = this.anchorX + ringOffsets[this.targetIndex][0] + this.dirX * 25 * (this.frame - this.stageTwoStart) / this.stepScale;
            final int stageAEnd = this.anchorY + ringOffsets[this.targetIndex][1] + this.dirY * 25 * (this.frame - this.stageTwoStart) / this.stepScale;
            final int stageBEndX = this.anchorX + ringOffsets[this.targetIndex][0] + this.dirX * 25 * (this.frame - this.stageThreeStart) / this.stepScale;
            final int stageBEnd = this.anchorY + ringOffsets[this.targetIndex][1] + this.dirY * 25 * (this.frame - this.stageThreeStart) / this.stepScale;
            this.drawSegment(graphics, stageAEndX, stageAEnd, stageBEndX, stageBEnd, scrollX, scrollY);
            this.world.slotX[this.slot] = stageBEndX;
            this.world.slotY[this.slot] = stageBEnd;
            // progress counts the head's steps from the exit here, the value renderStages case 4
            // compares the tail against.
            this.progress = this.frame - this.stageThreeStart;
            return;
        }
        // Head left by frame 4 and the tail is still on the ring: the arc shrinks from its start
        // toward the exit while the straight part grows.
        if ((this.frame - 4) * 46 < this.angle - this.launchAngle) {
            this.stage = 5;
            this.drawArc(graphics, this.anchorX - ringRadius, this.anchorY - ringRadius, 62, 62, 195 + this.launchAngle + (this.frame - 4) * 46, this.angle - this.launchAngle - (this.frame - 4) * 46 - 15, scrollX, scrollY);
            final int stageXEnd = this.anchorX + ringOffsets[this.targetIndex][0] + this.dirX * 25 * (this.frame - this.stageOneEnd) / this.stepScale;
            final int stageYEnd = this.anchorY + ringOffsets[this.targetIndex][1] + this.dirY * 25 * (this.frame - this.stageOneEnd) / this.stepScale;
            this.drawSegment(graphics, this.anchorX + ringOffsets[this.targetIndex][0], this.anchorY + ringOffsets[this.targetIndex][1], stageXEnd, stageYEnd, scrollX, scrollY);
            this.world.slotX[this.slot] = stageXEnd;
            this.world.slotY[this.slot] = stageYEnd;
            this.progress = this.frame;
            return;
        }
        // Continuing the stage 1 example: frame 7 is the first where (7 - 4) * 46 = 138 passes
        // 120, so stageTwoStart becomes 6; the tail is 1 step and the head 7 - 2 = 5 steps past
        // the exit, and progress is 5.
        this.stage = 6;
        if (this.stageTwoStart == 0) {
            this.stageTwoStart = this.frame - 1;
        }
        final int stageAEndX = this.anchorX + ringOffsets[this.targetIndex][0] + this.dirX * 25 * (this.frame - this.stageTwoStart) / this.stepScale;
        final int stageAEnd = this.anchorY + ringOffsets[this.targetIndex][1] + this.dirY * 25 * (this.frame - this.stageTwoStart) / this.stepScale;
        final int stageBEndX = this.anchorX + ringOffsets[this.targetIndex][0] + this.dirX * 25 * (this.frame - this.stageOneEnd) / this.stepScale;
        final int stageBEnd = this.anchorY + ringOffsets[this.targetIndex][1] + this.dirY * 25 * (this.frame - this.stageOneEnd) / this.stepScale;
        this.drawSegment(graphics, stageAEndX, stageAEnd, stageBEndX, stageBEnd, scrollX, scrollY);
        this.world.slotX[this.slot] = stageBEndX;
        this.world.slotY[this.slot] = stageBEnd;
        this.progress = this.frame - this.stageOneEnd;
    }
    
    /**
     * Same stages as renderTrail, numbered 7 to 13, on the second ring around centerX, centerY;
     * arcs use negated angles and sweeps so they turn the other way.
     */
    private void renderTrailAlt(final Graphics graphics, final int scrollX, final int scrollY) {
        if (this.world == null || graphics == null) {
            return;
        }
        if (this.frame <= 4) {
            // The ring span is measured from launchAngleAlt, the launch point on the second ring.
            if (this.frame * 46 < this.angle - this.launchAngleAlt) {
                this.stage = 7;
                // Ring index i on the second ring is drawArc angle -3i, so -launchAngleAlt - 15 starts
                // the arc 15 degrees past the launch point.
                this.drawArc(graphics, this.centerX - ringRadius, this.centerY - ringRadius, 62, 62, -this.launchAngleAlt - 15, -(this.frame * 46) + 15, scrollX, scrollY);
                // Head index from the same formula as on the first ring, looked up in the mirrored
                // table.
                this.world.slotX[this.slot] = this.centerX + ringOffsetsAlt[((this.frame * 46 + this.launchAngleAlt) / 3 + angleSteps) % angleSteps][0];
                this.world.slotY[this.slot] = this.centerY + ringOffsetsAlt[((this.frame * 46 + this.launchAngleAlt) / 3 + angleSteps) % angleSteps][1];
                this.progress = this.frame;
                return;
            }
            // Head has passed the exit on the second ring; the frame markers are the same fields
            // the first-ring stages use, as a flight follows only one ring.
            this.stage = 8;
            if (this.stageOneEnd == 0) {
                this.stageOneEnd = this.frame - 1;
            }
            int stageXEnd;
            int stageYEnd;
            if (this.stepScale != 0) {
                stageXEnd = this.centerX + ringOffsetsAlt[this.targetIndex][0] + this.dirX * 25 * (this.frame - this.stageOneEnd) / this.stepScale;
                stageYEnd = this.centerY + ringOffsetsAlt[this.targetIndex][1] + this.dirY * 25 * (this.frame - this.stageOneEnd) / this.stepScale;
            } else {
                stageXEnd = this.centerX + ringOffsetsAlt[this.targetIndex][0] + this.dirX * 25 * (this.frame - this.stageOneEnd) / 1;
                stageYEnd = this.centerY + ringOffsetsAlt[this.targetIndex][1] + this.dirY * 25 * (this.frame - this.stageOneEnd) / 1;
            }
            // The arc ends at -angle, the exit on the second ring: it starts at -launchAngleAlt -
            // 15 and sweeps back by the span less 15.
            this.drawArc(graphics, this.centerX - ringRadius, this.centerY - ringRadius, 62, 62, -this.launchAngleAlt - 15, -(this.angle - this.launchAngleAlt) + 15, scrollX, scrollY);
            this.drawSegmentAlt(graphics, this.centerX + ringOffsetsAlt[this.targetIndex][0], this.centerY + ringOffsetsAlt[this.targetIndex][1], stageXEnd, stageYEnd, scrollX, scrollY);
            this.world.slotX[this.slot] = stageXEnd;
            this.world.slotY[this.slot] = stageYEnd;
            this.progress = this.frame;
            return;
        }
        if (this.stageOneEnd == 0) {
            if (this.frame * 46 < this.angle - this.launchAngleAlt) {
                this.stage = 9;
                // -169 is the same four-step arc as stage 2, swept clockwise.
                this.drawArc(graphics, this.centerX - ringRadius, this.centerY - ringRadius, 62, 62, -this.launchAngleAlt - (this.frame - 4) * 46 - 15, -169, scrollX, scrollY);
                this.world.slotX[this.slot] = this.centerX + ringOffsetsAlt[((this.frame * 46 + this.launchAngleAlt) / 3 + angleSteps) % angleSteps][0];
                this.world.slotY[this.slot] = this.centerY + ringOffsetsAlt[((this.frame * 46 + this.launchAngleAlt) / 3 + angleSteps) % angleSteps][1];
                this.progress = this.frame;
                return;
            }
            // Head off the second ring, tail still on it; stageThreeStart records the head's last
            // on-ring frame.
            if ((this.frame - 4) * 46 < this.angle - this.launchAngleAlt) {
                this.stage = 10;
                if (this.stageThreeStart == 0) {
                    this.stageThreeStart = this.frame - 1;
                }
                this.drawArc(graphics, this.centerX - ringRadius, this.centerY - ringRadius, 62, 62, -this.launchAngleAlt - (this.frame - 4) * 46 - 15, -(this.angle - this.launchAngleAlt - (this.frame - 4) * 46) + 15, scrollX, scrollY);
                final int stageXEnd = this.centerX + ringOffsetsAlt[this.targetIndex][0] + this.dirX * 25 * (this.frame - this.stageThreeStart) / this.stepScale;
                final int stageYEnd = this.centerY + ringOffsetsAlt[this.targetIndex][1] + this.dirY * 25 * (this.frame - this.stageThreeStart) / this.stepScale;
                this.drawSegmentAlt(graphics, this.centerX + ringOffsetsAlt[this.targetIndex][0], this.centerY + ringOffsetsAlt[this.targetIndex][1], stageXEnd, stageYEnd, scrollX, scrollY);
                this.world.slotX[this.slot] = stageXEnd;
                this.world.slotY[this.slot] = stageYEnd;
                this.progress = this.frame;
                return;
            }
            // Both ends on the straight part; the tail is frame minus stageTwoStart steps from the
            // exit.
            this.stage = 11;
            if (this.stageTwoStart == 0) {
                this.stageTwoStart = this.frame - 1;
            }
            final int stageAEndX = this.centerX + ringOffsetsAlt[this.targetIndex][0] + this.dirX * 25 * (this.frame - this.stageTwoStart) / this.stepScale;
            final int stageAEnd = this.centerY + ringOffsetsAlt[this.targetIndex][1] + this.dirY * 25 * (this.frame - this.stageTwoStart) / this.stepScale;
            final int stageBEndX = this.centerX + ringOffsetsAlt[this.targetIndex][0] + this.dirX * 25 * (this.frame - this.stageThreeStart) / this.stepScale;
            final int stageBEnd = this.centerY + ringOffsetsAlt[this.targetIndex][1] + this.dirY * 25 * (this.frame - this.stageThreeStart) / this.stepScale;
            this.drawSegmentAlt(graphics, stageAEndX, stageAEnd, stageBEndX, stageBEnd, scrollX, scrollY);
            this.world.slotX[this.slot] = stageBEndX;
            this.world.slotY[this.slot] = stageBEnd;
            this.progress = this.frame - this.stageThreeStart;
            return;
        }
        // Head left the second ring by frame 4 and the tail is still on the arc.
        if ((this.frame - 4) * 46 < this.angle - this.launchAngleAlt) {
            this.stage = 12;
            this.drawArc(graphics, this.centerX - ringRadius, this.centerY - ringRadius, 62, 62, -this.launchAngleAlt - (this.frame - 4) * 46 - 15, -(this.angle - this.launchAngleAlt - (this.frame - 4) * 46) + 15, scrollX, scrollY);
            final int stageXEnd = this.centerX + ringOffsetsAlt[this.targetIndex][0] + this.dirX * 25 * (this.frame - this.stageOneEnd) / this.stepScale;
            final int stageYEnd = this.centerY + ringOffsetsAlt[this.targetIndex][1] + this.dirY * 25 * (this.frame - this.stageOneEnd) / this.stepScale;
            this.drawSegmentAlt(graphics, this.centerX + ringOffsetsAlt[this.targetIndex][0], this.centerY + ringOffsetsAlt[this.targetIndex][1], stageXEnd, stageYEnd, scrollX, scrollY);
            this.world.slotX[this.slot] = stageXEnd;
            this.world.slotY[this.slot] = stageYEnd;
            this.progress = this.frame;
            return;
        }
        // Tail has left the second ring; progress counts the head's steps from the exit.
        this.stage = 13;
        if (this.stageTwoStart == 0) {
            this.stageTwoStart = this.frame - 1;
        }
        final int stageAEndX = this.centerX + ringOffsetsAlt[this.targetIndex][0] + this.dirX * 25 * (this.frame - this.stageTwoStart) / this.stepScale;
        final int stageAEnd = this.centerY + ringOffsetsAlt[this.targetIndex][1] + this.dirY * 25 * (this.frame - this.stageTwoStart) / this.stepScale;
        final int stageBEndX = this.centerX + ringOffsetsAlt[this.targetIndex][0] + this.dirX * 25 * (this.frame - this.stageOneEnd) / this.stepScale;
        final int stageBEnd = this.centerY + ringOffsetsAlt[this.targetIndex][1] + this.dirY * 25 * (this.frame - this.stageOneEnd) / this.stepScale;
        this.drawSegmentAlt(graphics, stageAEndX, stageAEnd, stageBEndX, stageBEnd, scrollX, scrollY);
        this.world.slotX[this.slot] = stageBEndX;
        this.world.slotY[this.slot] = stageBEnd;
        this.progress = this.frame - this.stageOneEnd;
    }
    
    /**
     * Straight flight from the launch point for moveModes 2 and 3: the head is frame steps out
     * and, after frame 4, the tail four steps behind it.
     */
    private void renderHead(final Graphics graphics, final int scrollX, final int scrollY) {
        if (this.world == null) {
            return;
        }
        if (this.frame <= 4) {
            this.stage = 14;
            // stepScale is 0 only if no aim method has ever set it, as when aimAtEdge returns
            // early for a slot outside 0 to 3; setting 1 keeps the divisions below defined.
            if (this.stepScale == 0) {
                this.stepScale = 1;
            }
            int lineStartX = this.posX + this.dirX * 25 / (2 * this.stepScale);
            int stageYEnd = this.posY + this.dirY * 25 / (2 * this.stepScale);
            final int lineEndX = this.posX + this.dirX * 25 * this.frame / this.stepScale;
            final int stageAEnd = this.posY + this.dirY * 25 * this.frame / this.stepScale;
            // Glow lines go 1 to 3 pixels left of the path when flying right and right of it
            // otherwise; the outer two appear only at world level 3 or more.
            if (this.dirX > 0) {
                if (this.world.level >= 3) {
                    graphics.setColor(this.trailColor);
                    graphics.drawLine(GameCanvas.cameraOffsetX + lineStartX - scrollX - 1, stageYEnd - scrollY, GameCanvas.cameraOffsetX + lineEndX - scrollX - 1, stageAEnd - scrollY);
                    graphics.drawLine(GameCanvas.cameraOffsetX + lineStartX - scrollX - 3, stageYEnd - scrollY, GameCanvas.cameraOffsetX + lineEndX - scrollX - 3, stageAEnd - scrollY);
                }
                graphics.setColor(innerColor);
                graphics.drawLine(GameCanvas.cameraOffsetX + lineStartX - scrollX - 2, stageYEnd - scrollY, GameCanvas.cameraOffsetX + lineEndX - scrollX - 2, stageAEnd - scrollY);
            } else {
                if (this.world.level >= 3) {
                    graphics.setColor(this.trailColor);
                    graphics.drawLine(GameCanvas.cameraOffsetX + lineStartX - scrollX + 1, stageYEnd - scrollY, GameCanvas.cameraOffsetX + lineEndX - scrollX + 1, stageAEnd - scrollY);
                    graphics.drawLine(GameCanvas.cameraOffsetX + lineStartX - scrollX + 3, stageYEnd - scrollY, GameCanvas.cameraOffsetX + lineEndX - scrollX + 3, stageAEnd - scrollY);
                }
                graphics.setColor(innerColor);
                graphics.drawLine(GameCanvas.cameraOffsetX + lineStartX - scrollX + 2, stageYEnd - scrollY, GameCanvas.cameraOffsetX + lineEndX - scrollX + 2, stageAEnd - scrollY);
            }
            this.world.slotX[this.slot] = lineEndX;
            this.world.slotY[this.slot] = stageAEnd;
            this.progress = this.frame;
            return;
        }
        this.stage = 15;
        // After frame 4 the tail trails the head by exactly four steps, so the line keeps a fixed
        // length.
        int lineStartX = this.posX + this.dirX * 25 * (this.frame - 4) / this.stepScale;
        int stageYEnd = this.posY + this.dirY * 25 * (this.frame - 4) / this.stepScale;
        final int lineEndX = this.posX + this.dirX * 25 * this.frame / this.stepScale;
        final int stageAEnd = this.posY + this.dirY * 25 * this.frame / this.stepScale;
        if (this.dirX > 0) {
            if (this.world.level >= 3) {
                graphics.setColor(this.trailColor);
                graphics.drawLine(GameCanvas.cameraOffsetX + lineStartX - scrollX - 1, stageYEnd - scrollY, GameCanvas.cameraOffsetX + lineEndX - scrollX - 1, stageAEnd - scrollY);
                graphics.drawLine(GameCanvas.cameraOffsetX + lineStartX - scrollX - 3, stageYEnd - scrollY, GameCanvas.cameraOffsetX + lineEndX - scrollX - 3, stageAEnd - scrollY);
            }
            graphics.setColor(innerColor);
            graphics.drawLine(GameCanvas.cameraOffsetX + lineStartX - scrollX - 2, stageYEnd - scrollY, GameCanvas.cameraOffsetX + lineEndX - scrollX - 2, stageAEnd - scrollY);
        } else {
            if (this.world.level >= 3) {
                graphics.setColor(this.trailColor);
                graphics.drawLine(GameCanvas.cameraOffsetX + lineStartX - scrollX + 1, stageYEnd - scrollY, GameCanvas.cameraOffsetX + lineEndX - scrollX + 1, stageAEnd - scrollY);
                graphics.drawLine(GameCanvas.cameraOffsetX + lineStartX - scrollX + 3, stageYEnd - scrollY, GameCanvas.cameraOffsetX + lineEndX - scrollX + 3, stageAEnd - scrollY);
            }
            graphics.setColor(innerColor);
            graphics.drawLine(GameCanvas.cameraOffsetX + lineStartX - scrollX + 2, stageYEnd - scrollY, GameCanvas.cameraOffsetX + lineEndX - scrollX + 2, stageAEnd - scrollY);
        }
        // The slot carries the head, the front end of the drawn line.
        this.world.slotX[this.slot] = lineEndX;
        this.world.slotY[this.slot] = stageAEnd;
        this.progress = this.frame;
    }
    
    // Dot product of the inward ring normal with the vector from the ring point to the target.
    private int ringDotX(final int index) {
        int dot = 0;
        // Wraps so callers can pass index + 1 and index + 10 past 119.
        final int wrapped = index % angleSteps;
        // A negative result means the target lies on the outward side of the ring point, a
        // positive one that it lies across the ring, and zero that the line to the target is
        // tangent there. For a target strictly inside the ring every result is positive.
        dot += (0 - ringOffsets[wrapped][0]) * (this.targetX - (this.anchorX + ringOffsets[wrapped][0]));
        dot += (0 - ringOffsets[wrapped][1]) * (this.targetY - (this.anchorY + ringOffsets[wrapped][1]));
        return dot;
    }
    
    /**
     * Scans all 120 indices from startAngle for a tangent point: a sign change between index and
     * index + 1 marks the line to the target touching the ring, and the negative check ten indices
     * on keeps the point where, moving in increasing index order, the path passes from the far
     * side to the side facing the target. Returns -1 when no index qualifies.
     */
    private int findCrossingX() {
        for (int step = this.startAngle; step < angleSteps + this.startAngle; ++step) {
            final int index = (step + angleSteps) % angleSteps;
            // E.g. startAngle 0 and a target 100 pixels right of the ring centre: index 36 (9, 29)
            // gives 22, index 37 (11, 28) gives -195 and index 46 gives -1071, so 36 is returned.
            if (this.ringDotX(index) * this.ringDotX(index + 1) <= 0 && this.ringDotX(index + 10) < 0) {
                return index;
            }
        }
        return -1;
    }
    
    /**
     * Same search on the second ring, starting from endAngle and using ringDotY.
     */
    private int findCrossingY() {
        for (int step = this.endAngle; step < angleSteps + this.endAngle; ++step) {
            final int index = (step + angleSteps) % angleSteps;
            if (this.ringDotY(index) * this.ringDotY(index + 1) <= 0 && this.ringDotY(index + 10) < 0) {
                return index;
            }
        }
        return -1;
    }
    
    /**
     * Same dot product as ringDotX, on the mirrored ring around centerX, centerY.
     */
    private int ringDotY(final int index) {
        int dot = 0;
        final int wrapped = index % angleSteps;
        dot += (0 - ringOffsetsAlt[wrapped][0]) * (this.targetX - (this.centerX + ringOffsetsAlt[wrapped][0]));
        dot += (0 - ringOffsetsAlt[wrapped][1]) * (this.targetY - (this.centerY + ringOffsetsAlt[wrapped][1]));
        return dot;
    }
    
    // Without enemies the missile flies off in a fixed direction per slot.
    private void aimAtEdge() {
        this.moveMode = 2;
        this.stageOneEnd = 0;
        this.stageTwoStart = 0;
        this.stageThreeStart = 0;
        // Each offset is about 200 pixels long, since 100² + 173² is close to 200²; all point
        // downward, at 60 degrees below level for slots 0 and 1 and 30 degrees for 2 and 3,
        // rightward for 0 and 2 and leftward for 1 and 3.
        switch (this.slot) {
            case 1: {
                this.targetX = this.posX - 100;
                this.targetY = this.posY + 173;
                break;
            }
            case 2: {
                this.targetX = this.posX + 173;
                this.targetY = this.posY + 100;
                break;
            }
            case 3: {
                this.targetX = this.posX - 173;
                this.targetY = this.posY + 100;
                break;
            }
            case 0: {
                this.targetX = this.posX + 100;
                this.targetY = this.posY + 173;
                break;
            }
            default: {
                // Any other slot leaves moveMode 2 with the previous direction and stepScale in
                // place.
                return;
            }
        }
        this.dirX = this.targetX - this.posX;
        this.dirY = this.targetY - this.posY;
        if (this.dirX == 0) {
            this.dirX = 1;
        }
        if (this.dirY == 0) {
            this.dirY = 1;
        }
        int absY;
        int absX;
        // Example for slot 0: (100, 173) becomes dirX 12800 / 173 = 73, dirY 128 and stepScale 128
        // + 3869 / 128 = 158, so each frame moves about 11 pixels across and 20 down.
        if (Math.abs(this.dirX) > Math.abs(this.dirY)) {
            this.dirY = 128 * this.dirY / Math.abs(this.dirX);
            this.dirX = this.dirX > 0 ? 128 : -128;
            absY = Math.abs(this.dirY);
            this.stepScale = 128 + 53 * absY / 128;
        } else {
            this.dirX = 128 * this.dirX / Math.abs(this.dirY);
            this.dirY = this.dirY > 0 ? 128 : -128;
            absX = Math.abs(this.dirX);
            this.stepScale = 128 + 53 * absX / 128;
        }
        if (this.stepScale == 0) {
            this.stepScale = 1;
        }
    }
    
    /**
     * Sets a direct course from the launch point to (x, y), scaled as in computeRingDirection;
     * renderHead draws it as moveMode 3.
     */
    private void aimAt(final int x, final int y) {
        this.moveMode = 3;
        this.stageOneEnd = 0;
        this.stageTwoStart = 0;
        this.stageThreeStart = 0;
        this.dirX = x - this.posX;
        this.dirY = y - this.posY;
        if (this.dirX == 0) {
            this.dirX = 1;
        }
        if (this.dirY == 0) {
            this.dirY = 1;
        }
        int absY;
        int absX;
        if (Math.abs(this.dirX) > Math.abs(this.dirY)) {
            this.dirY = 128 * this.dirY / Math.abs(this.dirX);
            this.dirX = this.dirX > 0 ? 128 : -128;
            absY = Math.abs(this.dirY);
            this.stepScale = 128 + 53 * absY / 128;
        } else {
            this.dirX = 128 * this.dirX / Math.abs(this.dirY);
            this.dirY = this.dirY > 0 ? 128 : -128;
            absX = Math.abs(this.dirX);
            this.stepScale = 128 + 53 * absX / 128;
        }
        if (this.stepScale == 0) {
            this.stepScale = 1;
        }
    }
    
    /**
     * Returns the first-ring index whose direction best matches the vector (x, y). Vectors along
     * an axis map straight to 0, 30, 60 or 90; others are tested against the 30 points of their
     * quarter by scaling the vector to the point's larger coordinate and comparing the other one.
     * E.g. (-10, 10) scores 0 at index 15 (-21, 21), since -10 * 31 * 21 / 10 / 31 = -21.
     */
    public static int nearestRingIndex(final int x, final int y) {
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        int first;
        // pick the quarter of the ring the vector points into
        if (x < 0 && y >= 0) {
            if (y == 0) {
                return 0;
            }
            first = 1;
        } else if (x >= 0 && y > 0) {
            if (x == 0) {
                return 30;
            }
            first = 31;
        } else if (x > 0 && y <= 0) {
            if (y == 0) {
                return 60;
            }
            first = 61;
        } else {
            if (x == 0) {
                return 90;
            }
            // This quarter starts at 90 rather than 91, so it tests indices 90 to 119.
            first = 90;
        }
        for (int index = first; index < first + 30; ++index) {
            int scaledX = x;
            int scaledY = y;
            // For a ring point wider than tall, the vector is scaled to that point's x and the y
            // values are compared; otherwise it is scaled to the point's y and the x values are
            // compared.
            if (Math.abs(ringOffsets[index][0]) > Math.abs(ringOffsets[index][1])) {
                if (scaledX == 0) {
                    scaledY = ringOffsets[index][1];
                } else if (scaledY != 0) {
                    scaledY = scaledY * 31 * ringOffsets[index][0] / scaledX / 31;
                }
                // Strict less-than keeps the lowest index when two points tie.
                if (Math.abs(scaledY - ringOffsets[index][1]) < bestDistance) {
                    bestDistance = Math.abs(scaledY - ringOffsets[index][1]);
                    best = index;
                }
            } else {
                if (scaledY == 0) {
                    scaledX = ringOffsets[index][0];
                } else if (scaledX != 0) {
                    scaledX = scaledX * 31 * ringOffsets[index][1] / scaledY / 31;
                }
                if (Math.abs(scaledX - ringOffsets[index][0]) < bestDistance) {
                    bestDistance = Math.abs(scaledX - ringOffsets[index][0]);
                    best = index;
                }
            }
        }
        return best;
    }
}
