/*
 * Builds and pools bullet actors, loading each bullet type's frames from one asset file the first
 * time that type is needed. getBullet first tries the pool slot for a spec's type and variant. On
 * a miss, createBullet looks up the frame cache, calls cacheBulletImage to fill it if the slot is
 * empty, and picks the actor class and its two trailing constructor arguments from the type. The
 * cache and the pool both use four slots per type, so types 0 to 18 fit their 76 entries.
 * recycleBullet and clearType return actors to the pool or empty a type's slots, and recycle runs
 * a get and a recycle back to back.
 */
package unnamed;

public final class BulletImageCache
{
    /**
     * Frame arrays indexed by cacheIndex, one per type and variant; a null entry means that slot
     * has not been loaded. Several entries can point to the same array, as they do for types 8 to
     * 10 and 18.
     */
    private Frame[][] cache;
    private GameBoard game;
    
    /** The bullet pools. */
    private ObjectPool2 pool;
    
    /** Asset loader for bullet images. */
    private AssetLoader loader;
    
    public BulletImageCache(GameBoard game)
    {
        this.game     = game;
        
        // Cache maintains one image reference for each entry
        this.cache    = new Frame[76][];
        
        // Pool keeps reserves of up to 24 items per type
        this.pool     = new ObjectPool2(76, 24);
        
        // Used to load in images
        this.loader   = new AssetLoader("/gfx/bullets.bin");
    }
    
    /**
     * Builds a new actor from the cached frames and returns null when the type is negative. The
     * variant has to be one that cacheBulletImage fills for the type. Types 0, 1, 5, 6 and 12 to
     * 17 fill only variant 3, and types 2 to 4 and 11 fill 0 to 2. Type 7 fills 0, 1 and 3, types
     * 8 to 10 fill all four, and type 18 fills 2 and 3.
     */
    private Actor createBullet(BulletSpec spec)
    {
        Actor bullet = null;
        int index;

        if(spec.type >= 0)
        {
            // Set the image cache index and load image if necessary
            index = cacheIndex(spec.type, spec.variant);
            // Only the slot for this exact variant is checked, but cacheBulletImage fills every
            // slot of the type that it loads in the same call.
            if(cache[index] == null)
                cacheBulletImage(spec.type, spec.variant);

            // Construct a bullet to match the requested spec
            switch(spec.type)
            {
                case 2:
                case 3:
                case 4:
                    // Types 2 to 4 keep one frame per variant, so element 0 is that variant's only
                    // frame.
                    bullet = new Actor(game, cache[index][0], spec.type, spec.variant, 2, 2);
                    break;
                
                case 8:
                case 9:
                    // Laser types take two frames, from the two requests in cacheBulletImage; type
                    // 10 differs from 8 and 9 only in the final boolean.
                    bullet = new LaserBullet(game, cache[index][0], cache[index][1], spec.type, spec.variant, false);
                    break;
                    
                case 10:
                    bullet = new LaserBullet(game, cache[index][0], cache[index][1], spec.type, spec.variant, true);
                    break;
                    
                case 11:
                case 18:
                    bullet = new Actor(game, cache[index][0], spec.type, spec.variant, 5, 5);
                    break;
                    
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                    bullet = new Actor(game, cache[index][0], spec.type, spec.variant, 6, 6);
                    break;
                    
                default:
                    // Every other type, including 0, 1, 5, 6 and 7, uses the first frame with the
                    // arguments 0 and 1.
                    bullet = new Actor(game, cache[index][0], spec.type, spec.variant, 0, 1);
                    break;
            }
        }
        
        return bullet;
    }
    
//------------------------------------------------------------------------------
// Bullet functions.
//------------------------------------------------------------------------------

    public final Actor getBullet(BulletSpec spec)
    {
        // Returns null for a null spec or a negative type. A pooled actor is preferred over
        // building a new one, and reset is called on either kind, so every non-null result starts
        // in its reset state.
        Actor bullet = null;

        if(spec != null && spec.type >= 0)
        {
            // Pool slot is 4 * type + variant; for example, type 3 with variant 2 gives slot 14.
            int index = poolIndex(spec.type, spec.variant);
            
            // Use pool index to see if an object can be retrieved.
            if((bullet = (Actor)pool.get(index)) == null)
            {
                // We found no matching objects, create one
                bullet = createBullet(spec);
            }
            
            // Reset the bullet before use
            if(bullet != null)
                bullet.reset();
        }

        return bullet;
    }
    
    /**
     * Returns a bullet to the pool and ignores null. The slot comes from the bullet's startX and
     * startY fields passed through poolIndex, so those fields decide where it is stored.
     */
    public final void recycleBullet(Actor bullet)
    {
        if(bullet != null)
        {
            // Determine the correct pool to recycle the bullet into
            int index = poolIndex(bullet.startX, bullet.startY);

            // Place the bullet into its pool for later use
            pool.put(bullet, index);
        }
    }
    
//------------------------------------------------------------------------------
// Cache functions.
//------------------------------------------------------------------------------
    
    private int cacheIndex(int type, int variant)
    {
        // Four slots per type: shifting the type left by two multiplies it by 4, so type 7 with
        // variant 3 maps to 28 + 3 = 31. A variant outside 0 to 3 spills into the slots of a
        // neighbouring type.
        return (type << 2) + variant;
    }
    
    // Works out which index should be used for the specified item
    private int poolIndex(int type, int variant)
    {
        // Same formula as cacheIndex, so the pool slot and the cache slot for one type and variant
        // share one number.
        return ((type << 2) + variant);
    }
    
    /**
     * Loads the frames for a whole type in one pass: each case queues asset indexes with request,
     * reads them with a single loadFrames call and spreads the result over the type's variant
     * slots. The check below makes a repeat call for a filled slot do nothing.
     */
    private void cacheBulletImage(int type, int variant)
    {
        if(cache[cacheIndex(type, variant)] == null)
        {
            // Take a look at what type of bullet we are loading
            switch(type)
            {
                case 0:
                case 1:                        
                    // Types 0 and 1 use their own type number as the asset index and store the
                    // loaded array under variant 3 only.
                    loader.request(type);
                    cache[cacheIndex(type, 3)] = loader.loadFrames();
                    break;

                case 2:
                {
                    // Load frames
                    loader.request(6);
                    loader.request(7);
                    loader.request(8);
                    // Three requests are read in one load, and elements 0, 1 and 2 of the result
                    // go to variants 0, 1 and 2.
                    Frame[] spike = loader.loadFrames();
                    
                    // Each variant gets its own one element array because createBullet reads
                    // element 0 of the variant's slot.
                    cache[cacheIndex(type, 0)] = new Frame[1];
                    cache[cacheIndex(type, 1)] = new Frame[1];
                    cache[cacheIndex(type, 2)] = new Frame[1];
                    
                    cache[cacheIndex(type, 0)][0] = spike[0];
                    cache[cacheIndex(type, 1)][0] = spike[1];
                    cache[cacheIndex(type, 2)][0] = spike[2];
                    break;
                }
                
                case 3:
                {
                    // Same three way split as type 2, with a different set of asset indexes.
                    loader.request(3);
                    loader.request(4);
                    loader.request(5);
                    Frame[] spike = loader.loadFrames();
                    
                    cache[cacheIndex(type, 0)] = new Frame[1];
                    cache[cacheIndex(type, 1)] = new Frame[1];
                    cache[cacheIndex(type, 2)] = new Frame[1];
                    
                    cache[cacheIndex(type, 0)][0] = spike[0];
                    cache[cacheIndex(type, 1)][0] = spike[1];
                    cache[cacheIndex(type, 2)][0] = spike[2];
                    break;
                }
                
                case 4:
                {
                    // Same three way split again, for type 4.
                    loader.request(9);
                    loader.request(10);
                    loader.request(11);
                    Frame[] spike = loader.loadFrames();
                    
                    cache[cacheIndex(type, 0)] = new Frame[1];
                    cache[cacheIndex(type, 1)] = new Frame[1];
                    cache[cacheIndex(type, 2)] = new Frame[1];
                    
                    cache[cacheIndex(type, 0)][0] = spike[0];
                    cache[cacheIndex(type, 1)][0] = spike[1];
                    cache[cacheIndex(type, 2)][0] = spike[2];
                    break;
                }

                case 5:                
                    // Single asset types keep the whole loaded array under variant 3.
                    loader.request(12);
                    cache[cacheIndex(type, 3)] = loader.loadFrames();
                    break;

                case 6:
                    loader.request(13);
                    cache[cacheIndex(type, 3)] = loader.loadFrames();
                    break;
                    
                case 7:
                    loader.request(14);
                    loader.request(15);
                    loader.request(16);
                    
                    Frame[] ion = loader.loadFrames();
                    
                    // Type 7 leaves variant 2 empty and puts its three frames under variants 0, 1
                    // and 3.
                    cache[cacheIndex(type, 0)] = new Frame[1];
                    cache[cacheIndex(type, 1)] = new Frame[1];
                    cache[cacheIndex(type, 3)] = new Frame[1];
                    
                    cache[cacheIndex(type, 0)][0] = ion[0];
                    cache[cacheIndex(type, 1)][0] = ion[1];
                    cache[cacheIndex(type, 3)][0] = ion[2];
                    break;
                    
                case 8:
                {
                    loader.request(26);
                    loader.request(27);

                    // Two requests give the two frames a LaserBullet takes; the same array is then
                    // shared by all four variants, so each laser type loads once.
                    cache[cacheIndex(type, 3)] = loader.loadFrames();
                    // The chained assignment runs right to left: variant 0 gets variant 3's array
                    // first, then variants 1 and 2 get the same reference.
                    cache[cacheIndex(type, 2)] = cache[cacheIndex(type, 1)] = cache[cacheIndex(type, 0)] = cache[cacheIndex(type, 3)];
                    break;
                }
                
                case 9:
                {
                    loader.request(28);
                    loader.request(29);

                    cache[cacheIndex(type, 3)] = loader.loadFrames();
                    cache[cacheIndex(type, 2)] = cache[cacheIndex(type, 1)] = cache[cacheIndex(type, 0)] = cache[cacheIndex(type, 3)];
                    break;
                }
                
                case 10:
                {
                    loader.request(30);
                    loader.request(31);

                    cache[cacheIndex(type, 3)] = loader.loadFrames();
                    cache[cacheIndex(type, 2)] = cache[cacheIndex(type, 1)] = cache[cacheIndex(type, 0)] = cache[cacheIndex(type, 3)];
                    break;
                }

                case 11:
                {                          
                    // Same per variant split as type 2, for variants 0 to 2.
                    loader.request(20);
                    loader.request(21);
                    loader.request(22);
                    
                    Frame[] dual = loader.loadFrames();
                    
                    cache[cacheIndex(type, 0)] = new Frame[1];
                    cache[cacheIndex(type, 1)] = new Frame[1];
                    cache[cacheIndex(type, 2)] = new Frame[1];
                    
                    cache[cacheIndex(type, 0)][0] = dual[0];
                    cache[cacheIndex(type, 1)][0] = dual[1];
                    cache[cacheIndex(type, 2)][0] = dual[2];
                    break;
                }
                
                case 12:                
                    // Types 12 to 17 each load one asset into variant 3.
                    loader.request(17);
                    cache[cacheIndex(type, 3)] = loader.loadFrames();
                    break;
                    
                case 13:                
                    loader.request(18);
                    cache[cacheIndex(type, 3)] = loader.loadFrames();
                    break;
                    
                case 14:
                    loader.request(19);
                    cache[cacheIndex(type, 3)] = loader.loadFrames();
                    break;
                    
                case 15:
                    loader.request(23);
                    cache[cacheIndex(type, 3)] = loader.loadFrames();
                    break;
                    
                case 16:
                    loader.request(24);
                    cache[cacheIndex(type, 3)] = loader.loadFrames();
                    break;
                    
                case 17:
                    loader.request(25);
                    cache[cacheIndex(type, 3)] = loader.loadFrames();
                    break;
                    
                case 18:
                    loader.request(2);
                    // Type 18 stores its frames under variant 2 and shares that array with variant
                    // 3.
                    cache[cacheIndex(type, 2)] = loader.loadFrames();
                    cache[cacheIndex(type, 3)] = cache[cacheIndex(type, 2)];
                    break;
                    
                default:
                    // An unknown type is only logged, so its slots stay null; clearRequests below
                    // still runs.
                    Log.write("cacheBulletImage(" + type + ", " + variant + ") : Unsupported bullet index!");
                    break;
            }
            
            // Reset for the next call
            loader.clearRequests();
        }
    }
    
//------------------------------------------------------------------------------
// Bullet recycling functions.
//------------------------------------------------------------------------------
    
    public final void recycle(BulletSpec spec)
    {
        // Gets a bullet for the spec, loading frames and building it on a pool miss, then passes
        // it to recycleBullet, which picks the slot from the bullet's startX and startY.
        recycleBullet(getBullet(spec));
    }
    
    /**
     * Empties the four pool slots of a type, 4 * type to 4 * type + 3. The cached frames stay in
     * place, so later bullets of that type do not reload images.
     */
    public final void clearType(int type)
    {
        // Clear the correct pools
        pool.clearSlot(poolIndex(type, 0));
        pool.clearSlot(poolIndex(type, 1));
        pool.clearSlot(poolIndex(type, 2));
        pool.clearSlot(poolIndex(type, 3));
    }
}
