package unnamed;

/**
 * Flies in, stops over a random point in the half it came from, bobs up and down while it fires
 * three times, then flies on in the same direction.
 */
public final class BouncerUnit extends BaseUnit
{
    private static final int SPEED = GameBoard.scaleX(15);
    /**
     * Vertical bob speed; its sign flips every 400 ms while stopped.
     */
    private static final int BOB = GameBoard.scaleY(4);

    private int state;
    private int targetX;
    private int timer;
    private int bobTimer;
    private int shots;

    public BouncerUnit(GameBoard game, int dir)
    {
        super(game, 9, dir);

        if (dir == 0) {
            this.game.tileLayer.unitCounter.request(91);
        }
        else {
            this.game.tileLayer.unitCounter.request(92);
        }
        this.frame = this.game.tileLayer.unitCounter.loadFrames()[0];

        // Bullet set 5 fired down (variant 3) from the middle of its bottom edge; offsets are 8.8.
        this.spec.type = 5;
        this.spec.speed = GameBoard.scaleY(15);
        this.spec.setPosition(
            (this.getWidth()/2) << 8, this.getHeight() << 8);
        this.spec.variant = 3;
        this.spec.damage = 2;
    }

    public BouncerUnit(BouncerUnit src)
    {
        super(src);
    }

    public final void reset()
    {
        super.reset();

        this.spawnAt(this.game.getIconBarHeight()
                +GameBoard.scaleY(10), GameBoard.scaleY(24));
        this.energy = 3;
        this.speedX = BouncerUnit.SPEED*DIRECTIONS[this.dir];
        this.speedY = 0;
        this.state = 0;
        this.shots = 0;
        // The stop point is a whole pixel in the entry half of the 176 pixel screen, then 8.8.
        if (this.dir == 1) {
            // Width 24: dir 1 stops below pixel 64, the other direction from 88 to below 152, so
            // the body stays in its half.
            this.targetX = GameBoard.randomBelow(88-this.getWidth());
        }
        else {
            this.targetX = 88+GameBoard.randomBelow(88-this.getWidth());
        }
        this.targetX <<= 8;
    }

    public final void update(long elapsedTime)
    {
        super.update(elapsedTime);

        switch (this.state)
        {
        case 0:
            // Stops on the first update at or past the target, since one step can overshoot it.
            // dir 1 travels toward growing x.
            if ((this.dir == 1 && this.posX >= this.targetX)
                    || (this.dir != 1 && this.posX <= this.targetX))
            {
                this.speedX = 0;
                this.speedY = BouncerUnit.BOB;
                this.timer = 0;
                this.bobTimer = 0;
                // Both timers restart so the first shot comes 700 ms after stopping.
                ++this.state;
            }
            break;

        case 1:
            // The climb turns every 400 ms, so it bobs a few pixels around its stop.
            this.bobTimer += elapsedTime;
            if (this.bobTimer >= 400)
            {
                this.bobTimer = 0;
                this.speedY = -this.speedY;
            }
            this.timer += elapsedTime;
            // Fires every 700 ms; three shots keep it in place about 2100 ms.
            if (this.timer >= 700)
            {
                this.timer = 0;
                this.onHit();
                ++this.shots;
                if (this.shots >= 3)
                {
                    // State 2 matches no case, so it just flies on.
                    this.speedX = BouncerUnit.SPEED*DIRECTIONS[this.dir];
                    this.speedY = 0;
                    ++this.state;
                }
            }
            break;
        }
    }
}
