package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Resources named by id: a subclass gives each id's path and type. setRegion(id) loads one (type 4
 * is a bitmap font; other types load nothing), setLayout(id) makes a loaded font the one text is
 * measured and drawn with.
 */
public abstract class ResourceTable
{
    private Hashtable loaded = new Hashtable();
    private BitmapFont font;

    public abstract String getResourcePath(int id);

    public abstract int getResourceType(int id);

    public final void setRegion(int id)
    {
        if (getResourceType(id) == 4)
        {
            BitmapFont f = BinImageLoader.loadFont(getResourcePath(id));
            // A font that failed to load is not stored, so a later setLayout(id) finds nothing.
            if (f != null)
                loaded.put(new Integer(id), f);
        }
    }

    public final void setLayout(int id)
    {
        // Integer keys compare by value, so a new Integer here finds the entry setRegion stored.
        font = (BitmapFont)loaded.get(new Integer(id));
    }

    public final int getTextHeight()
    {
        return font.getHeight();
    }

    public final void drawText(Graphics g, String text, int x, int y, int anchor)
    {
        font.drawString(g, text, x, y, anchor);
    }
}
