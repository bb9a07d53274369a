/*
 * Each reset starts the unit at the spawn height, crossing at a constant speed. Every update adds
 * the elapsed time to a fire timer. When the timer reaches 1500 ms it is cleared and onHit fires
 * three downward bullets through the BulletSpec.
 */
package unnamed;

/**
 * Slow, heavy unit that crosses once and fires a fan of three shots every 1500 ms.
 */
public final class CrawlerUnit extends BaseUnit
{
	private int                   fireTimer;
	private static final int SPEED = GameBoard.scaleX(6);

	public CrawlerUnit(GameBoard gb, int direction)
	{
		super(gb, 17, direction);
		if (direction == 1)
		{
			super.game.tileLayer.unitCounter.request(106);
		}
		else
		{
			super.game.tileLayer.unitCounter.request(105);
		}
		this.frame = super.game.tileLayer.unitCounter.loadFrames()[0];
		// The muzzle sits at the bottom centre of the frame, in 8.8 fixed point.
		super.spec.setPosition(this.getWidth() / 2 << 8, this.getHeight() << 8);
		super.spec.type = 17;
		super.spec.speed = GameBoard.scaleY(12);
		super.spec.damage = 2;
		super.spec.variant = 3;
		super.effectCount = 4;
		super.effectType = 4;
	}

	public CrawlerUnit(CrawlerUnit src)
	{
		super(src);
	}

	public final void reset()
	{
		super.reset();
		super.spawnAt(super.game.getIconBarHeight() + GameBoard.scaleY(10), GameBoard.scaleY(24));
		super.energy = 5;
		super.speedX = SPEED * DIRECTIONS[super.dir];
		// Each unit's first volley comes after a random 0 to 1499 ms, so units of one wave do not
		// fire together.
		this.fireTimer = GameBoard.randomBelow(1500);
	}

	public final void update(long dt)
	{
		super.update(dt);
		this.fireTimer += dt;
		if (this.fireTimer >= 1500)
		{
			this.fireTimer = 0;
			this.onHit();
		}
	}

	// The side shots drift half the bullet speed to each side.
	public final void onHit()
	{
		// With speed 9 the three bullets get dx -4, 0 and 4, because integer division rounds
		// toward zero.
		super.spec.fire(-1 * super.spec.speed / 2);
		super.spec.fire(0);
		super.spec.fire(super.spec.speed / 2);
	}
}
