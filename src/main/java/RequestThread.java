/**
 * Charges one item, chosen by the index given at construction, on its own thread. It first
 * activates the payment SDK when UserState reports no activation. It then charges online and
 * closes the connection, or charges offline when not online. A first result entry of "0" calls
 * GameCanvas.onPaySuccess and any other value calls onPayFail; the second entry is printed either
 * way.
 */
final class RequestThread extends Thread
{
    private final int index;

    RequestThread(int index)
    {
        this.index = index;
    }

    public final void run()
    {
        String[] result;

        if (!UserState.isActivated())
        {
            PaymentSdk.activate();
        }

        if (PaymentSdk.isOnline())
        {
            result = PaymentSdk.charge(this.index);
            PaymentSdk.closeConnection();

            if (!"0".equals(result[0]))
            {
                System.out.println(result[1]);
                GameCanvas.onPayFail();
                return;
            }

            System.out.println(result[1]);
            GameCanvas.onPaySuccess();
        }
        else
        {
            result = PaymentSdk.chargeOffline(this.index, "0");

            if ("0".equals(result[0]))
            {
                System.out.println(result[1]);
                GameCanvas.onPaySuccess();
                return;
            }

            System.out.println(result[1]);
            GameCanvas.onPayFail();
        }
    }
}
