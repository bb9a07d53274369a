package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A list item of one or more text lines in one font. The colour is kept in color, which ScrollMenu
 * changes to highlight the selected item.
 */
public final class TextItem extends FontLabel
{
    private String[] lines;

    public TextItem(String[] lines, Font font, int colour)
    {
        super(font, colour);
        this.lines = lines;
        this.height = lines.length * font.getHeight();
        for (int i = 0; i < lines.length; i++)
        {
            // The item grows to the width of its widest line.
            if (font.stringWidth(lines[i]) > this.width)
                this.width = font.stringWidth(lines[i]);
        }
    }

    public final void draw(Graphics g, int x, int y, int anchor)
    {
        g.setFont(font);
        g.setColor(color);
        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], x, y + i * font.getHeight(), anchor);
    }
}
