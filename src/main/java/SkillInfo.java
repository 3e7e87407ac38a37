/**
 * Describes one skill by id, using a static name table and property table that load fills from the
 * "skill" resource; load has to run before any instance is built. The constructor copies the name
 * from [id][0][0] and the description from [id][1][0]. getProperty returns -1 for a first index
 * outside 0 to 7 and otherwise reads [id][n][n2]. getSkillName reads a name without building an
 * instance, and a failed load is only printed.
 */
public final class SkillInfo extends Item
{
    private int id;
    private String name;
    private String description;
    private static String[][][] names;
    private static DataPackage data;
    private static short[][][] properties;

    public SkillInfo(final int id)
    {
        this.id = id;
        this.name = SkillInfo.names[id][0][0];
        this.description = SkillInfo.names[id][1][0];
    }

    public final String getName()
    {
        return this.name;
    }

    public final String getDescription()
    {
        return this.description;
    }

    public final int getId()
    {
        return this.id;
    }

    public final short getProperty(final int n, final int n2)
    {
        if (n < 0 || n >= 8)
        {
            return -1;
        }

        return SkillInfo.properties[this.id][n][n2];
    }

    public final int getIndex()
    {
        return this.id;//技能id
    }

    public static void load()
    {
        try
        {
            SkillInfo.data = DataPackage.load(GameCanvas.openResource("skill"));
            SkillInfo.names = (String[][][])SkillInfo.data.getEntry("skill_name").getValue();
            SkillInfo.properties = (short[][][])SkillInfo.data.getEntry("skill_property").getValue();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static String getSkillName(final int n)
    {
        return SkillInfo.names[n][0][0];
    }
}
