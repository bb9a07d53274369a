/*
 * Drives a flyer whose horizontal speed stays fixed while its vertical speed flips sign every 500
 * ms. The constructor describes its shot in spec, reset places it and sets both speeds, and update
 * counts the two timers after the base update and calls onHit to fire.
 */
package unnamed;

/**
 * Small flyer that crosses the screen in a zigzag, turning its climb every 500 ms, and fires down
 * every 1500 ms.
 */
public final class SwarmUnit extends BaseUnit
{
    private static final int SPEED = GameBoard.scaleX(15);
    private static final int CLIMB = GameBoard.scaleY(6);

    private int turnTimer;
    private int fireTimer;

    public SwarmUnit(GameBoard game, int dir)
    {
        super(game, 1, dir);

        this.game.tileLayer.unitCounter.request(94);
        this.frame = this.game.tileLayer.unitCounter.loadFrames()[0];

        this.spec.type = 0;
        this.spec.speed = GameBoard.scaleY(15);
        // The shot leaves from the middle of the bottom edge, given in 8.8 fixed point like
        // positions.
        this.spec.setPosition(
            (this.getWidth()/2) << 8, this.getHeight() << 8);
        this.spec.variant = 3;
        this.spec.damage = 1;
    }

    public SwarmUnit(SwarmUnit src)
    {
        super(src);
    }

    public final void reset()
    {
        super.reset();

        this.spawnAt(this.game.getIconBarHeight()
                +GameBoard.scaleY(10), GameBoard.scaleY(24));
        this.energy = 2;
        this.speedX = SwarmUnit.SPEED*DIRECTIONS[this.dir];
        this.speedY = SwarmUnit.CLIMB;
        this.turnTimer = 0;
        // A random start keeps a swarm from firing all at once.
        this.fireTimer = GameBoard.randomBelow(1500);
    }

    public final void update(long elapsedTime)
    {
        super.update(elapsedTime);

        this.turnTimer += elapsedTime;
        // The timer restarts at 0 instead of subtracting 500, so overshoot is dropped: 480 + 60 ms
        // turns at 540, and the next leg counts from 0.
        if (this.turnTimer >= 500)
        {
            this.turnTimer = 0;
            this.speedY = -this.speedY;
        }
        this.fireTimer += elapsedTime;
        if (this.fireTimer >= 1500)
        {
            // Resetting to 0 allows at most one shot per update, however long elapsedTime is.
            this.fireTimer = 0;
            this.onHit();
        }
    }
}
