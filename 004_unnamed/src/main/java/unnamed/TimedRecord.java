/*
 * Describes one cache index entry as 14 bytes: hash, timestamp, type, bucket, id and size. The
 * constructor from bytes reads that layout and writeTo writes it back. The expiry is the timestamp
 * plus a duration chosen by type.
 */
package unnamed;

final class TimedRecord {
    /**
     * Per type: 30 days and 5 days counted in seconds, then 0 for types 2 and 3. A type above 3
     * makes getExpiry throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] durations = {30 * 24 * 60 * 60, 5 * 24 * 60 * 60, 0, 0};

    Integer hash;
    int timestamp;
    byte type;
    byte bucket;
    /** The record id, kept as the unsigned 16 bits of the index entry. */
    int flags;
    short size;

    TimedRecord(byte[] data, int offset) {
        hash = new Integer(RecordStoreCache.readInt(data, offset));
        timestamp = RecordStoreCache.readInt(data, offset + 4);
        type = data[offset + 8];
        bucket = data[offset + 9];
        flags = RecordStoreCache.readShort(data, offset + 10) & 0xFFFF;
        size = RecordStoreCache.readShort(data, offset + 12);
    }

    final void setHash(String s) {
        hash = new Integer(s.hashCode());
    }

    /**
     * Picks the bucket from the string hash modulo buckets, made non-negative. For example, hash
     * -7 with 4 buckets gives -3, then 3.
     */
    TimedRecord(String s, int time, byte b, int sz, int buckets) {
        hash = new Integer(s.hashCode());
        timestamp = time;
        type = b;
        bucket = (byte) (hash.intValue() % buckets);
        if (bucket < 0) {
            bucket = (byte) (-bucket);
        }
        size = (short) sz;
    }

    /**
     * Writes the same offsets the byte constructor reads; the id's low 16 bits are stored.
     */
    final void writeTo(byte[] data, int offset) {
        RecordStoreCache.writeInt(hash.intValue(), data, offset);
        RecordStoreCache.writeInt(timestamp, data, offset + 4);
        data[offset + 8] = type;
        data[offset + 9] = bucket;
        RecordStoreCache.writeShort((short) flags, data, offset + 10);
        RecordStoreCache.writeShort(size, data, offset + 12);
    }

    final int getExpiry() {
        return timestamp + durations[type];
    }

    /**
     * Returns the shared array itself, so writes to it change every later getExpiry.
     */
    static int[] getDurations() {
        return durations;
    }
}
