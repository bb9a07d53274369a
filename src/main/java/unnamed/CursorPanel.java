package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The box beside the guide during a lesson: the lesson's key hint (strings 76-79 for lessons 0-3)
 * under a blinking cursor mark.
 */
public final class CursorPanel extends Widget
{
    private int lesson;
    private String[] lines;
    private boolean cursorOn;
    private int blinkTimer;

    public CursorPanel(int lesson)
    {
        this.lesson = lesson;
    }

    /** Sets the panel up; true once it is done. */
    public final boolean ready()
    {
        // Nothing is measured until runStage() returns true.
        if (!runStage())
            return false;
        Font font = Fonts.normal;
        // Lesson 0-3 reads hint string 76-79, wrapped to 80 pixels.
        lines = TextWrap.wrap(Texts.strings[76 + lesson], font, 80);
        // The width starts from the cursor mark so the panel still fits it when the hint is short.
        int w = font.stringWidth(">");
        for (int i = 0; i < lines.length; i++)
            w = Math.max(w, font.stringWidth(lines[i]));
        // One extra row above the text holds the cursor mark: 2 lines of a 13 px font give 39 px.
        setContentSize(w, (lines.length + 1) * font.getHeight());
        cursorOn = true;
        blinkTimer = 0;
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

    /** The cursor mark blinks every 400 ms. */
    public final void update(long delta)
    {
        blinkTimer += delta;
        if (blinkTimer >= 400)
        {
            blinkTimer = 0;
            cursorOn = !cursorOn;
        }
    }

    public final void draw(Graphics g)
    {
        paint(g);
        Font font = Fonts.normal;
        int cx = x + width / 2;
        // Centres the block vertically: a 60 px panel with a 39 px block starts (60-39)/2 = 10 px
        // down.
        int ty = y + (height - (lines.length + 1) * font.getHeight()) / 2;
        g.setFont(font);
        g.setColor(0xFF00);
        if (cursorOn)
            g.drawString(">", cx, ty, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], cx, ty + (i + 1) * font.getHeight(), Graphics.TOP | Graphics.HCENTER);
    }
}
