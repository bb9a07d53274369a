/*
 * Builds and recycles short-lived effect sprites by numeric type. obtain first asks the recycler
 * for a spare instance in the type's slot. If there is none, it copies a per-type prototype, which
 * is built on first use and kept in pool. Either way the sprite is reset before it is returned.
 * release files a sprite back into the recycler, and clearSlot drops both the prototype and the
 * spares of one type, so the next request rebuilds them.
 */
package unnamed;

public final class EffectFactory
{
	private GameBoard             game;
	/**
	 * One prototype per type, indexed by typeIndex; an entry stays null until createEffect first
	 * needs that type.
	 */
	private CountedSprite[]       pool;
	private ObjectPool2           recycler;

	public AssetLoader            effects;

	public EffectFactory(GameBoard gb)
	{
		this.game = gb;
		this.pool = new CountedSprite[14];
		this.recycler = new ObjectPool2(7, 8);
		this.effects = new AssetLoader("/gfx/effects.bin");
	}

	private CountedSprite createEffect(int type)
	{
		CountedSprite sp = null;
		int idx = typeIndex(type);
		// the first instance of each type serves as a prototype for copies
		switch (type)
		{
		case 0:
			if (this.pool[idx] == null)
				this.pool[idx] = new BrickRow(this.game);
			sp = new BrickRow((BrickRow)this.pool[idx]);
			break;
		case 1:
			if (this.pool[idx] == null)
				this.pool[idx] = new SpriteGroup2(this.game);
			sp = new SpriteGroup2((SpriteGroup2)this.pool[idx]);
			break;
		case 2:
			if (this.pool[idx] == null)
				this.pool[idx] = new Banner(this.game);
			sp = new Banner((Banner)this.pool[idx]);
			break;
		case 4:
			if (this.pool[idx] == null)
				this.pool[idx] = new ExplosionEffect(this.game);
			sp = new ExplosionEffect((ExplosionEffect)this.pool[idx]);
			break;
		case 5:
			if (this.pool[idx] == null)
				this.pool[idx] = new SpriteGroup(this.game);
			sp = new SpriteGroup((SpriteGroup)this.pool[idx]);
			break;
		case 6:
			if (this.pool[idx] == null)
				this.pool[idx] = new CoinRow(this.game);
			sp = new CoinRow((CoinRow)this.pool[idx]);
			break;
		default:
			// No case handles type 3 or any other value, so sp stays null and createEffect returns
			// null after this log line.
			Log.error(new StringBuffer().append("Unknown explosion - ").append(type).toString());
			break;
		}
		// Pending requests on the effects loader are cleared on every call, whether or not a
		// prototype was just built.
		this.effects.clearRequests();
		return sp;
	}

	public final CountedSprite obtain(int type)
	{
		CountedSprite sp = null;
		int idx = typeIndex(type);
		sp = (CountedSprite)this.recycler.get(idx);
		if (sp == null)
			sp = this.createEffect(type);
		sp.reset();
		return sp;
	}

	public final void release(CountedSprite sp)
	{
		// The slot is taken from the sprite's count field, so that field has to hold the same type
		// number obtain used, or the sprite lands in another slot.
		int idx = typeIndex(sp.count);
		this.recycler.put(sp, idx);
	}

	private int typeIndex(int type)
	{
		return type;
	}

	public final void spawn(int type)
	{
		// The type's prototype is built if needed, and the one reset instance goes straight back
		// to the recycler.
		this.release(this.obtain(type));
	}

	public final void clearSlot(int type)
	{
		int idx = typeIndex(type);
		this.pool[idx] = null;
		this.recycler.clearSlot(type);
	}
}
