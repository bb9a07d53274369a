/*
 * Builds a banner animation from effect frames 7, 8 and 9, each with delay 75, and sizes the
 * sprite to fit all of them.
 */
package unnamed;

/**
* A sprite showing the banner frames.
*/
public final class Banner extends CountedSprite
{
	public Banner(GameBoard game)
	{
		super(game, 2);

		int[] order = { 0, 1, 2 };
		int[] delays = { 75, 75, 75 };
		int[] sequence = { 7, 8, 9 };

		this.game.particleLayer.effects.requestAll(sequence);
		Frame[] group = this.game.particleLayer.effects.loadFrames();

		// Width and height become the largest offset plus image size; offsetX 4 with an image 20
		// wide gives 24.
		for (int i = 0; i < sequence.length; i++)
		{
			if (group[i].offsetX+group[i].image.getWidth()
					> this.width) {
				this.width = group[i].offsetX+
					group[i].image.getWidth();
			}
			if (group[i].offsetY+group[i].image.getHeight()
					> this.height) {
				this.height = group[i].offsetY+
					group[i].image.getHeight();
			}
		}
		this.setAnimation(group, order, delays);
	}

	public Banner(Banner src)
	{
		super(src);
	}
}
