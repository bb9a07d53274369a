package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen the canvas runs: updated every tick, painted every frame, told when the canvas is hidden
 * or shown again, and stopped when the application ends.
 */
public abstract class BaseScreen
{
    /**
     * The canvas that runs this screen, set once when it is built.
     */
    public GameCanvas canvas;

    public BaseScreen(GameCanvas canvas)
    {
        this.canvas = canvas;
    }

    /**
     * interval is the time since the previous update, in milliseconds.
     */
    public abstract void update(long interval);

    public abstract void paint(Graphics g);

    /** The canvas was hidden. */
    public abstract void onPause();

    /** The canvas is shown again. */
    public abstract void onResume();

    /** The application is ending. */
    public abstract void stop();
}
