/*
 * Drives the player's sprite from key input in one of three modes, each using its own sprite type
 * obtained in setMode. Mode 0 sets velocity directly and toggles a grounded state that drains
 * energy. Mode 1 eases toward stage.slot and lets held fire spend energy to climb. Any other mode
 * eases toward a fixed floor height. update reads keys, counts down invulnerability, dispatches to
 * the mode, regenerates energy and then moves the sprite. takeDamage spends energy while grounded
 * and health otherwise. setMode must run before reset or update, which both use sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PlayerController
{
	private GameBoard         game;
	private GameCanvas        input;

	public Shot               sprite;
	/**
	 * Starts at -1 so the first setMode call always obtains a sprite.
	 */
	public int                mode;
	public int                health;
	public int                energy;
	public int                spawnY;
	public boolean            grounded;

	private int               walkTimer;
	private int               fallTimer;
	private int               hurtTimer;
	private boolean           attacking;

	public boolean            hurt;
	/**
	 * Time left, reduced by dt in update and clamped at 0; while it is positive, readInput clears
	 * every key.
	 */
	public long               invulnTime;

	private boolean           keyJump;
	private boolean           keyRight;
	private boolean           keyLeft;
	private boolean           keyAction;
	private boolean           keyFire;
	private boolean           keyDown;
	private boolean           keyUp;

	/**
	 * These go through GameBoard.scaleX or scaleY. JUMP_SPEED caps horizontal speed and is used
	 * outright in mode 0, while MAX_SPEED caps vertical speed in modes 1 and 2.
	 */
	private static final int  JUMP_SPEED = GameBoard.scaleX(24);
	private static final int  ACCEL      = GameBoard.scaleX(3);
	private static final int  DECEL      = GameBoard.scaleY(2);
	private static final int  MAX_SPEED  = GameBoard.scaleY(12);
	private static final int  BOX_SIZE   = GameBoard.scaleX(6);
	private static final int  HALF_SIZE  = GameBoard.scaleY(6);

	public PlayerController(GameBoard gb, GameCanvas gc)
	{
		this.game = gb;
		this.input = gc;
		this.mode = -1;
		this.spawnY = 0;
	}

	public final void initStats()
	{
		this.health = 20;
		this.energy = 100;
	}

	public final void reset()
	{
		this.walkTimer = 0;
		this.fallTimer = 0;
		this.hurtTimer = 0;
		this.grounded = false;
		this.attacking = false;
		this.hurt = false;
		this.invulnTime = 0L;
		this.energy = 100;
		this.sprite.reset();
	}

	public final void update(long dt)
	{
		this.readInput();
		if (this.invulnTime > 0L)
		{
			this.invulnTime -= dt;
			if (this.invulnTime < 0L)
				this.invulnTime = 0L;
		}
		// Each press costs one energy and calls onHit, but only with energy above 1, so it can
		// never spend the last unit.
		if (this.keyJump && this.energy > 1)
		{
			this.sprite.onHit();
			this.energy--;
		}
		if (this.mode == 0)
			this.updateGrounded(dt);
		else if (this.mode == 1)
			this.updateAir(dt);
		else
			this.updateSwim(dt);
		// energy regenerates slower in mode 0
		this.walkTimer = (int)(this.walkTimer + dt);
		// For example, in mode 1 with 16 ms frames walkTimer reaches 256 after 16 updates, so
		// energy rises by one about every 16th update.
		if ((this.mode == 0 && this.walkTimer >= 500) || (this.mode != 0 && this.walkTimer >= 250))
		{
			if (this.energy < 100)
			{
				this.energy++;
				if (this.energy > 100)
					this.energy = 100;
			}
			this.walkTimer = 0;
		}
		this.sprite.update(dt);
	}

	private void updateGrounded(long dt)
	{
		// While grounded, one energy is drained every 250 ms, and reaching 0 ends both grounded
		// and blinking.
		if (this.grounded)
		{
			this.fallTimer = (int)(this.fallTimer + dt);
			if (this.fallTimer >= 250)
			{
				this.energy--;
				if (this.energy <= 0)
				{
					this.energy = 0;
					((Walker2)this.sprite).blinking = false;
					this.grounded = false;
				}
				this.fallTimer = 0;
			}
			// keyAction is a single-tick press, so each press toggles grounded; switching it on
			// needs at least one energy and restarts the drain timer.
			if (this.keyAction)
			{
				this.grounded = false;
				((Walker2)this.sprite).blinking = false;
			}
		}
		else if (this.keyAction && this.energy >= 1)
		{
			this.fallTimer = 0;
			this.grounded = true;
		}
		// The checks run left, fire, right, so when several of these are pressed in one tick the
		// last one wins.
		if (this.keyLeft)
			((Walker2)this.sprite).setState(0);
		if (this.keyFire)
			((Walker2)this.sprite).setState(2);
		if (this.keyRight)
			((Walker2)this.sprite).setState(1);
		// Horizontal speed is set outright with no easing, and down takes priority over up.
		if (this.keyDown)
		{
			this.sprite.speedX = -1 * JUMP_SPEED;
			return;
		}
		if (this.keyUp)
		{
			this.sprite.speedX = JUMP_SPEED;
			return;
		}
		this.sprite.speedX = 0;
	}

	private void updateAir(long dt)
	{
		if (this.keyLeft)
			((CharacterSprite)this.sprite).setFacing(0);
		if (this.keyFire)
			((CharacterSprite)this.sprite).setFacing(2);
		if (this.keyRight)
			((CharacterSprite)this.sprite).setFacing(1);
		int vy = this.sprite.speedY;
		// Holding fire while attacking drains two energy every 250 ms. Releasing fire or running
		// dry ends the attack, and running dry while rising also slows the rise by DECEL.
		if (this.attacking)
		{
			this.hurtTimer = (int)(this.hurtTimer + dt);
			if (this.hurtTimer >= 250)
			{
				this.energy -= 2;
				if (this.energy <= 0)
				{
					this.energy = 0;
					this.attacking = false;
					if (vy < 0)
					{
						vy += DECEL;
						if (vy > 0)
							vy = 0;
					}
				}
				this.hurtTimer = 0;
			}
			if (!this.keyFire)
				this.attacking = false;
		}
		else if (this.keyFire && this.energy >= 2)
		{
			// An attack only starts with at least two energy, enough for one drain step.
			this.attacking = true;
			this.hurtTimer = 0;
		}
		if (this.attacking)
		{
			// 28160 is y = 110 in 8.8 fixed point
			if (this.sprite.posY > 28160)
			{
				// Below that height the attack pushes vy more negative, which moves the sprite up,
				// to at most MAX_SPEED; at or above it vertical speed damps to zero.
				if (vy > -1 * MAX_SPEED)
					vy -= DECEL;
				if (vy < -1 * MAX_SPEED)
					vy = -1 * MAX_SPEED;
			}
			else if (vy > 0)
			{
				vy -= DECEL;
				if (vy < 0)
					vy = 0;
			}
			else if (vy < 0)
			{
				vy += DECEL;
				if (vy > 0)
					vy = 0;
			}
		}
		else if (GameBoard.absDiff(this.sprite.posY >> 8, this.game.stage.slot) > 2)
		{
			// Outside a 2-pixel band around stage.slot, vy eases toward it by DECEL per update up
			// to MAX_SPEED; inside the band it damps to zero.
			if (this.sprite.posY >> 8 < this.game.stage.slot)
			{
				if (vy < MAX_SPEED)
					vy += DECEL;
				if (vy > MAX_SPEED)
					vy = MAX_SPEED;
			}
			else
			{
				if (vy > -1 * MAX_SPEED)
					vy -= DECEL;
				if (vy < -1 * MAX_SPEED)
					vy = -1 * MAX_SPEED;
			}
		}
		else if (vy > 0)
		{
			vy -= DECEL;
			if (vy < 0)
				vy = 0;
		}
		else if (vy < 0)
		{
			vy += DECEL;
			if (vy > 0)
				vy = 0;
		}
		this.sprite.speedY = vy;
		int vx = this.sprite.speedX;
		// With down or up held, vx ramps by ACCEL toward -JUMP_SPEED or JUMP_SPEED; with neither,
		// it decays by DECEL to zero without crossing it.
		if (this.keyDown)
		{
			if (vx > -1 * JUMP_SPEED)
			{
				vx -= ACCEL;
				if (vx < -1 * JUMP_SPEED)
					vx = -1 * JUMP_SPEED;
			}
		}
		else if (this.keyUp)
		{
			if (vx < JUMP_SPEED)
			{
				vx += ACCEL;
				if (vx > JUMP_SPEED)
					vx = JUMP_SPEED;
			}
		}
		else
		{
			if (vx > 0)
			{
				vx -= DECEL;
				if (vx < 0)
					vx = 0;
			}
			if (vx < 0)
			{
				vx += DECEL;
				if (vx > 0)
					vx = 0;
			}
		}
		this.sprite.speedX = vx;
		// A shell fires from the centre on 1 update in 24, or 1 in 3 while attacking or moving
		// sideways.
		int chance = 24;
		if (this.attacking || this.keyDown || this.keyUp)
			chance = 3;
		if (GameBoard.randomBelow(chance) == 0)
		{
			int centerX = ((CharacterSprite)this.sprite).getCenterX();
			int centerY = ((CharacterSprite)this.sprite).getCenterY();
			int offX = -1 * BOX_SIZE;
			// With HALF_SIZE 6 and a random 5, offY is 3 - 5 = -2, so shells spread above and
			// below the centre.
			int offY = HALF_SIZE >> 1;
			offY -= GameBoard.randomBelow(HALF_SIZE);
			this.game.fireShell(centerX, centerY, offX, offY);
		}
		// A second shell starts from the sprite's fixed-point position plus the spec offset: 1 in
		// 24 when jump was pressed, plus a separate 1 in 100 on every update.
		if ((this.keyJump && GameBoard.randomBelow(24) == 0) || GameBoard.randomBelow(100) == 0)
		{
			int x = this.sprite.posX + this.sprite.spec.offsetX;
			int y = this.sprite.posY + this.sprite.spec.offsetY;
			int ox = BOX_SIZE >> 1;
			ox -= GameBoard.randomBelow(BOX_SIZE);
			int oy = HALF_SIZE >> 1;
			oy -= GameBoard.randomBelow(HALF_SIZE);
			this.game.fireShell(x, y, ox, oy);
		}
	}

	private void updateSwim(long dt)
	{
		// This mode changes neither attacking nor grounded; vy eases toward a rest height of 216
		// minus the sprite height, using the same 2-pixel band as mode 1.
		int vy = this.sprite.speedY;
		if (GameBoard.absDiff(this.sprite.posY >> 8, 216 - this.sprite.getHeight()) > 2)
		{
			if (this.sprite.posY >> 8 < 216 - this.sprite.getHeight())
			{
				if (vy < MAX_SPEED)
					vy += DECEL;
				if (vy > MAX_SPEED)
					vy = MAX_SPEED;
			}
			else
			{
				if (vy > -1 * MAX_SPEED)
					vy -= DECEL;
				if (vy < -1 * MAX_SPEED)
					vy = -1 * MAX_SPEED;
			}
		}
		else if (vy > 0)
		{
			vy -= DECEL;
			if (vy < 0)
				vy = 0;
		}
		else if (vy < 0)
		{
			vy += DECEL;
			if (vy > 0)
				vy = 0;
		}
		this.sprite.speedY = vy;
		int vx = this.sprite.speedX;
		if (this.keyDown)
		{
			if (vx > -1 * JUMP_SPEED)
			{
				vx -= ACCEL;
				if (vx < -1 * JUMP_SPEED)
					vx = -1 * JUMP_SPEED;
			}
		}
		else if (this.keyUp)
		{
			if (vx < JUMP_SPEED)
			{
				vx += ACCEL;
				if (vx > JUMP_SPEED)
					vx = JUMP_SPEED;
			}
		}
		else
		{
			if (vx > 0)
			{
				vx -= DECEL;
				if (vx < 0)
					vx = 0;
			}
			if (vx < 0)
			{
				vx += DECEL;
				if (vx > 0)
					vx = 0;
			}
		}
		this.sprite.speedX = vx;
		int chance = 24;
		// attacking is only changed in updateAir, so its last value there still raises the shell
		// rate here.
		if (this.attacking || this.keyDown || this.keyUp)
			chance = 3;
		if (GameBoard.randomBelow(chance) == 0)
		{
			int centerX = ((Player)this.sprite).getCenterX();
			int centerY = ((Player)this.sprite).getCenterY();
			int offX = -1 * BOX_SIZE;
			int offY = HALF_SIZE >> 1;
			offY -= GameBoard.randomBelow(HALF_SIZE);
			this.game.fireShell(centerX, centerY, offX, offY);
		}
		if ((this.keyJump && GameBoard.randomBelow(24) == 0) || GameBoard.randomBelow(100) == 0)
		{
			int x = this.sprite.posX + this.sprite.spec.offsetX;
			int y = this.sprite.posY + this.sprite.spec.offsetY;
			int ox = BOX_SIZE >> 1;
			ox -= GameBoard.randomBelow(BOX_SIZE);
			int oy = HALF_SIZE >> 1;
			oy -= GameBoard.randomBelow(HALF_SIZE);
			this.game.fireShell(x, y, ox, oy);
		}
	}

	private void readInput()
	{
		// no input is accepted while invulnerable
		if (this.invulnTime > 0L)
		{
			this.keyJump = false;
			this.keyRight = false;
			this.keyLeft = false;
			this.keyAction = false;
			this.keyFire = false;
			this.keyDown = false;
			this.keyUp = false;
			return;
		}
		// Each key group is refreshed only while its lock flag is off, and a locked group keeps
		// its last value. Down, up and fire are read as held; action, left, right and jump as
		// single-tick presses.
		if (!this.game.hintShown)
		{
			this.keyDown = (this.input.isHeld(32) || this.input.isHeld(2048));
			this.keyUp = (this.input.isHeld(64) || this.input.isHeld(8192));
		}
		if (!this.game.groundLocked)
			this.keyAction = (this.input.isPressed(16) || this.input.isPressed(32768));
		if (!this.game.modeLocked)
		{
			this.keyFire = (this.input.isHeld(8) || this.input.isHeld(512));
			this.keyLeft = this.input.isPressed(256);
			this.keyRight = this.input.isPressed(1024);
		}
		if (!this.game.fireLocked)
			this.keyJump = (this.input.isPressed(4) || this.input.isPressed(4096));
	}

	public final void paint(Graphics g)
	{
		this.sprite.draw(g);
	}

	public final void setMode(int m)
	{
		if (this.mode != m)
		{
			this.mode = m;
			if (this.mode == 0)
			{
				// Mode 0 uses a type 4 sprite from tileLayer and modes 1 and 2 use types 6 and 19;
				// each mode casts sprite to a different class.
				this.sprite = this.game.tileLayer.obtain(4, 1);
				// Snaps the sprite to state 0 to measure spawnY, then restores the state read from
				// spec.variant.
				int saved = ((Walker2)this.sprite).spec.variant;
				((Walker2)this.sprite).setState(0);
				this.spawnY = this.sprite.posY + this.sprite.spec.offsetY;
				((Walker2)this.sprite).setState(saved);
			}
			else if (this.mode == 1)
				this.sprite = this.game.tileLayer.obtain(6, 1);
			else
				this.sprite = this.game.tileLayer.obtain(19, 1);
		}
	}

	public final boolean hitTest(int x, int y, int w, int h)
	{
		return this.sprite.collidesWith(x, y, w, h);
	}

	public final void takeDamage(int amt)
	{
		this.hurt = true;
		// While grounded with energy left, a hit costs one energy whatever amt is, and health is
		// untouched.
		if (this.grounded && this.energy > 0)
		{
			if (!this.game.finishing)
				this.energy--;
			if (this.mode == 0)
			{
				((Walker2)this.sprite).blinking = true;
				((Walker2)this.sprite).blinkTimer = 0;
			}
		}
		else
		{
			if (!this.game.finishing)
				this.health -= amt;
			// The screen shakes even while finishing, when health is not reduced. For example, amt 2
			// shakes it for 300 ms.
			this.game.gameHost.startShake(amt * 150);
			if (this.game.gameHost.vibrationOn && this.health > 0)
				Haptics.pulse(amt * 150);
			if (this.health <= 0)
			{
				this.energy = 0;
				this.game.gameHost.startShake(1200L);
				if (this.game.gameHost.vibrationOn)
					Haptics.pulse(1200);
				Frame frame = this.sprite.getSprite();
				// The frame bounds are converted to 8.8 fixed point, so rx and ry are fixed-point
				// offsets; for a frame 10 pixels wide, right - left is 2560.
				int left = this.sprite.posX + (frame.offsetX << 8);
				int top = this.sprite.posY + (frame.offsetY << 8);
				int right = left + (frame.image.getWidth() << 8);
				int bottom = top + (frame.image.getHeight() << 8);
				// scatter effects randomly over the sprite's frame
				for (int i = 0; i < this.sprite.effectCount; i++)
				{
					CountedSprite e = this.game.particleLayer.obtain(this.sprite.effectType);
					int rx = GameBoard.randomBelow(right - left);
					int ry = GameBoard.randomBelow(bottom - top);
					// Subtracting half of the effect's size centres each effect on its random
					// point.
					e.setPosition(left + rx - ((e.width >> 1) << 8), top + ry - ((e.height >> 1) << 8));
					this.game.addEffect(e);
				}
				this.game.freeze();
			}
		}
	}

	public final int getModeValue()
	{
		if (this.mode == 0)
			return ((Walker2)this.sprite).state;
		if (this.mode == 1)
			return ((CharacterSprite)this.sprite).facing;
		return 2;
	}
}
