/*
 * Drives the hero each tick from the keys. update turns held and pressed keys into attacking,
 * casting, walking or standing, and updateLogic takes hits from monsters' attack boxes. init and
 * refreshStats build the stats from the level table and the skill tree's bonuses. render adds the
 * hit effect and floating numbers over the base drawing. One instance, held in instance, is reused
 * across map loads.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The hero. stats: [0] class (level-table row and tree type; negative has no levels), [1]/[2]
 * HP max/now, [3]/[4] MP max/now, [5] attack, [6] defense, [7] crit per mille, [8] fumble per
 * mille, [9] level, [10] experience, [11] gold, [14] experience bonus %, [15] dodge per mille.
 */
public class Player extends Combatant {
    public static Player instance;
    public SkillTree tree;
    // Learned skills, cast with keys 1 to 4
    public SkillInfo[] skills = new SkillInfo[4];

    public void init() {
        // Stats are created only once, so reloading a map keeps the hero's progress; every init
        // still resets flags, state, animation and position.
        if (stats == null) {
            stats = new int[16];
            // A new hero starts at level 1 with a fumble chance of 20 per mille.
            stats[8] = 20;
            stats[9] = 1;
            tree = SkillTree.create(this, (byte) stats[0]);
            refreshStats();
            stats[2] = stats[1];
            stats[4] = stats[3];
        }
        flags = 8 | 16;
        setState((short) 0);
        setAnimation((short) startAnim, startFacing);
        attrs[8] = startX;
        attrs[9] = startY;
    }

    // Level-table row plus the tree's flat and percent bonuses; tree groups 0-6 are attack,
    // defense, life, stamina, dodge, crit and experience bonus
    public void refreshStats() {
        int[] to = { 5, 6, 1, 3, 15, 7, 14 };
        for (int i = 0; i < to.length; i++) {
            // Group 6 has no level-table column, so its base is 0; a negative class takes no base
            // for any group.
            int base = i < 6 && stats[0] >= 0 ? LevelTable.requiredExp(stats[0], stats[9], i) : 0;
            // The flat bonus is added before the percent: base 30, flat 5 and 20% give 35 * 120 /
            // 100 = 42.
            stats[to[i]] = (base + tree.bonuses[i]) * (100 + tree.bonuses[i + 7]) / 100;
        }
        changeHp(0);
        changeMp(0);
    }

    public void learn(SkillInfo skill) {
        // Fills the first empty slot. A skill already found before that slot is not added again,
        // and when all four slots are full the new skill is dropped.
        for (int i = 0; i < skills.length; i++) {
            if (skills[i] != null && skills[i].getId() == skill.getId())
                return;
            if (skills[i] == null) {
                skills[i] = skill;
                return;
            }
        }
    }

    public void absorb(int gold) {
        stats[11] += gold;
        AudioManager.playSfx(3);
    }

    public void hitTarget(Monster monster) {
        monster.takeHit(this);
        monster.effect = new Effect(Game.effectsSprite, (short) 2, 1, false);
        AudioManager.playSfx(1);
    }

    public boolean update(short event) {
        // Keys count only when no script is running; adding pressed keeps taps shorter than a
        // tick.
        int keys = Game.script == null || Game.script.isOver() ? GameCanvas.keys | GameCanvas.pressed : 0;
        int skill = -1;
        // When several skill keys are down, the highest slot with enough MP wins.
        for (int i = 0; i < skills.length; i++)
            if ((keys & (32 << i)) != 0 && skills[i] != null && stats[4] >= skills[i].getProperty(3, 0))
                skill = i;

        switch (event) {
        case 9:
            move(attrs[15], attrs[15] < 2 ? speedX : speedY);
            moveTowardTarget();
            break;
        case 10:
            advanceLoops();
            break;
        case 0:
        case 2:
            // Attack comes first, then a skill, then movement.
            if ((keys & 16) != 0) {
                setState((short) 11);
                setAnimation((short) 2, attrs[15]);
                AudioManager.playSfx(0);
            } else if (skill >= 0) {
                changeMp(-skills[skill].getProperty(3, 0));
                setState((short) 4);
                setAnimation(skills[skill].getProperty(5, 0), attrs[15]);
            } else if ((keys & 15) != 0) {
                // Up and down keep the horizontal facing.
                if ((keys & 4) != 0)
                    setFacing((short) 0);
                else if ((keys & 8) != 0)
                    setFacing((short) 1);
                // Moves 6 pixels horizontally and 4 vertically per tick, then clamps x to 8 pixels
                // inside the map width and y to the band between the map's top and bottom.
                attrs[8] += (keys & 4) != 0 ? -6 : (keys & 8) != 0 ? 6 : 0;
                attrs[9] += (keys & 1) != 0 ? -4 : (keys & 2) != 0 ? 4 : 0;
                attrs[8] = (short) Math.max(8, Math.min(attrs[8], Game.info[0] - 8));
                attrs[9] = (short) Math.max(Game.info[3], Math.min(attrs[9], Game.info[4]));
                // Only the idle state starts the walk; walking with no key held goes back to idle.
                if (event == 0) {
                    setState((short) 2);
                    setAnimation((short) 1, attrs[15]);
                }
            } else if (event == 2) {
                setState((short) 0);
                setAnimation((short) 0, attrs[15]);
            }
            break;
        default:
            // Attack, skill, hit reaction and fumble (state 16, animation 14) end with their
            // animation.
            if (isAnimFinished()) {
                setState((short) 0);
                setAnimation((short) 0, attrs[15]);
            }
        }
        updateAll();
        return true;
    }

    // A monster's attack box on the player hurts it, unless the dodge roll succeeds
    protected boolean updateLogic() {
        boolean hurt = false;
        short[] body = getBounds();
        for (int i = 0; i < Game.units.length; i++) {
            Unit unit = Game.units[i];
            if (!(unit instanceof Monster) || !unit.hasFlag(8))
                continue;
            short[] box = unit.getAttackBounds();
            // A box with zero size means the monster's frame has no attack.
            if ((box[0] == box[2] && box[1] == box[3]) || !Util.intersects(body, box))
                continue;
            // stats[15] is the dodge chance per mille.
            if (Util.chanceIn(stats[15], 1000)) {
                addFloatText(-1, 2);
                continue;
            }
            // Damage is at least 1, so attack 12 against defense 15 still takes 1 HP. Each
            // overlapping monster hits separately in the same tick.
            int hit = Math.max(1, ((Monster) unit).getAttack() - stats[6]);
            changeHp(-hit);
            addFloatText(-hit, 0);
            setState((short) 5);
            setAnimation((short) 4, attrs[15]);
            hurt = true;
        }
        return hurt;
    }

    protected void applyEffect(byte type, byte eid) {
    }

    public void render(Graphics g, int sx, int sy) {
        super.render(g, sx, sy);
        // The hit effect is lifted by attrs[4], mirrored when facing 0, and dropped once its loops
        // have played.
        if (effect != null && effect.draw(g, sx, sy, attrs[4], attrs[15] == 0))
            effect = null;
        drawFloatTexts(g);
    }
}
