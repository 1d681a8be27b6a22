package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Computes a position and incoming direction for a point located at a given
 * distance fraction along a part of a route segment.
 */
public final class PathPoint {
    /** Longitude of the computed point. */
    public int offsetX;          // Computed East offset of the expected point.
    /** Latitude of the computed point. */
    public int offsetY;          // Computed North offset of the expected point.
    /** Incoming direction delta along x axis (East component). */
    public int dirX;             // Direction deltas from the previous point
    /** Incoming direction delta along y axis (North component). */
    public int dirY;             // to this point.

    /**
     * Constructs a new point instance with the initialized values.
     */
    private PathPoint(int offsetX, int offsetY, int directionX, int directionY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.dirX = directionX;
        this.dirY = directionY;
    }

    /**
     * Locates the point lying at {@code idx2} ten-thousandths of the length of
     * part {@code idx1} of the segment that {@code route} returns for
     * {@code percentage}. Returns the point location and the incoming
     * direction along both axes.
     */
    public static PathPoint pointAlong(Route route, int percentage, int idx1, int idx2) {
        // Part idx1 of the returned segment is the only stretch of points measured below.
        RoutePart segment = route.getSegment(0, percentage, true);
        int[] xCoords = segment.getXCoords();
        int[] yCoords = segment.getYCoords();

        // Part idx1 starts at the end index of part idx1 - 1, or at 0 for the first part. Both
        // bounds come from the int array in item 8.
        int startIdx = (idx1 != 0) ? ((int[])segment.values.values[8])[idx1 - 1] : 0;
        int endIdx = ((int[])segment.values.values[8])[idx1];

        // One x scale factor, taken at the part's first point, is applied to every pair so that x
        // and y differences are summed on one scale.
        double cosine = cosineOf(yCoords[startIdx], route);

        // calculate distance from start to end point of the segment
        double totalDist = 0.0;
        // Pairs run from startIdx to endIdx - 1; the point at endIdx itself is never reached.
        for (int i = startIdx + 1; i < endIdx; ++i) {
            double dX = (double)(xCoords[i] - xCoords[i-1]) * cosine;
            double dY = (double)(yCoords[i] - yCoords[i-1]);
            totalDist += Math.sqrt(dX * dX + dY * dY);
        }

        // For example, idx2 = 2500 on a part 800 units long gives a target of 200.
        double targetDist = totalDist * (double)idx2 / 10000.0;
        double runningSum = 0.0;

        SegmentPosition currentPos = null;
        for (int i = startIdx + 1; i < endIdx; ++i) {
            double dX = (double)(xCoords[i] - xCoords[i-1]) * cosine;
            double dY = (double)(yCoords[i] - yCoords[i-1]);
            double pointDist = Math.sqrt(dX * dX + dY * dY);

            double nextSum = runningSum + pointDist;
            // The interval is half-open, so a zero-length pair never matches and a target of
            // exactly totalDist matches no pair.
            if (targetDist >= runningSum && targetDist < nextSum) {
                // Interpolate between the current pair of points.
                currentPos = new SegmentPosition(i, (targetDist - runningSum) / pointDist);
                break;
            }

            runningSum = nextSum;
        }

        // When no pair of points reaches the target distance, use the end of
        // the last pair.
        if (currentPos == null) {
            // Also reached when idx2 is 10000 or more.
            currentPos = new SegmentPosition(endIdx - 1, 1.0);
        }

        // The direction is the raw coordinate delta of the chosen pair, not scaled by cosine.
        int directionX = xCoords[currentPos.index] - xCoords[currentPos.index - 1];
        int directionY = yCoords[currentPos.index] - yCoords[currentPos.index - 1];
        // The cast truncates toward zero, so a point 0.7 of the way from x 10 to x 11 gets x 10.
        int offsetX = (int)((double)xCoords[currentPos.index - 1] + (double)directionX * currentPos.fraction);
        int offsetY = (int)((double)yCoords[currentPos.index - 1] + (double)directionY * currentPos.fraction);

        return new PathPoint(offsetX, offsetY, directionX, directionY);
    }

    /**
     * Returns the cosine of {@code y} multiplied by the route's scale, taken
     * as degrees.
     */
    public static double cosineOf(int y, Route route) {
        // The scaled y is in degrees and is converted to radians for Math.cos.
        return Math.cos(route.getScale() * y * 3.141592653589793 / 180.0);
    }

    // ----

    /**
     * Constructs a new instance.
     */
    private PathPoint() {
        // Nothing
    }

    /**
     * Escapes a string so that it is suitable for inclusion in an encoded URL.
     * Every character other than ASCII letters, digits, '_', '-' and '.' is
     * replaced by the percent escapes of its UTF-8 bytes.
     *
     * @param input String to be encoded.
     * @return Encoded {@code input} string.
     */
    public static String urlEncode(String input) {
        StringBuffer buffer = null;

        for (int i = 0; i < input.length(); ++i) {
            char charAt = input.charAt(i);
            boolean lower = (charAt >= 'a' && charAt <= 'z');
            boolean upper = (charAt >= 'A' && charAt <= 'Z');
            // Despite its name, valid is true when the character must be escaped.
            boolean valid = !(charAt >= '0' && charAt <= '9') && !lower && !upper && (charAt != '_' && charAt != '-' && charAt != '.');

            if (valid) {
                // The buffer is created only at the first escaped character; if none occurs, input
                // itself is returned.
                if (buffer == null) {
                    buffer = new StringBuffer(input.length() << 1);
                    buffer.append(input.substring(0, i));
                }

                try {
                    String string = new StringBuffer().append("").append(charAt).toString();
                    byte[] byteBuffer = string.getBytes("UTF-8");

                    for (int j = 0; j < byteBuffer.length; ++j) {
                        buffer.append("%");
                        // Pads each byte to two lowercase hex digits, e.g. a newline becomes %0a.
                        if ((byteBuffer[j] & 255) < 16) {
                            buffer.append("0");
                        }
                        buffer.append(Integer.toHexString(byteBuffer[j] & 255));
                    }
                } catch (UnsupportedEncodingException e) {
                    // Ignore
                }
            } else if (buffer != null) {
                buffer.append(input.charAt(i));
            }
        }

        if (buffer == null) {
            return input;
        } else {
            return buffer.toString();
        }
    }

    /**
     * Unescapes a string that contains percent escape sequences. A '+' becomes
     * a space and each run of escapes is decoded as UTF-8 bytes.
     *
     * @param input URL escaped string
     * @return Decoded string
     */
    public static String urlDecode(String input) {
        StringBuffer buffer = new StringBuffer();
        ByteArrayOutputStream pending = new ByteArrayOutputStream();

        for (int i = 0; i < input.length(); ++i) {
            char currentChar = input.charAt(i);

            if (currentChar != '%') {
                flushBytes(pending, buffer);
            }
            if (currentChar == '+') {
                buffer.append(' ');
            } else if (currentChar == '%') {
                // A '%' with fewer than two characters after it makes substring throw
                // StringIndexOutOfBoundsException.
                String escaped = input.substring(i + 1, i + 3);
                try {
                    int charCode = Integer.parseInt(escaped, 16);
                    pending.write(charCode);
                } catch (NumberFormatException e) {
                    // A non-hex pair is kept without its '%'.
                    flushBytes(pending, buffer);
                    buffer.append(escaped);
                }

                i += 2;
            } else {
                buffer.append(currentChar);
            }
        }

        flushBytes(pending, buffer);
        return buffer.toString();
    }

    private static void flushBytes(ByteArrayOutputStream pending, StringBuffer buffer) {
        if (pending.size() > 0) {
            try {
                buffer.append(new String(pending.toByteArray(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Ignore
            }
            pending.reset();
        }
    }
}
