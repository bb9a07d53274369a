/*
 * A type 7 shot that crosses at constant speed and calls onHit twice on the way. When moving right
 * it first passes a random point in the left half of the 176-pixel width, then one in the right
 * half; when moving left the halves are reversed. The frame depends on direction, and reset places
 * the sprite and sets its energy to 3.
 */
package unnamed;

public final class FlyingEnemy extends Shot
{
	private Frame                 frame;
	private int                   state;
	private int                   targetX;

	public FlyingEnemy(GameBoard gb, int direction)
	{
		super(gb, 7, direction);
		if (direction == 1)
		{
			super.game.tileLayer.unitCounter.request(54);
		}
		else
		{
			super.game.tileLayer.unitCounter.request(53);
		}
		this.frame = super.game.tileLayer.unitCounter.loadFrames()[0];
		// Sets spec's position to the frame's bottom centre, in 8.8 fixed point (value << 8).
		super.spec.setPosition(this.getWidth() / 2 << 8, this.getHeight() << 8);
		super.speedX = GameBoard.scaleX(10 * DIRECTIONS[direction]);
		super.spec.type = 12;
		super.spec.speed = GameBoard.scaleY(12);
		super.spec.damage = 3;
		super.spec.variant = 3;
		super.effectCount = 3;
		super.effectType = 4;
	}

	public FlyingEnemy(FlyingEnemy src)
	{
		super(src);
		this.frame = src.frame;
	}

	@Override
	public final Frame getSprite()
	{
		return this.frame;
	}

	@Override
	public final void reset()
	{
		super.reset();
		super.spawnAt(super.game.getIconBarHeight() + GameBoard.scaleY(10), GameBoard.scaleY(24));
		super.energy = 3;
		this.state = 0;
	}

	@Override
	public final void update(long dt)
	{
		super.update(dt);
		switch (this.state)
		{
		case 0:
			if (super.speedX > 0)
				this.targetX = GameBoard.randomBelow(88);
			else
				this.targetX = 88 + GameBoard.randomBelow(88);
			// targetX is kept in 8.8 fixed point so it can be compared directly with posX +
			// spec.offsetX.
			this.targetX <<= 8;
			++this.state;
			break;
		case 1:
			if (super.speedX > 0)
			{
				if (super.posX + super.spec.offsetX > this.targetX)
				{
					this.onHit();
					this.targetX = 88 + GameBoard.randomBelow(88);
					this.targetX <<= 8;
					++this.state;
				}
			}
			else if (super.posX + super.spec.offsetX < this.targetX)
			{
				this.onHit();
				this.targetX = GameBoard.randomBelow(88);
				this.targetX <<= 8;
				++this.state;
			}
			break;
		case 2:
			if (super.speedX > 0)
			{
				if (super.posX + super.spec.offsetX > this.targetX)
				{
					this.onHit();
					++this.state;
				}
			}
			else if (super.posX + super.spec.offsetX < this.targetX)
			{
				this.onHit();
				++this.state;
			}
			break;
		// After the second onHit the state is 3, so later updates only move the sprite.
		default:
			break;
		}
	}
}
