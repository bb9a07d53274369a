package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * The game's full-screen canvas. The game draws a fixed 176x220 screen; subclasses handle keys,
 * painting and visibility.
 */
public abstract class BaseCanvas extends Canvas
{
    public BaseCanvas()
    {
        // Drops the title and command areas so the whole display is the canvas for the fixed
        // layout.
        setFullScreenMode(true);
    }
}
