package unnamed;

/**
 * Builds the screen the canvas runs.
 */
public final class ScreenFactory
{
    public static final BaseScreen create(GameCanvas canvas)
    {
        // Every canvas gets a new MainGame; no other screen is chosen here.
        return new MainGame(canvas);
    }
}
