/*
 * Gives units that carry a stats array their shared combat behaviour: stats[2] and stats[4]
 * changes held within caps, per-frame animation events, scripted walking and looping animations,
 * and rising damage numbers. updateAll is the per-frame hook: it runs the subclass's updateLogic
 * and then passes the current horizontal and frame events to applyEffect. walkTo and playAnimation
 * put the unit in states 9 and 10, and Monster.update routes these to moveTowardTarget and
 * advanceLoops; both of those end by clearing script.running. addFloatText queues entries that
 * drawFloatTexts ages and draws each frame.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Combatant extends Unit {
    /**
     * Optional overlay drawn by subclasses; Monster.render drops it once its draw call returns
     * true.
     */
    protected Effect effect;
    /**
     * Pending float texts as int[3] entries, touched only by addFloatText and drawFloatTexts.
     */
    private Vector floatTexts = new Vector();

    protected abstract void applyEffect(byte type, byte event);
    protected abstract boolean updateLogic();

    /**
     * Damage base that Monster.takeHit reads from the attacker; by default it is stats[5].
     */
    protected int getAttack() {
        return stats[5];
    }

    /**
     * Keeps stats[2] within 0..stats[1]: with stats[2]=5 and stats[1]=20, changeHp(-8) gives 0 and
     * changeHp(30) gives 20.
     */
    protected final void changeHp(int amount) {
        stats[2] += amount;
        if (stats[2] < 0)
            stats[2] = 0;
        else if (stats[2] > stats[1])
            stats[2] = stats[1];
    }

    /**
     * Same clamp for stats[4], with stats[3] as the cap.
     */
    protected final void changeMp(int amount) {
        stats[4] += amount;
        if (stats[4] < 0)
            stats[4] = 0;
        else if (stats[4] > stats[3])
            stats[4] = stats[3];
    }

    /**
     * Returns the event for the current frame, or -1 with no animation set or after the first
     * sub-frame.
     */
    protected final byte queryEvent(byte type) {
        AnimationSet animations = getAnimationSet();
        if (animations == null)
            return -1;

        byte result = -1;
        // Types 0 and 1 read the horizontal event track, 2 and 3 the vertical one, and 4 the frame
        // event; any other type keeps -1.
        switch (type) {
        case 0:
        case 1:
            result = (byte) animations.getHorizontalEvent(attrs[7], animState[0]);
            break;
        case 2:
        case 3:
            result = (byte) animations.getVerticalEvent(attrs[7], animState[0]);
            break;

        case 4:
            result = (byte) animations.getFrameEvent(attrs[7], animState[0]);
            break;
        }
        if (animState[1] == 0) {
            return result;
        } else {
            return -1;
        }
    }

    protected final void updateAll() {
        short[] bounds = getBounds();
        // Collision logic only runs when the own bounds are not empty
        if (bounds[0] != bounds[2] && bounds[1] != bounds[3])
            updateLogic();

        // Only types 0, 1 and 4 are dispatched, each with its own query; Monster.applyEffect acts
        // on type 1 alone.
        applyEffect((byte) 0, queryEvent((byte) 0));
        applyEffect((byte) 1, queryEvent((byte) 1));
        applyEffect((byte) 4, queryEvent((byte) 4));
    }

    public final void walkTo(short x, short y, short facing, short anim, boolean direct, Unit target) {
        super.walkTo(x, y, facing, anim, direct, target);
        // State 9 makes Monster.update call moveTowardTarget every frame until the destination is
        // reached.
        setState((short) 9);
        setAnimation(anim, attrs[15]);
    }

    /**
     * Resolves x before y: it takes its facing from the first axis still off target, and it snaps
     * that coordinate to destX or destY only when the gap is smaller than speedX or speedY, since
     * Monster.update does the actual stepping by speed along the facing. At x=100 with destX=104
     * and speedX=6, x snaps to 104; with speedX=3 it is left for the speed step.
     */
    public final void moveTowardTarget() {
        short oldx = attrs[8];
        short oldy = attrs[9];
        short facing = 1;

        if (oldx < destX) {
            facing = 1;
            if (destX - oldx < speedX)
                attrs[8] = destX;
        } else if (oldx > destX) {
            facing = 0;
            if (oldx - destX < speedX)
                attrs[8] = destX;
        } else if (oldy < destY) {
            facing = 3;
            if (destY - oldy < speedY)
                attrs[9] = destY;
        } else if (oldy > destY) {
            facing = 2;
            if (oldy - destY < speedY)
                attrs[9] = destY;
        }

        // The animation restarts only on a change of facing, so an unchanged walk cycle keeps
        // playing.
        if (facing != attrs[15]) {
            setFacing(facing);
            setAnimation((short) animId, attrs[15]);
        }

        // On arrival the unit takes the requested final facing, returns to state 0 with animation
        // 0 and releases the script.
        if (destX == attrs[8] && destY == attrs[9]) {
            setFacing(destFacing);
            setState((short) 0);
            setAnimation((short) 0, attrs[15]);
            script.running = false;
        }
    }

    public final void playAnimation(Unit attacker, int anim, int loops, boolean idle) {
        super.playAnimation(attacker, anim, loops, idle);
        // State 10 routes each frame to advanceLoops.
        setState((short) 10);
        setAnimation((short) anim, attrs[15]);
    }

    /**
     * Counts loopsLeft down each time advanceFrame reports true. A loopsLeft of 0 or less is never
     * decremented, so the script is not released. With loops=2 the script ends after the second
     * report, and the unit returns to idle only if idleWhenDone is set.
     */
    public final void advanceLoops() {
        if (Game.sprites[attrs[6]].advanceFrame(attrs[7], animState) && loopsLeft > 0) {
            loopsLeft--;
            if (loopsLeft <= 0) {
                script.running = false;
                if (idleWhenDone) {
                    setState((short) 0);
                    setAnimation((short) 0, attrs[15]);
                }
            }
        }
    }

    public final void addFloatText(int amount, int type) {
        // Each entry starts at age 0. amount keeps its sign until the first redraw, which stores
        // the absolute value.
        floatTexts.addElement(new int[] { amount, 0, type });
    }

    // Entries are {amount, age, type}; each lives for six frames and rises as it ages
    public final void drawFloatTexts(Graphics g) {
        int index = 0;

        for (Enumeration i = floatTexts.elements(); i.hasMoreElements();) {
            int[] entry = (int[]) i.nextElement();
            int amount = Math.abs(entry[0]);
            int age = entry[1];
            int color = -1;

            // Base colour index by type: 0 gives 1, 1 gives 4, 2 gives 0, anything else -1. Age
            // 1-2 adds one and age 3-5 adds two, so a type 1 entry at age 4 uses 6.
            switch (entry[2]) {
            default:
                break;
            case 0:
                color = 1;
                break;
            case 1:
                color = 4;
                break;
            case 2:
                color = 0;
                break;
            }
            if (age > 0 && age < 3)
                color++;
            else if (age >= 3 && age < 6)
                color += 2;

            switch (entry[2]) {
            case 2:
                // Drawn 80 pixels above the unit's screen position and one pixel higher per age.
                // Type 2 draws an icon offset from iconBase instead of a number; other types draw
                // nothing.
                TextRenderer.drawIcon(g, TextRenderer.iconBase + color, attrs[8] - Camera.getX(), (attrs[9] - Camera.getY() - 80) - age);
                break;

            case 0:
            case 1:
                TextRenderer.drawString(g, String.valueOf(amount), attrs[8] - Camera.getX(), (attrs[9] - Camera.getY() - 80) - age, color);
                break;
            }

            age++;
            // The entry is swapped in place for an aged copy and is dropped once its age reaches
            // 6.
            floatTexts.removeElementAt(index);
            if (age < 6)
                floatTexts.insertElementAt(new int[] { amount, age, entry[2] }, index);

            index++;
        }

    }
}
