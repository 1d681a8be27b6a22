/*
 * Tests the geodata block decoding by writing blocks bit by bit with BlockWriter and reading them
 * back. BitStream, ImageFrame.decodeInts, ClassTable and the tile loader do the reading. The
 * writer keeps bits as a string of 0 and 1 and offers fixed-width and exp-Golomb codes and
 * packed-array headers. It turns the string into bytes in the word order the reader expects. The
 * later tests build a class table and a whole node block from such arrays.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.zip.Deflater;

import org.junit.Test;

/**
 * The geodata block coding as the README writes it down: bit stream, packed integer arrays and
 * a class table read back by column.
 */
public class ClassTableTest {

    /** Writes bits top-down into words; all words little-endian but the last, which is big-endian. */
    static final class BlockWriter {
        /**
         * Bits in write order, one character each; nothing is packed until toBytes.
         */
        private final StringBuilder bits = new StringBuilder();

        BlockWriter bits(String s) {
            bits.append(s);
            return this;
        }

        BlockWriter bits(long v, int n) {
            // Writes the n low bits of v, highest first; a negative v comes out in two's
            // complement, so bits(-7, 16) gives its 16-bit form.
            for (int i = n - 1; i >= 0; i--) bits.append((v >>> i & 1) != 0 ? '1' : '0');
            return this;
        }

        /**
         * Unsigned exp-Golomb with k: below 2^k it writes a 0, then k bits. Otherwise it writes n
         * ones, a 0, then v - 2^(k+n-1) in k+n-1 bits, where n is the least with v < 2^(k+n).
         * Example: ueg(6, 2) has 6 >= 4 and n = 1, giving 1, 0 and 2 in two bits, 1010; ueg(3, 8)
         * is 0 then 00000011.
         */
        BlockWriter ueg(int v, int k) {
            if (v < 1 << k) return bits("0").bits(v, k);
            int n = 1;
            while (v >= 1 << k + n) n++;
            for (int i = 0; i < n; i++) bits("1");
            return bits("0").bits(v - (1 << k + n - 1), k + n - 1);
        }

        /** One packed array: length, 7-bit header (the given mode, sub 0), parameter. */
        BlockWriter header(int len, int kind, int mode, int p) {
            // A zero length ends the header there, so an empty array costs just the nine bits of
            // ueg(0, 8).
            ueg(len, 8);
            if (len == 0) return this;
            // Kind in the low 3 bits and mode above it, 7 bits in all; header(4, 3, 1, 4) writes
            // 0001011. Kind 5 takes no parameter.
            bits(kind | mode << 3, 7);
            return kind == 5 ? this : ueg(p, 3);
        }

        /** Pads to the next word and appends raw bytes, low byte of each word first. */
        BlockWriter wordBytes(byte[] b) {
            while (bits.length() % 32 != 0) bits.append('0');
            for (int w = 0; w < b.length; w += 4) {
                int word = 0;
                // Byte w+i goes to bits 8i, so the first byte is the word's low byte; toBytes
                // writes full words low byte first, which puts the bytes back in order unless they
                // fall in the last word.
                for (int i = 0; i < 4 && w + i < b.length; i++) word |= (b[w + i] & 255) << 8 * i;
                bits(word & 0xffffffffL, 32);
            }
            return this;
        }

        byte[] toBytes() {
            // n bytes hold all bits rounded up, so the last word may be partial.
            int n = (bits.length() + 7) / 8;
            int words = (n + 3) / 4;
            byte[] out = new byte[n];
            for (int w = 0; w < words; w++) {
                long word = 0;
                for (int i = 0; i < 32; i++) {
                    int at = w * 32 + i;
                    // Past the end of the string the word fills with zeros.
                    word = word << 1 | (at < bits.length() && bits.charAt(at) == '1' ? 1 : 0);
                }
                for (int i = 0; i < 4 && w * 4 + i < n; i++) {
                    // Full words go out low byte first, the last word high byte first, and only
                    // its first n - 4w bytes are kept. Example: 40 bits give n = 5 and two words,
                    // so four little-endian bytes, then the top byte of the second word.
                    int shift = w == words - 1 ? 24 - 8 * i : 8 * i;
                    out[w * 4 + i] = (byte) (word >>> shift);
                }
            }
            return out;
        }

        BitStream stream() {
            byte[] b = toBytes();
            BitStream bs = new BitStream();
            bs.load(b, 0, b.length);
            return bs;
        }
    }

    @Test
    public void fullWordsAreLittleEndianAndTheLastWordBigEndian() {
        BitStream bs = new BitStream();
        bs.load(new byte[] {9, 1, 2, 3, 4, 5, 6}, 1, 5);
        // The load takes 5 bytes from offset 1. The full word 1, 2, 3, 4 reads as 0x04030201, and
        // the lone byte 5 of the last word reads as 5 in big-endian order.
        assertEquals(0x04030201, bs.readUnsignedBits(32));
        assertEquals(5, bs.readUnsignedBits(8));
    }

    @Test
    public void expGolombCodes() {
        // The codes are given as literal bits; 0101 and 1010 are what ueg writes for 5 with k = 3
        // and for 6 with k = 2.
        BitStream bs = new BlockWriter().bits("1101").bits("1100").bits("0101").bits("1010")
                .bits("0011").bits("11000").bits("101").stream();
        assertEquals(1, bs.readSignedExpGolomb(0));
        assertEquals(-2, bs.readSignedExpGolomb(0));
        assertEquals(5, bs.readUnsignedExpGolomb(3));
        assertEquals(6, bs.readUnsignedExpGolomb(2));
        assertEquals(3, bs.readSignedExpGolomb(3));
        assertEquals(-4, bs.readSignedExpGolomb(1));
        assertEquals(-3, bs.readSignedBits(3));
    }

    @Test
    public void packedArrays() {
        BlockWriter w = new BlockWriter();
        // empty, then unsigned 4-bit values summed by mode 1, then kind 6 (raw first value)
        w.header(0, 0, 0, 0);
        // Mode 1 sums the values, so 3, 0, 2, 15 read back as 3, 3, 5, 20.
        w.header(4, 3, 1, 4).bits(3, 4).bits(0, 4).bits(2, 4).bits(15, 4);
        w.header(3, 6, 0, 2).bits(-100000, 32).bits("001").bits("010");
        BitStream bs = w.stream();
        // The empty array decodes to null, not to an empty array.
        assertNull(ImageFrame.decodeInts(bs, 32));
        assertArrayEquals(new int[] {3, 3, 5, 20}, ImageFrame.decodeInts(bs, 32));
        assertArrayEquals(new int[] {-100000, 1, -2}, ImageFrame.decodeInts(bs, 32));
    }

    @Test
    public void classTableReadsEachColumnByItsStorage() throws Exception {
        TypeRegistry.ensureInitialized();
        TypeDescriptor t = new TypeDescriptor("Poi", (short) 7);
        t.addNamedComponents("x", TypeRegistry.getType(0));
        t.addNamedComponents("kind", TypeRegistry.getType(2));
        t.addNamedComponents("name", TypeRegistry.findType("string"));
        t.addNamedComponents("flags", TypeRegistry.getType(4));
        // Five arrays for four components: the string takes two, its ends and its chars, as the
        // block below writes them.
        assertEquals(5, t.getComponentArrayLength());

        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        Deflater d = new Deflater();
        // The flags column is stored as zlib bytes of 1, 0xff and 7; the loop drains the
        // compressor into zipped.
        d.setInput(new byte[] {1, (byte) 0xff, 7});
        d.finish();
        byte[] buf = new byte[64];
        while (!d.finished()) zipped.write(buf, 0, d.deflate(buf));

        BlockWriter w = new BlockWriter();
        w.header(3, 0, 0, 0).bits("0").bits("1101").bits("0");                  // x: signed EG(0) 0, 1, 0
        w.header(3, 2, 0, 16).bits(-7, 16).bits(300, 16).bits(0, 16);          // kind: signed 16-bit
        w.header(3, 1, 1, 1).bits("00").bits("00").bits("101");                 // name ends: lengths 0,0,3
        w.header(3, 3, 0, 16).bits('a', 16).bits('b', 16).bits('c', 16);       // chars
        // Kind 5 has no parameter; the compressed length follows as ueg with k = 3, then the bytes
        // from the next word boundary.
        w.header(3, 5, 0, 0).ueg(zipped.size(), 3).wordBytes(zipped.toByteArray()); // flags: zlib bytes
        // Its nine bits also start a new word, so the zlib words are not the last word and toBytes
        // keeps their byte order.
        w.header(0, 0, 0, 0);                                                   // nothing after it is read

        ClassTable table = new ClassTable();
        table.initialize(t);
        table.readValues(w.stream());

        // Each of the five arrays holds three values, one per record.
        assertArrayEquals(new int[] {3, 3, 3, 3, 3}, table.counts);
        // Records are counted from 1 here: getInt(2, 0) reads the second x value, 1, and
        // getShort(1, 1) the first kind value, -7.
        assertEquals(1, table.getInt(2, (short) 0));
        assertEquals(-7, table.getShort(1, (short) 1));
        assertEquals(300, table.getShort(2, (short) 1));
        // With ends 0, 0, 3 the first record's name is empty and the third's is abc.
        assertEquals("", table.cursor(1, 2, null).getString());
        assertEquals("abc", table.cursor(3, 2, null).getString());
        // 0xff comes back as the signed byte -1.
        assertEquals(-1, table.cursor(2, 4, null).getByte());
        assertEquals(7, table.cursor(3, 4, null).getByte());
    }

    /** One column of unsigned values of the given width (kind 3). */
    private static BlockWriter column(BlockWriter w, int bits, int[] v) {
        w.header(v.length, 3, 0, bits);
        for (int i = 0; i < v.length; i++) w.bits(v[i], bits);
        return w;
    }

    private static int[] chars(String s) {
        int[] c = new int[s.length()];
        for (int i = 0; i < c.length; i++) c[i] = s.charAt(i);
        return c;
    }

    @Test
    public void nodeBlockDefinesItsClassesAndReadsTheirRecords() throws Exception {
        TypeRegistry.ensureInitialized();
        TileDataset.registry = new Hashtable();
        TileDataset ds = new TileDataset("Base0", null, null);
        ds.root = new Cluster(ds, null, (short) 0);

        // ClassInfo (-24): one class "Poi" with attributes x (int, -1) and name (string, -15)
        BlockWriter info = new BlockWriter();
        column(info, 8, new int[] {3});                                  // name ends
        column(info, 16, chars("Poi"));
        column(info, 8, new int[] {0});                                  // parent: none
        column(info, 8, new int[] {2});                                  // attribute ends
        column(info, 8, new int[] {1, 5});                               // attribute name ends
        column(info, 16, chars("xname"));
        info.header(2, 2, 0, 16).bits(-1, 16).bits(-15, 16);             // attribute type codes
        column(info, 8, new int[] {0, 0});                               // layout
        column(info, 8, new int[] {0});                                  // enumeration ends: none
        info.header(0, 0, 0, 0).header(0, 0, 0, 0);                      // (no strings, no chars)
        BlockWriter poi = new BlockWriter();
        poi.header(2, 0, 0, 4).bits("00101").bits("01101");             // x: 5, -3 (signed EG(4))
        column(poi, 8, new int[] {2, 3});                                // name ends
        column(poi, 16, chars("abc"));
        // Each block becomes bytes on its own, with its own padding and its own big-endian last
        // word, and that byte length is what the index records.
        byte[] infoBytes = info.toBytes();
        byte[] poiBytes = poi.toBytes();

        BlockWriter index = new BlockWriter();
        // The index lists two entries in block order: class id -24 for the class info, then 0 for
        // the Poi records.
        index.header(2, 2, 0, 16).bits(-24, 16).bits(0, 16);            // classId
        column(index, 16, new int[] {infoBytes.length, poiBytes.length}); // size
        byte[] indexBytes = index.toBytes();
        // Three 16-bit fields, the middle one holding the index length.
        byte[] head = new BlockWriter().bits(0, 16).bits(indexBytes.length, 16).bits(0, 16).toBytes();

        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(head);
        all.write(indexBytes);
        all.write(infoBytes);
        all.write(poiBytes);
        // Head, index and both blocks go to the loader as one buffer, in that order.
        ds.root.load(ds, new ByteReader(all.toByteArray(), all.size()));

        TypeDescriptor poiType = ds.getClassByName("Poi");
        // The class the info block defines gets code 0, the id under which the index lists the Poi
        // records.
        assertEquals(0, poiType.typeCode);
        assertEquals(1, poiType.getComponentIndex("name"));
        ClassTable records = ds.root.findRecordByType((short) 0);
        // -3 is the second x value, written as signed EG(4).
        assertEquals(-3, records.getInt(2, (short) 0));
        // Name ends 2 and 3 split abc into ab and c.
        assertEquals("ab", records.cursor(1, 1, ds.root).getString());
        assertEquals("c", records.cursor(2, 1, ds.root).getString());
    }
}
