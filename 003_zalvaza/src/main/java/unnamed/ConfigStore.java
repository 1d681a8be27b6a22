/*
 * Caches the settings bytes of "ConByte" in memory after init and writes each group back as one
 * record, while text settings go straight to other stores, each opened and closed per call. Reads
 * never throw: every failure gives the caller's default.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * The player's settings in RMS. Text records are UTF-8 strings in a named store. The settings
 * bytes live in store "ConByte", one record per group: group 1 holds slots 0..4 (system volume,
 * browser options, formats, load mode, extras), group 2 the player's volume+1, play mode and
 * full screen flag. A missing store, record or byte reads as the default.
 */
public final class ConfigStore {
	public static RecordStore byteStore = null;
	/**
	 * Index 0 is never used, so groups 1 and 2 match record IDs 1 and 2. Before init every group
	 * is empty and every read gives its default.
	 */
	private static byte[][] groups = new byte[3][0];

	public static void init() throws Exception {
		byteStore = RecordStore.openRecordStore("ConByte", true);
		for (int g = 1; g < groups.length; g++) {
			groups[g] = new byte[0];
			// A record that does not exist yet throws here, leaving its group empty until
			// something is written.
			try { groups[g] = byteStore.getRecord(g); } catch (Exception e) { }
			if (groups[g] == null) groups[g] = new byte[0];
		}
	}

	/** Writes every group back to "ConByte". */
	public static void save() {
		for (int g = 1; g < groups.length; g++) flush(g);
	}

	private static void flush(int g) {
		try {
			writeBytes(byteStore, g, groups[g]);
		} catch (Exception e) {
		}
	}

	public static byte readByte(int grp, int idx, byte def) {
		// Bytes beyond the group's length give def; bytes inside it come back as stored, zeros
		// included.
		return idx < groups[grp].length ? groups[grp][idx] : def;
	}

	public static void write(int grp, int idx, byte v, boolean flush) {
		// Growing to idx+1 fills the gap with zeros: writing slot 4 into a two-byte group makes
		// slots 2 and 3 read as 0, not as their defaults.
		if (idx >= groups[grp].length) {
			byte[] b = new byte[idx + 1];
			System.arraycopy(groups[grp], 0, b, 0, groups[grp].length);
			groups[grp] = b;
		}
		groups[grp][idx] = v;
		// Without flush the change stays in memory until save or a later flushed write to the same
		// group.
		if (flush) flush(grp);
	}

	public static byte readByte(int slot) {
		return readByte(1, slot, (byte) 0);
	}

	public static void setByte(int slot, byte v, boolean flush) {
		write(1, slot, v, flush);
	}

	/** Sets a slot and writes its group at once. */
	public static void updateByte(int slot, byte v) {
		write(1, slot, v, true);
	}

	public static String readString(String store, int rec, String def) {
		try {
			// Opened with create set, so reading a store that never existed creates it empty and
			// returns def.
			RecordStore rs = RecordStore.openRecordStore(store, true);
			try {
				return readString(rs, rec, def);
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			return def;
		}
	}

	public static String readString(RecordStore rs, int rec, String def) {
		try {
			byte[] b = rs.getRecord(rec);
			// An empty record counts as missing, so an empty string written earlier reads back as
			// def.
			if (b == null || b.length == 0) return def;
			return new String(b, "UTF-8");
		} catch (Exception e) {
			return def;
		}
	}

	public static void writeRecord(String store, int rec, String v) {
		try {
			RecordStore rs = RecordStore.openRecordStore(store, true);
			try {
				writeString(rs, rec, v);
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}

	public static void writeString(RecordStore rs, int rec, String v) {
		try {
			writeBytes(rs, rec, v.getBytes("UTF-8"));
		} catch (Exception e) {
		}
	}

	/** Records up to rec are made (empty) first, so a record can be written by its ID in a new store. */
	private static void writeBytes(RecordStore rs, int rec, byte[] b) throws Exception {
		while (rs.getNextRecordID() <= rec) rs.addRecord(new byte[0], 0, 0);
		// Example: a new store's next ID is 1, so for rec 2 the loop adds records 1 and 2 empty,
		// then record 2 gets the bytes.
		rs.setRecord(rec, b, 0, b.length);
	}
}
