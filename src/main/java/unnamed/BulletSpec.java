package unnamed;

/**
 * The gun a unit owns: which bullet it fires, how fast and how hard, and where the muzzle sits
 * relative to the owner. Speeds and offsets are 8.8 fixed point.
 */
public final class BulletSpec
{
    private GameBoard game;
    private Shot      owner;

    // bullet image set, -1 for a unit without a gun
    public int        type;
    public int        speed;
    // 0 left, 1 right, 2 up, 3 down
    public int        variant;
    // damage of each bullet, also added to the score when the owner is destroyed
    public int        damage;
    public int        offsetX;
    public int        offsetY;

    public BulletSpec(GameBoard game, Shot owner)
    {
        this.game  = game;
        this.owner = owner;
        this.type  = -1;
    }

    public BulletSpec(BulletSpec src, Shot owner)
    {
        this.game    = src.game;
        this.owner   = owner;
        this.type    = src.type;
        this.speed   = src.speed;
        this.variant = src.variant;
        this.damage  = src.damage;
        this.offsetX = src.offsetX;
        this.offsetY = src.offsetY;
    }

    public final void setPosition(int x, int y)
    {
        this.offsetX = x;
        this.offsetY = y;
    }

    public final void fire()
    {
        fire(0);
    }

    /**
     * Launches one bullet from the muzzle; dx is added sideways to shots going up or down.
     */
    public final void fire(int dx)
    {
        // When the block layer gives no bullet, this shot is skipped.
        Actor bullet = game.blockLayer.getBullet(this);
        if (bullet == null)
            return;

        int vx = dx;
        // Variant 3 and any other value keep vy = speed and vx = dx.
        int vy = speed;
        if (variant == 0)
        {
            vx = -speed;
            vy = 0;
        }
        else if (variant == 1)
        {
            vx = speed;
            vy = 0;
        }
        else if (variant == 2)
            vy = -speed;

        // The bullet is centred on the muzzle.
        int x = owner.posX + offsetX - ((bullet.getSprite().offsetX << 8) + (bullet.getWidth() << 8 >> 1));
        // Example in pixels: owner at y 100, muzzle 24 below, bullet 8 high with offset 0 gives
        // 100+24-4 = 120, all shifted to 8.8.
        int y = owner.posY + offsetY - ((bullet.getSprite().offsetY << 8) + (bullet.getHeight() << 8 >> 1));
        bullet.reset(x, y, vx, vy, damage, false);
        // frame 0 files the bullet with the player's shots, any other with the enemies'
        bullet.currentFrame = owner.active ? 0 : 1;
        game.addItem(bullet);
    }
}
