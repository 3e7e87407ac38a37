import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the operator billing SDK (not the real SDK). It answers unpaid: activation calls
 * the challenge callback and leaves the user not activated, and every charge fails. Only a test's
 * own call to setPaying may make charges succeed.
 */
public final class PaymentSdk
{
    static int supplierId;
    static String billingCode;
    static String serverData;
    static int leftSoftKey;
    static int rightSoftKey;
    static MIDlet midlet;
    static ChallengeCallback callback;
    private static boolean online = true;
    private static boolean paying;

    public static void init(int supplierId, String billingCode, String serverData)
    {
        PaymentSdk.supplierId = supplierId;
        PaymentSdk.billingCode = billingCode;
        PaymentSdk.serverData = serverData;
    }

    public static void setSoftKeys(int left, int right)
    {
        PaymentSdk.leftSoftKey = left;
        PaymentSdk.rightSoftKey = right;
    }

    public static void attach(MIDlet midlet, ChallengeCallback callback)
    {
        PaymentSdk.midlet = midlet;
        PaymentSdk.callback = callback;
    }

    public static void detach(MIDlet midlet)
    {
        if (PaymentSdk.midlet == midlet)
        {
            PaymentSdk.midlet = null;
            PaymentSdk.callback = null;
        }
    }

    public static void activate()
    {
        if (PaymentSdk.callback != null)
        {
            PaymentSdk.callback.doChallenge();
        }
    }

    public static boolean isOnline()
    {
        return PaymentSdk.online;
    }

    public static String[] charge(int index)
    {
        return answer(index, "online");
    }

    public static String[] chargeOffline(int index, String code)
    {
        return answer(index, "offline");
    }

    public static void closeConnection()
    {
    }

    /** For tests only. */
    public static void setOnline(boolean online)
    {
        PaymentSdk.online = online;
    }

    /** For tests only: the stand-in pays only when a test asks it to. */
    public static void setPaying(boolean paying)
    {
        PaymentSdk.paying = paying;
    }

    private static String[] answer(int index, String how)
    {
        if (PaymentSdk.paying)
        {
            return new String[] {"0", "charge " + index + " paid (" + how + ")"};
        }

        return new String[] {"1", "charge " + index + " failed (" + how + "): user not activated"};
    }
}
