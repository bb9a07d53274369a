package unnamed;

import javax.microedition.lcdui.Font;

/**
* A list item that uses a specified font; its height is the font's height.
*/
public abstract class FontLabel extends ListItem
{
    /**
    * The font that the label is displayed with.
    */
    public Font font;

    /**
    * The colour of the text.
    */
    public int color;

    public FontLabel(Font font, int color)
    {
        this.font = font;
        this.color = color;
        // The font must be non-null. The height is read once, so a font assigned later does not
        // change it.
        this.height = this.font.getHeight();
    }
}
