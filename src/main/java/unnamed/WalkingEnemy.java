/*
 * A type 8 shot that walks to a random point in one half of the 176-pixel width, brakes, and calls
 * onHit twice once stopped. It then walks to a point in the other half, does the same, and
 * accelerates away. update runs applyPhase to ease speedX, then a small state machine. consume can
 * send it back toward the first half. Speeds change by fixed steps per update, not by dt.
 */
package unnamed;

public final class WalkingEnemy extends Shot
{
	private Frame                 frame;
	private int                   state;
	private int                   targetX;
	private int                   stateTimer;
	private int                   bounceCount;
	/**
	 * 0 during the first leg and 1 during the second; consume moves it back to 0.
	 */
	private int                   turns;
	private int                   phase;
	/**
	 * True while a leg started by consume runs in the reversed direction; the original dir is
	 * restored when braking starts.
	 */
	private boolean               turning;
	private static final int MAX_SPEED = GameBoard.scaleX(9);
	private static final int ACCEL     = GameBoard.scaleX(2);
	private static final int DECEL     = GameBoard.scaleX(1);

	public WalkingEnemy(GameBoard gb, int direction)
	{
		super(gb, 8, direction);
		super.game.tileLayer.unitCounter.request(88);
		this.frame = super.game.tileLayer.unitCounter.loadFrames()[0];
		super.spec.type = 16;
		super.spec.speed = GameBoard.scaleY(18);
		super.spec.setPosition(this.getWidth() / 2 << 8, this.getHeight() << 8);
		super.spec.variant = 3;
		super.spec.damage = 2;
		super.effectCount = 2;
		super.effectType = 4;
	}

	public WalkingEnemy(WalkingEnemy src)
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
		super.energy = 4;
		this.state = 0;
		this.stateTimer = 0;
		this.bounceCount = 0;
		this.phase = 1;
		// speedX starts at full speed, so the first applyPhase in phase 1 clamps it and drops to
		// phase 0.
		super.speedX = MAX_SPEED * DIRECTIONS[super.dir];
		this.turns = 0;
		this.state = 0;
		this.turning = false;
	}

	@Override
	public final void update(long dt)
	{
		super.update(dt);
		this.applyPhase();
		switch (this.state)
		{
		case 0:
			this.chooseDirection(this.turns);
			this.state = 1;
			break;
		case 1:
			if (super.dir == 1)
			{
				// Slows down MAX_SPEED pixels early, about the way it coasts, so it stops near the target.
				if (super.posX + super.spec.offsetX + (MAX_SPEED << 8) > this.targetX)
				{
					this.stateTimer = 0;
					this.bounceCount = 0;
					this.phase = 2;
					this.state = 2;
					if (this.turning)
					{
						if (super.dir == 0)
							super.dir = 1;
						else
							super.dir = 0;
						this.turning = false;
					}
				}
			}
			else if (super.posX + super.spec.offsetX - (MAX_SPEED << 8) < this.targetX)
			{
				this.stateTimer = 0;
				this.bounceCount = 0;
				this.phase = 2;
				this.state = 2;
				if (this.turning)
				{
					if (super.dir == 0)
						super.dir = 1;
					else
						super.dir = 0;
					this.turning = false;
				}
			}
			break;
		case 2:
			this.stateTimer = (int)(this.stateTimer + dt);
			// The timer runs from the start of braking, but onHit also waits until speedX is
			// exactly 0.
			if (this.stateTimer >= 600 && super.speedX == 0)
			{
				this.stateTimer = 0;
				this.onHit();
				this.bounceCount++;
				if (this.bounceCount >= 2)
				{
					// After two shots it accelerates again. On the first leg it heads for a target
					// in the other half; otherwise state 3 leaves the switch idle while it keeps
					// accelerating away.
					this.phase = 1;
					if (this.turns == 0)
					{
						this.turns++;
						this.chooseDirection(this.turns);
						this.state = 1;
					}
					else
						this.state = 3;
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void consume(int damage)
	{
		super.consume(damage);
		// Only a sprite that is no longer visible, not already turning and on its second leg turns
		// back. The target is picked before dir flips, so it lies in the first leg's half.
		if (!this.turning && !super.visible && this.turns > 0)
		{
			this.turns--;
			this.chooseDirection(this.turns);
			this.state = 1;
			this.phase = 1;
			if (super.dir == 0)
				super.dir = 1;
			else
				super.dir = 0;
			this.turning = true;
		}
	}

	// phase 1 accelerates up to MAX_SPEED, phase 2 slows down to a stop
	private void applyPhase()
	{
		switch (this.phase)
		{
		case 0:
			return;
		case 1:
		{
			int sign = DIRECTIONS[super.dir];
			super.speedX += ACCEL * sign;
			// speedX * sign is the speed along dir, so one test covers both directions; if ACCEL
			// were 2 and MAX_SPEED 9, speed from 0 would reach 10 on the fifth update and be
			// clamped to 9.
			if (super.speedX * sign >= MAX_SPEED)
			{
				super.speedX = MAX_SPEED * sign;
				this.phase = 0;
			}
		}
		break;
		case 2:
		{
			int sign = DIRECTIONS[super.dir];
			super.speedX -= DECEL * sign;
			// Braking stops at zero instead of reversing, and if speedX already points against dir
			// it is set to 0 at once.
			if (sign * super.speedX <= 0)
			{
				super.speedX = 0;
				this.phase = 0;
			}
		}
		break;
		default:
			break;
		}
	}

	private void chooseDirection(int origin)
	{
		if (origin == 0)
		{
			// tx is spec's x offset in pixels and offR the width to its right, so targets keep the
			// frame on screen. With width 16 and tx 8, dir 1 gives 8 plus a random value below 80,
			// and the other dir gives 168 minus one.
			int tx = super.spec.offsetX >> 8;
			int offR = this.getWidth() - tx;
			if (super.dir == 1)
				this.targetX = tx + GameBoard.randomBelow(88 - tx);
			else
				this.targetX = 176 - offR - GameBoard.randomBelow(88 - offR);
			this.targetX <<= 8;
		}
		else if (origin == 1)
		{
			int tx = super.spec.offsetX >> 8;
			int offR = this.getWidth() - tx;
			if (super.dir == 1)
				this.targetX = 176 - offR - GameBoard.randomBelow(88 - offR);
			else
				this.targetX = tx + GameBoard.randomBelow(88 - tx);
			this.targetX <<= 8;
		}
	}
}
