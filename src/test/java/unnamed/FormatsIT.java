/*
 * Writes small .bin, .xml and .lng files into one directory, starts a single emulated phone over
 * that directory, and checks what the game's own loaders make of each file: frames with their size
 * and anchor, markup nodes with their attributes, and a string table that must have an exact
 * count. All tests share the phone that start creates and stop closes. The .lng files are written
 * by their test after the phone is already running, into the same directory the phone was given.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import harness.Phone;

/** The file formats the game reads, decoded by the game's own readers inside the emulator. */
public class FormatsIT {
    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        // The same directory is passed to the Phone as its second argument, and the calls find
        // paths such as "/t.bin" there.
        File dir = new File("target/it/formats");
        dir.mkdirs();
        // a palette of two colours, a 3x2 image anchored at (-1, 2), and a 1x4 image in key colour 1
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(2);
        d.writeShort(3);
        d.writeInt(7);
        d.writeInt(3 + 5 + 6);
        d.writeInt(3 + 2 + 4);
        d.write(new byte[] {1, 0, 0, 0, (byte) 255, (byte) 255, (byte) 255});
        d.writeShort(3);
        d.writeByte(5);
        d.write(new byte[] {1, (byte) 0xFF, (byte) 0xFF, 0, 2});
        d.write(new byte[] {0, 1, 0, 1, 0, 1});
        d.writeShort(1);
        d.writeByte(2);
        d.write(new byte[] {0, 1});
        d.write(new byte[] {1, 1, 1, 1});
        // The same bytes go to two files, so the load from several files can be checked slot by
        // slot, using frames whose sizes tell them apart.
        write(new File(dir, "t.bin"), b.toByteArray());
        write(new File(dir, "u.bin"), b.toByteArray());
        // Three elements: a, which has two attributes and a text child; an empty d; and e, whose
        // single attribute value is two non-ASCII letters written as UTF-8, two bytes each.
        write(new File(dir, "t.xml"), "<a b=\"1\" c=\"x\">hi</a><d/><e f=\"\u0436\u0436\"/>".getBytes("UTF-8"));
        // Started last, once every file it reads is in place; its home is a subdirectory of the
        // fixture directory.
        phone = new Phone(new File(dir, "home"), dir);
    }

    @AfterClass
    public static void stop() {
        phone.close();
    }

    private static void write(File f, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }

    /** A string table of the given size, in the .lng format: all texts, then one length char a string. */
    private static byte[] lng(int count) throws IOException {
        // Example: count 3 gives the texts "s0s1s2" and a lengths block of three chars, each with
        // the value 2; a length is the char code itself, not a digit.
        StringBuilder all = new StringBuilder(), lengths = new StringBuilder();
        for (int i = 0; i < count; i++) {
            all.append("s").append(i);
            lengths.append((char) ("s" + i).length());
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // writeUTF puts a two-byte length before each block, so the reader can take the two blocks
        // in turn; for 297 strings both blocks stay well under writeUTF's 65535-byte limit.
        d.writeUTF(all.toString());
        d.writeUTF(lengths.toString());
        return b.toByteArray();
    }

    @Test
    public void binEntriesDecodeToFramesOfTheirSizeAndOffsetInRequestOrder() throws Exception {
        // Entry 1 is requested before entry 0, so the frames come back as 1x4 then 3x2 only if the
        // loader keeps request order rather than file order.
        phone.send("new unnamed.AssetLoader /t.bin");
        phone.call("$", "request 1");
        phone.call("$", "request 0");
        phone.call("$", "loadFrames");
        assertEquals("1x4 at 0,0", frame(0));
        assertEquals("3x2 at -1,2", frame(1));
        // frames from two files: each slot keeps the frame of its own file
        phone.call("unnamed.BinImageLoader", "loadMultibinImages 2,1 0,0 0,0 /u.bin,/t.bin");
        assertEquals("1x4 at 0,0", frame(0));
        assertEquals("3x2 at -1,2", frame(1));
    }

    /**
     * Reads frame i of the array that "$" names, which in these tests comes right after the load
     * being checked, and formats it as, for example, "3x2 at -1,2".
     */
    private String frame(int i) throws IOException {
        return phone.call("$[" + i + "].image", "getWidth") + "x" + phone.call("$[" + i + "].image", "getHeight") + " at "
            + phone.get("$[" + i + "].offsetX") + "," + phone.get("$[" + i + "].offsetY");
    }

    @Test
    public void markupReaderGivesOpenCloseAndTextNodesWithAttributes() throws Exception {
        // Each read moves one node through the document: the open tag of a (kind 0), its text
        // (kind 2), the close of a (kind 1), then the empty d, reported as kind 1 with no
        // attributes, and then e.
        phone.call("unnamed.MarkupReader", "open /t.xml");
        phone.call("unnamed.MarkupReader", "read");
        assertEquals("0 a 2 b=1 c=x", node());
        phone.call("unnamed.MarkupReader", "read");
        assertEquals("2", phone.get("$.kind"));
        phone.call("unnamed.MarkupReader", "read");
        assertEquals("1 a 0", node());
        phone.call("unnamed.MarkupReader", "read");
        assertEquals("1 d 0", node());
        // the document is UTF-8: a value of two Cyrillic letters is two characters
        phone.call("unnamed.MarkupReader", "read");
        // Decoded with a charset other than UTF-8, the value's four bytes would give more than two
        // characters.
        assertEquals(2, phone.call("$", "attributeValue 0").length());
    }

    /**
     * Formats the current node as kind, name, attribute count, then each name=value, for example
     * "0 a 2 b=1 c=x".
     */
    private String node() throws IOException {
        StringBuilder s = new StringBuilder(phone.get("$.kind") + " " + phone.call("$", "name"));
        int n = Integer.parseInt(phone.call("$", "attributeCount"));
        s.append(' ').append(n);
        for (int i = 0; i < n; i++)
            s.append(' ').append(phone.call("$", "attributeName " + i)).append('=').append(phone.call("$", "attributeValue " + i));
        return s.toString();
    }

    @Test
    public void stringTableLoadsExactly297StringsAndRefusesAnotherCount() throws Exception {
        File dir = new File("target/it/formats");
        // These files are written here, after the phone started; the load calls name them by path
        // only when they run.
        write(new File(dir, "ok.lng"), lng(297));
        write(new File(dir, "short.lng"), lng(296));
        phone.call("unnamed.Texts", "load /ok.lng");
        // Index 296 is the last of 297 strings, and lng put "s296" there.
        assertEquals("s296", phone.get("unnamed.Texts.strings[296]"));
        try {
            // A table one string short must fail with an IOException whose message names the count
            // it found.
            phone.call("unnamed.Texts", "load /short.lng");
            fail("a table of 296 strings was taken");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Wrong string count: 296"));
        }
    }
}
