/*
 * Plays game music and sound effects through MIDP media players: one looping background track at a
 * time, and one preloaded player per effect. The static block fixes the track and effect resource
 * names and starts with sound off. loadSfx must run before playSfx, since it builds the effect
 * player array. Every start goes through startPlayer, which does nothing while sound is off or the
 * player is null, so enabling sound plays nothing until refreshBgm or resumeBgm starts the current
 * track. createPlayer picks a content type from the file ending, then realizes and prefetches the
 * player.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class AudioManager
{
    /**
     * One player per entry of sfxFiles, at the same index; null until loadSfx runs, and a slot
     * stays null if its player could not be built.
     */
    private static Player[] sfxPlayers;
    /**
     * The current track's player, or null before playBgm and after stopBgm.
     */
    private static Player bgmPlayer;
    private static String[] bgmFiles;
    private static String[] sfxFiles;
    private static boolean soundEnabled;

    public static void loadSfx()
    {
        AudioManager.sfxPlayers = new Player[AudioManager.sfxFiles.length];

        for (int n = 0; n < AudioManager.sfxFiles.length; ++n)
        {
            // A failed build prints its trace and leaves this slot null, which playSfx then passes
            // over quietly.
            AudioManager.sfxPlayers[n] = createPlayer(AudioManager.sfxFiles[n]);
        }
    }

    public static void playBgm(final int n, final boolean b)
    {
        // The previous BGM player is stopped and closed before it is replaced. The boolean
        // parameter is unused.
        stopBgm();
        // n indexes bgmFiles, so only 0 to 3 are valid; a larger n throws
        // ArrayIndexOutOfBoundsException after the old track is already gone.
        AudioManager.bgmPlayer = createPlayer(AudioManager.bgmFiles[n]);
        startPlayer(AudioManager.bgmPlayer, -1);
    }

    public static void stopBgm()
    {
        stopPlayer(AudioManager.bgmPlayer);

        // After closing, the field is cleared, so pauseBgm, resumeBgm and refreshBgm act on
        // nothing until playBgm builds a new player.
        if (AudioManager.bgmPlayer != null)
        {
            AudioManager.bgmPlayer.close();
        }

        AudioManager.bgmPlayer = null;
    }

    public static void pauseBgm()
    {
        // Stops without closing, so resumeBgm continues the same player from where it stopped.
        stopPlayer(AudioManager.bgmPlayer);
    }

    public static void resumeBgm()
    {
        startPlayer(AudioManager.bgmPlayer, -1);
    }

    public static void playSfx(final int n)
    {
        startPlayer(AudioManager.sfxPlayers[n], 1);
    }

    public static void enableSound()
    {
        AudioManager.soundEnabled = true;
    }

    public static void disableSound()
    {
        AudioManager.soundEnabled = false;
    }

    public static boolean isSoundEnabled()
    {
        return AudioManager.soundEnabled;
    }

    /**
     * Applies the flag to the current track: on starts or resumes it looping, off stops it without
     * closing.
     */
    public static void refreshBgm()
    {
        if (AudioManager.soundEnabled)
        {
            startPlayer(AudioManager.bgmPlayer, -1);

            return;
        }

        stopPlayer(AudioManager.bgmPlayer);
    }

    private static void startPlayer(final Player player, final int loopCount)
    {
        if (!AudioManager.soundEnabled || player == null)
        {
            return;
        }

        try
        {
            // The loop count can't be set on a started player, which keeps playing.
            if (player.getState() != Player.STARTED)
            {
                player.setLoopCount(loopCount);
            }

            player.start();
        }
        catch (MediaException ex)
        {
            ex.printStackTrace();
        }
    }

    private static void stopPlayer(final Player player)
    {
        if (player == null)
        {
            return;
        }

        try
        {
            player.stop();
        }
        catch (MediaException ex)
        {
            ex.printStackTrace();
        }
    }

    private static final Player createPlayer(final String str)
    {
        Player player = null;
        final InputStream inputStream;
        String contentType;
        // The String class locates the file from the jar root; a missing file gives a null stream,
        // which Manager.createPlayer rejects, so the catch below runs.
        inputStream = "mig".getClass().getResourceAsStream("/" + str);

        if (str.endsWith("amr"))
        {
            contentType = "audio/amr";
        }
        else if (str.endsWith("mid"))
        {
            contentType = "audio/midi";
        }
        else if (str.endsWith("wav"))
        {
            contentType = "audio/x-wav";
        }
        else if (str.endsWith("aac"))
        {
            contentType = "audio/3gp";
        }
        else
        {
            contentType = "";
        }

        // A failure in create, realize or prefetch is printed, and the method returns null or a
        // player that is not fully set up.
        try
        {
            player = Manager.createPlayer(inputStream, contentType);
            player.realize();
            player.prefetch();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return player;
    }

    static
    {
        AudioManager.bgmFiles = new String[] {"piantou.mid", "haidi.mid", "shandong.mid", "BOSS.mid"};
        AudioManager.sfxFiles = new String[] {"1.wav", "2.wav", "3.wav", "4.wav"};
        AudioManager.soundEnabled = false;
    }
}
