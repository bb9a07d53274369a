package unnamed;

/**
 * Follows the player from above and fires its laser down whenever it is over the player, at most
 * once a second. After three shots it flies off in its own direction.
 */
public final class StalkerUnit extends BaseUnit
{
    private static final int SPEED = GameBoard.scaleX(12);
    // 8 pixels in 8.8 fixed point
    private static final int AIM = 8 << 8;

    private int shots;
    private int cooldown;

    public StalkerUnit(GameBoard game, int dir)
    {
        super(game, 10, dir);

        if (dir == 0) {
            this.game.tileLayer.unitCounter.request(103);
        }
        else {
            this.game.tileLayer.unitCounter.request(104);
        }
        this.frame = this.game.tileLayer.unitCounter.loadFrames()[0];

        this.spec.type = 8;
        this.spec.speed = GameBoard.scaleY(24);
        this.spec.setPosition(
            (this.getWidth()/2) << 8, this.getHeight() << 8);
        this.spec.variant = 3;
        this.spec.damage = 2;
    }

    public StalkerUnit(StalkerUnit src)
    {
        super(src);
    }

    public final void reset()
    {
        super.reset();

        this.spawnAt(this.game.getIconBarHeight()
                +GameBoard.scaleY(10), GameBoard.scaleY(24));
        this.energy = 4;
        this.speedX = StalkerUnit.SPEED*DIRECTIONS[this.dir];
        this.shots = 0;
        this.cooldown = 0;
    }

    public final void update(long elapsedTime)
    {
        super.update(elapsedTime);

        // After the third shot the unit stops steering and keeps the outward speed set below.
        if (this.shots >= 3)
            return;

        // The muzzle is steered toward the middle of the player's sprite.
        Shot player = this.game.board.sprite;
        int dx = player.posX+(player.getSprite().offsetX+player.getWidth()/2 << 8)
            -(this.posX+this.spec.offsetX);
        // Full speed every update toward the player, so it may swing past; only within AIM can it
        // fire.
        this.speedX = GameBoard.signOf(dx)*StalkerUnit.SPEED;

        // cooldown may go well below zero while not aimed; after each shot it counts down from
        // 1000, so shots are at least 1000 ms apart.
        this.cooldown -= elapsedTime;
        // dx within 8 pixels either side of the player's middle.
        if (this.cooldown <= 0 && Math.abs(dx) < StalkerUnit.AIM)
        {
            this.onHit();
            this.cooldown = 1000;
            ++this.shots;
            if (this.shots >= 3) {
                this.speedX = StalkerUnit.SPEED*DIRECTIONS[this.dir];
            }
        }
    }
}
