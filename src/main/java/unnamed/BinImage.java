/*
 * Decodes one image record from a stream into rows of byte pixels. The record holds a two-byte row
 * length, a one-byte info length, and a tagged info block that can set a key index, an anchor and
 * a frame size. Then come as many full rows as the record length allows. Any exception, including
 * a bad length, is logged and gives a null result.
 */
package unnamed;

import java.io.DataInputStream;

public final class BinImage
{
    public byte[][] pixels;
    
    public short rowLength;
    public short rowCount;
    /**
     * Stays -1 unless the info block carries a tag 0 entry.
     */
    public short keyIndex;
    public short anchorX;
    public short anchorY;
    public short frameWidth;
    public short frameHeight;
    
    public BinImage()
    {
        pixels = null;
        rowCount = 0;
        rowLength = 0;
        keyIndex = -1;
        anchorY = 0;
        anchorX = 0;
        frameHeight = 0;
        frameWidth = 0;
    }
    
    public static final BinImage read(DataInputStream dis, int length)
    {
        BinImage image = null;
        try
        {
            image = new BinImage();
            byte[] buf = new byte[2];
            dis.readFully(buf, 0, 2);
            
            image.rowLength = (short) ByteIo.readShort(buf, 0);
            byte infoLength = 0;
            
            if ((infoLength = dis.readByte()) > 0)
            {
                byte[] info = new byte[infoLength];
                dis.readFully(info);
                
                for (int k = 0; k < infoLength;)
                {
                    // Each entry is a tag byte followed by its data; tags other than 0, 1 and 3
                    // are treated as having no data, so only the tag byte is consumed.
                    switch (info[k++])
                    {
                        case 0:
                            image.keyIndex = (short) ByteIo.readUnsignedByte(info, k++);
                            break;
                            
                        case 1:
                            image.anchorX = (short) ByteIo.readShort(info, k);
                            k += 2;
                            image.anchorY = (short) ByteIo.readShort(info, k);
                            k += 2;
                            break;
                            
                        default:
                            break;
                            
                        case 3:
                            image.frameWidth = (short) ByteIo.readShort(info, k);
                            k += 2;
                            image.frameHeight = (short) ByteIo.readShort(info, k);
                            k += 2;
                            break;
                    }
                }
            }
            if (length <= 0)
                throw new Exception("BinImage::read - length error!");
            
            // length counts the 2 + 1 + infoLength header bytes, so length 103 with no info and
            // rowLength 10 gives 10 rows; a remainder is dropped by the integer division, and a
            // rowLength of 0 throws, which ends in null.
            image.rowCount = (short) ((length - 2 - 1 - infoLength) / image.rowLength);
            image.pixels = new byte[image.rowCount][image.rowLength];
            
            for (int l = 0; l < image.rowCount; l++)
            {
                dis.readFully(image.pixels[l]);
            }
            
            // Without a tag 3 entry the frame covers the whole image.
            if (image.frameWidth == 0)
                image.frameWidth = image.rowLength;
            
            if (image.frameHeight == 0)
                image.frameHeight = image.rowCount;
        }
        catch (Exception exception)
        {
            image = null;
            Log.error(new StringBuffer().append("BinImage::read - ")
                    .append(exception).toString());
        }
        return image;
    }
}
