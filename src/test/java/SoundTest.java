/*
 * Loads the game's GameCanvas and AudioManager through MicroEmulator's MIDlet class loader, drives
 * their public static audio methods by reflection, and checks the Player held in AudioManager's
 * private static bgmPlayer field after each call. The steps share that static state, so their
 * order matters: with sound off the track is only prefetched, enabling and refreshing starts it,
 * pause and resume toggle it, and switching tracks closes the previous player.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.app.classloader.MIDletClassLoader;

public class SoundTest
{
    private Class<?> audio;

    // Calls a static method of the game as loaded by MicroEmulator's MIDlet class loader
    private Object call(Class<?> type, String name, Object... args) throws Exception
    {
        // getMethods lists only public methods; the first one whose name and argument count match
        // is invoked, so argument types are not compared.
        for (Method method : type.getMethods())
        {
            if (method.getName().equals(name) && method.getParameterCount() == args.length)
            {
                // The null receiver means only static methods can be called.
                return method.invoke(null, args);
            }
        }

        throw new NoSuchMethodException(name);
    }

    private Player music() throws Exception
    {
        Field field = this.audio.getDeclaredField("bgmPlayer");
        field.setAccessible(true);
        return (Player)field.get(null);
    }

    private int musicState() throws Exception
    {
        return music().getState();
    }

    @Test
    public void theMapsTrackStartsOnlyWithSoundOnAndPausesAndResumes() throws Exception
    {
        Host.start();
        MIDletClassLoader loader = new MIDletClassLoader(getClass().getClassLoader());
        loader.addURL(new File("target/classes").toURI().toURL());
        loader.disableClassPreporcessing(org.microemu.Injected.class);
        loader.disableClassPreporcessing(org.microemu.app.util.MIDletThread.class);
        org.microemu.app.util.MIDletResourceLoader.classLoader = loader;
        Class<?> canvas = loader.loadClass("GameCanvas");
        this.audio = loader.loadClass("AudioManager");
        // Checks that AudioManager was defined by this loader rather than taken from the parent,
        // so its static fields are the ones the game's calls change.
        assertSame(loader, this.audio.getClassLoader());

        call(this.audio, "loadSfx");
        call(canvas, "playMusic", 1);
        assertEquals("sound starts off", Player.PREFETCHED, musicState());

        call(this.audio, "enableSound");
        call(this.audio, "refreshBgm");
        assertEquals(Player.STARTED, musicState());

        call(this.audio, "pauseBgm");
        assertEquals(Player.PREFETCHED, musicState());
        call(this.audio, "resumeBgm");
        assertEquals(Player.STARTED, musicState());

        call(canvas, "playMusic", 3);
        assertEquals("the new map's track", Player.STARTED, musicState());
        // Keeps the current player because music() re-reads the field, which playBgm replaces.
        Player old = music();
        call(this.audio, "playBgm", 2, true);
        assertEquals("the old track is closed", Player.CLOSED, old.getState());
        assertEquals(Player.STARTED, musicState());

        call(this.audio, "disableSound");
        call(this.audio, "refreshBgm");
        assertEquals(Player.PREFETCHED, musicState());
    }
}
