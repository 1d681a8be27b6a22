/*
 * Reads a byte array sequentially up to a fixed limit, passing slices to a BitStream and advancing
 * a public cursor; readInt separately decodes little-endian values.
 */
package unnamed;

public final class ByteReader implements ViewHandler
{
	private byte[] data;
	public int position;
	private int limit;
	public ByteReader (byte[] data, int length)
	{
		this.data = data;
		this.limit = length;
		this.position = 0;
	}
	public final void execute (BitStream target, int size)
		throws DataException
	{
		// A short read throws and leaves position unchanged.
		if (this.position + size > this.limit)
			throw new DataException("StreamError");

		target.load(
			this.data,
			this.position,
			size);
		this.position +=
			size;
	}
	/**
	 * Moves to an absolute position; throws if it passes the limit.
	 */
	public final void offset (int position)
		throws DataException
	{
		if (position > this.limit)
			throw new DataException("StreamError");
		this.position = position;
	}
	public ByteReader () { }
	public static int readInt (byte[] v, int i, int length)
	{
		int rv;
		rv = v[i] & 255;
		// The masks drop sign extension, so bytes 0x01, 0x02, 0x03 with length 3 give 0x030201.
		rv |= v[i + 1] << 8 & 65535;
		rv |= v[i + 2] << 16 & 16777215;
		if (length == 3)
			return rv;
		return rv |= (v[i + 3] << 24 & -1);
	}
}
