package unnamed;

/**
 * A bullet that flickers between two frames every 75 ms. Like every bullet it keeps its type and
 * variant in startX/startY, the key of its pool. flag is set only for type 10; nothing reads it.
 */
public final class LaserBullet extends Actor
{
    private Frame first;
    private Frame second;
    private int timer;

    public LaserBullet(GameBoard game, Frame first, Frame second, int type, int variant, boolean flag)
    {
        super(game, first, type, variant, 0, 1);
        this.first = first;
        this.second = second;
    }

    public void reset()
    {
        super.reset();
        // Each reuse from the pool starts again on the first frame.
        this.sprite = this.first;
        this.timer = 0;
    }

    public void update(long elapsedTime)
    {
        super.update(elapsedTime);
        this.timer += (int)elapsedTime;
        // A loop rather than an if: an update of 160 ms flips twice and carries 10 ms over.
        while (this.timer >= 75)
        {
            this.timer -= 75;
            this.sprite = (this.sprite == this.first) ? this.second : this.first;
        }
    }
}
