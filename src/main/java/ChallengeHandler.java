/**
 * Callback handed to the payment SDK; its challenge hook only prints a line.
 */
final class ChallengeHandler implements ChallengeCallback
{
    ChallengeHandler() {}

    public final void doChallenge()
    {
        System.out.println("doChall");
    }
}
