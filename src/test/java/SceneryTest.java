/*
 * Checks the map's scrolling strips, the particle system, a map script's steps and the shared sort
 * in the running game, reading private fields by reflection to see strip offsets and particle
 * rows.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class SceneryTest
{
    @Before
    public void setUp() throws Exception
    {
        Host.start();
    }

    /**
     * Reads a declared field of type, even a private one; owner is null for a static field.
     */
    private static Object get(Object owner, Class<?> type, String name) throws Exception
    {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static int offset(Vector<?> strips, int i) throws Exception
    {
        return (Integer)get(strips.elementAt(i), ScheduledEffect.class, "offset");
    }

    @Test
    public void theMapsStripsScrollBySpeedAndWithTheCamera() throws Exception
    {
        Player player = Host.newGame(0);
        Vector<?> strips = (Vector<?>)get(null, ScheduledEffect.class, "effects");
        // Map 0 registers four strips: strip 0 scrolls by its own speed, strip 1 one pixel per
        // three of camera travel, reversed, and strip 2 one to one.
        assertEquals(4, strips.size());
        Graphics g = Image.createImage(240, 320).getGraphics();
        player.attrs[8] = 200;
        Camera.follow(player, Game.info[0], Game.info[1]);
        // The first render sets the baseline; a second one with the camera still may move only the
        // self-scrolling strip.
        ScheduledEffect.renderLayer(g, 0);
        int sky = offset(strips, 0);
        int hills = offset(strips, 1);
        int sand = offset(strips, 2);

        ScheduledEffect.renderLayer(g, 0);
        assertEquals("mode 1 scrolls by its speed", sky - 1, offset(strips, 0));
        assertEquals(hills, offset(strips, 1));

        player.attrs[8] = 204;
        Camera.follow(player, Game.info[0], Game.info[1]);
        ScheduledEffect.renderLayer(g, 0);
        assertEquals("1 px per 3 px of camera, reversed", hills - 1, offset(strips, 1));
        assertEquals("speed -1 follows 1 to 1", sand - 4, offset(strips, 2));

        player.attrs[8] = 206;
        Camera.follow(player, Game.info[0], Game.info[1]);
        ScheduledEffect.renderLayer(g, 0);
        // From 204 to 206 is 2 more, which with the 1 left from the first 4 pixels makes 3, so the
        // hills move one more.
        assertEquals("the remainder of 1 was carried", hills - 2, offset(strips, 1));

        // A fifth strip of speed 0 keeps offset 0 across a camera move.
        ScheduledEffect.register(new short[] {3, 0, 0, 0, 0, 0, 4, 3, 0, 200, 0, 0, 0, 0, 0, 9, 2, 0, 0, 60, 0, 0, 0});
        ScheduledEffect.renderLayer(g, 0);
        player.attrs[8] = 210;
        Camera.follow(player, Game.info[0], Game.info[1]);
        ScheduledEffect.renderLayer(g, 0);
        assertEquals("speed 0 stays in place", 0, offset(strips, 4));
    }

    @Test
    public void particlesSpawnOneAtATimeAndAreRecycledOutOfBounds() throws Exception
    {
        // Column 0 marks a live particle and column 1 its coordinate: 10 at spawn, 20 after two
        // more updates, recycled on the next and respawned at 10.
        ParticleSystem particles = ParticleSystem.create(3, 3, 2, new int[] {10, 10, 10, 10}, new int[] {0, 0, 20, 20}, -2, 5, 0, 0, 0, 0, 0);
        short[][] rows = (short[][])get(particles, ParticleSystem.class, "particles");
        particles.update();
        assertEquals(1, rows[0][0]);
        assertEquals("an interval below 0 never blocks spawning", 1, rows[1][0]);
        assertEquals(10, rows[0][1]);

        particles.update();
        particles.update();
        assertEquals(20, rows[0][1]);
        assertEquals(1, rows[0][0]);
        particles.update();
        assertEquals("recycled once it left the bounds", 0, rows[0][0]);
        particles.update();
        assertEquals("and spawned again", 10, rows[0][1]);
        particles.render(Image.createImage(240, 320).getGraphics(), true);
    }

    @Test
    public void aScriptStepWaitsForTheWalkAndTheLoops()
    {
        // Loads map 0 without newGame so its script plays here, with FIRE held throughout.
        Player.instance = new Player();
        Player player = Player.instance;
        Game.loadMap(0);
        GameCanvas.keys = 16;
        int ticks = 0;

        // Ticks while the walk state 9 lasts, checking that animation 13 of the next step has not
        // begun.
        for (; ticks < 100 && (ticks == 0 || player.attrs[3] == 9); ticks++)
        {
            Game.tick();
            assertNotEquals("the animation step waits for the walk", 13, player.attrs[7]);
        }

        assertEquals(60, player.attrs[8]);
        assertEquals(260, player.attrs[9]);
        assertEquals("stands still after the walk", 0, player.speedX);
        Game.tick();
        assertEquals(10, player.attrs[3]);
        assertEquals(13, player.attrs[7]);

        // Frame and tick both 0 mark the start of each loop.
        int loops = 0;

        for (ticks = 0; ticks < 100 && !Game.script.isOver(); ticks++)
        {
            Game.tick();
            loops += player.animState[0] == 0 && player.animState[1] == 0 ? 1 : 0;
        }

        assertEquals("two loops of two 4-tick frames, one tick already played", 15, ticks);
        assertEquals(2, loops);
        assertEquals(0, player.attrs[3]);
        Game.tick();
        assertEquals("control is back: FIRE attacks", 11, player.attrs[3]);
        GameCanvas.keys = 0;
    }

    @Test
    public void sortIsStableByY()
    {
        // Even indices get y 5 and odd ones y 1, so a stable sort must give the odd ones then the
        // even ones, each in first order.
        Object[] list = new Object[6];

        for (int i = 0; i < list.length; i++)
        {
            list[i] = new short[] {(short)i, 0, 0, (short)(i % 2 == 0 ? 5 : 1)};
        }

        ParticleSystem.sort(list, (a, b) -> ((short[])a)[3] - ((short[])b)[3]);
        int[] order = {1, 3, 5, 0, 2, 4};

        for (int i = 0; i < list.length; i++)
        {
            assertEquals(order[i], ((short[])list[i])[0]);
        }
    }
}
