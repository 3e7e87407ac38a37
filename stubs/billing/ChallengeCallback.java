/**
 * Stand-in for the operator billing SDK's activation callback (not the real SDK).
 */
public interface ChallengeCallback
{
    void doChallenge();
}
