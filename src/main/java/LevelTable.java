/**
 * Per class, one row per level: attack, defense, life, stamina, dodge, crit, and in column 6 the
 * experience that must be exceeded to leave the level. The last row is the highest level.
 */
public final class LevelTable
{
    private static short[][][] table;

    public static void load() throws java.io.IOException
    {
        LevelTable.table = (short[][][])DataPackage.load(GameCanvas.openResource("level")).getEntry("level_table").getValue();
    }

    public static int requiredExp(int type, int level, int column)
    {
        short[][] rows = LevelTable.table[type];

        // The last row has no next level, so its threshold is MAX_VALUE and it is never left.
        if (column == 6 && level >= rows.length - 1)
        {
            return Integer.MAX_VALUE;
        }

        // Levels beyond the table read the last row: level 12 in a 10-row table reads row 9.
        return rows[Math.min(level, rows.length - 1)][column];
    }

    public static void levelUp(Player player, int level)
    {
        player.stats[9] = level;
        player.refreshStats();
        // HP and MP are refilled only after refreshStats has set the new maximums.
        player.stats[2] = player.stats[1];
        player.stats[4] = player.stats[3];
        AudioManager.playSfx(2);
    }
}
