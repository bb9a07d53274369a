package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Layout of the in-game HUD on the 176x220 screen: the health bar (left), the energy bar (right)
 * and the stage time bar between them, each {x, y, width, height} inside the HUD bar image at the
 * top, and the font of the HUD text.
 */
public class Base
{
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Each bar is {x, y, width, height} in pixels of the 176x220 screen.
     */
    public static final int[] leftBar = new int[] {4, 4, 40, 12};
    public static final int[] rightBar = new int[] {132, 4, 40, 12};
    /**
     * Centred between the side bars: a 12 px gap on each side (44..56 and 120..132) and the same
     * middle row, 6+8/2 = 4+12/2 = 10.
     */
    public static final int[] timeBar = new int[] {56, 6, 64, 8};
}
