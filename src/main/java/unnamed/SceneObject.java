package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One placed background object of a BackgroundScene2. The scene scrolls it left through y, which
 * is the object's left edge on screen, and lays the next one out height pixels further on.
 */
public final class SceneObject
{
    public int y;
    public int height;
    public int type;
    private SpriteDef definition;
    private Image[] fillImages;

    /**
     * Places an object of the given definition at position and picks an image for each of its
     * fill rectangles. Its extent covers the image and every fill rectangle.
     */
    public final void init(BackgroundScene2 scene, int type, int position)
    {
        this.y = position;
        this.type = type;
        this.definition = scene.getSprite(type);
        this.height = 0;
        if (this.definition.image != null)
        {
            // The extent starts at the image's width, or 0 when there is no image.
            this.height = this.definition.image.getWidth();
        }
        this.fillImages = new Image[this.definition.lefts.length];
        for (int i = 0; i < this.fillImages.length; i++)
        {
            // Each rectangle's image is asked for by its row on screen and the object's type.
            this.fillImages[i] = scene.getImage(this.definition.y + this.definition.tops[i], type);
            // The extent grows to the furthest right edge: lefts 40 and widths 30 beside a 50-wide
            // image give 70.
            if (this.definition.lefts[i] + this.definition.widths[i] > this.height)
            {
                this.height = this.definition.lefts[i] + this.definition.widths[i];
            }
        }
    }

    /**
     * Tiles each fill rectangle with its image, then draws the object's own image over them.
     */
    public final void render(Graphics g)
    {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        for (int i = 0; i < this.fillImages.length; i++)
        {
            int left = this.y + this.definition.lefts[i];
            int top = this.definition.y + this.definition.tops[i];
            // clipRect narrows the saved clip to the rectangle so the last tile each way is cut at
            // its edge; setClip below restores the saved clip before the next rectangle.
            g.clipRect(left, top, this.definition.widths[i], this.definition.heights[i]);
            // A 30-wide rectangle with a 16-wide image draws tiles at left and left + 16, the
            // second cut to 14.
            for (int x = left; x < left + this.definition.widths[i]; x += this.fillImages[i].getWidth())
            {
                for (int row = top; row < top + this.definition.heights[i]; row += this.fillImages[i].getHeight())
                {
                    g.drawImage(this.fillImages[i], x, row, Graphics.TOP | Graphics.LEFT);
                }
            }
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        if (this.definition.image != null)
        {
            g.drawImage(this.definition.image, this.y, this.definition.y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void reset()
    {
        this.y = 0;
        this.height = 0;
        // type -1 and a null definition mark the object unused; init must run before render again.
        this.type = -1;
        this.definition = null;
        this.fillImages = null;
    }
}
