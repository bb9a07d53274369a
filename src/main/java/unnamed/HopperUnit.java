/*
 * Cycles through four states, which update checks once per call: run, brake, fire and accelerate.
 * The timer counts milliseconds in every state and is cleared at each transition that needs a
 * fresh count. Speed changes by a fixed step per update, not per millisecond, so braking and
 * accelerating take a number of updates rather than a fixed time.
 */
package unnamed;

/**
 * Moves in hops: runs at full speed for 800 ms, slows to a stop, fires twice and hops on in the
 * same direction.
 */
public final class HopperUnit extends BaseUnit
{
	private int                   state;
	private int                   timer;
	private int                   shots;
	private static final int MAX_SPEED = GameBoard.scaleX(12);
	private static final int ACCEL     = GameBoard.scaleX(2);
	private static final int DECEL     = GameBoard.scaleX(1);

	public HopperUnit(GameBoard gb, int direction)
	{
		super(gb, 15, direction);
		super.game.tileLayer.unitCounter.request(93);
		this.frame = super.game.tileLayer.unitCounter.loadFrames()[0];
		super.spec.type = 15;
		super.spec.speed = GameBoard.scaleY(15);
		super.spec.setPosition(this.getWidth() / 2 << 8, this.getHeight() << 8);
		super.spec.variant = 3;
		super.spec.damage = 2;
		super.effectCount = 2;
		super.effectType = 4;
	}

	public HopperUnit(HopperUnit src)
	{
		super(src);
	}

	public final void reset()
	{
		super.reset();
		super.spawnAt(super.game.getIconBarHeight() + GameBoard.scaleY(10), GameBoard.scaleY(24));
		super.energy = 4;
		// The unit enters at full speed in state 0, and its timer starts from zero.
		super.speedX = MAX_SPEED * DIRECTIONS[super.dir];
		this.state = 0;
		this.timer = 0;
	}

	// state 0 runs, 1 slows down, 2 fires while stopped, 3 speeds up again
	public final void update(long dt)
	{
		super.update(dt);
		int sign = DIRECTIONS[super.dir];
		// This counts in states 1 and 3 as well, but only states 0 and 2 read it.
		this.timer += dt;
		switch (this.state)
		{
		case 0:
			if (this.timer >= 800)
				this.state = 1;
			break;
		case 1:
			super.speedX -= DECEL * sign;
			// Multiplying by the sign treats both directions alike, and the check also catches a
			// step that overshoots zero.
			if (sign * super.speedX <= 0)
			{
				super.speedX = 0;
				this.timer = 0;
				this.shots = 0;
				this.state = 2;
			}
			break;
		case 2:
			// After stopping, the first shot comes at 400 ms and the second at 800 ms.
			if (this.timer >= 400)
			{
				this.timer = 0;
				this.onHit();
				this.shots++;
				if (this.shots >= 2)
					this.state = 3;
			}
			break;
		case 3:
			super.speedX += ACCEL * sign;
			// The speed is clamped, so the last step never leaves it above MAX_SPEED.
			if (super.speedX * sign >= MAX_SPEED)
			{
				super.speedX = MAX_SPEED * sign;
				// The timer is cleared here, so the next run again lasts 800 ms.
				this.timer = 0;
				this.state = 0;
			}
			break;
		default:
			break;
		}
	}
}
