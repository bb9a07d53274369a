package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One background object as read from the scene markup: its image, the rectangles beside it that
 * are covered with fill images, its row on screen and its weight in the random choice.
 */
public final class SpriteDef
{
    public String name;
    /**
     * lefts, tops, widths and heights describe one fill rectangle per index and must be equally
     * long.
     */
    public int[] lefts;
    public int[] tops;
    public int[] widths;
    public int[] heights;
    public int index;
    public int y;
    public int frequency;
    public Image image;
}
