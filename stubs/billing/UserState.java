/**
 * Stand-in for the operator billing SDK's user state (not the real SDK): a user is never
 * activated here.
 */
public final class UserState
{
    static boolean activated;

    public static boolean isActivated()
    {
        return UserState.activated;
    }
}
