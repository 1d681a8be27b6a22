/*
 * Collects numeric, formatting and serialization helpers that keep no state of their own.
 * Fractional powers are built from repeated square roots, and logarithms from repeated division,
 * multiplication or squaring; both fall back to whole-number arithmetic at a depth limit.
 * roundToDecimals and roundSignificant rely on power for their scale factors. bisect narrows an
 * interval around a sign change of a Function. writeString and readString share one
 * length-prefixed format that readStringFromBytes decodes from a byte array.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Static numeric helpers. power and logBase take their recursion depth from
 * Settings.getGraphHeight, so the precision of fractional powers and logarithms changes with
 * screen height and full precision.
 */
public final class MathUtils {
	/**
	 * Rounds a number at a specific decimal position.
	 * 
	 * ex:
	 * roundToDecimals(12.345678, 4) = 12.3457
	 */
	public static final double roundToDecimals(double d,
			int character_position) {
		// check input
		if (Double.isNaN(d))
			return Double.NaN;
		// move decimal point
		double factor = power(10, character_position);
		// Halves round toward positive infinity through floor(x + 0.5): -1.25 at one place becomes
		// -12.5, then -12, then -1.2.
		d = d * factor;
		// round using floor()
		d = Math.floor(d + 0.5);
		// move decimal point again
		d = d / factor;
		return d;
	}

	/**
	 * Rounds a number to the nearest of 1, 2, 5 or 10 times a power of ten.
	 */
	public static final double roundSignificant(double value) {
		if (Double.isNaN(value))
			return Double.NaN;
		double abs = Math.abs(value);
		// determine significant digits
		int n = (int) integerLog(10.0D, abs);
		// integerLog counts divisions until the value is at most 1, so 300 gives n = 3 and scale
		// 0.01, which maps it to 3. An exact power such as 100 gives only 2, so n is raised to 3
		// to map it to 1 instead of 10.
		if (powerInt(10.0D, n) == abs)
			n++;
		// determine decimal position
		int j = -n+1;
		double scale = power(10.0D, j);
		double rounded = Math.floor(value * scale + 0.5D);
		double multipleOfTen = roundToMultiple(10D, rounded);
		if (multipleOfTen == 0.0D)
			multipleOfTen = 1.0D;
		double multipleOfFive = roundToMultiple(5D, rounded);
		if (multipleOfFive == 0.0D)
			multipleOfFive = 0.5D;
		double nearest = multipleOfTen;
		// The candidates are the nearest 10 (or 1 when rounded is below 5), the nearest 5 (or
		// 0.5), and 2, each compared with the unrounded scaled value.
		if (Math.abs(multipleOfFive - value * scale) < Math.abs(multipleOfTen - value * scale))
			nearest = multipleOfFive;
		double two = 2D;
		if (Math.abs(two - value * scale) < Math.abs(nearest - value * scale))
			nearest = two;
		// Example for 300: rounded is 3, the candidates are 1 and 5, then 2 is closer to 3, so the
		// result is 2 / 0.01 = 200.
		return nearest / scale;
	}
	
	private static double roundToMultiple(double d, double value) {
		// Adds half of d and truncates, so non-negative values go to the nearest multiple with
		// halves rounded up: 7 with d = 5 gives (long) 1.9 = 1, hence 5.
		long l = (long) ((value + d / 2D) / d);
		return l * d;
	}

	/**
	 * Non-finite input returns NaN before any recursion. A negative exponent recurses on its
	 * magnitude and takes the reciprocal, so a zero base gives 1 / 0, which is infinity.
	 */
	public static final double power(double base, double exponent) {
		// check if exponent and base are finite
		if (!isFinite(exponent) || !isFinite(base)) {
			return Double.NaN;
		}

		// invert the result when the exponent is negative
		if (exponent < 0) {
			return 1.0 / powerIter(base, (-exponent), 0, Settings.getGraphHeight());
		}

		return powerIter(base, exponent, 0, Settings.getGraphHeight());
	}

	private static final double powerIter(double base, double exponent,
			int level, int maxLevel) {
		// The zero exponent is checked before the zero base, so 0^0 gives 1.
		if (exponent == 0) {
			return 1;
		} else if (base == 0) {
			return 0;
		}

		// integer exponent or maximum depth reached
		if (isInteger(exponent) || level >= maxLevel) {
			// At the depth limit a fractional exponent is rounded to the nearest whole number by
			// adding 0.5 and truncating.
			return powerInt(base, (long) (exponent + 0.5));
		} else if (base < 0 && isInteger(1.0 / exponent)) {
			// polynomial root
			if ((1.0 / exponent) % 2 == 1.0) {
				return -1 * powerIter(base * -1, exponent, level, maxLevel);
			} else {
				return Double.NaN;
			}
		} else {
			// Exponents above 1 split into whole and fractional parts: 2.5 becomes base^2 times
			// base^0.5.
			if (exponent > 1.0) {
				return powerIter(base, Math.floor(exponent), level + 1,
						maxLevel)
						* powerIter(base,
								exponent - Math.floor(exponent), level + 1,
								maxLevel);
			} else {
				// Uses x^e = (sqrt x)^(2e). For example, 8^0.75 becomes sqrt(8)^1.5, which splits
				// again; each step doubles the exponent until it is whole or the depth runs out.
				return powerIter(base > 0 ? Math.sqrt(base)
						: -Math.sqrt(-base), exponent * 2, level + 1, maxLevel);
			}
		}
	}

	private static final double powerInt(final double base, long n) {
		if (n < 0 || !isFinite(base)) {
			return Double.NaN;
		}

		if (n == 0) {
			return 1;
		} else if (n == 1) {
			return base;
		} else {
			// Squares a half power, so the depth grows with log2 of n: n = 5 is computed as base *
			// (base^2)^2.
			final double r = powerInt(base, n / 2);

			if (n % 2 == 0) {
				return r * r;
			} else {
				return base * r * r;
			}
		}
	}

	private static boolean isInteger(double d) {
		return d == Math.floor(d);
	}

	/**
	 * Returns integerLog's count, which is not the floor of log10: 300 gives 3, while 100 gives 2.
	 */
	public static final int intLog10(double d) {
		return (int) integerLog(10.0, d);
	}

	public static final double logBase(final double base, double value) {
		if (value <= 0 || !isFinite(base) || !isFinite(value)) {
			return Double.NaN;
		}

		return logRecursive(base, value, 0);
	}

	private static final double logRecursive(final double base, double value,
			int level) {
		// Each level either strips one whole unit by dividing or multiplying by the base, or
		// squares a value between 1 and base. Squaring doubles the logarithm, which is why that
		// partial result is halved.
		if (value == 1) {
			return 0;
		} else if (level > Settings.getGraphHeight()) {
			// Past the depth limit the remainder is approximated by integerLog's whole-number
			// count.
			return integerLog(base, value);
		} else if (value >= base) {
			return 1 + logRecursive(base, value / base, level + 1);
		} else if (value < 1) {
			return -1 + logRecursive(base, value * base, level + 1);
		} else {
			return logRecursive(base, value * value, level + 1) / 2;
		}
	}

	private static double integerLog(final double base, double value) {
		if (value <= 0 || !isFinite(base) || !isFinite(value)) {
			return Double.NaN;
		}

		double count = 0;

		// Above 1 this counts divisions until the value is at most 1. At or below 1 it starts at 1
		// and subtracts one per multiplication until the value exceeds 1, so 0.5 in base 10 gives
		// 0.
		if (value > 1) {
			while (value > 1) {
				value /= base;
				count++;
			}
		} else {
			count++;

			while (value <= 1) {
				value *= base;
				count--;
			}
		}
		return count;
	}

	public static final String toTrimmedString(double d) {
		// Works on the default double text. NaN and Infinity contain no point and are returned
		// unchanged, 2.0 becomes 2, and exponent forms such as 1.0E10 skip the zero trimming.
		String numStr = d + "";

		if (numStr.indexOf('.') == -1) {
			return numStr;
		}

		// trim the string
		while (numStr.substring(numStr.length() - 1).equals("0")
				&& numStr.indexOf('E') == -1) {
			numStr = numStr.substring(0, numStr.length() - 1);
		}

		// don't display final decimal point
		if (numStr.substring(numStr.length() - 1).equals(".")) {
			numStr = numStr.substring(0, numStr.length() - 1);
		}

		return numStr;
	}

	public static final boolean hasOppositeSigns(double d1, double d2) {
		// Zero counts with the negatives, so (0, 1) is a sign change but (0, -1) is not.
		return (d1 > 0 && d2 <= 0) || (d1 <= 0 && d2 > 0);
	}

	public static final boolean isFinite(double d) {
		return !(Double.isInfinite(d) || Double.isNaN(d));
	}

	public static final double factorial(double d) {
		if (!isFinite(d) || d < 0) {
			return Double.NaN;
		}

		double total = 1;

		// The loop runs i up to d, so a fractional input uses its floor: 3.7 gives 6 and 0 gives
		// 1.
		for (int i = 1; i <= d; i++) {
			total *= i;
		}
		return total;
	}

	/**
	 * Overwrites every cell in place and returns the same array reference.
	 */
	public static final double[][] fillNaN(double[][] values) {
		for (int i = 0; i < values.length; i++) {
			for (int j = 0; j < values[i].length; j++) {
				values[i][j] = Double.NaN;
			}
		}
		return values;
	}

	public static final double bisect(Function function, double x_left,
			double x_right, double max_err) throws EvaluationException {
		// Each call evaluates both ends, then halves the interval and recurses on the half whose
		// ends still differ in sign. It throws when the ends have the same sign.
		final double left = function.evaluate(x_left, 0.0);
		final double right = function.evaluate(x_right, 0.0);

		// check if we have opposite signs
		if (!hasOppositeSigns(left, right)) {
			function.evaluate(x_left, 0.0);
			function.evaluate(x_right, 0.0);

			throw new EvaluationException("No nullpoint found in the interval: ["
					+ x_left + ", " + x_right + "]");
		}

		// get the interval of all x values
		final double interval = x_right - x_left;
		final double nullpoint = (x_left + x_right) / 2;

		// Stops once the width falls below a fifth of max_err: with max_err 0.01, that is under
		// 0.002, and the midpoint is returned.
		if (interval < max_err / 5) {
			return nullpoint;
		}

		final double newValue = function.evaluate(nullpoint, 0.0);

		// check which half contains the sign change
		if (hasOppositeSigns(left, newValue)) {
			// repeat the function within the left interval
			return bisect(function, x_left, nullpoint, max_err);
		} else {
			// repeat the function within the right interval
			return bisect(function, nullpoint, x_right, max_err);
		}
	}

	public static final void writeString(DataOutputStream outputStream,
			String input) throws IOException {
		// Writes an int char count followed by two bytes per char; readString must read exactly
		// this layout.
		outputStream.writeInt(input.length());
		outputStream.writeChars(input);
	}

	public static final String readString(DataInputStream inputStream)
			throws IOException {
		// A negative stored length makes the StringBuffer constructor throw.
		int length = inputStream.readInt();
		StringBuffer stringBuffer = new StringBuffer(length);

		for (int i = 0; i < length; i++) {
			stringBuffer.append(inputStream.readChar());
		}
		return stringBuffer.toString();
	}

	public static final String readStringFromBytes(byte[] stringBytes)
			throws IOException {
		// Decodes only the first length-prefixed string and ignores any bytes after it.
		final ByteArrayInputStream byteInputStream = new ByteArrayInputStream(
				stringBytes);
		final DataInputStream dataInputStream = new DataInputStream(
				byteInputStream);
		return readString(dataInputStream);
	}
}
