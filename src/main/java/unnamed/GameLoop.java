package unnamed;

/**
 * The game's thread: about every 50 ms it passes the elapsed time to the canvas, then repaints it,
 * until stop() is called.
 */
public final class GameLoop implements Runnable
{
    private static final int FRAME_MILLIS = 50;

    private static AudioController sounds;
    private static AudioController music;

    private GameCanvas canvas;
    /**
     * volatile, so a stop() from another thread is seen by the loop.
     */
    private volatile boolean running;

    public GameLoop(GameCanvas canvas)
    {
        this.canvas = canvas;
    }

    /**
     * The canvas asks for these while it is built, before any loop exists, so they are made on
     * first use.
     */
    public static final AudioController sounds()
    {
        if (sounds == null)
            sounds = new AudioController();
        return sounds;
    }

    public static final AudioController music()
    {
        if (music == null)
            music = new AudioController();
        return music;
    }

    public final void start()
    {
        running = true;
        new Thread(this).start();
    }

    /** The loop ends after the frame it is running. */
    public final void stop()
    {
        running = false;
    }

    public final void run()
    {
        // Elapsed time runs from one frame's start to the next, so sleep and paint time count in
        // each tick.
        long last = System.currentTimeMillis();
        while (running)
        {
            long now = System.currentTimeMillis();
            canvas.tick(now - last);
            last = now;
            canvas.repaint();
            // Waits until the paint has finished, so the next tick never overlaps a paint.
            canvas.serviceRepaints();
            long spent = System.currentTimeMillis() - now;
            try
            {
                // Sleeps the rest of 50 ms (12 ms of work sleeps 38); a slow frame still sleeps 1
                // ms so other threads get to run. An interrupt only shortens the sleep.
                Thread.sleep(spent < FRAME_MILLIS ? FRAME_MILLIS - spent : 1);
            }
            catch (InterruptedException e)
            {
            }
        }
    }
}
