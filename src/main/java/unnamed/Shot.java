/*
 * Holds the damage and scoring state for a destructible moving sprite whose positions use 8 bit
 * fixed point. consume drains energy and adds what it absorbed to score. Once energy reaches zero,
 * fire pays score plus the spec's damage into the game bonus, spawns particles over the sprite and
 * may drop a bonus item. reset restarts a pooled unit off screen on the side given by dir.
 */
package unnamed;

public abstract class Shot extends MovingSprite
{
    public BulletSpec spec;
    public int        kind;
    public int        dir;
    public int        energy;         //damage taken before fire() callback
    public int        effectType;
    public int        effectCount;
    public int        score;
    /**
     * Bonus that fire drops: -1 rolls at random, -2 or less drops nothing, and any other value is
     * used as the bonus kind.
     */
    public int        targetKind;
    public boolean    active;

    public Shot(GameBoard game, int id, int direction)
    {
        super(game);
        
        spec               = new BulletSpec(game, this);
        this.kind          = id;
        this.dir           = direction;
        this.effectType    = 0;
        this.effectCount   = 3;
        this.score         = 1;
        this.targetKind    = -1;
        this.active        = false;
    }

    public Shot(Shot copy)
    {
        super(copy);
        
        // The copy gets a BulletSpec built from the original's and tied to this instance, not the
        // original's spec object.
        spec            = new BulletSpec(copy.spec, this);
        kind            = copy.kind;
        dir             = copy.dir;

        energy          = copy.energy;
        
        effectType      = copy.effectType;
        effectCount     = copy.effectCount;
        score           = copy.score;
        targetKind      = copy.targetKind;
        active          = copy.active;
    }
    
    public void reset()
    {
        super.reset();
        // A pooled unit starts a new life: its score counts only what this life absorbs.
        this.score = 1;
        
        // dir 1 starts the sprite one width left of x 0, and any other dir starts it at x 176;
        // both values are shifted into fixed point.
        if(dir == 1)
            setPosition(-1 * getWidth() << 8, this.posY);
        else
            setPosition(176 << 8, this.posY);
    }
    
    public void consume(int damage)
    {
        // Take the full value and add it to the score
        if(this.energy >= damage)
        {
            // For example, energy 5 and damage 2 leave energy 3 and add 2 to score, while energy 3
            // and damage 5 add only 3, leave energy 0 and fire.
            this.energy -= damage;
            this.score  += damage;
        }
        else
        {
            // Only the remaining energy counts
            this.score += this.energy;
            this.energy = 0;
        }

        // Fire once all energy is used up
        if(this.energy <= 0)
            fire();
    }

    public final void fire()
    {
        // Add to the game's final score and line bonus count
        game.scoreBonus += (this.score + this.spec.damage);
        ++game.lineCount;

        // Quick reference to image's data for later use
        visible       = true;
        Frame frame   = getSprite();
        // Sprite bounds in fixed point: the frame offsets and image size are shifted by 8 and
        // added to the position.
        int x1        = posX + (frame.offsetX << 8);
        int y1        = posY + (frame.offsetY << 8);
        int x2        = x1 + (frame.image.getWidth() << 8);
        int y2        = y1 + (frame.image.getHeight() << 8);

        // Fire effect.
        CountedSprite effect;
        for(int i = 0; i < effectCount; i++)
        {
            effect = game.particleLayer.obtain(effectType);
            // Each particle is centred on a random point inside the bounds; for effectType 1 its
            // bottom is placed at the sprite's bottom edge instead.
            effect.setPosition(x1 + GameBoard.randomBelow(x2 - x1) - ((effect.width >> 1) << 8),
            ((effectType == 1)
            ? posY + ((getSprite().offsetY + getHeight()) << 8) - (effect.height << 8)
            : y1 + GameBoard.randomBelow(y2 - y1) - ((effect.height >> 1) << 8)));     
            this.game.addEffect(effect);
        }

        // Drop a bonus.
        if(targetKind > -2)
        {
            Drop bonus = null;
            
            if(targetKind == -1)
            {
                int rand = GameBoard.randomBelow(100);
                    
                // Cumulative thresholds: with stageRows 5, slotLimit 3 and stageCols 2, a roll up
                // to 5 gives kind 0, 6 to 8 gives kind 1, 9 or 10 gives kind 2, and higher rolls
                // give no bonus.
                if(rand <= game.stageRows)
                    bonus = game.bonusLayer.get(0);
                else if(rand <= game.stageRows + game.slotLimit)
                    bonus = game.bonusLayer.get(1);
                else if(rand <= game.stageRows + game.slotLimit + game.stageCols)
                    bonus = game.bonusLayer.get(2);
            }
            else
                bonus = game.bonusLayer.get(targetKind);

            if(bonus != null)
            {
                // The subtraction binds before the shifts, so this adds half the size difference
                // in fixed point: a 20 pixel shot and a 10 pixel bonus give (10 << 8) >> 1 = 1280,
                // which centres the bonus.
                bonus.setPosition(posX + (getWidth() - bonus.getWidth() << 8 >> 1),
                                  posY + (getHeight() - bonus.getHeight() << 8 >> 1));
                this.game.addBonus(bonus);
            }
        }
    }
    
    //------------------------------------------------------------------------------
    // Callback functions for events (move, etc).
    //------------------------------------------------------------------------------

    public void onHit()
    {
        spec.fire();
    }

    public final void spawnAt(int minY, int maxY)
    {
        // Addition binds before the shift, so the pixel value minY + randomBelow(maxY) is
        // converted to fixed point as a whole, and maxY acts as the size of the range added to
        // minY.
        int y = minY + GameBoard.randomBelow(maxY) << 8;
        setPosition(posX, y);
    }    
}
