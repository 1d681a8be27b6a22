/*
 * Decrypts RC4 data. execute reads exactly len bytes, runs AutomationLoader.rc4Crypt over them in
 * place and loads them into the BitStream. decrypt builds an RC4 key from two strings and two
 * seeds, runs the key schedule and enciphers a whole array in place.
 */
package unnamed;

import java.io.IOException;

/**
<p>SecureReader reads a block of bytes from a stream and decodes it in place.</p>
 */
public final class SecureReader extends ByteStreamReader {
  /**
   * {@inheritDoc}
   */
  public final void execute(BitStream buffer, int len)
    throws DataException {
    byte[] data = new byte[len + 4];
    try {
      // A short read or an IOException raises DataException, and the four extra bytes of data are
      // never loaded into the buffer.
      if (LayerDispatcher.readFully(null, data, len) != len)
        throw new DataException("Error reading stream");
      AutomationLoader.rc4Crypt(data, len, null, null);
    }
    catch (IOException ioe) {
        throw new DataException("Error reading stream");
    }
    buffer.load(data, 0, len);
  }

  /**
   * Applies RC4 in place to a byte array. The RC4 key is built from the characters of
   * key, XOR-ed with the characters of input and masked with both seeds.
   * @param output - the byte[] to process in place
   * @param input - {@link String} XOR-ed into the key
   * @param seed1
   * @param seed2
   * @param key - the key
   */
  public static void decrypt(byte[] output, final String input, int seed1, int seed2, final String key) {
    byte[] keyBytes = new byte[key.length()];
    for (int i = 0; i < keyBytes.length; i++)
    {
      keyBytes[i] = (byte) key.charAt(i);
    }
    final int inputLength = input.length();
    for (int i = 0; i < keyBytes.length; i++)
    {
      // The input is repeated across the key length, so an empty input with a non-empty key throws
      // ArithmeticException.
      keyBytes[i] ^= (byte) input.charAt(i % inputLength);
    }
    AutomationLoader.xorMask(keyBytes, seed1);
    AutomationLoader.xorMask(keyBytes, seed2);

    final int dataSize = output.length;
    final byte[] key2 = keyBytes;

    // RC4 key schedule
    final byte state[] = new byte[256];
    for (int i = 0; i < 256; i++) {
      state[i] = (byte) i;
    }
    final int d3 = key2.length;
    int y = 0;
    int x = 0;
    for (int i = 0; i < 256; i++) {
      byte b = state[i];
      // b is a signed byte (200 is stored as -56), but & 0xff makes the sum equal to unsigned
      // arithmetic modulo 256.
      x = x + b + key2[y];
      x = x & 0xff;
      state[i] = state[x];
      state[x] = b;
      y++;
      if (y >= d3)
        y = 0;
      }

    AutomationLoader.rc4Crypt(output, dataSize, state, new int[]{0, 0});
  }
}
