/*
 * Part of the stand-in geodata server of the 004_unnamed app (see GeoServer): writes one block of
 * the geodata bit stream as the app's reader takes it. Bits go into 32-bit words from the top bit
 * down; every word of the block but the last is stored little-endian, the last one (1 to 4 bytes)
 * big-endian. On top of that: Exp-Golomb codes and the packed integer arrays that hold the
 * columns of a class table (length, 7-bit header, parameter, values).
 */
package standin.server.geo;

import java.io.ByteArrayOutputStream;

public final class BitWriter {
    private int[] words = new int[16];
    private long bits;

    /** Writes the low n bits of value (n 1..32), the top one first. */
    void bits(int value, int n) {
        for (int i = n - 1; i >= 0; i--) {
            int w = (int) (bits >>> 5);
            if (w == words.length) {
                int[] more = new int[words.length * 2];
                System.arraycopy(words, 0, more, 0, words.length);
                words = more;
            }
            if ((value >>> i & 1) != 0) {
                words[w] |= 0x80000000 >>> (int) (bits & 31);
            }
            bits++;
        }
    }

    /** The block's bytes: whole words little-endian, the last word big-endian, cut to the bytes used. */
    public byte[] toBytes() {
        int length = (int) ((bits + 7) / 8);
        byte[] out = new byte[length];
        int last = (length + 3) / 4 - 1;
        for (int i = 0; i < length; i++) {
            int w = words[i / 4];
            int b = i % 4;
            out[i] = (byte) (i / 4 < last ? w >>> 8 * b : w >>> 24 - 8 * b);
        }
        return out;
    }

    void unsignedExpGolomb(int v, int k) {
        int n = 0;
        while (v >= 1 << (k + n)) {
            n++;
        }
        code(n, n == 0 ? v : v - (1 << (k + n - 1)), k);
    }

    /** n one bits, a zero bit, then the field in k + n - 1 bits (k bits when n = 0). */
    private void code(int n, int field, int k) {
        if (n > 0) {
            bits(-1, n);
        }
        bits(0, 1);
        bits(field, n == 0 ? k : k + n - 1);
    }

    /** Length of the signed Exp-Golomb code of v with parameter k (k >= 1), or -1 past 32 bits. */
    static int signedLength(int v, int k) {
        int n = signedPrefix(v, k);
        int length = n == 0 ? 1 + k : 2 * n + k;
        return n < 0 || length > 32 ? -1 : length;
    }

    /** The number of leading one bits of the signed code of v. */
    private static int signedPrefix(int v, int k) {
        long m = v < 0 ? -(long) v - 1 : v; // magnitude class: v in [-2^L, 2^L - 1] needs L + 1 bits
        if (m < 1L << (k - 1)) {
            return 0;
        }
        int length = k;
        while (m >= 1L << length) {
            length++;
        }
        return length - k + 1 > 31 ? -1 : length - k + 1;
    }

    /**
     * Signed code: n = 0 gives the value as k-bit two's complement; else the value takes
     * L = k + n - 1 bits whose first bit is 1 for a positive value and 0 for a negative one.
     */
    void signedExpGolomb(int v, int k) {
        code(signedPrefix(v, k), v, k);
    }

    /** An empty column: length 0. */
    void emptyColumn() {
        unsignedExpGolomb(0, 8);
    }

    /**
     * A packed integer array. Plain values as fixed-width fields (kind 3, or kind 2 when any is
     * negative); rising series such as end offsets and coordinates, when shorter so, as their
     * differences (kind 6: the first value whole, the rest signed Exp-Golomb, mode 1 sums them up).
     */
    public void column(int[] v) {
        if (v.length == 0) {
            emptyColumn();
            return;
        }
        unsignedExpGolomb(v.length, 8);
        int min = 0, max = 0;
        for (int x : v) {
            min = Math.min(min, x);
            max = Math.max(max, x);
        }
        int width = 1;
        if (min < 0) {
            while (width < 32 && (max >= 1 << (width - 1) || min < -(1 << (width - 1)))) {
                width++;
            }
        } else {
            while (width < 32 && (max >>> width) != 0) {
                width++;
            }
        }
        long fixed = (long) width * v.length;
        int bestK = 0;
        long best = Long.MAX_VALUE;
        for (int k = 1; k <= 12 && v.length > 1; k++) {
            long sum = 32;
            for (int i = 1; i < v.length && sum < best; i++) {
                int len = signedLength(v[i] - v[i - 1], k);
                sum = len < 0 || (long) v[i] - v[i - 1] != v[i] - v[i - 1] ? Long.MAX_VALUE : sum + len;
            }
            if (sum < best) {
                best = sum;
                bestK = k;
            }
        }
        if (bestK > 0 && best < fixed) {
            bits(6 | 1 << 3, 7);
            unsignedExpGolomb(bestK, 3);
            bits(v[0], 32);
            for (int i = 1; i < v.length; i++) {
                signedExpGolomb(v[i] - v[i - 1], bestK);
            }
        } else {
            bits(min < 0 ? 2 : 3, 7);
            unsignedExpGolomb(width, 3);
            for (int x : v) {
                bits(x, width);
            }
        }
    }

    /** Concatenates blocks. */
    static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }
}
