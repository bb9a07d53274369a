package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's sounds through MMAPI players, one per sound slot. play(i) makes player i afresh
 * from its resource and prefetches it; play(i, loops) then starts it.
 */
public final class SoundPlayer
{
    private String[] names;
    private String[] files;
    private String[] types;
    private Player[] players;
    /**
     * current is the slot last started, or -1 once all are stopped or closed; pause and resume act
     * on it alone.
     */
    private int current;

    public SoundPlayer(String[] names, String[] files, String[] types)
    {
        this.names = names;
        this.files = files;
        this.types = types;
        this.players = new Player[files.length];
        this.current = -1;
    }

    /**
     * Creates and prefetches player i. A new player is made each time, since a player that has
     * played to its end or has been stopped may be closed.
     */
    public final void play(int i)
    {
        // Any earlier player of this slot is closed first so its resources are freed before the
        // new one is made.
        release(i);
        try
        {
            InputStream in = getClass().getResourceAsStream(files[i]);
            players[i] = Manager.createPlayer(in, types[i]);
            // realize then prefetch acquire the data and the device, so the later start begins
            // with little delay.
            players[i].realize();
            players[i].prefetch();
        }
        catch (Exception e)
        {
            // On failure the slot stays null, and play(i, loops) then does nothing for it.
            players[i] = null;
            Log.error("SoundPlayer: " + names[i] + " - " + e);
        }
    }

    /**
     * Starts player i: loops -1 plays forever, 0 once, n n times. 0 is not passed on, because
     * setLoopCount(0) is not allowed and a player plays once by default.
     */
    public final void play(int i, int loops)
    {
        if (players[i] == null)
            return;
        try
        {
            if (loops != 0)
                players[i].setLoopCount(loops);
            players[i].start();
            // current is set only after start succeeds, so a failing start leaves the previous
            // slot as current.
            current = i;
        }
        catch (Exception e)
        {
            Log.error("SoundPlayer: " + names[i] + " - " + e);
        }
    }

    public final void stopAll()
    {
        for (int i = 0; i < players.length; i++)
        {
            if (players[i] != null)
            {
                try
                {
                    // A failing stop is ignored so the loop still reaches every other player.
                    players[i].stop();
                }
                catch (Exception e)
                {
                }
            }
        }
        current = -1;
    }

    public final void pause()
    {
        if (current >= 0 && players[current] != null)
        {
            try
            {
                players[current].stop();
            }
            catch (Exception e)
            {
            }
        }
    }

    public final void resume()
    {
        if (current >= 0 && players[current] != null)
        {
            try
            {
                players[current].start();
            }
            catch (Exception e)
            {
            }
        }
    }

    /** Closes every player. */
    public final void close()
    {
        for (int i = 0; i < players.length; i++)
            release(i);
        current = -1;
    }

    /**
     * Closes player i. It may already have closed itself on reaching its end.
     */
    private void release(int i)
    {
        if (players[i] != null)
        {
            try
            {
                players[i].close();
            }
            catch (Exception e)
            {
            }
            // The slot is cleared even when close fails.
            players[i] = null;
        }
    }
}
