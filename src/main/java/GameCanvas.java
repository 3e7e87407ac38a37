/*
 * Runs the game loop on its own thread and sends keys to the screen that is showing. run calls
 * step, repaints and sleeps so a frame takes about 66 ms; step ticks Game only on the fight
 * screen, and paint draws either Game or the menu, skill tree or shop page. keyPressed turns key
 * codes into the keys and pressed bitmasks that Player reads, or moves the selection on the other
 * screens. step, paint and select are synchronized on the canvas, so no two of them overlap. save
 * and restore keep the hero in one record of a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The screen: the loop thread, the keys, the menu, the fight, the skill tree, the shop, the save
 * and the music.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    // Held keys: 1 up, 2 down, 4 left, 8 right, 16 fire
    public static int keys;
    // Keys pressed since the last tick, with keys 1 to 4 as bits 32 to 256
    public static int pressed;
    /**
     * Set by the constructor so the static billing callbacks can reach the canvas.
     */
    static GameCanvas instance;
    private static final String[] MENU = {"开始游戏", "技能", "商店", "保存", "声音", "退出"};
    // The billing points and the gold each gives
    private static final String[] SHOP = {"100金币", "500金币"};
    /**
     * Parallel to SHOP: buying item i credits SHOP_GOLD[i].
     */
    private static final int[] SHOP_GOLD = {100, 500};
    private static final int TREE_ROWS = 4;
    private final GameMIDlet midlet;
    // 0 menu, 1 fight, 2 skill tree, 3 shop
    int screen;
    int selected;
    // The skill tree's selected node and the first node shown
    int node;
    private int nodeTop;
    // The shop's selected point, and the one being bought
    int shopItem;
    /**
     * Fixed when the request is sent, so the callback credits the item chosen then even if
     * shopItem has moved since.
     */
    private int bought;
    String message;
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
        // Credits the gold of the item stored in bought when the request was sent.
        int gold = SHOP_GOLD[GameCanvas.instance.bought];
        Player.instance.stats[11] += gold;
        GameCanvas.instance.show("购买成功，获得" + gold + "金");
    }

    public static void onPayFail()
    {
        GameCanvas.instance.show("购买失败");
    }

    // Track 0 is the menu's, then one per map
    public static void playMusic(int track)
    {
        AudioManager.playBgm(track, true);
    }

    protected void hideNotify()
    {
        AudioManager.pauseBgm();
    }

    protected void showNotify()
    {
        AudioManager.resumeBgm();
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
        // Clearing thread makes the loop test in run fail on its next pass, so the loop ends
        // without an interrupt.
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
                // Sleeps for what is left of a 66 ms frame, but at least 10 ms: a 20 ms step
                // sleeps 46 ms, a 70 ms step sleeps 10 ms.
                Thread.sleep(Math.max(10, 66 - (System.currentTimeMillis() - start)));
            }
            catch (InterruptedException ex)
            {
                // An interrupt ends the loop.
                return;
            }
        }
    }

    synchronized void step()
    {
        // The message countdown runs on every screen; only the fight ticks the world.
        if (this.messageTicks > 0)
        {
            this.messageTicks--;
        }

        if (this.screen != 1)
        {
            return;
        }

        Game.tick();
        // Cleared after the tick so a press counts for exactly one tick, even when the key was
        // already released.
        GameCanvas.pressed = 0;

        // Game.tick moves to the next map by itself; the game ends here only when there is no next
        // map.
        if (Game.isCleared() && !Game.hasMap(Game.mapIndex + 1))
        {
            show("全部通关！");
            playMusic(0);
            this.screen = 0;
        }
    }

    // Writes the hero's map, level, experience, gold, learned skills and tree
    void save() throws Exception
    {
        Player player = Player.instance;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The field order must match the reads in restore exactly.
        out.writeByte(Game.mapIndex);
        out.writeInt(player.stats[9]);
        out.writeInt(player.stats[10]);
        out.writeInt(player.stats[11]);

        for (int i = 0; i < player.skills.length; i++)
        {
            // An empty skill slot is written as -1.
            out.writeShort(player.skills[i] == null ? -1 : player.skills[i].getId());
        }

        player.tree.write(out);
        RecordStore store = RecordStore.openRecordStore("save", true);

        // The save lives in record 1, the first record added to a new store.
        if (store.getNumRecords() == 0)
        {
            store.addRecord(bytes.toByteArray(), 0, bytes.size());
        }
        else
        {
            store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        }

        store.closeRecordStore();
    }

    // Puts the saved hero on its map when a save exists
    void restore() throws Exception
    {
        RecordStore store = RecordStore.openRecordStore("save", true);

        if (store.getNumRecords() > 0)
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            // A new Player is set before loadMap so the map's kind-0 record picks it up and init
            // builds its stats and tree; the saved level, experience and gold then overwrite those
            // values.
            Player player = Player.instance = new Player();
            Game.loadMap(in.readByte());
            player.stats[9] = in.readInt();
            player.stats[10] = in.readInt();
            player.stats[11] = in.readInt();

            for (int i = 0; i < player.skills.length; i++)
            {
                short id = in.readShort();
                player.skills[i] = id < 0 ? null : new SkillInfo(id);
            }

            player.tree.read(in);
            // Stats are rebuilt from the restored level and tree, then HP and MP are filled to
            // their maximums.
            player.refreshStats();
            player.stats[2] = player.stats[1];
            player.stats[4] = player.stats[3];
        }

        store.closeRecordStore();
    }

    // FIRE on the skill tree: pays the node's cost and unlocks it, or says why not
    private void unlockNode()
    {
        Player player = Player.instance;
        SkillTree tree = player.tree;
        // Checks run in this order: already unlocked, then prerequisites, then gold. The cost is
        // deducted only when all three pass.
        int cost = tree.getCost(this.node, (byte)0);

        if (!tree.isLocked(this.node))
        {
            show("已经解锁");
        }
        else if (!tree.canUnlock(this.node))
        {
            show("需先解锁前置技能");
        }
        else if (player.stats[11] < cost)
        {
            show("金币不足");
        }
        else
        {
            player.stats[11] -= cost;
            tree.unlock(this.node);
            show("解锁成功");
        }
    }

    private void paintTree(Graphics g)
    {
        Player player = Player.instance;
        int total = player.tree.getNodeCount();
        TextRenderer.drawString(g, "技能树   金 " + player.stats[11], 120, 20, 1);

        // Shows up to TREE_ROWS nodes starting at nodeTop, spaced 22 pixels apart.
        for (int i = this.nodeTop; i < Math.min(total, this.nodeTop + TREE_ROWS); i++)
        {
            TextRenderer.drawString(g, "技能 " + (i + 1) + (player.tree.isLocked(i) ? "  未解锁" : "  已解锁"), 120, 60 + (i - this.nodeTop) * 22, i == this.node ? 1 : 0);
        }

        String text = player.tree.describe(this.node);

        // Wraps the description at 14 characters a line, 18 pixels apart: 30 characters are drawn
        // at y 160, 178 and 196.
        for (int i = 0; i < text.length(); i += 14)
        {
            TextRenderer.drawString(g, text.substring(i, Math.min(text.length(), i + 14)), 120, 160 + i / 14 * 18, 0);
        }
    }

    void show(String text)
    {
        this.message = text;
        // 45 frames, about three seconds at 66 ms a frame.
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

            if (this.screen == 2)
            {
                paintTree(g);
            }
            else if (this.screen == 3)
            {
                TextRenderer.drawString(g, "商店   金 " + Player.instance.stats[11], 120, 20, 1);

                for (int i = 0; i < SHOP.length; i++)
                {
                    TextRenderer.drawString(g, SHOP[i], 120, 110 + i * 24, i == this.shopItem ? 1 : 0);
                }
            }
            else
            {
                for (int i = 0; i < MENU.length; i++)
                {
                    // Only the sound item shows its on or off state.
                    String state = i != 4 ? "" : AudioManager.isSoundEnabled() ? "：开" : "：关";
                    TextRenderer.drawString(g, MENU[i] + state, 120, 110 + i * 24, i == this.selected ? 1 : 0);
                }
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

        if (this.screen != 0 && (key == -6 || key == -7))
        {
            // A soft key goes back to the menu.
            if (this.screen == 1)
            {
                // Leaving the fight switches back to the menu track; the fight state is kept, so
                // the start item can resume it.
                playMusic(0);
            }

            this.screen = 0;
            // Held keys are cleared so no key stays down after leaving.
            GameCanvas.keys = 0;
        }
        else if (this.screen == 2)
        {
            int total = Player.instance.tree.getNodeCount();

            if (bit == 1 || bit == 2)
            {
                int step = bit == 1 ? -1 : 1;
                // Wraps at both ends: with 10 nodes, up from node 0 goes to 9.
                this.node = (this.node + step + total) % total;

                // The window scrolls only when the selected node leaves it.
                if (this.node < this.nodeTop || this.node >= this.nodeTop + TREE_ROWS)
                {
                    this.nodeTop = SkillTree.computeScrollOffset(true, this.nodeTop, step, TREE_ROWS, total);
                }
            }
            else if (bit == 16)
            {
                unlockNode();
            }
        }
        else if (this.screen == 3)
        {
            if (bit == 1 || bit == 2)
            {
                // Up and down both step forward; with two items each press switches between them.
                this.shopItem = (this.shopItem + 1) % SHOP.length;
            }
            else if (bit == 16)
            {
                // Stored before the request so that onPaySuccess credits this item.
                this.bought = this.shopItem;
                show("购买中……");
                GameBootstrap.sendRequest(this.shopItem);
            }
        }
        else if (this.screen == 1)
        {
            if (key >= KEY_NUM1 && key <= KEY_NUM4)
            {
                // Keys 1 to 4 set only pressed bits 32 to 256: KEY_NUM3 gives 32 << 2 = 128, which
                // Player reads as skill slot 2.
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
            // Adding length - 1 steps back with wrap-around: up from item 0 goes to item 5.
            this.selected = (this.selected + (bit == 1 ? MENU.length - 1 : 1)) % MENU.length;
        }
        else if (bit == 16)
        {
            select();
        }
    }

    protected void keyReleased(int key)
    {
        // Only the held bit is cleared; a press stays in pressed until the next tick.
        GameCanvas.keys &= ~bit(key);
    }

    private int bit(int key)
    {
        int action = 0;

        try
        {
            // getGameAction throws IllegalArgumentException for a code that is not a valid key;
            // such keys map to 0.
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
                // The first start creates the hero and loads map 0, and after a full clear map 0
                // starts again. Otherwise the fight resumes where it was left, with its map's
                // music.
                if (Player.instance == null)
                {
                    Player.instance = new Player();
                    Game.loadMap(0);
                }
                else if (Game.isCleared())
                {
                    Game.loadMap(0);
                }
                else
                {
                    playMusic(Game.info[2]);
                }

                this.screen = 1;
                break;

            case 1:
            case 2:
            case 3:
                // Skill tree, shop and save need a hero to exist.
                if (Player.instance == null)
                {
                    show("请先开始游戏");
                }
                else if (this.selected < 3)
                {
                    // Item 1 opens screen 2 and item 2 opens screen 3.
                    this.screen = this.selected + 1;
                }
                else
                {
                    try
                    {
                        save();
                        show("已保存");
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        show("保存失败");
                    }
                }

                break;

            case 4:
                if (AudioManager.isSoundEnabled())
                {
                    AudioManager.disableSound();
                }
                else
                {
                    AudioManager.enableSound();
                }

                AudioManager.refreshBgm();
                break;

            default:
                // The last item, and any other value, exits.
                this.midlet.exit();
                break;
        }
    }
}
