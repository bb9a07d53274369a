/*
 * Eight-frame animated effect of type 4. The frames are played in order at 75 ms each, and the
 * sprite is sized to cover every frame. Copies take their state through the CountedSprite copy
 * constructor.
 */
package unnamed;

public final class ExplosionEffect extends CountedSprite
{
	public ExplosionEffect(GameBoard gb)
	{
		super(gb, 4);
		int[] order = { 0, 1, 2, 3, 4, 5, 6, 7 };
		int[] delays = { 75, 75, 75, 75, 75, 75, 75, 75 };
		int[] sel = { 21, 22, 23, 24, 25, 26, 27, 28 };
		gb.particleLayer.effects.requestAll(sel);
		Frame[] fb = gb.particleLayer.effects.loadFrames();
		// size is the union of all frame extents
		for (int i = 0; i < sel.length; i++)
		{
			if (fb[i].offsetX + fb[i].image.getWidth() > this.width)
				this.width = fb[i].offsetX + fb[i].image.getWidth();
			if (fb[i].offsetY + fb[i].image.getHeight() > this.height)
				this.height = fb[i].offsetY + fb[i].image.getHeight();
		}
		this.setAnimation(fb, order, delays);
	}

	public ExplosionEffect(ExplosionEffect src)
	{
		super(src);
	}
}
