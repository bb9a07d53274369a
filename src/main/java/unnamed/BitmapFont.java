package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A font drawn from images: glyph i draws character i of the alphabet. A character the alphabet
 * lacks only moves the pen, by half the font height.
 */
public final class BitmapFont
{
    private String alphabet;
    private Frame[] glyphs;
    private int height;

    public BitmapFont(String alphabet, Frame[] glyphs)
    {
        this.alphabet = alphabet;
        this.glyphs = glyphs;
        // height ends as the tallest glyph, 0 for an empty array. glyphs must have an entry for
        // every alphabet index that s can hit.
        for (int i = 0; i < glyphs.length; i++)
        {
            if (glyphs[i].height > height)
                height = glyphs[i].height;
        }
    }

    /** The tallest glyph's height. */
    public final int getHeight()
    {
        return height;
    }

    public final int stringWidth(String s)
    {
        int w = 0;
        for (int i = 0; i < s.length(); i++)
            w += charWidth(s.charAt(i));
        return w;
    }

    /**
     * Draws s with anchor LEFT, HCENTER or RIGHT and TOP or BOTTOM, as Graphics.drawString does.
     */
    public final void drawString(Graphics g, String s, int x, int y, int anchor)
    {
        // HCENTER is tested before RIGHT, so it wins when both are set; with neither the text
        // starts at x.
        if ((anchor & Graphics.HCENTER) != 0)
            x -= stringWidth(s) / 2;
        else if ((anchor & Graphics.RIGHT) != 0)
            x -= stringWidth(s);
        // BOTTOM lifts by the tallest glyph, so all glyphs share one top line.
        if ((anchor & Graphics.BOTTOM) != 0)
            y -= height;
        for (int i = 0; i < s.length(); i++)
        {
            int k = alphabet.indexOf(s.charAt(i));
            if (k >= 0)
                g.drawImage(glyphs[k].image, x + glyphs[k].offsetX, y + glyphs[k].offsetY, Graphics.TOP | Graphics.LEFT);
            // Advances by the logical glyph width, not the image width, so offsets don't change
            // spacing.
            x += charWidth(s.charAt(i));
        }
    }

    private int charWidth(char c)
    {
        int k = alphabet.indexOf(c);
        if (k < 0)
            return height / 2;
        return glyphs[k].width;
    }
}
