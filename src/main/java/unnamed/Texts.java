/*
 * Loads a table of exactly 297 strings from one resource holding two UTF strings: all the text
 * joined, and a string whose characters give each entry's length.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
* Stores all the string resources;
*/
public final class Texts
{
    public static String[] strings = new String[297];

    /**
     * Loads the string table from the given resource.
     */
    public static final void load(String file) throws IOException
    {
        InputStream in = strings.getClass().getResourceAsStream(file);
        if (in == null) {
            throw new IOException(file+": File not found");
        }
        DataInputStream din = new DataInputStream(in);

        String content;
        String lengths;

        try
        {
            content = din.readUTF();
            lengths = din.readUTF();
        }
        finally {
            // The stream is closed even when a read fails.
            din.close();
        }

        int count = lengths.length();
        if (count != 297) {
            throw new IOException("Wrong string count: "+count);
        }

        int k = 0;
        for (int i = 0; i < 297; ++i)
        {
            // Each char is one length, taken in order: lengths 3 and 5 make strings[0]
            // content[0..3) and strings[1] content[3..8).
            int len = lengths.charAt(i) & 0xFFFF;
            strings[i] = content.substring(k, k+len);
            k += len;
        }
    }
}
