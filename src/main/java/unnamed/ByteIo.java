/*
 * Reads and writes big-endian integers of 1, 2, 3 or 4 bytes in a byte array at a given offset.
 * Signed and unsigned reads differ only in how the top byte is widened. Nothing is checked, so an
 * offset too near the end throws ArrayIndexOutOfBoundsException.
 */
package unnamed;

/**
 * Reads and writes numbers in byte arrays, most significant byte first.
 */
public final class ByteIo
{
    public static final int readUnsignedByte(byte[] b, int off)
    {
        return b[off] & 0xFF;
    }

    public static final int readShort(byte[] b, int off)
    {
        // The cast to short sign-extends bit 15: bytes 0xFF 0xFE give -2 here but 65534 from
        // readUnsignedShort.
        return (short)((b[off] << 8) | (b[off + 1] & 0xFF));
    }

    public static final int readUnsignedShort(byte[] b, int off)
    {
        return ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
    }

    public static final int readInt(byte[] b, int off)
    {
        // The top byte needs no mask, because shifting it by 24 leaves only its own 8 bits in the
        // int.
        return (b[off] << 24) | ((b[off + 1] & 0xFF) << 16)
            | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
    }

    /**
     * Writes the low 16 bits of v.
     */
    public static final void writeShort(byte[] b, int off, int v)
    {
        b[off] = (byte)(v >> 8);
        b[off + 1] = (byte)v;
    }

    /**
     * Writes the low 24 bits of v.
     */
    public static final void writeInt24(byte[] b, int off, int v)
    {
        b[off] = (byte)(v >> 16);
        b[off + 1] = (byte)(v >> 8);
        b[off + 2] = (byte)v;
    }

    public static final void writeInt(byte[] b, int off, int v)
    {
        b[off] = (byte)(v >> 24);
        b[off + 1] = (byte)(v >> 16);
        b[off + 2] = (byte)(v >> 8);
        b[off + 3] = (byte)v;
    }
}
