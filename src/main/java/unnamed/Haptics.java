package unnamed;

import javax.microedition.lcdui.Display;

import ru.lanvetia.general.MIDlet;

/**
 * Vibrates the phone through the MIDlet's display.
 */
public final class Haptics
{
    public static final void pulse(int ms)
    {
        Display display = MIDlet.getDisplay();
        // With no display the pulse is skipped.
        if (display != null)
            display.vibrate(ms);
    }
}
