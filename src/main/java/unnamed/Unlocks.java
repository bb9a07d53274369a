package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Opens a web address in the phone's browser.
 */
public final class Unlocks
{
    /**
     * Whether the phone can be asked to open an address: MIDP 2.0 brought platformRequest.
     */
    public static final boolean isAvailable()
    {
        String profiles = System.getProperty("microedition.profiles");
        return profiles != null && profiles.indexOf("MIDP-2") >= 0;
    }

    /**
     * Asks the phone to open url: 0 when it is opening, 1 when the application must exit first,
     * 2 when it cannot.
     */
    public static final int open(MIDlet midlet, String url)
    {
        try
        {
            return midlet.platformRequest(url) ? 1 : 0;
        }
        catch (Exception e)
        {
            return 2;
        }
    }
}
