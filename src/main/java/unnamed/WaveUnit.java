/*
 * Moves a flyer on a wave, with its horizontal speed fixed by direction and its vertical speed
 * flipped every 600 ms, and calls onHit every 1000 ms to fire. Reset places it, sets both speeds
 * and staggers fireTimer's start.
 */
package unnamed;

/**
 * Crosses the screen on a wave, turning its climb every 600 ms, and fires down every 1000 ms.
 */
public final class WaveUnit extends BaseUnit
{
	private int                   waveTimer;
	private int                   fireTimer;
	private static final int SPEED = GameBoard.scaleX(10);
	private static final int CLIMB = GameBoard.scaleY(4);

	public WaveUnit(GameBoard gb, int direction)
	{
		super(gb, 14, direction);
		// Any direction other than 1 takes the else branch, and the frame requested there is
		// element 0 of loadFrames.
		if (direction == 1)
		{
			super.game.tileLayer.unitCounter.request(90);
		}
		else
		{
			super.game.tileLayer.unitCounter.request(89);
		}
		this.frame = super.game.tileLayer.unitCounter.loadFrames()[0];
		super.spec.setPosition(this.getWidth() / 2 << 8, this.getHeight() << 8);
		super.spec.type = 13;
		super.spec.speed = GameBoard.scaleY(12);
		super.spec.damage = 2;
		super.spec.variant = 3;
		super.effectCount = 3;
		super.effectType = 4;
	}

	public WaveUnit(WaveUnit src)
	{
		super(src);
	}

	public final void reset()
	{
		super.reset();
		super.spawnAt(super.game.getIconBarHeight() + GameBoard.scaleY(10), GameBoard.scaleY(24));
		super.energy = 3;
		super.speedX = SPEED * DIRECTIONS[super.dir];
		super.speedY = CLIMB;
		this.waveTimer = 0;
		this.fireTimer = GameBoard.randomBelow(1000);
	}

	public final void update(long dt)
	{
		super.update(dt);
		this.waveTimer += dt;
		// Each leg lasts 600 ms, so one full wave takes 1200 ms, and any overshoot past 600 is
		// dropped.
		if (this.waveTimer >= 600)
		{
			this.waveTimer = 0;
			super.speedY = -super.speedY;
		}
		this.fireTimer += dt;
		if (this.fireTimer >= 1000)
		{
			// Restarting at 0 means at most one shot per update, however large dt is.
			this.fireTimer = 0;
			this.onHit();
		}
	}
}
