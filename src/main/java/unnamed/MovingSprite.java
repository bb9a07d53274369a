/*
 * Base for sprites that move by a velocity applied to an 8.8 fixed-point position. update advances
 * the position by speed times the capped elapsed time. It sets visible once isInBounds finds the
 * sprite off the 176 by 220 area. Subclasses chain to update and reset.
 */
package unnamed;

public abstract class MovingSprite extends Actor2
{
	public int speedX;
	public int speedY;

	public MovingSprite(GameBoard gb)
	{
		super(gb);
	}

	public MovingSprite(MovingSprite src)
	{
		super(src);
		this.speedX = src.speedX;
		this.speedY = src.speedY;
	}

	public void reset()
	{
		super.reset();
	}

	public void update(long dt)
	{
		// cap the step so a long frame cannot skip too far
		if (dt > 150L)
			dt = 150L;
		int step = (int)dt;
		// With speedX 256, a 150 step moves posX by 38400, which is 150 pixels.
		this.setPosition(this.posX + this.speedX * step, this.posY + this.speedY * step);
		if (!this.isInBounds())
			this.visible = true;
	}

	// only the screen edges the sprite is moving towards are checked
	public boolean isInBounds()
	{
		if (this.speedX < 0)
		{
			// posX >> 8 converts the position to whole pixels before the frame offset, which is
			// already in pixels, is added.
			int x = (this.posX >> 8) + this.getSprite().offsetX;
			if (x + this.getWidth() < 0)
				return false;
		}
		else if (this.speedX > 0)
		{
			int x = (this.posX >> 8) + this.getSprite().offsetX;
			if (x > 176)
				return false;
		}
		else
		{
			int x = (this.posX >> 8) + this.getSprite().offsetX;
			if (x + this.getWidth() < 0)
				return false;
			x = (this.posX >> 8) + this.getSprite().offsetX;
			if (x > 176)
				return false;
		}
		if (this.speedY < 0)
		{
			int y = (this.posY >> 8) + this.getSprite().offsetY;
			if (y + this.getHeight() < 0)
				return false;
		}
		else if (this.speedY > 0)
		{
			int y = (this.posY >> 8) + this.getSprite().offsetY;
			if (y > 220)
				return false;
		}
		else
		{
			int y = (this.posY >> 8) + this.getSprite().offsetY;
			if (y + this.getHeight() < 0)
				return false;
			y = (this.posY >> 8) + this.getSprite().offsetY;
			if (y > 220)
				return false;
		}
		return true;
	}
}
