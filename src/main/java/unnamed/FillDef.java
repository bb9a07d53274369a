package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One fill image as read from the scene markup, with its weight in the random choice and the
 * first row it may be used from.
 */
public final class FillDef
{
    public String name;
    /**
     * A weight: 3 against 1 is picked about three times as often.
     */
    public int frequency;
    public int position;
    public Image image;

    public final void setImage(Image image)
    {
        this.image = image;
    }
}
