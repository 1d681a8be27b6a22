/*
 * Reads a 7-bit header from a BitStream, then at most one Exp-Golomb value per field into a
 * 12-byte array.
 */
package unnamed;

/**
 * Aus einem Bitstrom gelesener Kopf mit Art, Modus, Untertyp und zugehörigen Werten.
 */
public final class PackedHeader
{
	private static final int[] lengthsA = {1,1,1,1,0,0,1,0};
	private static final int[] lengthsB = {0,0,1,0};

	private final int kind;
	private final int mode;
	private final int subType;
	private final byte[] values;

	public PackedHeader(BitStream in)
	{
		// Bits 0–2 give kind, 3–4 mode, 5–6 subType; e.g. 0b1010010 gives 2, 2, 2, filling slots
		// 0, 4 and 8.
		int bits = in.readUnsignedBits(7);
		kind = bits&7;
		mode = (bits&0x18)>>>3;
		subType = (bits&0x60)>>>5;
		values = new byte[12];
		for (int i = 0; i < lengthsA[kind]; i++) values[i] = (byte)in.readUnsignedExpGolomb(3);
		for (int i = 0; i < lengthsB[mode]; i++) values[i+4] = (byte)in.readUnsignedExpGolomb(3);
		for (int i = 0; i < lengthsB[subType]; i++) values[i+8] = (byte)in.readUnsignedExpGolomb(3);
	}

	public final int getKind()
	{
		return kind;
	}

	public final byte getFirstValue()
	{
		return values[0];
	}

	public final int getMode()
	{
		return mode;
	}

	public final int getSubType()
	{
		return subType;
	}
}
