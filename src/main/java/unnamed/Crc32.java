/*
 * Computes the standard reflected CRC-32 with a 256-entry lookup table; init must run before
 * compute, or table is null.
 */
package unnamed;

/**
* Table based CRC32 calculation
*/
public final class Crc32
{
    private static int[] table;

    public static final void init()
    {
        table = new int[256];
        buildTable();
    }

    // Computes the CRC32 of len bytes of buf starting at off
    public static final int compute(byte[] buf, int off, int len)
    {
        int crc = 0xFFFFFFFF;
        for (int i = 0; i < len; i++)
        {
            int t;
            int j;

            // This branch does an unsigned shift: clearing bit 31, shifting, then setting bit 23
            // equals crc >>> 8.
            if (crc >= 0) {
                t = crc >> 8;
            }
            else {
                t = ((crc ^ 0x80000000) >> 8) | 0x00800000;
            }
            j = (crc^buf[off+i])&0xFF;
            crc = table[j]^t;
        }
        // The CRC starts from all ones and is inverted at the end; for len 0 the result is 0.
        return ~crc;
    }

    // uses 0xedb88320 as the reversed polynomial
    private static void buildTable()
    {
        for (int i = 0; i < 256; i++)
        {
            int temp = i;
            for (int j = 0; j < 8; j++)
            {
                if ((temp & 1) != 0) {
                    // The conditional makes the shift logical, so no sign bit spreads into the
                    // table entry.
                    temp = 0xedb88320^((temp>>1<0)? ((temp>>1)^0x80000000) : (temp>>1));
                }
                else {
                    temp = (temp>>1<0)? ((temp>>1)^0x80000000) : (temp>>1);
                }
            }
            table[i] = temp;
        }
    }
}
