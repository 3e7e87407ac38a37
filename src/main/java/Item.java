/**
 * Something the player can hold; SkillInfo is the kind the game has.
 */
public abstract class Item
{
    public abstract String getName();

    public abstract String getDescription();

    /**
     * This is what the save writes for each learned skill.
     */
    public abstract int getId();

    public abstract int getIndex();
}
