/*
 * Wraps java.util.zip.Inflater to unpack a byte array into an output of known size. Short output
 * and bad data both become IOException.
 */
package unnamed;

import java.io.IOException;

/**
 * Unpacks the zlib-wrapped DEFLATE data of packed arrays of kind 5.
 */
final class Inflater {
    /** Fills out with the unpacked bytes of in; fails if in does not unpack to exactly that size. */
    final void inflate(byte[] in, byte[] out) throws IOException {
        java.util.zip.Inflater z = new java.util.zip.Inflater();
        try {
            z.setInput(in);
            int n = 0;
            while (n < out.length && !z.finished()) {
                int k = z.inflate(out, n, out.length - n);
                // No progress while the inflater wants more input or a dictionary means the data
                // ran out. The loop stops, and the size check then fails with a message such as
                // "inflate: 80 of 100 bytes".
                if (k == 0 && (z.needsInput() || z.needsDictionary()))
                    break;
                n += k;
            }
            if (n != out.length)
                throw new IOException("inflate: " + n + " of " + out.length + " bytes");
        } catch (java.util.zip.DataFormatException e) {
            throw new IOException(e.getMessage());
        } finally {
            // end releases the inflater's native memory, even when unpacking fails.
            z.end();
        }
    }
}
