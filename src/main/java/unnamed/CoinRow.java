/*
 * Builds an animated particle effect from particle-layer frames 29-35 with superclass argument 6:
 * it loads the frames, sizes the sprite to cover all of them and steps through them at 75 ms each.
 */
package unnamed;

// Анимированный эффект из кадров 29-35 слоя частиц
public final class CoinRow extends CountedSprite
{
    public CoinRow(GameBoard board)
    {
        super(board, 6);
        
        int[] order = new int[]
        {
            0, 1, 2, 3, 4, 5, 6
        };
        int[] time = new int[]
        {
            75, 75, 75, 75, 75, 75, 75
        };
        int[] frames = new int[]
        {
            29, 30, 31, 32, 33, 34, 35
        };
        game.particleLayer.effects.requestAll(frames);        
        Frame[] loaded = game.particleLayer.effects.loadFrames();
        
        // Grows width and height to the largest offset-plus-size over the seven frames, indexed in
        // request order.
        for (int i = 0; i < frames.length; i++)
        {
            if (loaded[i].offsetX + loaded[i].image.getWidth() > width)
                width = loaded[i].offsetX + loaded[i].image.getWidth();
            if (loaded[i].offsetY + loaded[i].image.getHeight() > height)
                height = loaded[i].offsetY + loaded[i].image.getHeight();
        }
        
        setAnimation(loaded, order, time);
    }
    
    public CoinRow(CoinRow other)
    {
        super(other);
    }    
}
