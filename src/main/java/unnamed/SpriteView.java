package unnamed;

import javax.microedition.lcdui.Graphics;

/**
* Draws a single frame of sprites.
*/
public final class SpriteView
{
    // The animation whose frames are drawn.
    private OceanScene animation;

    /**
    * The index of the sprite frame to use.
    */
    public int frame;

    // Position to draw the sprite frames.
    public int x, y;

    public SpriteView(OceanScene animation)
    {
        this.animation = animation;
        this.frame = 0;
        this.x = 0;
        this.y = 0;
    }

    public final void draw(Graphics g)
    {
        // A frame index can cover several images, and each is drawn at its own offset from x, y.
        Frame[] group = this.animation.fillObjects(this.frame);
        for (int i = 0; i < group.length; i++)
        {
            // 0x14 is TOP|LEFT, so the offsets are measured from the top-left corner.
            g.drawImage(
                group[i].image, this.x+group[i].offsetX,
                this.y+group[i].offsetY, 0x14);
        }
    }

    /**
    * Sets the position to draw the sprite frame
    */
    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public final int groupWidth() {
        return this.animation.getGroupWidth(this.frame);
    }
}
