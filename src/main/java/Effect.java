import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One playing animation of a sprite: a hit spark on a unit, a particle, or a screen effect such as
 * the level-up shown with show().
 */
public final class Effect {
    /**
     * Screen effects from show(), kept until drawAll sees their last loop end.
     */
    private static Vector shown = new Vector();
    private final short sprite;
    private final short anim;
    private int loops;
    private final boolean mirror;
    private final short[] state = new short[2];
    private int x;
    private int y;
    private int z;

    // loops -1 plays for ever
    public Effect(short sprite, short anim, int loops, boolean mirror) {
        this.sprite = sprite;
        this.anim = anim;
        this.loops = loops;
        this.mirror = mirror;
    }

    // Screen effect drawn over the world at (x, y - z) until its loops are played
    public static void show(short sprite, short anim, short x, short y, short z, int loops, boolean mirror) {
        Effect effect = new Effect(sprite, anim, loops, mirror);
        effect.x = x;
        effect.y = y;
        effect.z = z;
        shown.addElement(effect);
    }

    public static void drawAll(Graphics g) {
        // Walks backwards so removing a finished effect does not skip the one after it.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Effect effect = (Effect) shown.elementAt(i);
            if (effect.draw(g, effect.x, effect.y, effect.z, effect.mirror))
                shown.removeElementAt(i);
        }
    }

    // Draws the current frame lifted by z and advances it; true once the last loop has played
    public boolean draw(Graphics g, int x, int y, int z, boolean mirror) {
        AnimationSet set = Game.sprites[sprite];
        set.draw(g, anim, state[0], x, y - z, mirror);
        // Only a wrap of the animation counts a loop; loops of 0 or below never count down, so
        // that effect never reports done.
        return set.advanceFrame(anim, state) && loops > 0 && --loops == 0;
    }
}
