package unnamed;

/**
 * Ground unit that rolls across the whole screen without stopping and fires ahead of itself every
 * 1000 ms.
 */
public final class RollerUnit extends Sprite2
{
    private static final int SPEED = GameBoard.scaleX(9);

    private int fireTimer;

    public RollerUnit(GameBoard game, int dir)
    {
        super(game, 3, dir);

        // Each direction has its own set of three images.
        if (dir == 1)
        {
            game.tileLayer.unitCounter.request(97);
            game.tileLayer.unitCounter.request(98);
            game.tileLayer.unitCounter.request(99);
        }
        else
        {
            game.tileLayer.unitCounter.request(100);
            game.tileLayer.unitCounter.request(101);
            game.tileLayer.unitCounter.request(102);
        }
        Frame[] frames = game.tileLayer.unitCounter.loadFrames();
        frame = frames[0];
        secondFrame = frames[1];
        thirdFrame = frames[2];

        spec.type = 2;
        spec.speed = GameBoard.scaleX(18);
        spec.variant = dir;
        spec.damage = 2;

        // The muzzle sits on the front edge, at the height of the player's muzzle. Positions are
        // 8.8 fixed point.
        int y = game.getSpawnY() - ((game.getStageType() - thirdFrame.image.getHeight() - thirdFrame.offsetY << 8) + 1024);
        if (dir == 1)
            spec.setPosition(frame.offsetX + frame.image.getWidth() << 8, y);
        else
            spec.setPosition(frame.offsetX << 8, y);

        effectType = 1;
        effectCount = 3;
    }

    /**
     * The copy takes its frames from other through Sprite2; reset then sets its height, speed and
     * energy.
     */
    public RollerUnit(RollerUnit other)
    {
        super(other);
    }

    public final void reset()
    {
        super.reset();
        // The third frame rests on the ground line, 4 pixels (1024) lower like the other ground
        // units.
        setPosition(posX, (game.getStageType() - thirdFrame.image.getHeight() - thirdFrame.offsetY << 8) + 1024);
        speedX = SPEED * DIRECTIONS[dir];
        energy = 3;
        fireTimer = 0;
    }

    public final void update(long elapsed)
    {
        super.update(elapsed);

        // The timer restarts at 0 rather than keeping the overshoot, so shots come a little over
        // 1000 ms apart.
        fireTimer += elapsed;
        if (fireTimer >= 1000)
        {
            fireTimer = 0;
            onHit();
        }
    }
}
