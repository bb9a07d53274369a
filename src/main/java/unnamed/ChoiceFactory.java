package unnamed;

/**
 * Builds the dialogs MainGame opens between stages. Each dialog's lines are consecutive strings of
 * the string table (see TABLE), a bit mask tells which lines the guide speaks, and the id range
 * tells what the dialog leads to:
 * 0-14 and 50 stage briefings (lead into the stage), 15 and 16 chapter intros, 17 campaign end,
 * 20-23 rank promotions (rank 1-4), 30-33 lessons (lesson 0-3; their key hints are strings
 * 76-79), 40 tutorial intro (leads into the tutorial stage), 41 survival intro (leads into the
 * episode).
 */
public final class ChoiceFactory
{
    /** Rows of {dialog id, first string, line count, guide mask (bit i: the guide speaks line i)}. */
    private static final int[] TABLE = {
        0, 99, 4, 0xF,      1, 103, 4, 0xF,     2, 107, 4, 0xF,     3, 111, 4, 0xF,
        4, 115, 4, 0xF,     5, 119, 4, 0xF,     6, 123, 4, 0xF,     7, 127, 4, 0xF,
        8, 131, 4, 0xF,     9, 135, 4, 0xF,     10, 139, 4, 0xF,    11, 143, 4, 0xF,
        12, 147, 4, 0xF,    13, 151, 4, 0xF,    14, 155, 4, 0xF,    50, 159, 4, 0xF,
        15, 163, 6, 0x15,   16, 169, 6, 0x15,   17, 175, 6, 0x15,
        20, 181, 4, 0xF,    21, 185, 4, 0xF,    22, 189, 4, 0xF,    23, 193, 4, 0xF,
        30, 197, 5, 0x1F,   31, 202, 5, 0x1F,   32, 207, 5, 0x1F,   33, 212, 5, 0x1F,
        40, 217, 8, 0x55,   41, 225, 4, 0xF
    };

    /**
     * The dialog with the given id, or null for an id not in the table.
     */
    public static final ChoiceItem create(int id)
    {
        // Rows are 4 ints; the first row with the id wins.
        for (int row = 0; row < TABLE.length; row += 4)
        {
            if (TABLE[row] != id)
                continue;
            ChoiceItem item = new ChoiceItem();
            int count = TABLE[row + 2];
            item.texts = new String[count];
            item.types = new int[count];
            for (int i = 0; i < count; i++)
            {
                // Strings must exist from first to first + count - 1; for id 40 that is 217..224.
                item.texts[i] = Texts.strings[TABLE[row + 1] + i];
                item.types[i] = (TABLE[row + 3] >> i) & 1;
            }
            // Stage briefings (0-14 and 50) and the survival intro lead into play.
            item.needsMessage = id < 15 || id == 41 || id == 50;
            item.refund = id == 40;
            if (id >= 20 && id <= 23)
                item.infoIndex = id - 19;
            if (id >= 30 && id <= 33)
                item.cursorIndex = id - 30;
            return item;
        }
        // An unknown id gives null; callers must check for it.
        return null;
    }
}
