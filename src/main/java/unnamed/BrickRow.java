/*
 * Builds an animated particle effect that steps through particle-layer frames 0-6 in order, 75 ms
 * apiece, sized to cover every frame.
 */
package unnamed;

// Анимированный эффект из кадров 0-6 слоя частиц
public final class BrickRow extends CountedSprite
{
    public BrickRow(GameBoard board)
    {
        super(board, 0);
        
        int[] order = new int[]
        {
            0, 1, 2, 3, 4, 5, 6
        };
        int[] steps = new int[]
        {
            75, 75, 75, 75, 75, 75, 75
        };
        int[] frames = new int[]
        {
            0, 1, 2, 3, 4, 5, 6
        };
        game.particleLayer.effects.requestAll(frames);
        Frame[] loaded = game.particleLayer.effects.loadFrames();

        // loaded is read in request order; width and height only grow, to the farthest frame edge
        // measured as offset plus image size.
        for (int k = 0; k < frames.length; k++)
        {
            if (loaded[k].offsetX + loaded[k].image.getWidth() > width)
                width = loaded[k].offsetX + loaded[k].image.getWidth();
            if (loaded[k].offsetY + loaded[k].image.getHeight() > height)
                height = loaded[k].offsetY + loaded[k].image.getHeight();
        }
        // order and steps must be the same length as the loaded frames, 7 entries each.
        setAnimation(loaded, order, steps);
    }
    
    /**
     * Builds from an existing effect through the superclass copy and loads no frames itself.
     */
    public BrickRow(BrickRow other)
    {
        super(other);
    }
}
