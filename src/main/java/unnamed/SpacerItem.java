/*
 * Takes up the given width and height among list items, but its draw paints nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An empty gap between list items.
 */
public final class SpacerItem extends ListItem
{
    public SpacerItem(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public final void draw(Graphics g, int x, int y, int anchor)
    {
    }
}
