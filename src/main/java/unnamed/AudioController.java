package unnamed;

/**
 * The canvas's own audio hooks: update() once per painted frame, pause() when the canvas is hidden,
 * resume() when it is shown. The game's sounds are played by MainGame's SoundPlayer, which pauses
 * and resumes itself (only while sound is on), so these have nothing to do.
 */
public final class AudioController
{
    /**
     * Called once per painted frame; the game's sounds advance in SoundPlayer, so there is nothing
     * to step here.
     */
    public final void update()
    {
    }

    public final void pause()
    {
    }

    public final void resume()
    {
    }
}
