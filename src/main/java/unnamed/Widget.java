package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A framed box on the board: a 1-pixel border, padding, and a content area that grows to hold the
 * frames registered with it. width and height are the outer size.
 */
public class Widget
{
    public int x;
    public int y;
    public int padX;
    public int padY;
    public int width;
    public int height;
    private int contentWidth;
    private int contentHeight;

    /**
     * The widget's own setup; true once it is done. Subclasses chain their steps after it.
     */
    public boolean runStage()
    {
        padX = 2;
        padY = 2;
        // This recomputes width and height with the padding set just above. A frame registered
        // earlier would be forgotten.
        setContentSize(0, 0);
        return true;
    }

    /**
     * Grows the content area so the frame, drawn at its offset from the content's corner, fits.
     */
    public final void registerFrame(Frame frame)
    {
        setContentSize(Math.max(contentWidth, frame.offsetX + frame.width), Math.max(contentHeight, frame.offsetY + frame.height));
    }

    public final void setContentSize(int w, int h)
    {
        contentWidth = w;
        contentHeight = h;
        // The 2 is the 1-pixel border on each side. For example, content 10 wide with padX 2 gives
        // 10 + 4 + 2 = 16.
        width = contentWidth + 2 * padX + 2;
        height = contentHeight + 2 * padY + 2;
    }

    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Draws the box: a black fill with a green border.
     */
    public void paint(Graphics g)
    {
        g.setColor(0x000000);
        g.fillRect(x, y, width, height);
        g.setColor(0xFF00);
        // drawRect covers one pixel more than its size, so width - 1 keeps the border on the
        // filled area's last column and row.
        g.drawRect(x, y, width - 1, height - 1);
    }
}
