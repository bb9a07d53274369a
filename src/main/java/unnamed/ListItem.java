package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One entry of a ScrollMenu list: its size and how it draws itself.
 */
public abstract class ListItem
{
    public int width;
    public int height;

    /**
     * Draws the item with its top at y; x and anchor are the list's text position and alignment.
     */
    public abstract void draw(Graphics g, int x, int y, int anchor);

    /**
     * True if an item whose top is at itemY overlaps the view from viewY, viewHeight tall.
     */
    public boolean isInView(int itemY, int viewY, int viewHeight)
    {
        // Strict comparisons: an item ending exactly at viewY, or starting exactly at the view's
        // bottom, is not in view.
        return itemY + height > viewY && itemY < viewY + viewHeight;
    }
}
