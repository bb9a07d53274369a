package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A flying unit: one main frame, with an optional two-frame overlay that alternates every update.
 */
public abstract class BaseUnit extends Shot
{
    public Frame   frame;
    // may stay null: then only the main frame is drawn
    public Frame[] animFrames;
    public int     animIndex;

    public BaseUnit(GameBoard game, int kind, int dir)
    {
        super(game, kind, dir);
    }

    public BaseUnit(BaseUnit src)
    {
        super(src);
        // The copy shares the source's frames rather than loading its own.
        frame      = src.frame;
        animFrames = src.animFrames;
    }

    public Frame getSprite()
    {
        return frame;
    }

    public void update(long dt)
    {
        super.update(dt);
        // Flips between 0 and 1 every update, not on a timer, so animFrames needs at least two
        // entries.
        animIndex = 1 - animIndex;
    }

    public void draw(Graphics g)
    {
        super.draw(g);
        if (animFrames != null)
        {
            Frame f = animFrames[animIndex];
            // Positions are 8.8 fixed point, so >> 8 gives whole pixels; 20 is TOP|LEFT.
            g.drawImage(f.image, (posX >> 8) + f.offsetX, (posY >> 8) + f.offsetY, 20);
        }
    }
}
