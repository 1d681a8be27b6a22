package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordComparator;

/**
 * This class compares two records, assumed that they consist solely of a
 * string.
 */
final class RecordStringComparator implements RecordComparator {

    /**
     * Compares two records and returns their order.
     * Simply compares the strings that are put in these establish the order.
     * @param rec1 the first record
     * @param rec2 the second record
     * @return int
     */
    public int compare(byte[] rec1, byte[] rec2) {
        // Both records are decoded with readStringFromBytes and compared with String.compareTo.
        // That compares UTF-16 code units, so case matters and "Z" sorts before "a".
        try {
            int comp = MathUtils.readStringFromBytes(rec1).
                    compareTo(MathUtils.readStringFromBytes(rec2));
            if (comp < 0) {
                return RecordComparator.PRECEDES;
            } else if (comp == 0) {
                return RecordComparator.EQUIVALENT;
            } else {
                return RecordComparator.FOLLOWS;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return RecordComparator.PRECEDES;
        }
    }
}
