/*
 * Supplies one shared Listener, made on first request by loading a named class reflectively with a
 * SystemProperties fallback, plus two in-place byte-scrambling helpers and a readiness check that
 * counts down.
 */
package unnamed;

public final class AutomationLoader implements ViewHandler {
    private PageWalker reader;
    private int remaining;

    private static Listener automation;

    public static Listener getAutomation() {
        // The first call picks the instance. A missing class falls back quietly, while any other
        // failure is logged before the same fallback.
        if (automation == null) {
            try {
                automation = (Listener) Class.forName("com.mivalor.testing.impl.AutomationImpl").newInstance();
            } catch (ClassNotFoundException ex) {
                automation = new SystemProperties();
            } catch (Throwable ex) {
                Logger.logWarning("AutomationImpl could not be instantiated" + ": "
                        + ex.getClass().getName() + " - " + ex.getMessage());
                automation = new SystemProperties();
            }
        }
        return automation;
    }

    /**
     * Each step swaps s[v] and s[w] and XORs the buffer byte with s[(t+u)&0xFF]. v and w are
     * written back into state, so the next call continues the same stream.
     */
    public static void rc4Crypt(byte[] pBuffer, final int pLength, byte[] s, int[] state) {
        int v = state[0];
        int w = state[1];
        for (int idx = 0; idx < pLength; ++idx) {
            final byte t = s[v];
            w = w + t & 0xFF;
            final byte u = s[w];
            s[v] = u;
            s[w] = t;
            v = v + 1 & 0xFF;
            final byte k = s[t + u & 0xFF];
            pBuffer[idx] ^= k;
        }
        state[0] = v;
        state[1] = w;
    }

    public static void xorMask(byte[] input, int mask) {
        for (int i = 0; i < input.length; ++i) {
            // Java uses only the low five bits of an int shift count, so at i=11 the shift of 33
            // acts as 1.
            byte b = (byte) (mask >> i * 3);
            input[i] ^= b;
        }
    }

    /**
     * Returns true only while the reader is ready and remaining is at most 1. Otherwise it counts
     * down and replaces the reader, and it returns false once the reader is not ready.
     */
    public final boolean isReady() {
        while (reader.isReady()) {
            if (remaining <= 1) {
                return true;
            }
            --remaining;
            reader = new PageWalker(null, ((BearingTracker) null).position, Integer.MAX_VALUE);
        }
        return false;
    }
}
