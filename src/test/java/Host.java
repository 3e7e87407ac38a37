import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator's headless host, in this JVM's own class loader, so the
 * tests reach the game's static state as the running MIDlet set it up.
 */
final class Host
{
    private static boolean started;

    static synchronized void start() throws InterruptedException
    {
        // The MIDlet starts once per JVM. Later calls only wait.
        if (!started)
        {
            Headless.main(new String[] {"--usesystemclassloader", "GameMIDlet"});
            started = true;
        }

        // Waits until the sprites are loaded and the level table gives a nonzero value, so the
        // tests never read half-set static state.
        while (Game.sprites == null || LevelTable.requiredExp(0, 1, 6) == 0)
        {
            Thread.sleep(20);
        }
    }

    // A new hero on map n, as the menu's start does, once the map's script has played
    static Player newGame(int map)
    {
        Player.instance = new Player();
        // Clears input left over from an earlier test.
        GameCanvas.keys = GameCanvas.pressed = 0;
        Game.loadMap(map);

        // Capped at 500 ticks so a stuck script cannot hang the test.
        for (int i = 0; i < 500 && !Game.script.isOver(); i++)
        {
            Game.tick();
        }

        return Player.instance;
    }
}
