package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A ground unit drawn from three frames: the main body, a second part on top of it and a third,
 * lowest part that rests on the ground line.
 */
public abstract class Sprite2 extends Shot
{
    public Frame   frame;
    public Frame   secondFrame;
    public Frame   thirdFrame;
    // nothing sets it, so the overlay Walker2 draws with it stays hidden
    public boolean movingDown;

    public Sprite2(GameBoard game, int kind, int dir)
    {
        super(game, kind, dir);
    }

    public Sprite2(Sprite2 src)
    {
        super(src);
        frame       = src.frame;
        secondFrame = src.secondFrame;
        thirdFrame  = src.thirdFrame;
    }

    public Frame getSprite()
    {
        return frame;
    }

    public void draw(Graphics g)
    {
        // posX and posY are 8.8 fixed point; shifting by 8 drops the fraction.
        int x = posX >> 8;
        int y = posY >> 8;
        // Ground part first, then body, then top part, so each later frame covers the earlier
        // where they overlap. 20 is TOP | LEFT.
        g.drawImage(thirdFrame.image, x + thirdFrame.offsetX, y + thirdFrame.offsetY, 20);
        g.drawImage(frame.image, x + frame.offsetX, y + frame.offsetY, 20);
        g.drawImage(secondFrame.image, x + secondFrame.offsetX, y + secondFrame.offsetY, 20);
    }
}
