package unnamed;

/**
 * Hands out the bonuses units drop, one pool per kind. The frames are units 117, 118 and 119 of
 * the unit bank, loaded on first use because the unit factory is built after this layer.
 */
public final class BonusLayer
{
    private GameBoard    game;
    private Frame[]      frames;
    private ObjectPool[] pools;

    public BonusLayer(GameBoard game)
    {
        this.game  = game;
        // Kinds 0..2 index both pools and frames.
        this.pools = new ObjectPool[3];
        for (int i = 0; i < 3; i++)
            this.pools[i] = new ObjectPool(4);
    }

    public final Drop get(int kind)
    {
        if (frames == null)
        {
            AssetLoader loader = game.tileLayer.unitCounter;
            loader.request(117);
            loader.request(118);
            loader.request(119);
            // frames[k] belongs to kind k: unit 117 to kind 0, 118 to 1, 119 to 2.
            frames = loader.loadFrames();
            // The loader is shared, so its queue is cleared or the next load would repeat these
            // three.
            loader.clearRequests();
        }
        Drop bonus = (Drop)pools[kind].obtain();
        if (bonus == null)
            bonus = new Drop(game, kind, frames[kind]);
        bonus.reset();
        return bonus;
    }

    public final void recycle(Drop bonus)
    {
        pools[bonus.kind].release(bonus);
    }

    /**
     * Loads the frames of a kind before play.
     */
    public final void activate(int kind)
    {
        // Getting and recycling one drop loads the frames and leaves a spare in the pool.
        recycle(get(kind));
    }
}
