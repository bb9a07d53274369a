package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads *.bin graphics. The first part of the class builds PNG images from
 * palettized bin pixel data, the rest reads palettes, images and fonts from
 * bin files.
 */
public final class BinImageLoader {
  /**
   * Swaps the two low bytes and keeps 16 bits, e.g. 0x1234 becomes 0x3412; deflate stored-block
   * lengths are little-endian while ByteIo writes big-endian.
   */
  private static int swapBytes16 (int value) {
    return (((value << 8) | ((value >> 8) & 255)) & 0xFFFF);
  }

  /**
   * Anchor X of the frame after the given conversion mode; any mode other than 1, 2, 4, 8 or 16
   * keeps the stored anchor.
   */
  private static short convertedOffsetX(BinImage mixed, int mode) {
    switch(mode) {
      case 1:
        return (short)(mixed.frameWidth - mixed.rowLength - mixed.anchorX); // reverse X
      case 2:
        return mixed.anchorX;
      case 4:
        return (short)(mixed.frameHeight - mixed.rowCount - mixed.anchorY); // reverse Y
      case 8:
        return (short)(mixed.frameWidth - mixed.rowLength - mixed.anchorX);                          // same as mode 1
      case 16:
        return mixed.anchorY;
    }
    return mixed.anchorX;
  }

  /**
   * Anchor Y of the frame after the given conversion mode; unknown modes keep the stored anchor.
   */
  private static short convertedOffsetY(BinImage mixed, int mode) {
    switch(mode) {
      case 1:
        return mixed.anchorY;        // same as original
      case 2:
        return (short)(mixed.frameHeight - mixed.rowCount - mixed.anchorY); // reverse Y
      case 4:
        return mixed.anchorX;
      case 8:
        return (short) (mixed.frameHeight - mixed.rowCount - mixed.anchorY); // reverse Y, same as mode 2
      case 16:
        return (short)(mixed.frameWidth - mixed.rowLength - mixed.anchorX);   // reverse X
    }
    return mixed.anchorY;
  }

  /**
   * Frame width after conversion; only modes 4 and 16 exchange the axes.
   */
  private static short convertedWidth(BinImage mixed, int mode) {
    switch (mode) {
      case 4: // modes 4 and 16 swap width and height
      case 16:
        return mixed.frameHeight;
    }
    return mixed.frameWidth;
  }

  /**
   * Frame height after conversion; only modes 4 and 16 exchange the axes.
   */
  private static short convertedHeight(BinImage mixed, int mode) {
    switch (mode) {
      case 4: // modes 4 and 16 swap width and height
      case 16:
        return mixed.frameWidth;
    }
    return mixed.frameHeight;
  }

  /**
   * Wraps 8-bit palette indices in an uncompressed PNG (stored deflate blocks) and decodes it.
   * zbytes holds RGB triplets, so its length must be a multiple of 3. Bits 1..16 of conversion
   * pick a flip or rotation, bits 0x20..0x100 recolour the palette. Returns null and logs if
   * anything throws, for example on an empty pixels array.
   */
  public static final Image buildPngImage(byte[] zbytes, byte[][] pixels, int keyColor, int conversion) {
    int width;
    int height;
    int uncompressedSize;
    Image image = null;
    int zOffset;
    int zStart;
    byte[] pngData;
    int pngPos = 0;
    int idatSize;
    int iWidth;
    int dLenWord;
    int dLenBoundToNextWord;
    int keyPos;
    int zeroPos;
    int i;
    int cReg;
    
    try {
      height = pixels.length;                              // rows
      width = pixels[0].length;                            // cols
      // modes 4 and 16 swap width and height
      if ((conversion & 4) != 0 || (conversion & 16) != 0) {
        i = width;
        width = height;
        height = i;
      }
      zStart = zbytes.length;                              // palette size in bytes
      // the key colour is made transparent only if it lies within the palette
      boolean trans = keyColor >= 0 && keyColor < zStart / 3;

      // 1-dimensional bitmap (filter byte 0 prepended to every scanline)
      iWidth = width + 1;
      // For example 10 rows of 20 pixels give 10 * 21 = 210 bytes, fitting in one stored block.
      uncompressedSize = height * iWidth;
      // number of stored deflate blocks, each holding up to 65535 bytes
      dLenWord =  uncompressedSize / 65535 + (((uncompressedSize % 65535) != 0)? 1 : 0);

      // zlib header, stored blocks with their 5-byte headers, adler32
      int zlibDataSize = 2 + uncompressedSize + 5 * dLenWord + 4;
      // The fixed 25 bytes are the 8-byte signature plus the 25-byte IHDR chunk less PLTE's own 8
      // bytes; the 32 covers PLTE length, type and crc and the 12-byte IEND. The buffer must match
      // exactly, since the whole array is handed to createImage.
      pngData = new byte[zlibDataSize + 12 // IDAT chunk length, type and crc
                          + (25 + zStart + 32) // signature, IHDR, PLTE and IEND
                          + (trans? 13:0)]; // the tRNS chunk
      //                -- file header
      ByteIo.writeInt(pngData, pngPos, 0x89504E47); pngPos += 4; // 0x89 "PNG"
      ByteIo.writeInt(pngData, pngPos, 0x0D0A1A0A); pngPos += 4; // 0x0D 0x0A 0x1A 0x0A
      //                -- first chunk, IHDR
      //                length of data
      ByteIo.writeInt(pngData, pngPos, 13); pngPos += 4;
      ByteIo.writeInt(pngData, pngPos, 0x49484452); pngPos += 4; // IHDR
      ByteIo.writeInt(pngData, pngPos, width); pngPos += 4;
      ByteIo.writeInt(pngData, pngPos, height); pngPos += 4;
      pngData[pngPos++] = 8;                // bit depth, 8-bit palette
      pngData[pngPos++] = 3;                // colour type, palettized
      ByteIo.writeInt24(pngData, pngPos, 0); pngPos += 3; // compression, filter, interlace
      pngPos += 4;                          // skip the crc for now
      // The crc spans the chunk type and the 13 data bytes, starting after the signature and
      // length field.
      cReg = Crc32.compute(pngData, 12, 13 + 4);
      ByteIo.writeInt(pngData, pngPos-4, cReg); // patch the crc

      //                -- second chunk, PLTE
      ByteIo.writeInt(pngData, pngPos, zStart); pngPos += 4;
      ByteIo.writeInt(pngData, pngPos, 0x504C5445); pngPos += 4; // PLTE
      // The recolour steps run in the fixed order grey, darken, brighten, shift towards red;
      // changing the order changes the colours.
      boolean grey =      (conversion & 0x20) != 0;
      boolean redden =    (conversion & 0x100) != 0;
      boolean brighten =  (conversion & 0x80) != 0;
      boolean darken =    (conversion & 0x40) != 0;
      int r;
      int g;
      int b;
      if (!grey && !redden && !darken && !brighten) {
        System.arraycopy(zbytes, 0, pngData, pngPos, zStart);
        pngPos += zStart;
      } else {
        for (i = 0; i < zStart; i += 3) {
          r = ByteIo.readUnsignedByte(zbytes, i + 0);
          g = ByteIo.readUnsignedByte(zbytes, i + 1);
          b = ByteIo.readUnsignedByte(zbytes, i + 2);
          if (grey) { int m = (r + g + b) /3; r = g = b = m; }
          // Removes about 60% per channel, e.g. 200 becomes 200 - 40 * 3 = 80.
          if (darken) { r -= (r / 5) * 3; g -= (g / 5) * 3; b -= (b / 5) * 3; }
          // Triples each channel and clamps it to 255, e.g. 100 becomes 255 and 60 becomes 180.
          if (brighten) { r += r << 1; g += g << 1; b += b << 1; if (r > 255) r = 255; if(g > 255) g = 255; if (b > 255) b = 255; }
          // Moves a third of green and blue into red, e.g. (100, 90, 60) becomes (150, 60, 40).
          if (redden) { int rr = g / 3, bb = b / 3; r += rr + bb; if (r > 255) r = 255; g -= rr; b-= bb; }
          pngData[pngPos++] = (byte)r;
          pngData[pngPos++] = (byte)g;
          pngData[pngPos++] = (byte)b;
        }
      }
      // Only index 0 gets an alpha entry in tRNS, so the key colour's triplet is swapped into slot
      // 0 here and the pixel indices are swapped to match below.
      if (trans) {
        // make the transparent key comply with PNG tRNS rules, swap it with index 0
        zOffset = pngPos - zStart;      // start of the palette
        keyPos = zOffset + keyColor * 3;    // source index
        zeroPos = zOffset + 0 * 3;          // swap with this index
        r = ByteIo.readUnsignedByte(pngData, zOffset + keyColor * 3 + 0);
        g = ByteIo.readUnsignedByte(pngData, zOffset + keyColor * 3 + 1);
        b = ByteIo.readUnsignedByte(pngData, zOffset + keyColor * 3 + 2);
        pngData[keyPos+0] = pngData[zeroPos+0]; pngData[keyPos+1] = pngData[zeroPos+1]; pngData[keyPos+2] = pngData[zeroPos+2];
        pngData[zeroPos+0] = (byte)r; pngData[zeroPos+1] = (byte)g; pngData[zeroPos+2] = (byte)b;
      }
      // the crc covers the chunk type and the palette data
      cReg = Crc32.compute(pngData, pngPos - zStart - 4, zStart + 4);
      ByteIo.writeInt(pngData, pngPos, cReg); pngPos += 4;
      if (trans) {
        //                -- extra chunk, tRNS
        ByteIo.writeInt(pngData, pngPos, 1); pngPos += 4;
        ByteIo.writeInt(pngData, pngPos, 0x74524E53); pngPos += 4; // tRNS
        // With a one-entry tRNS every other palette index stays opaque.
        pngData[pngPos++] = 0;          // alpha value for index 0, fully transparent
        cReg = Crc32.compute(pngData, pngPos - 1 - 4, 1 + 4);
        ByteIo.writeInt(pngData, pngPos, cReg); pngPos += 4;
      }
      
      //                -- chunk, IDAT
      idatSize = zlibDataSize;
      ByteIo.writeInt(pngData, pngPos, idatSize); pngPos += 4;
      int idatStart = pngPos;
      // The IDAT crc starts at the chunk type, so this position is kept for the crc at the end.
      ByteIo.writeInt(pngData, pngPos, 0x49444154); pngPos += 4; // IDAT
      // zlib header
      ByteIo.writeShort(pngData, pngPos, 0x789C); pngPos += 2;
      
      int blockStart;
      int srcX, srcY;
      int x = 0, y = 0; // current output column and row
      int d;  // length of the current stored block
      
      int adler32a =1;
      int adler32b=0;
      boolean firstDot = true;    // filter byte 0 goes before the first pixel of every row
      boolean flipX = (conversion & 1) != 0;
      boolean flipY = (conversion & 2) != 0;
      boolean swapXY = (conversion & 4) != 0;
      boolean flipYSwapXY = (conversion & 8) != 0;
      boolean flipXSwapXY = (conversion & 16) != 0;
      int accumulator;
      // write the rows as stored (uncompressed) deflate blocks
      i = 0;
      // Filter bytes and pixels are written as one stream, so a row can be split across two
      // 65535-byte blocks; x, y and firstDot carry over between blocks.
      while (i < uncompressedSize) {
        blockStart = i;
        d = uncompressedSize - blockStart;
        if (d > 65535) {
          d = 65535;            // up to 64K data bytes
          pngData[pngPos++] = 0;              // not the last block
        } else {
          pngData[pngPos++] = 1;              // last block
        }
        // The block header is the last-block flag byte, then LEN and NLEN, both little-endian.
        dLenBoundToNextWord = swapBytes16(d);  // little-endian length
        ByteIo.writeShort(pngData, pngPos, dLenBoundToNextWord); pngPos +=2;
        ByteIo.writeShort(pngData, pngPos, ~dLenBoundToNextWord); pngPos +=2;            // one's complement of the length

        while (i < blockStart + d) {
          if (firstDot) {
            firstDot = false;
            accumulator = 0;
          } else {
            // map the output pixel to its source pixel
            srcX = x;
            srcY = y;
            // Only one swap mode is expected per call; the flip and swap steps apply in this order
            // if several bits are set.
            if (flipX) srcX = width - srcX - 1;
            if (flipY) srcY = height - srcY - 1;
            if (swapXY) { srcY = width - 1 - srcX; srcX = y; }
            if (flipYSwapXY) { srcY = height - 1 - srcY; srcX = width - 1 - srcX; }
            if (flipXSwapXY) { srcX = height - 1 - srcY; srcY = x; }

            // Throws if the mapped source lies outside pixels, which the catch below turns into a
            // null image.
            accumulator = ByteIo.readUnsignedByte(pixels[srcY], srcX);

            if (trans) {      // PNG tRNS rules - swap transparent index with zero
              if (accumulator == keyColor)        accumulator = 0;
              else if (accumulator == 0)          accumulator = keyColor;
            }
            if (++x == width)             // row done, next one starts with filter byte 0
            { x = 0; y++; firstDot = true; }
            // Sign-extends the byte so that the next step can bring it back to 0..255 for the
            // checksum.
            accumulator = (byte)accumulator;
          }
          pngData[pngPos++] = (byte)accumulator;
          i++;
          if (accumulator < 0)
            accumulator += 256;

          // Adler-32 runs over the uncompressed bytes, filter bytes included, modulo 65521.
          adler32a = (adler32a + accumulator) % 65521;
          adler32b = (adler32b + adler32a) % 65521;
        }
      }

      // all data blocks done, now write the adler32 checksum
      cReg = (adler32b << 16) + adler32a;
      ByteIo.writeInt(pngData, pngPos, cReg); pngPos += 4;
      cReg = Crc32.compute(pngData, idatStart, idatSize + 4);
      ByteIo.writeInt(pngData, pngPos, cReg); pngPos += 4;
      
      // IEND chunk
      ByteIo.writeInt(pngData, pngPos, 0); pngPos += 4;
      ByteIo.writeInt(pngData, pngPos, 0x49454E44); pngPos += 4; // IEND
      // IEND has no data, so its crc is constant.
      cReg = 0xAE426082; // crc of the empty IEND chunk
      ByteIo.writeInt(pngData, pngPos, cReg);

      image = Image.createImage(pngData, 0, pngData.length);

    } catch (Exception e) {
      Log.error("--- BinImageLoader::createImage " + e);
    }

    return image;
  }

  /**
   * Reads the palette data from the given DataInputStream
   */
  private static byte[] readPalette(DataInputStream dis) {
    byte[] buffer = null;
    try {
      int numColors = dis.readUnsignedByte() + 1;
      buffer = new byte[numColors * 3];
      dis.readFully(buffer);
    } catch (Exception e) {
      buffer = null;
      Log.error("BinImageLoader::readPalette - "+e);
    }
    return buffer;
  }

  /**
   * Loads a single palette from a bin file.
   */
  public static final byte[] loadPalette(String fileName, int paletteIndex) {
    byte[] paletteData = null;
    byte[] lenBuf;
    int paletteCount;
    DataInputStream dis = null;
    
    try {
      dis = new DataInputStream(fileName.getClass().getResourceAsStream(fileName));
      int version = dis.readUnsignedByte();     // "version"
      if (version != 2)
        throw new Exception("BinImageLoader::loadImage - Bin file format corrupt or unsupoerted version!");
      
      lenBuf = new byte[4];
      dis.readFully(lenBuf, 0, 2);
      paletteCount = ByteIo.readUnsignedShort(lenBuf, 0);
      
      if (paletteIndex < 0 || paletteIndex > paletteCount -1)
        throw new Exception("palette index out of bounds");
      
      // sum up the sizes of the entries before the wanted one
      int skipOffset = 0;
      for (int i = 0;i < paletteIndex; i++) {
        dis.readFully(lenBuf, 0, 4);
        skipOffset += ByteIo.readInt(lenBuf, 0);
      }
      // Consumes the size of the wanted entry itself, which is not needed.
      dis.readFully(lenBuf, 0, 4);
      
      // skip the remaining size entries and the preceding data
      dis.skipBytes(skipOffset + ((paletteCount-1  - paletteIndex) << 2));
      
      paletteData = readPalette(dis);
    } catch (Exception e) {
      paletteData = null;
      Log.error("Error loading palette " + paletteIndex + " from " + fileName + " - " + e);
    } finally {
      try { dis.close(); } catch (Exception e) {}
    }
        
    return paletteData;
  }

  /**
   * Loads images that may come from several bin files.
   *  @param fileIndex Tells what image in a file 
   *  @param paletteIndex tells what palette in a file
   */
  public static final Frame[] loadMultibinImages(int[] fileIndex, int[] mode, int[] paletteIndex, String[] binFile) {
    Frame[] images = new Frame[fileIndex.length];
    // strategy
    //  1. through array of files, make a list of all of them - remove duplicates. The result is a small list
    //  2. for each file, create new array of file/palette indices, one per file, and nullarize the rest - call loadMultipal
    //  3. for each file, the returned palettized images is transferred back with mask to the final container
    try {
      Vector fileList = new Vector();
      for (int i = 0; i < binFile.length; i++)
        if (binFile[i] != null) {
          boolean found = false;
          for (int j = 0; j < fileList.size() && !found; j++)
            if (binFile[i] == (String)fileList.elementAt(j))
              found = true;
          if (!found) {
            fileList.addElement(binFile[i]);                  // this one will be processed now
            
            // select only the images of this file, the others get -1
            int[] fileIndices2 = new int[fileIndex.length];
            int[] paletteIndices2 = new int[paletteIndex.length];
            int[] modes2 = new int[mode.length];
            for (int i2 = 0; i2 < binFile.length; i2++)
              if (binFile[i] == binFile[i2]) {
                fileIndices2[i2] = fileIndex[i2];
                paletteIndices2[i2] = paletteIndex[i2];
                modes2[i2] = mode[i2];
              } 
              else {
                fileIndices2[i2] = -1;
                paletteIndices2[i2] = -1;
                modes2[i2] = -1;
              }

            Frame[] resources =  loadMultipalImages(binFile[i], paletteIndices2, fileIndices2, modes2);
            // merge the resulting image data to the big array of images 
            for (int j = 0; j < resources.length; j++)
              if (resources[j] != null)
                images[j] = resources[j];
          
          }
        }
    } catch (Exception e) {
      images = null;
      Log.error("BinImageLoader::createMultibinMultipalImages " + e);
    }

    return images;
  }

  /**
   * Loads images from one bin file, each with its own palette and conversion
   * mode. Entries with a negative file index are left empty.
   */
  public static final Frame[] loadMultipalImages(String fileName, int[] paletteIndex, int[] fileIndex, int[] mode) {
    byte[] lenBuf = null;
    Frame[] images = null;
    BinImage tmpBmp;
    DataInputStream dis = null;
    int fileCount, version;

    try {
      Hashtable palette = new Hashtable();
      // load only used palettes so the other cells which point to -1 are not even iterated
      for (int i = 0; i < paletteIndex.length; i++)
        if (paletteIndex[i] >= 0 && palette.get(new Integer(paletteIndex[i])) == null) {
          palette.put(new Integer(paletteIndex[i]), loadPalette(fileName, paletteIndex[i]));
        }
      
      dis = new DataInputStream(fileName.getClass().getResourceAsStream(fileName));
      version = dis.readUnsignedByte();     // "version"
      if (version != 2)
        throw new Exception("BinImageLoader::createAllImages - Bin file format corrupt or unsupoerted version!");

      lenBuf = new byte[4];
      dis.readFully(lenBuf, 0, 2);
      fileCount = ByteIo.readUnsignedShort(lenBuf, 0);
      if (fileCount < 2)
        throw new Exception("BinImageLoader::createAllImages - fileCount < " + fileCount);
      int fileSizes[] = new int[fileCount];
      
      for (int i = 0; i < fileCount; i++) {
        dis.readFully(lenBuf, 0, 4);
        fileSizes[i] = ByteIo.readInt(lenBuf, 0);
      }
      
      images = new Frame[fileIndex.length];
      
      boolean[] useMask = new boolean[fileCount];     // marks the files that are needed
      for (int i = 0; i < fileCount; i++)
        useMask[i] = false;
      
      // A file index at or above the entry count throws and the whole load fails.
      for (int i = 0; i < fileIndex.length; i++) 
        if (fileIndex[i] >= 0)
          useMask[fileIndex[i]] = true;

      // iterate through files part
      for (int i = 0; i < fileCount; i++) {
        
        if (useMask[i]) {   
        
          // Entries are read in file order, so each one is read once even when several slots use
          // it.
          tmpBmp = BinImage.read(dis, fileSizes[i]);
          
          for (int j = 0; j < fileIndex.length; j++)
            if (fileIndex[j] == i) {
              images[j] = new Frame();
              if (mode != null) {
                images[j].image = buildPngImage((byte[])palette.get(new Integer(paletteIndex[j])), tmpBmp.pixels, tmpBmp.keyIndex, mode[j]);
                // solve the correct offsets using this info
                images[j].offsetX = convertedOffsetX(tmpBmp, mode[j]);
                images[j].offsetY = convertedOffsetY(tmpBmp, mode[j]);
                images[j].width = convertedWidth(tmpBmp, mode[j]);
                images[j].height = convertedHeight(tmpBmp, mode[j]);
              } else {
                images[j].image = buildPngImage((byte[])palette.get(new Integer(paletteIndex[j])), tmpBmp.pixels, tmpBmp.keyIndex, 0);
                // no flipping takes place
                images[j].offsetX = tmpBmp.anchorX;
                images[j].offsetY = tmpBmp.anchorY;
                images[j].width = tmpBmp.frameWidth;
                images[j].height = tmpBmp.frameHeight;
              }
            }
            
        } else {
          // The return value of skip is not checked.
          dis.skip(fileSizes[i]);
        }
      }  // for all files
    } catch (Exception e) {
      images = null;
      Log.error("BinImageLoader::createMultipalImages - loading images from "+fileName+" - " + e);
    } finally {
      try { dis.close(); } catch (Exception e) {}
    }
    return images;
  }

  /**
   * Loads a font: the alphabet, one palette and one image per character.
   */
  public static final BitmapFont loadFont(String fileName) {
    int i;
    byte[] lenBuf = null;
    BitmapFont font = null;
    Frame[] images = null;
    BinImage tmpBmp;
    DataInputStream dis = null;
    int fileCount, version;
    String alphabet = null;
    byte[] palette = null;

    try {
      dis = new DataInputStream(fileName.getClass().getResourceAsStream(fileName));
      version = dis.readUnsignedByte();     // "version"
      if (version != 2)
        throw new Exception("BinImageLoader::loadFont - Bin file format corrupt or unsupoerted version!");

      lenBuf = new byte[4];
      dis.readFully(lenBuf, 0, 2);
      fileCount = ByteIo.readUnsignedShort(lenBuf, 0);
      if (fileCount < 3)
        throw new Exception("BinImageLoader::loadFont - fileCount < " + fileCount);
      int[] fileLengths = new int[fileCount];
      
      for (i = 0; i < fileCount; i++) {
        dis.readFully(lenBuf, 0, 4);
        fileLengths[i] = ByteIo.readInt(lenBuf, 0);
      }
      
      // font alphabet
      alphabet = dis.readUTF();
      if (alphabet.length() != fileCount - 2) {
        Log.error("Alphabet length do not match image count " + (fileCount - 2));
        return null;
      }
      
      // first actual bulk of file is a palette, read it
      palette = readPalette(dis);
      
      // at this point we can start to read the font images
      images = new Frame[fileCount - 2];
      
      // iterate through files part
      for (i = 0; i < fileCount - 2; i++) {
        tmpBmp = BinImage.read(dis, fileLengths[i + 2]);
        
        images[i] = new Frame();
        // no flipping takes place
        images[i].image = buildPngImage(palette, tmpBmp.pixels, tmpBmp.keyIndex, 0);
        images[i].offsetX = tmpBmp.anchorX;
        images[i].offsetY = tmpBmp.anchorY;
        images[i].width = tmpBmp.frameWidth;
        images[i].height = tmpBmp.frameHeight;
      }
      
      // build a font out of this
      font = new BitmapFont(alphabet, images);
    } catch (Exception e) {
      font = null;
      Log.error("BinImageLoader::loadFont - loading font from "+fileName+" - " + e);
    } finally {
      try { dis.close(); } catch (Exception e) {}
    }
    return font;
  }
}
