package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Opens a web address in the phone's browser.
 */
public final class Unlocks
{
    /**
     * Whether the phone can be asked to open an address: MIDP 2.0 brought platformRequest, so a
     * phone that has MIDP 2.0's classes has it (not every host sets microedition.profiles).
     */
    public static final boolean isAvailable()
    {
        try
        {
            Class.forName("javax.microedition.lcdui.game.GameCanvas");
            return true;
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Asks the phone to open url: 0 when it is opening, 1 when the application must exit first,
     * 2 when it cannot.
     */
    public static final int open(MIDlet midlet, String url)
    {
        try
        {
            // platformRequest returns true when the MIDlet must exit before the request is carried
            // out, which maps to 1.
            return midlet.platformRequest(url) ? 1 : 0;
        }
        catch (Exception e)
        {
            // ConnectionNotFoundException, thrown when the request cannot be handled, lands here.
            return 2;
        }
    }
}
