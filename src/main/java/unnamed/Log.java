package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The game's log: each line goes to the console, prefixed with its level.
 */
public final class Log
{
    private static boolean enabled;

    /**
     * enabled turns the output on; size is the number of characters a device log would keep, which
     * the console does not need.
     */
    public static final void install(MIDlet midlet, boolean enabled, int size)
    {
        // Until install runs, enabled is false and every line is dropped, including those logged
        // at start-up.
        Log.enabled = enabled;
    }

    public static final void write(String text)
    {
        output("INFO ", text);
    }

    public static final void warn(String text)
    {
        output("WARN ", text);
    }

    public static final void error(String text)
    {
        output("ERROR ", text);
    }

    private static void output(String level, String text)
    {
        if (enabled)
            System.out.println(level + text);
    }
}
