/*
 * Tracks which nodes of one skill tree a hero has unlocked and the stat totals they add. loadTrees
 * reads the shared node tables from the "st" resource and has to run before any tree is created.
 * In each node, rows 0 to 6 hold a flat bonus in slot 0, or 32767 in slot 0 with a percent bonus
 * in slot 1. Row 7 lists skill ids to learn, row 8 values read by getEffect, row 9 the cost in
 * slot 0, and row 10 the prerequisite nodes. unlock applies a node, write and read save and
 * restore the state, and computeScrollOffset is a static list-scrolling helper.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SkillTree
{
    /**
     * Indexed [type][node][row][slot]; loadTrees fills types 0 and 1.
     */
    private static short[][][][] trees;
    /**
     * Starts at -1; in this class only write and read touch it.
     */
    private int selectedIndex;
    private Player hero;
    private byte type;
    /**
     * One entry per node; true means the node is still locked.
     */
    private boolean[] locked;
    /**
     * Slots 0 to 6 total the flat bonuses of rows 0 to 6, and slots 7 to 13 total the percent
     * bonuses of the same rows.
     */
    public int[] bonuses;

    public static void loadTrees()
    {
        try
        {
            final DataPackage st = DataPackage.load(GameCanvas.openResource("st"));
            SkillTree.trees = new short[3][][][];
            SkillTree.trees[0] = (short[][][])st.getEntry("skill_tree_0").getValue();
            SkillTree.trees[1] = (short[][][])st.getEntry("skill_tree_1").getValue();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static SkillTree create(final Player hero, final byte type)
    {
        final SkillTree skillTree = new SkillTree(hero, type);

        // Every node starts locked and every total at zero.
        for (int i = 0; i < skillTree.locked.length; ++i)
        {
            skillTree.locked[i] = true;
        }

        for (int j = 0; j < skillTree.bonuses.length; ++j)
        {
            skillTree.bonuses[j] = 0;
        }

        return skillTree;
    }

    private SkillTree(final Player hero, final byte type)
    {
        this.selectedIndex = -1;
        this.bonuses = new int[14];
        this.hero = hero;
        this.type = type;
        // The node count comes from the loaded table, so loadTrees must have run and type must
        // index a filled tree.
        this.locked = new boolean[SkillTree.trees[type].length];
    }

    public final short getCost(final int n, final byte b)
    {
        return SkillTree.trees[this.type][n][9][0];
    }

    public final int getNodeCount()
    {
        return this.locked.length;
    }

    public final boolean isLocked(final int n)
    {
        return this.locked[n];
    }

    /**
     * A locked node costing 50, with attack row {10, 0} and defense row {32767, 5}, gives
     * "需50金，攻击+10，防御+5%". Flat zeros are left out, while a percent bonus is shown even when it is
     * zero.
     */
    public final String describe(final int n)
    {
        final short[] array = SkillTree.trees[this.type][n][9];
        String string;

        if (this.locked[n])
        {
            string = "需" + array[0] + "金";
        }
        else
        {
            string = "已解锁";
        }

        short value;

        if ((value = SkillTree.trees[this.type][n][0][0]) != 32767)
        {
            if (Math.abs(value) > 0)
            {
                string = string + "，攻击+" + value;
            }
        }
        else
        {
            value = SkillTree.trees[this.type][n][0][1];
            string = string + "，攻击+" + value + "%";
        }

        final short defense;

        if ((defense = SkillTree.trees[this.type][n][1][0]) != 32767)
        {
            if (Math.abs(defense) > 0)
            {
                string = string + "，防御+" + defense;
            }
        }
        else
        {
            value = SkillTree.trees[this.type][n][1][1];
            string = string + "，防御+" + value + "%";
        }

        final short life;

        if ((life = SkillTree.trees[this.type][n][2][0]) != 32767)
        {
            if (Math.abs(life) > 0)
            {
                string = string + "，生命+" + life;
            }
        }
        else
        {
            value = SkillTree.trees[this.type][n][2][1];
            string = string + "，生命+" + value + "%";
        }

        final short stamina;

        if ((stamina = SkillTree.trees[this.type][n][3][0]) != 32767)
        {
            if (Math.abs(stamina) > 0)
            {
                string = string + "，气力" + stamina;
            }
        }
        else
        {
            value = SkillTree.trees[this.type][n][3][1];
            string = string + "，气力+" + value + "%";
        }

        final short dodge;

        if ((dodge = SkillTree.trees[this.type][n][4][0]) != 32767)
        {
            if (Math.abs(dodge) > 0)
            {
                string = string + "，闪避+" + dodge;
            }
        }
        else
        {
            value = SkillTree.trees[this.type][n][4][1];
            string = string + "，闪避+" + value + "%";
        }

        final short crit;

        if ((crit = SkillTree.trees[this.type][n][5][0]) != 32767)
        {
            if (Math.abs(crit) > 0)
            {
                string = string + "，暴击+" + crit;
            }
        }
        else
        {
            value = SkillTree.trees[this.type][n][5][1];
            string = string + "，暴击+" + value + "%";
        }

        final short[] skills;

        // Skills are listed only when row 7 is not empty and its first id is not negative; every
        // id in the row is then named, each in quotation marks.
        if ((skills = SkillTree.trees[this.type][n][7]).length > 0 && skills[0] >= 0)
        {
            string += "，习得 ";

            for (int i = 0; i < skills.length; ++i)
            {
                string = string + "“" + SkillInfo.getSkillName(skills[i]) + "”";
            }
        }

        return string;
    }

    /**
     * True only while the node is locked and every non-negative node index in row 10 is already
     * unlocked; negative entries are ignored, so a row of -1 means no prerequisite. The cost in
     * row 9 is not looked at.
     */
    public final boolean canUnlock(final int n)
    {
        if (!this.locked[n])
        {
            //该技能已解锁
            return false;
        }
        else
        {
            for (int i = 0; i < SkillTree.trees[this.type][n][10].length; ++i)
            {
                final short required;
                if ((required = SkillTree.trees[this.type][n][10][i]) >= 0)
                {
                    if (this.locked[required])
                    {
                        //需要先解锁技能required才能解锁n
                        return false;
                    }
                }
            }

            return true;
        }
    }

    /**
     * Returns early for an unlocked node, so its bonuses are never added twice; prerequisites are
     * checked by canUnlock, not here.
     */
    public final void unlock(final int n)
    {
        if (!this.locked[n])
        {
            return;
        }

        this.locked[n] = false;

        // A row {12, 0} adds 12 to the flat total in bonuses[0]; a row {32767, 5} adds 5 to the
        // percent total in bonuses[7].
        if (SkillTree.trees[this.type][n][0][0] != 32767)
        {
            this.bonuses[0] += SkillTree.trees[this.type][n][0][0];
        }
        else
        {
            this.bonuses[7] += SkillTree.trees[this.type][n][0][1];
        }

        if (SkillTree.trees[this.type][n][1][0] != 32767)
        {
            this.bonuses[1] += SkillTree.trees[this.type][n][1][0];
        }
        else
        {
            this.bonuses[8] += SkillTree.trees[this.type][n][1][1];
        }

        if (SkillTree.trees[this.type][n][2][0] != 32767)
        {
            this.bonuses[2] += SkillTree.trees[this.type][n][2][0];
        }
        else
        {
            this.bonuses[9] += SkillTree.trees[this.type][n][2][1];
        }

        if (SkillTree.trees[this.type][n][3][0] != 32767)
        {
            this.bonuses[3] += SkillTree.trees[this.type][n][3][0];
        }
        else
        {
            this.bonuses[10] += SkillTree.trees[this.type][n][3][1];
        }

        if (SkillTree.trees[this.type][n][4][0] != 32767)
        {
            this.bonuses[4] += SkillTree.trees[this.type][n][4][0];
        }
        else
        {
            this.bonuses[11] += SkillTree.trees[this.type][n][4][1];
        }

        if (SkillTree.trees[this.type][n][5][0] != 32767)
        {
            this.bonuses[5] += SkillTree.trees[this.type][n][5][0];
        }
        else
        {
            this.bonuses[12] += SkillTree.trees[this.type][n][5][1];
        }

        if (SkillTree.trees[this.type][n][6][0] != 32767)
        {
            this.bonuses[6] += SkillTree.trees[this.type][n][6][0];
        }
        else
        {
            this.bonuses[13] += SkillTree.trees[this.type][n][6][1];
        }

        for (int i = 0; i < SkillTree.trees[this.type][n][7].length; ++i)
        {
            final short skillId;
            // Negative ids are skipped; each other id gives the hero a new SkillInfo, which needs
            // SkillInfo.load to have run.
            if ((skillId = SkillTree.trees[this.type][n][7][i]) >= 0)
            {
                final SkillInfo skillInfo = new SkillInfo(skillId);
                this.hero.learn(skillInfo);
            }
        }

        // Called once, after all bonuses and skills of the node are added.
        this.hero.refreshStats();
    }

    public final int getEffect(final int n, final int n2)
    {
        return SkillTree.trees[this.type][n][8][n2];
    }

    /**
     * Order is type byte, node count short, selectedIndex int, one boolean per node, bonus count
     * int, then each bonus int; read consumes the fields in exactly this order.
     */
    public final void write(final DataOutputStream dataOutputStream) throws IOException
    {
        dataOutputStream.writeByte(this.type);
        dataOutputStream.writeShort((short)this.locked.length);
        dataOutputStream.writeInt(this.selectedIndex);

        for (int i = 0; i < this.locked.length; ++i)
        {
            dataOutputStream.writeBoolean(this.locked[i]);
        }

        dataOutputStream.writeInt(this.bonuses.length);

        for (int j = 0; j < this.bonuses.length; ++j)
        {
            dataOutputStream.writeInt(this.bonuses[j]);
        }
    }

    public final void read(final DataInputStream dataInputStream) throws IOException
    {
        this.type = dataInputStream.readByte();
        // Array sizes come from the stream rather than the loaded table, and hero is left as the
        // instance already had it.
        this.locked = new boolean[dataInputStream.readShort()];
        this.selectedIndex = dataInputStream.readInt();

        for (int i = 0; i < this.locked.length; ++i)
        {
            this.locked[i] = dataInputStream.readBoolean();
        }

        this.bonuses = new int[dataInputStream.readInt()];

        for (int j = 0; j < this.bonuses.length; ++j)
        {
            this.bonuses[j] = dataInputStream.readInt();
        }
    }

    /**
     * Leaves hero null and every array unset until read fills type, locked and bonuses.
     */
    public SkillTree() {}

    /**
     * Returns the first visible row after moving by step, kept between 0 and total - visible; step
     * 0 returns current unchanged. With wrap set, stepping past either end jumps to the other end.
     */
    public static int computeScrollOffset(final boolean wrap, final int current, final int step, final int visible, final int total)
    {
        if (step > 0)
        {
            // With total 10 and visible 4, moving from 5 by 3 gives 8, which is clamped to 6;
            // moving from 6 with wrap set returns 0.
            if (current != total - visible || !wrap)
            {
                int next;

                if (((next = current + step) + visible >= total))
                {
                    next = total - visible;
                }

                if (next < 0)
                {
                    next = 0;
                }

                return next;
            }

            return 0;
        }
        else
        {
            if (step >= 0)
            {
                return current;
            }

            // From 1 by -2 gives -1, clamped to 0; from 0 with wrap set it returns total -
            // visible, 6 in the example above.
            if (current != 0 || !wrap)
            {
                int next;

                if (((next = current + step) + visible >= total))
                {
                    next = total - visible;
                }

                if (next < 0)
                {
                    next = 0;
                }

                return next;
            }

            return total - visible;
        }
    }
}
