/*
 * Runs an enemy as a per-frame state machine. Each update counts down the cooldown, lets
 * updateState choose a mode and a facing toward the player, applies speed-based and
 * animation-driven movement, runs Combatant.updateAll for hit checks and event effects, and then
 * dispatches on the current state. Damage comes in through takeHit. A unit reaching zero passes
 * through states 5, 6 and 8, where the kill is counted, projectiles are spawned and the player
 * gains experience. Skills come from up to four weighted slots that init fills from attrs.
 */
import javax.microedition.lcdui.Graphics;

public class Monster extends Combatant {
    /**
     * Rewritten by updateState every frame, but update reads it only when the current animation
     * has finished.
     */
    protected byte mode;
    /**
     * Facing toward the player as computed by updateState; it is applied only when an animation
     * finishes, not at once.
     */
    protected short facing;
    /**
     * Frames left before another skill can be chosen; attack sets it to stats[17] and update
     * lowers it by one per call.
     */
    protected int cooldown;
    /**
     * Up to four skills, each paired with a weight in slotWeights of the same index; unused slots
     * stay null with weight 0.
     */
    protected SkillInfo[] slots = new SkillInfo[4];
    protected int[] slotWeights = new int[4];
    protected SkillInfo[] items;
    protected int[][] tables;

    // Picks the next mode (1 walk, 2 skill, 3 close attack) and the facing toward the player
    protected void updateState() {
        Unit target = Player.instance;

        mode = 0;
        int dx = Math.abs(target.attrs[8] - attrs[8]);
        int dy = Math.abs(target.attrs[9] - attrs[9]);

        // The larger axis wins and ties go horizontal: dx=10, dy=10 gives facing 1 or 0, while
        // dx=5, dy=12 gives 3 or 2.
        if (dx >= dy) {
            if (attrs[8] < target.attrs[8])
                facing = 1;
            else
                facing = 0;
        } else {
            if (attrs[9] < target.attrs[9])
                facing = 3;
            else
                facing = 2;
        }

        int dist = Util.distance(dx, dy);

        // A skill needs a spent cooldown, the player within stats[16] (see isInRange) and a
        // successful stats[15] percent roll.
        if (cooldown <= 0 && isInRange(target) && Util.percentChance(stats[15])) {
            // The weights in slotWeights decide which slot fires; a negative result means nothing
            // was chosen and the mode stays unset.
            skillIndex = (byte) Util.pickWeighted(slotWeights);
            if (skillIndex >= 0)
                mode = mode != 0 ? mode : 2;
        }

        // Inside stats[18], a close attack is automatic under 16 units and otherwise depends on a
        // percent roll on attrs[40]; a skill chosen above keeps priority.
        if (dist < stats[18]) {
            if (dist < 16) {
                mode = mode != 0 ? mode : 3;
            } else if (Util.percentChance(attrs[40])) {
                mode = mode != 0 ? mode : 3;
            }
            // Close attacks are used only while facing horizontally; a vertical facing turns them
            // into walking.
            if (mode == 3 && (facing == 2 || facing == 3))
                mode = 1;
        }

        // Walking is the default, so mode always ends non-zero.
        mode = mode != 0 ? mode : 1;
    }

    public boolean update(short event) {
        if (cooldown > 0)
            cooldown--;
        updateState();
        short dir = attrs[15];

        // Speed applies only along the axis of the current facing; a negative speed moves toward
        // the opposite facing by its magnitude.
        if (Math.abs(speedX) > 0 && (dir == 0 || dir == 1)) {
            if (speedX > 0)
                move(attrs[15], speedX);
            else if (speedX < 0)
                move((short) Unit.opposite(attrs[15]), -speedX);
        }
        if (Math.abs(speedY) > 0 && (dir == 2 || dir == 3)) {
            if (speedY > 0)
                move(attrs[15], speedY);
            else if (speedY < 0)
                move((short) Unit.opposite(attrs[15]), -speedY);
        }

        int offset;
        // Animation frames can carry their own displacement, which is applied after the speed
        // step.
        if ((offset = getAnimationSet().getMoveOffset(attrs[7], animState[0])) != 0) {
            if (offset > 0)
                move(attrs[15], offset);
            else if (offset < 0)
                move((short) Unit.opposite(attrs[15]), -offset);
        }

        // The collision check and event effects run before the state-specific step below.
        updateAll();

        // event is the current state: 0 idle, 2 walking, 4 skill, 5 hit reaction, 6 to 8 death
        // handling, 9 scripted walk, 10 scripted animation, 11 close attack, 12 after reset. State
        // 3 and unknown states return false.
        switch (event) {
        case 0:
            if (isAnimFinished()) {
                // The pending facing is applied before the next action, so that action's animation
                // plays in the new direction.
                if (facing != attrs[15]) {
                    setFacing(facing);
                    setAnimation((short) animId, attrs[15]);
                }

                switch (mode) {
                case 0:
                default:
                    break;
                case 1:
                    setState((short) 2);
                    setAnimation((short) 1, attrs[15]);
                    break;
                case 2:
                    playSkill(skillIndex);
                    setState((short) 4);
                    break;
                case 3:
                    setState((short) 11);
                    setAnimation((short) 2, attrs[15]);
                    break;
                }
            }
            return true;

        case 1:
            return true;

        case 2:
            if (isAnimFinished()) {
                if (facing != attrs[15]) {
                    setFacing(facing);
                    setAnimation((short) animId, attrs[15]);
                }

                // While walking, mode 1 leaves the walk animation running without a restart.
                switch (mode) {
                case 0:
                    setState((short) 0);
                    setAnimation((short) 0, attrs[15]);
                    break;
                case 1:
                default:
                    break;
                case 2:
                    playSkill(skillIndex);
                    setState((short) 4);
                    break;
                case 3:
                    setState((short) 11);
                    setAnimation((short) 2, attrs[15]);
                    break;
                }
            }
            return true;

        case 3:
        default:
            return false;

        case 5:
            special();
            return true;

        case 4:
            attack();
            return true;

        case 6:
            if (isAnimFinished()) {
                // takeHit sets flag 128 when stats[2] reaches 0. Without that flag the unit plays
                // animation 9 and goes back to idle through state 7.
                if (hasFlag(128)) {
                    setState((short) 8);
                    setAnimation((short) 10, attrs[15]);
                } else {
                    setState((short) 7);
                    setAnimation((short) 9, attrs[15]);
                }

            }
            return true;

        case 7:
            if (isAnimFinished()) {
                setState((short) 0);
                setAnimation((short) 0, attrs[15]);
            }
            return true;

        case 8:
            if (isAnimFinished()) {
                // Sets flag 256 and clears 128, 16 and 8, then puts the unit back to idle. It
                // spawns stats[12] projectiles; any beyond the free pool slots are not created,
                // because spawn returns null.
                Game.killCount++;
                setFlag(256);
                clearFlag(128);
                clearFlag(16);
                clearFlag(8);
                setState((short) 0);
                setAnimation((short) 0, attrs[15]);

                for (int i = 0; i < stats[12]; i++)
                    Projectile.spawn(this);

                // Award experience to the player and level up while it exceeds the next threshold
                Player other = Player.instance;
                int exp = stats[13];
                // With stats[13]=50 and the player's stats[14]=20, the bonus is 10 and stats[10]
                // grows by 60.
                int bonus = exp * other.stats[14] / 100;
                other.stats[10] += exp + bonus;
                int level;
                
                // A negative player stats[0] gives level -1, which skips levelUp whenever stats[9]
                // is -1 or higher.
                if(other.stats[0] < 0) {
                	level = -1;
                } else {
                	level = other.stats[9];
                    // The level climbs from stats[9] as long as stats[10] exceeds the threshold
                    // for that level, so one kill can grant several levels.
                    for(; other.stats[10] > LevelTable.requiredExp(other.stats[0], level, 6); level++);
                }
                
                if(level > other.stats[9]) {
                    LevelTable.levelUp(other, level);
                    Effect.show(Game.effectsSprite, (short) 8, (short) 120, (short) 160, (short) 99, 1, false);
                }
            }
            return true;

        case 9:
            moveTowardTarget();
            return true;

        case 10:
            advanceLoops();
            return true;

        case 11:
            if (isAnimFinished()) {
                if (facing != attrs[15]) {
                    setFacing(facing);
                    setAnimation((short) animId, attrs[15]);
                }

                switch (mode) {
                case 0:
                    setState((short) 0);
                    setAnimation((short) 0, attrs[15]);
                    break;
                case 1:
                    setState((short) 2);
                    setAnimation((short) 1, attrs[15]);
                    break;
                case 2:
                    playSkill(skillIndex);
                    setState((short) 4);
                    break;
                default:
                    break;
                }

            }
            return true;

        case 12:
            // Leaving this state needs stateTime above 1 as well as a finished animation.
            if (isAnimFinished() && stateTime > 1) {
                setState((short) 0);
                setAnimation((short) 0, attrs[15]);
            }
            return true;
        }
    }

    private void playSkill(byte slot) {
        // slot must index a non-null slot; playSkill is only called after pickWeighted chose one.
        setAnimation(slots[slot].getProperty(5, 0), attrs[15]);
    }

    protected final void applyAnimation(SkillInfo animation) {
        setAnimation(animation.getProperty(5, 0), attrs[15]);
    }

    /**
     * Ends a skill: once its animation finishes it starts the cooldown from stats[17], applies the
     * pending facing and returns to idle.
     */
    protected void attack() {
        if (isAnimFinished() && stateTime > 1) {
            cooldown = stats[17];
            if (facing != attrs[15]) {
                setFacing(facing);
                setAnimation((short) animId, attrs[15]);
            }
            setState((short) 0);
            setAnimation((short) 0, attrs[15]);
        }
    }

    /**
     * Ends hit reactions. Animations 4-6 return to idle, and animation 7 moves on to state 6 with
     * animation 8. A Boss that already has flag 128 jumps straight to state 8 and keeps the
     * animation just set.
     */
    protected void special() {
        if (isAnimFinished() && stateTime > 1) {
            switch (animId) {
            case 4:
            case 5:
            case 6:
                setState((short) 0);
                setAnimation((short) 0, attrs[15]);
                break;
            case 7:
                setState((short) 6);
                setAnimation((short) 8, attrs[15]);
                break;
            }
            if (this instanceof Boss && hasFlag(128))
                setState((short) 8);
        }
    }

    public final byte toByte(short value) {
        return (byte) value;
    }

    public final short identity(short result) {
        return result;
    }

    /**
     * stats always gets 19 entries. When attrs[17] is 1, stats stays all zero and no slots are
     * filled. Otherwise each pair attrs[25..32] gives a skill id and its weight, and a negative id
     * leaves the slot null with weight 0.
     */
    public void init() {
        stats = new int[19];

        if (attrs[17] != 1) {
            resetStats();
            if (attrs[25] >= 0) {
                slots[0] = new SkillInfo(attrs[25]);
                slotWeights[0] = attrs[26];
            }
            if (attrs[27] >= 0) {
                slots[1] = new SkillInfo(attrs[27]);
                slotWeights[1] = attrs[28];
            }
            if (attrs[29] >= 0) {
                slots[2] = new SkillInfo(attrs[29]);
                slotWeights[2] = attrs[30];
            }
            if (attrs[31] >= 0) {
                slots[3] = new SkillInfo(attrs[31]);
                slotWeights[3] = attrs[32];
            }
        }
    }

    public final void resetStats() {
        // Puts the unit in state 12 at its start position and facing. It copies caps and current
        // values from attrs[23] and attrs[24], stats[5] and stats[6] from attrs[19] and attrs[20],
        // and stats[12..18] from attrs[33..39], and it zeroes stats 7, 8, 10 and 11.
        setState((short) 12);
        setFacing(startFacing);
        setAnimation((short) startAnim, attrs[15]);
        attrs[8] = startX;
        attrs[9] = startY;
        stats[2] = stats[1] = attrs[23];
        stats[4] = stats[3] = attrs[24];
        stats[5] = attrs[19];
        stats[6] = attrs[20];
        stats[8] = 0;
        stats[7] = 0;
        stats[10] = 0;
        stats[11] = 0;
        stats[15] = attrs[36];
        stats[14] = attrs[35];
        stats[13] = attrs[34];
        stats[12] = attrs[33];
        stats[17] = attrs[39];
        stats[15] = attrs[36];
        stats[16] = attrs[37];
        stats[18] = attrs[38];
    }

    // Checks the player's attack box against this monster's bounds
    protected final boolean updateLogic() {
        // Runs only while the player has flag 8 set. It returns true after handing the hit to the
        // player's hitTarget.
        if (Player.instance == null || !Player.instance.hasFlag(8))
            return false;

        Player other = Player.instance;
        int collided = 0;
        short[] attackBounds = other.getAttackBounds();

        // An attack box of zero size in both dimensions means no attack this frame.
        if (attackBounds[0] != attackBounds[2] || attackBounds[1] != attackBounds[3]) {
            // stats[8] is a per-mille chance, rolled only when the boxes overlap; when it succeeds
            // the player enters state 16 and the hit is skipped.
            if (!Util.intersects(getBounds(), attackBounds)) {
                collided = 0;
            } else if (Util.chanceIn(other.stats[8], 1000)) {
                other.setState((short) 16);
                other.setAnimation((short) 14, other.attrs[15]);
                other.addFloatText(-1, 2);
                collided = 0;
            } else {
                collided = 1;
            }
        }

        if (collided != 0) {
            other.hitTarget(this);
            return true;
        } else {
            return false;
        }
    }

    protected void takeHit(Combatant attacker) {
        // Turns toward the attacker: facing 1 when the attacker's x is at least this unit's x,
        // otherwise 0.
        if (attacker.attrs[8] >= attrs[8])
            setFacing((short) 1);
        else
            setFacing((short) 0);

        // Calculate damage
        int dmg = attacker.getAttack();
        boolean crit;
        // The attacker's stats[7] is a per-mille crit chance that doubles damage before the
        // subtraction: with attack 10, a crit and stats[6]=5, dmg is 15, plus Util.random(3).
        if (crit = Util.chanceIn(attacker.stats[7], 1000))
            dmg <<= 1;
        dmg -= stats[6];
        int hit = dmg + Util.random(3);
        // Any non-positive dmg becomes exactly 1 whatever the random part: attack 3 against
        // stats[6]=5 deals 1.
        if (dmg <= 0)
            hit = 1;
        changeHp(-hit);
        addFloatText(-hit, crit ? 1 : 0);
        short type = (short) attacker.getHitType();
        // At 0 the unit gets flag 128 and animation 7, which special later routes into the death
        // states. Otherwise getHitType selects animation 4-7, and type 0 leaves the state
        // unchanged.
        if (stats[2] <= 0) {
            setFlag(128);
            setState((short) 5);
            setAnimation((short) 7, attrs[15]);
        } else {
            switch (type) {
            case 0:
            default:
                break;
            case 1:
                setState((short) 5);
                setAnimation((short) 4, attrs[15]);
                break;
            case 2:
                setState((short) 5);
                setAnimation((short) 5, attrs[15]);
                break;
            case 3:
                setState((short) 5);
                setAnimation((short) 6, attrs[15]);
                break;
            case 4:
                setState((short) 5);
                setAnimation((short) 7, attrs[15]);
                break;
            }
        }
    }

    /**
     * Only type 1 events act. Events 5-8 flash the screen black or white with 8 or 16 as the first
     * argument, 11 starts a shake and 12 calls shake with zeros. Types 0 and 4 return without
     * effect.
     */
    protected final void applyEffect(byte type, byte eid) {
        switch (type) {
        case 1:
            switch (eid) {
            default:
                break;
            case 8:
                Game.flash(16, 100, 0xffffff);
                break;
            case 7:
                Game.flash(8, 100, 0xffffff);
                break;
            case 6:
                Game.flash(16, 100, 0);
                break;
            case 5:
                Game.flash(8, 100, 0);
                break;
            case 11:
                Game.shake(4, 10000);
                break;
            case 12:
                Game.shake(0, 0);
                break;
            }
            // fall through

        case 0:
        default:
            return;
        }
    }

    public final void render(Graphics g, int sx, int sy) {
        short anim = attrs[15];
        // With attrs[3]==2 the sprite is drawn facing the player, without changing attrs[15].
        if (attrs[3] == 2)
            if (attrs[8] < Player.instance.attrs[8])
                anim = 1;
            else
                anim = 0;
        AnimationSet renderTarget = getAnimationSet();
        // Drawing exceptions are printed and swallowed, so the effect and float texts below are
        // still drawn.
        try
        {
            if (!hasDrawFlag(32)) {
                try
                {
                    // The flag passed is true for facing codes 0, 4 and 6.
                    renderTarget.draw(g, attrs[7], animState[0], sx, sy, anim == 0 || anim == 4 || anim == 6);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                renderTarget.drawWithOverlay(g, attrs[7], animState[0], sx, sy, anim == 0 || anim == 4 || anim == 6, null);
            }
            if (Unit.debug)
                drawDebug();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        if (effect != null) {
            int modifier = 0;
            // When attrs[0] is 19, the effect is drawn 96 pixels higher.
            if (attrs[0] == 19)
                modifier = -96;
            if (effect.draw(g, sx, sy + modifier, attrs[4], attrs[15] == 0))
                effect = null;
        }
        drawFloatTexts(g);
    }

    public final boolean isInRange(Unit target) {
        // The comparison is strict: a player exactly stats[16] away is out of range.
        if (Util.distance(target.attrs[8] - attrs[8], target.attrs[9] - attrs[9]) < stats[16])
            return true;
        else
            return false;
    }
}
