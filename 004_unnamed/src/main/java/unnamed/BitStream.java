package unnamed;

/**
 * Reads bit fields and variable-length codes from a byte array loaded into a
 * BitReader.
 */
public final class BitStream {
    /** Actual bit stream buffer ready for reading. */
    public final BitReader buffer;

    /**
     * Constructs a new instance and initializes a new buffer instance.
     */
    public BitStream() {
        buffer = new BitReader();
    }

    /**
     * Resets the wrapped BitReader with the specified buffer and its boundaries.
     *
     * @param data Raw buffer.
     * @param offset Offset within the buffer where the bit stream data starts.
     * @param length Length of byte data in the buffer.
     */
    public final void load(byte[] data, int offset, int length) {
        buffer.index = 0;
        buffer.bitOffset = 32;

        // One word per four bytes, rounded up, plus a final zero word. For example, 10 bytes give
        // 4 words: 2 full, 1 tail and 1 zero.
        buffer.words = new int[(length + 3) / 4 + 1];
        for (int i = 0; i < buffer.words.length - 2; ++i) {
            int j = offset + (i << 2);
            // The masks drop the sign extension of each byte; full words put the first byte in the
            // low bits.
            buffer.words[i] = data[j] & 255 | data[j + 1] << 8 & 65280 | data[j + 2] << 16 & 16711680 | data[j + 3] << 24 & -16777216;
        }

        // The last data word takes the remaining bytes from the top down.
        int i = offset + 4 * (buffer.words.length - 2);
        // Unlike full words, the tail word puts its first byte in the high bits; it holds one to
        // four bytes.
        int j = data[i] << 24 & -16777216;
        ++i;
        if (i < offset + length) {
            j |= data[i] << 16 & 16711680;
            ++i;
            if (i < offset + length) {
                j |= data[i] << 8 & 65280;
                ++i;
                if (i < offset + length) {
                    j |= data[i] & 255;
                }
            }
        }
        buffer.words[buffer.words.length - 2] = j;

        buffer.words[buffer.words.length - 1] = 0;
    }

    /**
     * Reads a variable-length code whose length is given by a leading run of
     * one bits and returns it as a signed integer.
     *
     * @param offset Number of value bits added to the length of the run.
     * @return Read value as signed integer.
     */
    public final int readSignedExpGolomb(int offset) {
        int value = buffer.peekBits();

        int bitNumber = 0;
        while ((value & 0x80000000 >>> bitNumber) != 0) {
            ++bitNumber;
        }

        int length = offset;
        if (bitNumber != 0) {
            length = offset + bitNumber - 1;
            int shifted = value << bitNumber;
            // The top bit becomes the inverse of the first value bit before sign extension. With
            // offset 0, bits 1101 give 1 and bits 1100 give -2.
            value = (shifted | (0x40000000 & ~shifted) << 1) >> 32 - length - 1;
        } else {
            value = value << 1 >> 32 - length;
        }

        buffer.skipBits(bitNumber + 1 + length);
        return value;
    }

    /**
     * Reads a variable-length code whose length is given by a leading run of
     * one bits and returns it as an unsigned integer.
     *
     * @param offset Number of value bits added to the length of the run.
     * @return Read value as unsigned integer.
     */
    public final int readUnsignedExpGolomb(int offset) {
        int value = buffer.peekBits();

        int bitNumber = 0;
        while ((value & 0x80000000 >>> bitNumber) != 0) {
            ++bitNumber;
        }

        int length = offset;
        if (bitNumber != 0) {
            length = offset + bitNumber - 1;
            // With offset 2, bits 10ab read 4 + ab over 4 bits, and bits 0ab read ab over 3 bits.
            value = (value << bitNumber | 0x80000000) >>> 32 - length - 1;
        } else {
            value = value << 1 >>> 32 - length;
        }

        buffer.skipBits(bitNumber + 1 + length);
        return value;
    }

    /**
     * Fetches a sequence of signed bits from the bit-oriented stream.
     *
     * @param length Number of bits to read.
     * @return The specified number of bits read as signed integer.
     */
    public final int readSignedBits(int length) {
        int value = buffer.peekBits();
        // The arithmetic shift sign-extends, e.g. the 3 bits 101 give -3.
        value >>= 32 - length;

        buffer.skipBits(length);
        return value;
    }

    /**
     * Fetches a sequence of unsigned bits from the bit-oriented stream.
     *
     * @param length Number of bits to read.
     * @return The specified number of bits read as unsigned integer.
     */
    public final int readUnsignedBits(int length) {
        int value = buffer.peekBits();
        // The logical shift fills with zeros, e.g. the 3 bits 101 give 5.
        value >>>= 32 - length;

        buffer.skipBits(length);
        return value;
    }
}
