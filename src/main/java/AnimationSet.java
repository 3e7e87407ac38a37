import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One sprite sheet and its animations. Each frame is {image x, y, width, height, anchor x,
 * anchor y, ticks, horizontal event, vertical event, frame event, move offset, body x1, y1, x2,
 * y2, attack x1, y1, x2, y2}; boxes are relative to the anchor facing right, and a frame may stop
 * before its boxes when it has none.
 */
public final class AnimationSet {
    private final Image image;
    private final short[][][] anims;

    public AnimationSet(Image image, short[][][] anims) {
        this.image = image;
        this.anims = anims;
    }

    /**
     * The frame index wraps modulo the frame count, so any non-negative counter picks a frame;
     * frame 5 of a 3-frame animation is frame 2.
     */
    private short[] frame(int anim, int frame) {
        short[][] frames = anims[anim];
        return frames[frame % frames.length];
    }

    private int value(int anim, int frame, int i) {
        short[] f = frame(anim, frame);
        // Fields past the end of a short frame read as 0, so a frame that stops early has no
        // events and zero-width boxes.
        return i < f.length ? f[i] : 0;
    }

    public void draw(Graphics g, int anim, int frame, int x, int y, boolean mirror) {
        short[] f = frame(anim, frame);
        // When mirrored, the anchor is measured from the right edge of the region: width 40 and
        // anchor x 10 draw at x - 30.
        g.drawRegion(image, f[0], f[1], f[2], f[3], mirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                x - (mirror ? f[2] - f[4] : f[4]), y - f[5], Graphics.TOP | Graphics.LEFT);
    }

    // Draws the frame, then the overlay image over it at the same anchor
    public void drawWithOverlay(Graphics g, int anim, int frame, int x, int y, boolean mirror, Image overlay) {
        draw(g, anim, frame, x, y, mirror);
        if (overlay != null)
            g.drawImage(overlay, x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }

    // state is {frame, tick}; returns true when the last frame ends and the animation starts over
    public boolean advanceFrame(int anim, short[] state) {
        // The tick is counted before the comparison, so a frame with ticks 0 or 1 lasts exactly
        // one tick.
        if (++state[1] < value(anim, state[0], 6))
            return false;
        state[1] = 0;
        if (++state[0] < anims[anim].length)
            return false;
        state[0] = 0;
        return true;
    }

    public int getHorizontalEvent(int anim, int frame) {
        return value(anim, frame, 7);
    }

    public int getVerticalEvent(int anim, int frame) {
        return value(anim, frame, 8);
    }

    public int getFrameEvent(int anim, int frame) {
        return value(anim, frame, 9);
    }

    public int getMoveOffset(int anim, int frame) {
        return value(anim, frame, 10);
    }

    // The body (attack false) or attack box of a frame as a world box {x1, y1, x2, y2}
    public short[] getBox(int anim, int frame, boolean attack, boolean mirror, int x, int y) {
        int i = attack ? 15 : 11;
        int x1 = value(anim, frame, i), x2 = value(anim, frame, i + 2);
        // Equal x edges mean the frame has no such box, and an all-zero box comes back.
        if (x1 == x2)
            return new short[4];
        // Mirroring negates and swaps the x edges so x1 stays the left one: 5..20 becomes -20..-5
        // around the anchor.
        return new short[] { (short) (x + (mirror ? -x2 : x1)), (short) (y + value(anim, frame, i + 1)),
                (short) (x + (mirror ? -x1 : x2)), (short) (y + value(anim, frame, i + 3)) };
    }
}
