//主动注册线程
final class AutoRegisterThread extends Thread
{
    AutoRegisterThread() {}

    public final void run()
    {
        // Runs the blocking registration request, so start() returns while this waits.
        GameBootstrap.sendAutoRegister();
    }
}
