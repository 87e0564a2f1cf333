/*
 * Moves and draws the scene's actors: crosshair, limbo king, birds, thrown joints, feathers,
 * beanies, waves, smoke, sky layers and particle puffs. The integer type field chooses each
 * actor's behaviour, and reset empties the slot. Positions are world units where 4096 spans the
 * world and one pixel is 16 units, because render multiplies by SCALE (256) and shifts right by
 * 12. initSprites must run first to fill the per-type image and size tables. On each tick, update
 * moves an actor and may pass it to Scene.onHit, and the crosshair or limbo king writes the shared
 * SCREEN_X/Y. updateCamera then turns these into pixel CAMERA_X/Y, which render subtracts.
 */
import javax.microedition.lcdui.Graphics;

public class SpriteActor
{
    // --- Fixed-point scale and position (4096 = one screen) ---
    public static int SCALE;
    /**
     * Set to 1048576 / 256 = 4096 by initSprites; this is the largest posY the crosshair and limbo
     * king may reach, and the line beanies fall past.
     */
    public static int GROUND_Y;
    /**
     * Scroll position in world units, written by crosshair or limbo king movement and converted to
     * pixels by updateCamera.
     */
    public static int SCREEN_X;
    public static int SCREEN_Y;
    /**
     * Half the world left over beyond the view, computed in initOffsets.
     */
    public static int OFFSET_X;
    public static int OFFSET_Y;
    public static int CAMERA_X;
    public static int CAMERA_Y;
    public static int VIEW_WIDTH;
    public static int VIEW_HEIGHT;
    /**
     * Scene.sprites index of the "arm" image drawn beside the limbo king.
     */
    public static int ARM_SPRITE;
    /**
     * Arm animation counter shared by all limbo kings: 0 means idle, any other value advances by
     * one per tick until it reaches twice the arm's frame count and drops back to 0.
     */
    public static int ARM_FRAME;

    // --- Animation & fixed-point constants ---
    public static final int ANIM_FRAMES = 22;
    public static final int SHORT_ANIM_FRAMES = 14;
    /**
     * 1 << 12 = 4096, the world width in units.
     */
    private static final int POSITION_SHIFT = 12;
    /**
     * Per-tick speed factor out of 256 for smoke.
     */
    private static final int PARTICLE_FRICTION = 160;
    public static final int ARM_OFFSET_X = 560;             // fixed-point arm X offset
    public static final int COLOR_COUNT = 8;

    // --- Actor type constants ---
    public static final int TYPE_NONE      = 0;
    public static final int TYPE_CROSSHAIR = 1;
    public static final int TYPE_JOINT     = 2;
    public static final int TYPE_BIRD      = 3;
    public static final int TYPE_LIMBOKING = 4;
    public static final int TYPE_FEATHER   = 5;
    public static final int TYPE_EXPLOSION = 6;
    public static final int TYPE_BEANIE    = 7;
    public static final int TYPE_WAVE      = 8;
    public static final int TYPE_SMOKE     = 9;
    public static final int TYPE_SKY1      = 10;
    public static final int TYPE_SKY2      = 11;
    public static final int TYPE_SKY3      = 12;
    public static final int TYPE_PARTICLES = 13;
    public static final int TYPE_LIMBOKING_HEAD = 14;
    public static final int TYPE_SEAGULL_HEAD   = 15;

    /**
     * Indexed by actor type; the null entries (no actor, particles) get zero size, and particles
     * draw plain rectangles instead.
     */
    public static final String[] SPRITE_NAMES = {null,"crossHair","joint","bird01","limboking","feather",
                                                  "explosion01","beanie","wave","smoke1","sky1","sky2","sky3",null,
                                                  "limbokinghead","seagulhead"};
    /**
     * Looping types have frame advanced every tick in update and wrapped to 0 after the last
     * image.
     */
    public static final boolean[] LOOPING     = {false,true,false,false,true,false,true,true,true,false,false,false,false,false,false,false};
    /**
     * Each image of a looping type lasts 1 << shift ticks, for example shift 1 shows each image
     * for two ticks.
     */
    public static int[] FRAME_SHIFT   = {0,1,0,1,1,1,1,1,2,0,0,0,0,0,0,0,0};
    /**
     * Filled by initSprites: image index and size in world units (pixels times 16) for each type.
     */
    public static int[] SPRITE_INDEX  = new int[SPRITE_NAMES.length];
    public static int[] SPRITE_HEIGHT = new int[SPRITE_NAMES.length];
    public static int[] SPRITE_WIDTH  = new int[SPRITE_NAMES.length];
    /**
     * Bird frame layout: ANIM_RANGE[0] flying frames per facing, followed by ANIM_RANGE[1] turning
     * frames.
     */
    public static int[] ANIM_RANGE    = {4,5};

    // --- Instance fields ---
    public int type;
    /**
     * Bird's resting height, around which two table-driven swings are added.
     */
    public int baseY;
    /**
     * Bird vertical swing size; particles also use it to cap their square size.
     */
    public int amplitudeY;
    public int phaseStep;
    /**
     * Bird phase in 8.8 form, so its table index is phase >> 8 masked to 0..127; particles reuse
     * phase and phaseX as jitter steps.
     */
    public int phase;
    public int amplitudeX;
    public int phaseStepX;
    public int phaseX;
    public int acceleration;
    /**
     * Bird turning zone width in units from each world edge.
     */
    public int edgeMargin;
    public int posX; // fixed-point, 4096 = one screen
    public int posY; // fixed-point, 4096 = one screen
    public int velocityX;
    public int velocityY;
    /**
     * Speed the bird eases towards; its sign gives the facing and flips at the edges.
     */
    public int targetVelocity;
    public int minY;
    public int maxY;
    /**
     * Counts down to expiry for most types, but counts up for smoke.
     */
    public int lifeTimer;
    public int frame;
    public int aimX; // aim point a thrown joint flies to
    public int aimY;

    public static final int[] PARTICLE_COLORS = {
        0x989898, 0x909090, 0x888888, 0x787878,
        0x707070, 0x686868, 0x606060, 0x585858
    };

    /**
     * Defaults used by birds: speed changes by 4 units per tick, and turning starts 512 units from
     * an edge.
     */
    public SpriteActor()
    {
        this.acceleration = 4;
        this.edgeMargin = 512;
        this.posY = 0;
        this.posX = 0;
    }

    /**
     * Needs Scene.imageNames, Scene.sprites and the GameView sizes ready. Example: a
     * 176-pixel-wide screen gives VIEW_WIDTH 176 * 16 = 2816.
     */
    public static void initSprites()
    {
        SCALE = 0x100;
        GROUND_Y = 1048576 / SCALE;
        VIEW_WIDTH = 4096 * GameView.screenWidth / SCALE;
        VIEW_HEIGHT = 4096 * GameView.gameHeight / SCALE;

        for (int n = 0; n < SPRITE_NAMES.length; n++)
        {
            if (SPRITE_NAMES[n] != null)
            {
                SPRITE_INDEX[n] = SpriteFrames.indexOfString(Scene.imageNames, SPRITE_NAMES[n]);
                SPRITE_WIDTH[n] = (4096 * Scene.sprites[SPRITE_INDEX[n]].getFrameWidth() / 256);
                SPRITE_HEIGHT[n] = (4096 * Scene.sprites[SPRITE_INDEX[n]].getFrameHeight() / 256);
            }
            else
            {
                SPRITE_INDEX[n] = 0;
                SPRITE_WIDTH[n] = 0;
                SPRITE_HEIGHT[n] = 0;
            }
        }
        ARM_SPRITE = SpriteFrames.indexOfString(Scene.imageNames, "arm");
    }

    /**
     * Reads VIEW_WIDTH and VIEW_HEIGHT, so it must run after initSprites. Subtraction binds before
     * >>, so with VIEW_WIDTH 2816 this gives (4096 - 2816) / 2 = 640.
     */
    public static void initOffsets()
    {
        OFFSET_X = 4096 - VIEW_WIDTH >> 1;
        OFFSET_Y = 4096 - VIEW_HEIGHT >> 1;
    }

    /**
     * Type 0 makes both update and render return at once, freeing the actor.
     */
    public void reset()
    {
        this.frame = 0;
        this.type = 0;
    }

    public void update()
    {
        if (this.type == TYPE_NONE) return;
        if (LOOPING[this.type])
        {
            this.frame++;
            // Example: with shift 1 and 3 images, frame runs 0..5 and wraps to 0 on the tick it
            // would reach 6.
            if (this.frame >> FRAME_SHIFT[this.type] >= Scene.sprites[SPRITE_INDEX[this.type]].getFrameCount())
                this.frame = 0;
        }
        int prevPosX = this.posX;
        int prevPosY = this.posY;
        switch (this.type)
        {
            case TYPE_LIMBOKING:
                if (ARM_FRAME != 0)
                {
                    ARM_FRAME++;
                    // The limit is twice the image count because render shows ARM_FRAME >> 1, two
                    // ticks per arm image.
                    if (ARM_FRAME >= Scene.sprites[ARM_SPRITE].getFrameCount() << 1)
                        ARM_FRAME = 0;
                }
                // falls through to the same damped movement as the crosshair
            case TYPE_CROSSHAIR:
                this.posX += this.velocityX;
                this.posY += this.velocityY;
                // Scene.damping is an 8-bit factor: 256 keeps speed, smaller values slow the
                // actor each tick.
                this.velocityX = this.velocityX * Scene.damping >> 8;
                this.velocityY = this.velocityY * Scene.damping >> 8;
                // Snapping small speeds to zero stops damping from leaving an endless slow creep.
                if (Math.abs(this.velocityX) < 16) this.velocityX = 0;
                if (Math.abs(this.velocityY) < 16) this.velocityY = 0;
                if (this.posX < 0) { this.posX = 0; this.velocityX = 0; }
                else if (this.posX > 1 << 12) { this.posX = 1 << 12; this.velocityX = 0; }
                if (this.posY < 0) { this.posY = 0; this.velocityY = 0; }
                else if (this.posY > GROUND_Y) { this.posY = GROUND_Y; this.velocityY = 0; }
                int fx = (1 << POSITION_SHIFT) - VIEW_WIDTH;
                int fy = (1 << POSITION_SHIFT) - VIEW_HEIGHT;
                // Maps posX 0..4096 onto 0..(4096 - VIEW_WIDTH), so the view scrolls only by
                // the part of the world wider than the screen.
                SCREEN_X = this.posX * fx >> POSITION_SHIFT;
                // The vertical scroll divides by GROUND_Y instead of shifting, because posY ranges
                // 0..GROUND_Y.
                SCREEN_Y = this.posY * fy / GROUND_Y;
                return;
            case TYPE_JOINT:
                this.lifeTimer--;
                if (this.lifeTimer < 0) { Scene.onHit(this); this.reset(); return; }
                // Maps remaining life onto images, so the animation plays from the last image back
                // to image 0 as the joint nears expiry.
                this.frame = (Scene.sprites[SPRITE_INDEX[this.type]].getFrameCount() - 1) * this.lifeTimer / ANIM_FRAMES;
                this.posX += this.velocityX;
                this.posY += this.velocityY;
                int halfLen = KeyUtil.SINE_TABLE.length >> 1;
                // Indexes the first half of SINE_TABLE by the share of ANIM_FRAMES left. The clamp
                // keeps timers of 22 or more inside that half. render repeats this calculation so
                // the drawn height matches the particle trail.
                int sineIdx = halfLen * this.lifeTimer / ANIM_FRAMES;
                if (sineIdx >= halfLen) sineIdx = halfLen - 1;
                int yOffset = KeyUtil.SINE_TABLE[sineIdx] << 2;
                // Leaves a particle puff at the joint's raised draw position every tick, passing
                // the current frame along.
                Scene.spawnOfType(TYPE_PARTICLES, null, this.posX, this.posY - yOffset, this.frame);
                return;
            case TYPE_BIRD:
                if (this.lifeTimer > 0) this.lifeTimer--;
                this.posX += this.velocityX;
                this.phase += this.phaseStep;
                this.phaseX += this.phaseStepX;
                this.posY = this.baseY +
                    (KeyUtil.SINE_TABLE[this.phase >> 8 & 0x7f] * this.amplitudeY >> 8) +
                    (KeyUtil.SINE_TABLE[this.phaseX >> 8 & 0x7f] * this.amplitudeX >> 8);
                // velocityY here only records how far the bird moved vertically this tick, since
                // posY comes from the formula above.
                this.velocityY = this.posY - prevPosY;
                // Only the tick that crosses into an edge zone flips the target, so a bird still
                // slowing inside the zone keeps heading outward without flipping back.
                if (this.posX < this.edgeMargin && prevPosX >= this.edgeMargin)
                    this.targetVelocity = -this.targetVelocity;
                if (this.posX > (1 << 12) - this.edgeMargin && prevPosX <= (1 << 12) - this.edgeMargin)
                    this.targetVelocity = -this.targetVelocity;
                if (this.velocityX > this.targetVelocity)
                {
                    this.velocityX -= this.acceleration;
                    if (this.velocityX < this.targetVelocity) this.velocityX = this.targetVelocity;
                }
                else if (this.velocityX < this.targetVelocity)
                {
                    this.velocityX += this.acceleration;
                    if (this.velocityX > this.targetVelocity) this.velocityX = this.targetVelocity;
                }
                if (this.velocityX == this.targetVelocity)
                {
                    // Cruising: with ANIM_RANGE[0] = 4 the cycle is 6, and posX >> 7 mod 6 gives
                    // 0..5, with 4 folded to 2 and 5 to 1, so wings go 0,1,2,3,2,1. Right-moving
                    // birds use frames 4..7.
                    int cycleLen = (ANIM_RANGE[0] << 1) - 2;
                    this.frame = (this.posX >> (POSITION_SHIFT - 5)) % cycleLen;
                    if (this.frame < 0) this.frame = 0;
                    if (this.frame >= ANIM_RANGE[0]) this.frame = (ANIM_RANGE[0] << 1) - this.frame - 2;
                    if (this.targetVelocity > 0) this.frame += ANIM_RANGE[0];
                }
                else
                {
                    // Turning: + binds before >>. Example: targetVelocity -32 and velocityX 0 give
                    // (32 >> 1) * 5 / 32 = 2, so frame = 8 + 5 - 1 - 2 = 10.
                    int speedRatio = (Math.abs(this.targetVelocity) + this.velocityX >> 1) *
                        ANIM_RANGE[1] / Math.abs(this.targetVelocity);
                    this.frame = (ANIM_RANGE[0] << 1) + ANIM_RANGE[1] - 1 - speedRatio;
                }
                return;
            case TYPE_EXPLOSION:
                // frame was already advanced above, so 0 here means the looping animation has just
                // wrapped past its last image.
                if (this.frame == 0) { Scene.onHit(this); this.reset(); }
                return;
            case TYPE_BEANIE:
                this.posX += this.velocityX;
                this.posY += this.velocityY;
                // Speeds keep 248/256 each tick and velocityY gains 8, so posY grows downward. The
                // beanie ends once it is half its height below GROUND_Y.
                this.velocityX = this.velocityX * 0xF8 >> 8;
                this.velocityY = this.velocityY * 0xF8 >> 8;
                this.velocityY += 8;
                if (this.posY > GROUND_Y + (SPRITE_HEIGHT[this.type] >> 1))
                { Scene.onHit(this); this.reset(); }
                return;
            case TYPE_WAVE:
                this.lifeTimer--;
                if (this.lifeTimer < 0)
                {
                    // Masking to 16 bits keeps the random value non-negative, so x lands in
                    // 768..4095 and y in 2560..3071.
                    this.posX = 768 + (Main.random.nextInt() & 0xFFFF) % 3328;
                    this.posY = 2560 + (Main.random.nextInt() & 0x1FF);
                    // A negative frame hides the wave, because render only draws frame >= 0.
                    // Looping advances it by one per tick, giving an 18-tick hidden delay.
                    // lifeTimer = count * 4 + 17 then expires just as the animation wraps.
                    this.frame = -18;
                    this.lifeTimer = (Scene.sprites[SPRITE_INDEX[this.type]].getFrameCount() <<
                        FRAME_SHIFT[this.type]) - (1 + this.frame);
                }
                return;
            case TYPE_SMOKE:
                this.velocityX = this.velocityX * PARTICLE_FRICTION >> 8;
                this.velocityY = this.velocityY * PARTICLE_FRICTION >> 8;
                this.velocityY -= 4;
                this.posX += this.velocityX;
                this.posY += this.velocityY;
                // Ping-pong length. Example with 4 images: total 6, so lifeTimer 1..5 shows
                // 1,2,3,2,1, and at 6 the smoke is reset.
                int totalFrames = (Scene.sprites[SPRITE_INDEX[this.type]].getFrameCount() << 1) - 2;
                this.lifeTimer++;
                if (this.lifeTimer >> FRAME_SHIFT[this.type] < totalFrames)
                {
                    this.frame = (this.lifeTimer >> FRAME_SHIFT[this.type]) % totalFrames;
                    if (this.frame >= Scene.sprites[SPRITE_INDEX[this.type]].getFrameCount())
                        this.frame = totalFrames - this.frame;
                }
                else { this.reset(); return; }
                return;
            case TYPE_SKY1:
            case TYPE_SKY2:
            case TYPE_SKY3:
                break;
            case TYPE_PARTICLES:
                this.velocityX = this.velocityX * 192 >> 8;
                this.velocityY = this.velocityY * 192 >> 8;
                this.velocityY -= 4;
                this.posX += this.velocityX;
                this.posY += this.velocityY;
                this.lifeTimer--;
                // The break after reset, and the normal break below, both continue into the drift
                // step after the switch, so particles add velocityX to posX a second time each
                // tick.
                if (this.lifeTimer < 0) { this.reset(); break; }
                int animLength = 12;
                // lifeTimer mod 12 is folded at 7 and then halved, giving a size of 0..3. Example:
                // 9 becomes 3 and then 1.
                this.frame = this.lifeTimer % animLength;
                if (this.frame >= 7) this.frame = animLength - this.frame;
                this.frame >>= 1;
                break;
            case TYPE_FEATHER:
                this.posX += this.velocityX;
                this.posY += this.velocityY;
                this.velocityX = this.velocityX * 208 >> 8;
                this.velocityY = this.velocityY * 208 >> 8;
                this.velocityY += 8;
                this.lifeTimer--;
                if (this.lifeTimer < 0) { Scene.onHit(this); this.reset(); return; }
                int featherFrames = Scene.sprites[SPRITE_INDEX[this.type]].getFrameCount();
                // Two ticks per image with a ping-pong fold. Example with 4 images: cycle 6, and
                // values 4 and 5 become 2 and 1.
                this.frame = (this.lifeTimer >> 1) % ((featherFrames << 1) - 2);
                if (this.frame >= featherFrames) this.frame = (featherFrames << 1) - this.frame - 2;
                return;
            default:
                return;
        }
        // Drift right and wrap around to the left edge
        this.posX += this.velocityX;
        // Sky layers drift right and re-enter from 682 units left of the world once 682 units past
        // the right edge, at a random y of 768..1279.
        if (this.posX > (1 << 12) + (1365 >> 1))
        {
            this.posX = -(1365 >> 1);
            this.posY = 768 + (Main.random.nextInt() & 0x1FF);
        }
    }

    /**
     * Writes the centred box in world units as left, top, right, bottom into the first four slots
     * of bounds.
     */
    public void getBounds(int[] bounds)
    {
        bounds[0] = this.posX - (SPRITE_WIDTH[this.type] >> 1);
        bounds[1] = this.posY - (SPRITE_HEIGHT[this.type] >> 1);
        bounds[2] = bounds[0] + SPRITE_WIDTH[this.type];
        bounds[3] = bounds[1] + SPRITE_HEIGHT[this.type];
    }

    public void render(Graphics g)
    {
        if (this.type == TYPE_NONE) return;
        int py = 0, px = 0, yOffset = 0;
        if (this.type == TYPE_JOINT)
        {
            int halfLen = KeyUtil.SINE_TABLE.length >> 1;
            int i = halfLen * this.lifeTimer / ANIM_FRAMES;
            if (i >= halfLen) i = halfLen - 1;
            yOffset = KeyUtil.SINE_TABLE[i] << 2;
            // Joint frames are not looping, so the raw frame selects the image; the generic branch
            // below sets the same index again.
            Scene.sprites[SPRITE_INDEX[this.type]].setFrameIndex(this.frame);
        }
        int anchorX;
        int anchorY;
        if (this.type == TYPE_LIMBOKING || this.type == TYPE_LIMBOKING_HEAD || this.type == TYPE_SEAGULL_HEAD)
        {
            // These types are anchored at bottom-centre, so posY is where they stand.
            anchorX = SPRITE_WIDTH[this.type] >> 1;
            anchorY = SPRITE_HEIGHT[this.type];
        }
        else if (this.type == TYPE_PARTICLES)
        {
            // 16 units is one pixel.
            anchorX = 16;
            anchorY = anchorX;
        }
        else
        {
            anchorX = SPRITE_WIDTH[this.type] >> 1;
            anchorY = SPRITE_HEIGHT[this.type] >> 1;
        }
        // Negative frames, such as a wave's hidden delay, skip drawing.
        if (this.frame >= 0)
        {
            if (this.type == TYPE_PARTICLES)
            {
                int jitterX = this.phase;
                int jitterY = this.phaseX;
                for (int j = 0; j < 4; j++)
                {
                    // Each of the four squares jitters by a SINE_TABLE entry indexed by lifeTimer
                    // plus a running offset stepped by phase or phaseX. The entry is shifted right
                    // by 2 and converted to pixels.
                    int squareX = (this.posX - anchorX + (KeyUtil.SINE_TABLE[this.lifeTimer + jitterX & 0x7F] >> 2)) * SCALE >> 12;
                    int squareY = (this.posY - yOffset - anchorY + (KeyUtil.SINE_TABLE[this.lifeTimer + jitterY & 0x7F] >> 2)) * SCALE >> 12;
                    g.setColor(PARTICLE_COLORS[j * this.phase & 7]);
                    // This growth changes frame, which is also the square's side in pixels, but
                    // update recomputes frame every tick, so it lasts only for this draw.
                    if ((this.phase & 1) != 0) this.frame++;
                    if (this.frame > this.amplitudeY + 1) this.frame = this.amplitudeY + 1;
                    g.fillRect(squareX - CAMERA_X, squareY - CAMERA_Y, this.frame, this.frame);
                    jitterX += this.phase;
                    jitterY += this.phaseX;
                }
                return;
            }
            px = (this.posX - anchorX) * SCALE >> 12;
            py = (this.posY - yOffset - anchorY) * SCALE >> 12;
            if (LOOPING[this.type])
                Scene.sprites[SPRITE_INDEX[this.type]].setFrameIndex(this.frame >> FRAME_SHIFT[this.type]);
            else
                Scene.sprites[SPRITE_INDEX[this.type]].setFrameIndex(this.frame);
            Scene.sprites[SPRITE_INDEX[this.type]].setPosition(px - CAMERA_X, py - CAMERA_Y);
            if (this.type == TYPE_LIMBOKING)
            {
                // The arm sits 560 units (35 pixels) right of the body's left edge, with its
                // bottom at the body's base. It is drawn before the body, so the body covers it
                // where they overlap.
                px = (this.posX - anchorX + ARM_OFFSET_X) * SCALE >> 12;
                py = (this.posY * SCALE >> 12) - Scene.sprites[ARM_SPRITE].getFrameHeight();
                Scene.sprites[ARM_SPRITE].setFrameIndex(ARM_FRAME >> 1);
                Scene.sprites[ARM_SPRITE].setPosition(px - CAMERA_X, py - CAMERA_Y);
                Scene.sprites[ARM_SPRITE].draw(g);
            }
            Scene.sprites[SPRITE_INDEX[this.type]].draw(g);
        }
    }

    /**
     * Must run after the crosshair or limbo king update sets SCREEN_X/Y, and before render
     * subtracts CAMERA_X/Y.
     */
    public static void updateCamera()
    {
        CAMERA_X = SCREEN_X * SCALE >> 12;
        CAMERA_Y = SCREEN_Y * SCALE >> 12;
    }
}
