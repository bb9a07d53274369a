package unnamed;

/**
* A sprite that is marked finished once it has expired.
*/
public class CountedSprite extends Sprite
{
	public int count;

	/**
	* Actual width of the sprite.
	*/
	public int width;

	/**
	* Actual height of the sprite.
	*/
	public int height;

	/**
	* Constructs a new sprite.
	*/
	public CountedSprite(GameBoard game, int count)
	{
		super(game);
		this.count = count;
		this.width = 0;
		this.height = 0;
	}

	public CountedSprite(CountedSprite src)
	{
		super(src);
		this.count = src.count;
		this.width = src.width;
		this.height = src.height;
	}

	public final void update(long elapsedTime)
	{
		super.update(elapsedTime);

		// mark the sprite finished once it has expired
		if (this.expired) {
			this.visible = true;
		}
	}
}
