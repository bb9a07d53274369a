package unnamed;

/**
 * One dialog between stages: its lines, who says each, and what it leads to.
 */
public final class ChoiceItem
{
    /** The lines, shown one by one. */
    public String[] texts;

    /** Per line: 1 when the guide speaks it, 0 otherwise. */
    public int[] types;

    /** The lesson taught (0..3, an index into MainGame's achieved flags), or -1. */
    public int cursorIndex = -1;

    /** The rank granted (1..4), or -1. */
    public int infoIndex = -1;

    /** The dialog leads into a stage. */
    public boolean needsMessage;

    /** The stage after it starts the tutorial script. */
    public boolean refund;
}
