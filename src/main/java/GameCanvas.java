import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The screen: the loop thread, the keys, the menu and the fight.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    // Held keys: 1 up, 2 down, 4 left, 8 right, 16 fire
    public static int keys;
    // Keys pressed since the last tick, with keys 1 to 4 as bits 32 to 256
    public static int pressed;
    private static GameCanvas instance;
    private static final String[] MENU = {"开始游戏", "退出"};
    private final GameMIDlet midlet;
    // 0 menu, 1 fight
    private int screen;
    private int selected;
    private String message;
    private int messageTicks;
    private Thread thread;

    public GameCanvas(GameMIDlet midlet)
    {
        this.midlet = midlet;
        GameCanvas.instance = this;
        setFullScreenMode(true);
    }

    // Called from the billing request's thread
    public static void onPaySuccess()
    {
        GameCanvas.instance.show("购买成功");
    }

    public static void onPayFail()
    {
        GameCanvas.instance.show("购买失败");
    }

    public static InputStream openResource(String name)
    {
        return GameCanvas.class.getResourceAsStream("/" + name);
    }

    public void start()
    {
        this.thread = new Thread(this);
        this.thread.start();
    }

    public void stop()
    {
        this.thread = null;
    }

    public void run()
    {
        while (this.thread == Thread.currentThread())
        {
            long start = System.currentTimeMillis();
            step();
            repaint();
            serviceRepaints();

            try
            {
                Thread.sleep(Math.max(10, 66 - (System.currentTimeMillis() - start)));
            }
            catch (InterruptedException ex)
            {
                return;
            }
        }
    }

    synchronized void step()
    {
        if (this.messageTicks > 0)
        {
            this.messageTicks--;
        }

        if (this.screen != 1)
        {
            return;
        }

        Game.tick();
        GameCanvas.pressed = 0;

        if (Game.isCleared() && !Game.hasMap(Game.mapIndex + 1))
        {
            show("全部通关！");
            this.screen = 0;
        }
    }

    void show(String text)
    {
        this.message = text;
        this.messageTicks = 45;
    }

    protected synchronized void paint(Graphics g)
    {
        if (this.screen == 1)
        {
            Game.draw(g);
        }
        else
        {
            g.setColor(0x102040);
            g.fillRect(0, 0, getWidth(), getHeight());

            for (int i = 0; i < MENU.length; i++)
            {
                TextRenderer.drawString(g, MENU[i], 120, 110 + i * 24, i == this.selected ? 1 : 0);
            }
        }

        if (this.messageTicks > 0)
        {
            TextRenderer.drawString(g, this.message, 120, 290, 4);
        }
    }

    protected void keyPressed(int key)
    {
        int bit = bit(key);

        if (this.screen == 1)
        {
            if (key == -6 || key == -7)
            {
                // A soft key goes back to the menu.
                this.screen = 0;
                GameCanvas.keys = 0;
            }
            else if (key >= KEY_NUM1 && key <= KEY_NUM4)
            {
                GameCanvas.pressed |= 32 << (key - KEY_NUM1);
            }
            else
            {
                // A press is kept until the next tick even when the key is already released.
                GameCanvas.keys |= bit;
                GameCanvas.pressed |= bit;
            }
        }
        else if (bit == 1 || bit == 2)
        {
            this.selected = (this.selected + (bit == 1 ? MENU.length - 1 : 1)) % MENU.length;
        }
        else if (bit == 16)
        {
            select();
        }
    }

    protected void keyReleased(int key)
    {
        GameCanvas.keys &= ~bit(key);
    }

    private int bit(int key)
    {
        int action = 0;

        try
        {
            action = getGameAction(key);
        }
        catch (IllegalArgumentException ex)
        {
        }

        return action == UP ? 1 : action == DOWN ? 2 : action == LEFT ? 4 : action == RIGHT ? 8 : action == FIRE ? 16 : 0;
    }

    private synchronized void select()
    {
        switch (this.selected)
        {
            case 0:
                if (Player.instance == null)
                {
                    Player.instance = new Player();
                    Game.loadMap(0);
                }
                else if (Game.isCleared())
                {
                    Game.loadMap(0);
                }

                this.screen = 1;
                break;

            default:
                this.midlet.exit();
                break;
        }
    }
}
