package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Splits a text into lines no wider than a given width. '\n' starts a new line; lines break at
 * spaces, and a word wider than the whole width is broken between characters.
 */
public final class TextWrap
{
    public static final String[] wrap(String text, Font font, int maxWidth)
    {
        Vector lines = new Vector();
        int start = 0;
        while (true)
        {
            int end = text.indexOf('\n', start);
            // The part after the last '\n' is wrapped too, so a text ending in '\n' gives a final
            // empty line.
            if (end < 0)
            {
                wrapLine(text.substring(start), font, maxWidth, lines);
                break;
            }
            wrapLine(text.substring(start, end), font, maxWidth, lines);
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private static void wrapLine(String text, Font font, int maxWidth, Vector lines)
    {
        String line = "";
        boolean started = false;
        int i = 0;
        while (i < text.length())
        {
            int end = text.indexOf(' ', i);
            if (end < 0)
                end = text.length();
            String word = text.substring(i, end);
            // Steps past the space; two spaces in a row give an empty word.
            i = end + 1;
            String joined = started ? line + " " + word : word;
            if (font.stringWidth(joined) <= maxWidth)
            {
                line = joined;
                started = true;
                continue;
            }
            if (started)
                lines.addElement(line);
            // The word starts the next line; one too wide for a line is cut into pieces.
            while (word.length() > 1 && font.stringWidth(word) > maxWidth)
            {
                int n = word.length() - 1;
                // n stops at 1, so a piece always keeps one character, even one wider than
                // maxWidth, and the loop always ends.
                while (n > 1 && font.stringWidth(word.substring(0, n)) > maxWidth)
                    n--;
                lines.addElement(word.substring(0, n));
                word = word.substring(n);
            }
            line = word;
            started = true;
        }
        // The last line is always added, so an empty text gives one empty line.
        lines.addElement(line);
    }
}
