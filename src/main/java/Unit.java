import javax.microedition.lcdui.Graphics;

/**
 * Anything placed on a map: its record from the map data in attrs, its animation and its state.
 * attrs: [0] kind, [3] state, [4] effect lift, [6] sprite, [7] animation, [8] x, [9] y,
 * [15] facing (0 left, 1 right, 2 up, 3 down), [17..40] monster data.
 */
public abstract class Unit {
    public static boolean debug;
    /**
     * 41 entries, so indexes 0 to 40 in the layout above are all valid.
     */
    public short[] attrs = new short[41];
    public int[] stats;
    // {frame, tick within the frame}
    public short[] animState = new short[2];
    public int animId;
    public byte skillIndex;
    public int stateTime;
    public int speedX;
    public int speedY;
    public short destX;
    public short destY;
    public short destFacing;
    public int loopsLeft;
    public boolean idleWhenDone;
    public Script script;
    public short startX;
    public short startY;
    public short startFacing;
    public int startAnim;
    // 8 takes part in fights, 16 drawn, 128 killed, 256 dead
    protected int flags;
    protected int drawFlags;
    // True on the tick the animation played out its last frame
    private boolean animDone;

    public abstract boolean update(short event);

    public abstract void init();

    // Runs once a tick before update; in state 10 advanceLoops advances the animation instead
    public final void advance() {
        // Skipped in state 10, so the frame advances only once per tick.
        if (attrs[3] != 10)
            animDone = getAnimationSet().advanceFrame(attrs[7], animState);
        // Counts ticks since the last setState.
        stateTime++;
    }

    public void setState(short state) {
        // Leaving the scripted walk stops it.
        if (attrs[3] == 9 && state != 9)
            speedX = speedY = 0;
        attrs[3] = state;
        stateTime = 0;
    }

    public void setAnimation(short anim, short facing) {
        animId = anim;
        attrs[7] = anim;
        attrs[15] = facing;
        // Restarts the new animation at frame 0, tick 0.
        animState[0] = animState[1] = 0;
        animDone = false;
    }

    public void setFacing(short facing) {
        attrs[15] = facing;
    }

    public boolean isAnimFinished() {
        return animDone;
    }

    public void move(short dir, int distance) {
        if (dir < 2)
            attrs[8] += dir == 0 ? -distance : distance;
        else
            attrs[9] += dir == 2 ? -distance : distance;
    }

    // Degrees with y up, so 90 moves toward the top of the screen
    public void moveAtAngle(int angle, int speed) {
        // Rounds half up by taking floor(v + 0.5). At angle 90 with speed 4, x changes by 0 and y
        // by -4.
        attrs[8] += (short) Math.floor(speed * Math.cos(Math.toRadians(angle)) + 0.5);
        attrs[9] -= (short) Math.floor(speed * Math.sin(Math.toRadians(angle)) + 0.5);
    }

    public static int opposite(short dir) {
        // Flipping the low bit swaps 0 with 1 and 2 with 3, so left pairs with right and up pairs
        // with down.
        return dir ^ 1;
    }

    public AnimationSet getAnimationSet() {
        return Game.sprites[attrs[6]];
    }

    public short[] getBounds() {
        // Facing 0 (left) gives the mirrored box.
        return getAnimationSet().getBox(attrs[7], animState[0], false, attrs[15] == 0, attrs[8], attrs[9]);
    }

    // Empty after a frame's first tick, so one attack frame hits once
    public short[] getAttackBounds() {
        if (animState[1] != 0)
            return new short[4];
        return getAnimationSet().getBox(attrs[7], animState[0], true, attrs[15] == 0, attrs[8], attrs[9]);
    }

    // The reaction an attack of this frame causes (1 to 4, 0 none)
    public int getHitType() {
        return getAnimationSet().getVerticalEvent(attrs[7], animState[0]);
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public void setFlag(int flag) {
        flags |= flag;
    }

    public void clearFlag(int flag) {
        flags &= ~flag;
    }

    public boolean hasDrawFlag(int flag) {
        return (drawFlags & flag) != 0;
    }

    public void drawDebug() {
        System.out.println(getClass().getName() + " state " + attrs[3] + " anim " + attrs[7] + " at " + attrs[8] + "," + attrs[9]);
    }

    public void render(Graphics g, int sx, int sy) {
        // sx and sy are screen coordinates. The sprite is mirrored while facing left.
        getAnimationSet().draw(g, attrs[7], animState[0], sx, sy, attrs[15] == 0);
    }

    // Script: walk to (x, y) and face facing there
    public void walkTo(short x, short y, short facing, short anim, boolean direct, Unit target) {
        destX = x;
        destY = y;
        destFacing = facing;
        // The walk moves up to 4 units a tick on each axis.
        speedX = speedY = 4;
    }

    // Script: play an animation loops times, then go idle when idle is set
    public void playAnimation(Unit attacker, int anim, int loops, boolean idle) {
        loopsLeft = loops;
        idleWhenDone = idle;
    }
}
