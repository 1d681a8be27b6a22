package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/** An image frame. The frame can be a region of a larger image:
 * {@link #srcX}, {@link #width} and {@link #height} specify the region to draw.
 *
 * The rendering of the frame is offset with ({@link #offsetX},
 * {@link #offsetY}).
 */
public final class ImageFrame
{
    /// Image data.
    Image image;
    /// Size of the drawn region and the top-left position of the frame.
    int width, height, x = 0, y = 0;
    /// X-coordinate in the image where the region begins, and the drawing offset.
    private int srcX = 0, offsetX = 0, offsetY = 0;

    /** Creates a new frame.
     * @param image The image to use to cover the entire dimensions.
     */
    public ImageFrame(Image image)
    {
        // A null image gives a 0 x 0 frame, and draw skips it.
        this(image, 0, image != null ? image.getWidth() : 0,
                image != null ? image.getHeight() : 0, 0, 0);
    }

    /** Creates a new frame.
     * @param image The image.
     * @param srcX The x-offset where this frame begins in the image.
     * @param width The frame's width.
     * @param height The frame's height.
     * @param offsetX Offset to the image blit.
     * @param offsetY Offset to the image blit.
     */
    public ImageFrame(Image image, int srcX, int width, int height, int offsetX, int offsetY)
    {
        this.image = image;
        this.srcX = srcX;
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        // Runs after offsetX and offsetY are assigned, because the setters subtract them. A new
        // frame therefore stores x = -offsetX and y = -offsetY.
        setY(0);
        setX(0);
    }

    /** Sets the y-coordinate of where the frame should be positioned on
     * the surface. The y-offset is subtracted from it.
     * @param y The y-coordinate.
     */

    public final void setY(int y)
    {
        // The offset is subtracted here and added back in draw, so the frame is drawn at exactly
        // the given y. With offsetY 3, setY(10) stores 7 and draws at 10.
        this.y = y - offsetY;
    }

    /** Sets the x-coordinate of where the frame should be positioned on
     * the surface. The x-offset is subtracted from it.
     * @param x The x-coordinate.
     */
    public final void setX(int x)
    {
        this.x = x - offsetX;
    }

    /** Draws the image to the specified screen, using current position.
     * Does nothing if {@link #image} is <code>null</code>.
     * @param graphics The graphics to draw the image to.
     */
    public final void draw(Painter graphics)
    {
        // The source row is always 0, so regions are cut side by side along x only. Transform 0
        // and anchor 20 (TOP | LEFT) blit the region unrotated from its top-left corner.
        if (image != null)
            graphics.graphics.drawRegion(image, srcX, 0, width, height, 0,
                    x + offsetX, y + offsetY, 20);
    }

    /** Sees if the frame contains the point. The frame size is
     * extended by twice the offset.
     * @param x The x point to check for.
     * @param y The y point to check for.
     * @return If the frame contains the point.
     */
    public final boolean contains(int x, int y)
        { return x > this.x && x < this.x + width + offsetX + offsetX
                && y > this.y && y < this.y + height + offsetY + offsetY;
        }

    private ImageFrame()
    {
    }

    /** Reads a packed array of integers from the stream.
     * @param buffer The stream to read from.
     * @param bits The bits per value of deflated data.
     * @return The values, or <code>null</code> if the array is empty.
     */
    public static int[] decodeInts(final BitStream buffer, int bits)
    {
        int len;
        // A zero length returns null rather than an empty array, so callers must check for null.
        if ((len = buffer.readUnsignedExpGolomb(8)) == 0)
            return null;
        int[] deltas = new int[len];
        {
            byte expectedMinimumNumber;
            PackedHeader header = new PackedHeader(buffer);
            // The header's first value is the parameter for every read call below: the Exp-Golomb
            // order or the fixed bit width.
            expectedMinimumNumber = header.getFirstValue();
            switch (header.getKind())
            {
                case 0: {
                    for (int i = 0; i < len; ++i)
                        deltas[i] = buffer.readSignedExpGolomb(expectedMinimumNumber);
                    break;
                }
                case 1: {
                    for (int i = 0; i < len; ++i)
                        deltas[i] = buffer.readUnsignedExpGolomb(expectedMinimumNumber);
                    break;
                }
                case 2: {
                    for (int i = 0; i < len; ++i)
                        deltas[i] = buffer.readSignedBits(expectedMinimumNumber);
                    break;
                }
                case 3: {
                    for (int i = 0; i < len; ++i)
                        deltas[i] = buffer.readUnsignedBits(expectedMinimumNumber);
                    break;
                }
                case 5: {
                    byte[] zippedBytes = new byte[buffer.readUnsignedExpGolomb(3)];
                    BitReader words = buffer.buffer;
                    // Continue at a word boundary and take the bytes from the words, low byte first.
                    if (words.bitOffset != 0 && words.bitOffset != 32)
                        words.skipBits(words.bitOffset);
                    for (int i = 0; i < zippedBytes.length; ++i)
                    {
                        switch (i % 4)
                        {
                            case 0:
                                zippedBytes[i] = (byte) words.words[words.index + i / 4];
                                break;
                            case 1:
                                zippedBytes[i] = (byte) (words.words[words.index + i / 4] >>> 8);
                                break;
                            case 2:
                                zippedBytes[i] = (byte) (words.words[words.index + i / 4] >>> 16);
                                break;
                            case 3:
                                zippedBytes[i] = (byte) (words.words[words.index + i / 4] >> 24);
                                break;
                        }
                    }
                    // Skips the words the bytes were taken from, rounding up, so 5 bytes advance
                    // two words.
                    words.index += (zippedBytes.length + 3) / 4;
                    // Each value inflates to bits / 8 bytes, so 16 bits gives 2 bytes per value.
                    byte[] deflatedBytes = new byte[len * (bits / 8)];
                    try { new Inflater().inflate(zippedBytes, deflatedBytes); }
                    catch (IOException err) { throw new RuntimeException("Unzipping failed"); }
                    // Values are assembled little-endian. One- and two-byte values come out
                    // zero-extended, so bytes 0xFF 0xFF give 65535, not -1.
                    if (bits / 8 > 2) {
                        for (int i = 0; i < len; ++i)
                            deltas[i] = (0xff & (deflatedBytes[i * (bits / 8)]))
                                    | (0xff00 & (deflatedBytes[i * (bits / 8) + 1] << 8))
                                    | (0xff0000 & (deflatedBytes[i * (bits / 8) + 2] << 16))
                                    | (0xff000000 & (deflatedBytes[i * (bits / 8) + 3] << 24));
                    }
                    else if (bits / 8 > 1) {
                        for (int i = 0; i < len; ++i)
                            deltas[i] = (0xff & (deflatedBytes[i * (bits / 8)]))
                                    | (0xff00 & (deflatedBytes[i * (bits / 8) + 1] << 8));
                    }
                    else {
                        for (int i = 0; i < len; ++i)
                            deltas[i] = (0xff & (deflatedBytes[i * (bits / 8)]));
                    }
                    break;
                }
                case 6:
                    // len is at least 1 here, because a zero length returned early. The first
                    // value is read as a raw signed 32-bit number and the rest as signed
                    // Exp-Golomb.
                    deltas[0] = buffer.readSignedBits(32);
                    for (int i = 1; i < len; ++i)
                        deltas[i] = buffer.readSignedExpGolomb(expectedMinimumNumber);
                    break;
                default:
                    // Any other kind, including 4, is rejected.
                    throw new Error("Unsupported encoding");
            }
            // Post-processing filters.
            switch (header.getMode())
            {
                case 0: break;
                case 1: /// Undelta.
                    // If both filters are 1, the values are summed twice: [1, 1, 1] becomes [1, 2,
                    // 3] and then [1, 3, 6].
                    deltaDecode(deltas);
                    break;
                default:
                    throw new Error("Unsupported filter0 in encoding");
            }
            switch (header.getSubType())
            {
                case 0: break;
                case 1: /// Undelta.
                    deltaDecode(deltas);
                    break;
                default:
                    throw new Error("Unsupported filter1 in encoding");
            }
        }
        return deltas;
    }


    /**
     * Running sum in place, which turns deltas into absolute values: [5, 2, -1] becomes [5, 7, 6].
     * Sums wrap on int overflow. Empty and single-element arrays are left unchanged.
     */
    private static void deltaDecode(int[] values)
    {
        for (int i = 1; i < values.length; ++i)
            values[i] += values[i - 1];
    }

}
