/*
 * A moving sprite whose frame, y and speed come from launch, at a fixed x of 45056; reset clears
 * the frame, so getSprite returns null until the next launch.
 */
package unnamed;

public final class ShotSprite extends MovingSprite
{
    public ShotSprite(GameBoard game)
    {
        super(game);
    }

    private Frame sprite;

    /**
     * Prepares a new shot for flight.
     */
    public final void launch(Frame sprite, int y, int speed)
    {
        this.sprite = sprite;
        this.setPosition(45056, y);
        this.speedX = speed;
    }

    public final void reset()
    {
        super.reset();
        this.sprite = null;
    }

    public final Frame getSprite() { return this.sprite; }
}
