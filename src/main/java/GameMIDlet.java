/*
 * Starts the game once and resumes it afterwards. The first startApp sets up billing and sound
 * effects, loads the data, builds the canvas, restores any save and starts the loop; later calls
 * only resume the music. destroyApp detaches billing, stops the music and ends the loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: sets up billing, loads the data and shows the canvas with its menu.
 */
public final class GameMIDlet extends MIDlet
{
    private GameCanvas canvas;

    protected void startApp()
    {
        // A null canvas marks the first start; later calls come after a pause.
        if (this.canvas == null)
        {
            GameBootstrap.init();
            GameBootstrap.attachMidlet(this);
            GameBootstrap.startAutoRegister();
            AudioManager.loadSfx();

            try
            {
                // A failed load is only printed, and startup goes on.
                Game.load();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            SkillInfo.load();
            SkillTree.loadTrees();
            this.canvas = new GameCanvas(this);

            try
            {
                // Must run after all data is loaded, because restoring loads a map and builds
                // skills.
                this.canvas.restore();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            this.canvas.start();
            GameCanvas.playMusic(0);
        }
        else
        {
            AudioManager.resumeBgm();
        }

        Display.getDisplay(this).setCurrent(this.canvas);
    }

    protected void pauseApp()
    {
        AudioManager.pauseBgm();
    }

    protected void destroyApp(boolean unconditional)
    {
        GameBootstrap.detachMidlet(this);
        AudioManager.stopBgm();
        this.canvas.stop();
    }

    void exit()
    {
        destroyApp(true);
        notifyDestroyed();
    }
}
