package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One image from a .bin file, with the draw offset that is added to the owner's position and the
 * logical frame size.
 */
public class Frame
{
    public Image image;
    public int offsetX;
    public int offsetY;
    /**
     * The logical size used for spacing and layout, which may differ from the image's.
     */
    public int width;
    public int height;
}
