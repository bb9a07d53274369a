/*
 * Hands out game units by type code and direction, reusing pooled instances where possible. Most
 * types keep one prototype per key, built by its constructor, which loads frames through
 * unitCounter; each new unit is a copy of that prototype, so frames load once per key. Types 4, 6,
 * 16, 18, 19 and 23 are built fresh each time. obtain resets every unit it returns, release puts
 * one back in the pool, and discard drops both the prototype and the pool slot for a key. typeCode
 * turns two-letter strings into the codes createUnit accepts.
 */
package unnamed;

// creates all the units for the game
public final class UnitFactory
{
    private GameBoard game;
    private Shot[] units;
    /**
     * One pool slot per cache key; units leave it through obtain and come back through release.
     */
    private ObjectPool2 unitCache;

    // used to get sprites for units
    public AssetLoader unitCounter;

    /**
     * Unit constructors queue frame indices with request on unitCounter and fetch them with
     * loadFrames.
     */
    public UnitFactory(GameBoard game)
    {
        this.game = game;
        // 48 entries cover every key cacheKey gives for types 0 to 23 with dir 0 or 1.
        this.units = new Shot[48];
        this.unitCache = new ObjectPool2(48, 3);
        this.unitCounter = new AssetLoader("/gfx/units.bin");
    }

    private Shot createUnit(int type, int dir)
    {
        Shot unit = null;

        // The key is computed for every type, though the types built fresh never store a prototype
        // under it.
        int key = this.cacheKey(type, dir);
        switch (type)
        {
            case 0:
                // The first request for a key builds the prototype; later requests only copy it.
                if (this.units[key] == null)
                {
                    this.units[key] =
                        new PendulumActor(this.game, dir);
                }
                unit = new PendulumActor(
                    (PendulumActor)this.units[key]);
                break;
            case 1:
                if (this.units[key] == null)
                {
                    this.units[key] =
                        new SwarmUnit(this.game, dir);
                }
                unit = new SwarmUnit(
                    (SwarmUnit)this.units[key]);
                break;
            case 2:
                if (this.units[key] == null)
                {
                    this.units[key] =
                        new PatrolUnit(this.game, dir);
                }
                unit = new PatrolUnit(
                    (PatrolUnit)this.units[key]);
                break;
            case 3:
                if (this.units[key] == null)
                {
                    this.units[key] =
                        new RollerUnit(this.game, dir);
                }
                unit = new RollerUnit(
                    (RollerUnit)this.units[key]);
                break;
            case 4:
                // No prototype here: each call builds a new unit from the game alone, without dir.
                unit = new Walker2(this.game);
                break;
            case 5:
                if (this.units[key] == null)
                {
                    this.units[key] =
                        new ChargerUnit(this.game, dir);
                }
                unit = new ChargerUnit(
                    (ChargerUnit)this.units[key]);
                break;
            case 6:
                unit = new CharacterSprite(this.game);
                break;
            case 7:
                if (this.units[key] == null)
                {
                    this.units[key] =
                        new FlyingEnemy(this.game, dir);
                }
                unit = new FlyingEnemy(
                    (FlyingEnemy)this.units[key]);
                break;
            case 8:
                if (this.units[key] == null)
                {
                    this.units[key] =
                        new WalkingEnemy(this.game, dir);
                }
                unit = new WalkingEnemy(
                    (WalkingEnemy)this.units[key]);
                break;
            case 9:
                if (this.units[key] == null)
                {
                    this.units[key] =
                        new BouncerUnit(this.game, dir);
                }
                unit = new BouncerUnit(
                    (BouncerUnit)this.units[key]);
                break;
            case 10:
                if (this.units[key] == null)
                {
                    this.units[key] =
                        new StalkerUnit(this.game, dir);
                }
                unit = new StalkerUnit(
                    (StalkerUnit)this.units[key]);
                break;
            case 11:
                if (this.units[key] == null)
                {
                    this.units[key] =
                        new TimedEnemy(this.game, dir);
                }
                unit = new TimedEnemy(
                    (TimedEnemy)this.units[key]);
                break;
            case 12:
                if (this.units[key] == null)
                {
                    this.units[key] = new Coin(this.game);
                }
                unit = new Coin((Coin)this.units[key]);
                break;
            case 13:
                if (this.units[key] == null)
                {
                    this.units[key] =
                        new FloatSprite(this.game, dir);
                }
                unit = new FloatSprite(
                    (FloatSprite)this.units[key]);
                break;
            case 14:
                if (this.units[key] == null)
                {
                    this.units[key] =
                        new WaveUnit(this.game, dir);
                }
                unit = new WaveUnit(
                    (WaveUnit)this.units[key]);
                break;
            case 15:
                if (this.units[key] == null)
                {
                    this.units[key] =
                        new HopperUnit(this.game, dir);
                }
                unit = new HopperUnit(
                    (HopperUnit)this.units[key]);
                break;
            case 16:
                unit = new ChaserSprite(this.game);
                break;
            case 17:
                if (this.units[key] == null)
                {
                    this.units[key] =
                        new CrawlerUnit(this.game, dir);
                }
                unit = new CrawlerUnit(
                    (CrawlerUnit)this.units[key]);
                break;
            case 18:
                unit = new BossSprite(this.game);
                break;
            case 19:
                unit = new Player(this.game);
                break;
            case 20:
                if (this.units[key] == null)
                {
                    this.units[key] = new Walker(this.game, dir);
                }
                unit = new Walker((Walker)this.units[key]);
                break;
            case 21:
                if (this.units[key] == null)
                {
                    this.units[key] = new Turret(this.game, dir);
                }
                unit = new Turret((Turret)this.units[key]);
                break;
            case 22:
                if (this.units[key] == null)
                {
                    this.units[key] = new SlideEnemy(this.game, dir);
                }
                unit = new SlideEnemy((SlideEnemy)this.units[key]);
                break;
            case 23:
                unit = new Hunter(this.game);
                break;
            default:
                // An unknown type is only logged, and createUnit returns null.
                Log.error("Unknown unit - "+type);
                break;
        }
        // Empties the loader's queue, so the next unit gets only its own frames.
        this.unitCounter.clearRequests();
        return unit;
    }

    public final Shot obtain(int type, int dir)
    {
        Shot unit = null;
        int key = this.cacheKey(type, dir);

        // A pooled unit is used first, and a new one is created only when the slot yields nothing.
        // Either way reset puts it in its starting state before it is handed out.
        if ((unit = (Shot)this.unitCache.get(key)) == null) {
            unit = this.createUnit(type, dir);
        }
        unit.reset();
        return unit;
    }

    public final void release(Shot unit)
    {
        // The slot is rebuilt from the unit's own kind and dir, so these must equal the type and
        // dir it was obtained with, or it lands in another slot.
        int key = this.cacheKey(unit.kind, unit.dir);
        this.unitCache.put(unit, key);
    }

    private int cacheKey(int type, int dir)
    {
        // type goes in the upper bits and dir in the lowest: type 5 with dir 1 gives 11. Keys stay
        // unique only while dir is 0 or 1.
        return (type<<1)+dir;
    }

    public final void recycle(int type, int dir)
    {
        // Builds or takes a unit for the key and hands it straight back to the pool, so the
        // prototype exists and a reset unit is offered to the next obtain.
        this.release(this.obtain(type, dir));
    }

    public final void discard(int type, int dir)
    {
        int key = this.cacheKey(type, dir);
        // Clearing the prototype makes the next createUnit for this key run the constructor again,
        // loading its frames anew.
        this.units[key] = null;
        this.unitCache.clearSlot(key);
    }

    public static final int typeCode(String type)
    {
        // "ra" gives -1 and any unmatched string gives -2, both outside the cases createUnit
        // handles; no string maps to 4, 6, 16, 18, 19 or 23.
        if (type.equals("ra")) {
            return -1;
        }
        else if (type.equals("fi")) {
            return 0;
        }
        else if (type.equals("st")) {
            return 1;
        }
        else if (type.equals("ap")) {
            return 2;
        }
        else if (type.equals("wa")) {
            return 3;
        }
        else if (type.equals("bo")) {
            return 5;
        }
        else if (type.equals("ma")) {
            return 7;
        }
        else if (type.equals("ls")) {
            return 8;
        }
        else if (type.equals("sr")) {
            return 9;
        }
        else if (type.equals("x1")) {
            return 10;
        }
        else if (type.equals("bt")) {
            return 11;
        }
        else if (type.equals("db")) {
            return 12;
        }
        else if (type.equals("ve")) {
            return 13;
        }
        else if (type.equals("sc")) {
            return 14;
        }
        else if (type.equals("ss")) {
            return 15;
        }
        else if (type.equals("x2")) {
            return 17;
        }
        else if (type.equals("ye")) {
            return 20;
        }
        else if (type.equals("fl")) {
            return 21;
        }
        else if (type.equals("hu")) {
            return 22;
        }
        return -2;
    }
}
