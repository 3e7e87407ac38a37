/*
 * Manages a fixed pool of sixteen homing objects placed at a source unit's position; Monster
 * spawns them on death. Each one first drifts along angle 90, then turns toward the player every
 * frame while speeding up. Within 16 units it plays its closing animation, calls Player.absorb(10)
 * and frees its slot. updateAll advances and queues the active entries, and drawOne renders one by
 * pool index.
 */
import javax.microedition.lcdui.Graphics;

// Pooled objects that fly toward the player and are absorbed on contact
public final class Projectile extends Unit {
    private int angle;
    private int delay;
    private int age;
    private boolean active;
    private int phase;
    /**
     * Filled once in the static initializer; slots are reused through the active flag and never
     * reallocated.
     */
    private static Projectile[] pool = new Projectile[16];

    private Projectile() {
    }

    public final AnimationSet getAnimationSet() {
        return Game.sprites[Game.effectsSprite];
    }

    /**
     * Claims the first inactive slot and returns null when all sixteen are active. Each claim gets
     * a fresh attrs array, the source position, flags 8 and 16 and animation 1.
     */
    public static Projectile spawn(Unit source) {
        Projectile found = null;

        for (int i = 0; i < pool.length; i++) {
            if (pool[i].active)
                continue;
            found = pool[i];
            pool[i].active = true;
            break;
        }

        if (found == null) {
            return null;
        } else {
            found.angle = 90;
            found.delay = 8;
            found.age = 0;
            found.phase = -8;
            found.attrs = new short[16];
            found.attrs[8] = source.attrs[8];
            found.attrs[9] = source.attrs[9];
            found.setFlag(8);
            found.setFlag(16);
            found.attrs[7] = 1;
            return found;
        }
    }

    public static void updateAll() {
        for (int i = 0; i < pool.length; i++) {
            if (!pool[i].active)
                continue;
            pool[i].advance();
            // attrs[3] holds the state that update receives as its event.
            pool[i].update(pool[i].attrs[3]);
            if (pool[i].active)
                RenderQueue.add((short) i, (byte) 4, pool[i].attrs[8], pool[i].attrs[9], (short) 1);
        }

    }

    public static void queueAll() {
        for (int i = 0; i < pool.length; i++)
            if (pool[i].active)
                RenderQueue.add((short) i, (byte) 4, pool[i].attrs[8], pool[i].attrs[9], (short) 1);

    }

    public static void drawOne(Graphics g, int i) {
        int x = pool[i].attrs[8] - Camera.getX();
        // Drawn 16 pixels above the stored position.
        int y = pool[i].attrs[9] - Camera.getY() - 16;
        pool[i].render(g, x, y);
    }

    public final boolean update(short event) {
        age++;

        switch (event) {

        default:
            return false;

        case 0:
            // delay counts from 8 down to 1, moving that far along angle 90 each frame. After
            // that, phase counts up from -8, and state 1 begins once phase reaches 1.
            if (delay <= 0) {
                moveAtAngle(angle, phase);
                phase++;
                if (phase > 0)
                    setState((short) 1);
            } else {
                moveAtAngle(angle, delay);
                delay--;
            }
            return true;

        case 1:
            // The y difference is negated before the angle is taken. delay is reused as speed: it
            // starts at 0, then becomes 15, then 30, where it stays.
            angle = Util.angle(Player.instance.attrs[8] - attrs[8], -(Player.instance.attrs[9] - attrs[9]));
            moveAtAngle(angle, delay);
            if (delay < 24)
                delay += 15;
            if (Util.distance(Player.instance.attrs[8] - attrs[8], Player.instance.attrs[9] - attrs[9]) < 16) {
                setState((short) 2);
                attrs[7] = 0;
            }
            return true;

        case 2:
            // Once the closing animation ends, the player absorbs 10 and the slot is released.
            if (isAnimFinished()) {
                Player.instance.absorb(10);
                active = false;
                clearFlag(16);
                clearFlag(8);
            }
            return true;
        }
    }

    public final byte toByte(short value) {
        return 0;
    }

    public final short identity(short value) {
        return 0;
    }

    public final void init() {
    }

    static {
        for (int i = 0; i < Projectile.pool.length; i++)
            Projectile.pool[i] = new Projectile();

    }
}
