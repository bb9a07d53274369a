package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The box beside the guide when a rank is granted: the new rank's name (string 94 + rank).
 */
public final class InfoPanel extends Widget
{
    private int rank;
    private String[] lines;

    public InfoPanel(int rank)
    {
        this.rank = rank;
    }

    /** Sets the panel up; true once it is done. */
    public final boolean ready()
    {
        // Until runStage returns true nothing is measured and ready returns false, so callers keep
        // asking.
        if (!runStage())
            return false;
        Font font = Fonts.normal;
        // Wraps the rank's name to at most 80 pixels; rank 0 reads string 94.
        lines = TextWrap.wrap(Texts.strings[94 + rank], font, 80);
        int w = 0;
        for (int i = 0; i < lines.length; i++)
            w = Math.max(w, font.stringWidth(lines[i]));
        setContentSize(w, lines.length * font.getHeight());
        return true;
    }

    /**
     * Sizes the panel to sit beside a widget of w x h: as tall as it, or taller if the text needs
     * it. The width stays that of the text, so the two fit side by side.
     */
    public final void place(int w, int h)
    {
        height = Math.max(height, h);
    }

    public final void moveTo(int x, int y)
    {
        setPosition(x, y);
    }

    public final void draw(Graphics g)
    {
        paint(g);
        Font font = Fonts.normal;
        // Centres the text block; if place made the panel taller, the spare height splits evenly,
        // e.g. height 40 with two 12-pixel lines gives ty = y + 8.
        int ty = y + (height - lines.length * font.getHeight()) / 2;
        g.setFont(font);
        g.setColor(0xFF0000);
        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], x + width / 2, ty + i * font.getHeight(), Graphics.TOP | Graphics.HCENTER);
    }
}
