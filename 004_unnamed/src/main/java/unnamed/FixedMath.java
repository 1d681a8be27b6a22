package unnamed;

/**
 * Arithmetic functions that use 64 bit fixed point numbers.
 * Use 40.24 fixed point numbers (24 bits for decimal places).
 */
public final class FixedMath {
    /**
     * Pi in 40.24 form, that is pi scaled by 2^24 (1.0 is 16777216).
     */
    private static long
            PI=parse("3.14159265358979323846");
    /**
     * Coefficients of the rational approximation used by atanApprox; parse accepts ',' as well as
     * '.', as in COEF_C.
     */
    private static final long
            COEF_B = parse("-6.9888366207752135"),
            COEF_C=parse("0,000000314559995508649281"),
            COEF_D=parse("2.84446368839622429"),
            COEF_E=parse("0.826399783297673451"),
            COEF_F=parse("0.05030176425872175099"),
            COEF_G=parse("0.1471039133652469065841349249"),
            COEF_H=parse("0.644464067689154755092299698");

    //prevents this class from being instantiated
    private FixedMath() {}

    /**
     * Create a 40.24 fixed point number from an integer.
     * @param val the integer to become a fixed point number
     * @return a fixed point number equivalent to the supplied int
     */
    public static long fromInt(int val){
        // Moves the integer into the top 40 bits; e.g. 3 becomes 50331648. Every int fits.
        return (((long)val)<<24);
    }

    /**
     * Create a 40.24 fixed point number from a long.
     * @param val the long to become a fixed point number
     * @return a fixed point number equivalent to the supplied long
     */
    public static long fromLong(long val){
        // Only values within about ±2^39 survive the shift; larger ones lose their top bits.
        return (val<<24);
    }

    /**
     * @param string a decimal number, using '.' or ',' as decimal point
     * @return the decimal number as a 40.24 fixed point number
     */
    private static long parse(String string){
        //just in case.
        if(string == null || string.length() == 0)
            return 0;
        //whether the number is negative
        boolean negative = false;
        //whether the decimal point has been passed
        boolean onDecimal = false;
        //index of the character being read
        int index = 0;
        //integral and decimal part of result
        long val = 0, dec = 0, divisor = 10;

        //check if the first character is a negative
        if(string.charAt(0) == '-'){
            // Only a leading '-' is taken as a sign; a '+' is a non-digit and ends parsing at once
            // with 0.
            negative = true;
            index = 1;
        }

        // At most 26 characters are read, and at most 8 fractional digits: the loop stops once
        // divisor reaches 10^9, since later digits weigh less than one unit of 2^-24.
        while(index < string.length() && index <= 25 && divisor/10 <= 16777216){
            // check for a comma decimal point
            if(string.charAt(index) == ',' || string.charAt(index) == '.'){
                // Further separators are skipped as well, so later digits still count as
                // fractional.
                onDecimal = true;
                ++index;
                continue;
            }
            //parse number, add it to val or dec
            int number;
            switch(string.charAt(index)){
                case '0':
                    number = 0;
                    break;
                case '1':
                    number = 1;
                    break;
                case '2':
                    number = 2;
                    break;
                case '3':
                    number = 3;
                    break;
                case '4':
                    number = 4;
                    break;
                case '5':
                    number = 5;
                    break;
                case '6':
                    number = 6;
                    break;
                case '7':
                    number = 7;
                    break;
                case '8':
                    number = 8;
                    break;
                case '9':
                    number = 9;
                    break;
                default:
                {
                    // The first character that is not a digit or separator ends parsing with the
                    // value read so far; e.g. "1.5x" gives 1.5.
                    return (negative ? -((val<<24) + dec ) : (val<<24) + dec);
                }
            }
            if(!onDecimal) {
                //shift value one base-10 place to the left, and add the current number
                val *= 10;
                val += number;
            }
            else {
                //add number to the decimal value, scaling the current value to engulf the 24 bit decimal part
                dec += ((number<<24)/divisor);
                // The n-th fractional digit is weighted by 2^24/10^n and truncated separately;
                // e.g. "0.25" gives 3355443 + 838860 = 4194303, one unit under 4194304.
                divisor *= 10;
            }
            ++index;
        }
        return (negative ? -((val<<24) + dec) : (val << 24) + dec);
    }

    /**
     * @param val a number
     * @return a String representation of the number
     */
    private static String format(long val) {
        // counter grows tenfold per digit and the loop stops once it reaches 2^24, so at most 7
        // fractional digits are printed, truncated rather than rounded.
        int counter = 10;
        long dec;
        String result = "";
        // The sign is printed separately and the magnitude formatted, so -1.5 prints as "-1.5",
        // not as floor -2 plus 0.5.
        if((val) < 0) {
            result += "-";
            val = -val;
        }
        //integral part
        result += Long.toString(val>>24);
        //decimal part
        dec = (val & 0x00ffffff);
        // Whole numbers print without a decimal point.
        if(dec == 0){
            return result;
        }
        result += ".";
        while(counter < 16777216 && dec != 0){
            // Times ten pushes the next decimal digit into the integral bits; e.g. 0.5 is 8388608,
            // times 10 is 83886080, whose top part is 5.
            dec = (dec*10);
            counter*=10;
            result += Long.toString(dec>>24);
            dec = (dec&0x00ffffff);
        }
        return result;
    }

    /**
     * Blends two values linearly.
     *
     * @param factor a factor between 0 and 0x1000000 (representing 0 and 1) to blend two values
     * @param l1 the first value
     * @param l2 the second value
     * @return a value that is part of <code>l1</code>, and <code>l2</code> depending on <code>factor</code>.
     */
    public static long mix(long factor, long l1, long l2) {
        // factor 0 gives l1 and 1<<24 gives l2; 0x800000 gives their average.
        return multiply((1<<24) - factor, l1) + multiply(factor, l2);
    }

    /**
     * Blends two values using cosine interpolation.
     *
     * @param factor a factor between 0 and 0x1000000 (representing 0 and 1) to blend two values
     * @param l1 the first value
     * @param l2 the second value
     * @return a value that is part of <code>l1</code> and <code>l2</code> depending on <code>factor</code>.
     */
    public static long cosineBlend(long factor, long l1, long l2) {
        //shifted by PI/2 so that the sine series yields the cosine, wrapped to -PI..PI
        long angle = (multiply(factor, PI) +PI /2)%(2*PI );
        // Java's % keeps the sign of the dividend, so negative factors leave a negative remainder;
        // these steps bring the angle into -PI..PI, where the series is accurate.
        if(angle<-PI){
            angle+=(2*PI);
        }
        if(angle>PI){
            angle-=(2*PI);
        }

        //Taylor series of the sine
        long angleSq = multiply(angle, angle);
        // Odd terms up to angle^13/13! (6227020800 is 13!).
        long term = multiply(angle, angleSq);
        long sine = angle - term / 6;
        term = multiply(term, angleSq);
        sine += term / 120;
        term = multiply(term, angleSq);
        sine -= term / 5040;
        term = multiply(term, angleSq);
        sine += term / 362880;
        term = multiply(term, angleSq);
        sine -= term / 39916800;
        sine += multiply(term, angleSq) / 6227020800L;
        // Maps cos(factor*PI) from 1..-1 to a weight of 0..1; factor 0 gives 0 and 0.5 gives about
        // 0.5.
        angle = (((1<<24)-sine)/2);

        return multiply((1<<24) - angle, l1) + multiply(angle, l2);
    }

    /**
     * Performs a cubic evaluation using the given parameters for the function f(x).
     *
     * @param x a value between 0 and 1
     * @param y1 the value before the first value
     * @param y2 the first value
     * @param y3 the second value
     * @param y4 the value after the second value
     * @return the result of a cubic spline evaluated at the given value
     */
    public static long cubicEval(long x, long y1, long y2, long y3, long y4) {
        // With these terms x = 0 returns y2 and x = 1 returns a+b+c+d = y3; y1 and y4 only shape
        // the curve in between.
        long a = y4 - y3 - y1 + y2;
        long b = y1 - y2 - a;
        long c = y3 - y1;
        long d = y2;
        return multiply(multiply(multiply(x, x), x), a) + multiply(multiply(x, x), b) + multiply(x, c) + d;
    }

    /**
     * Finds the squareroot of the given integer.
     *
     * @param num the integer (not a fixed point number) to take the square root of
     * @return the square root as a fixed point number
     */
    public static long quickSqrt(long num){
        if(num<0){
            throw new IllegalArgumentException(num + " is invalid for quicksqrt()");
        }

        // Doubles root until its square reaches num; i tracks the bit count and caps root at 2^30,
        // so root*root stays in range.
        long root = 1;
        int i = 1;
        while(root * root < num && i < 31) {
            root <<= 1;
            i++;
        }
        if(root * root == num) {
            return root<<24;
        }
        // After backing off, root is 2^(i-2), so the lower bits to try start at 2^(i-3).
        root >>= 1;
        for(i -= 3; i >= 0; --i) {
            long root2 = root | (1 << i);
            if(root2 * root2 == num) {
                return root2<<24;
            }
            if(root2 * root2 < num) {
                root = root2;
            }
        }
        //larger roots would overflow while refining the fractional part
        if(root > 524288) {
            return root<<24;
        }
        // Compares (root + frac)^2 = root^2 + 2*root*frac + frac^2 in 2^-24 units against num; a
        // bit is kept only while the square stays below, so the result rounds down. A perfect
        // square such as 16 already returned 4<<24.
        long partSquare = root * root <<24;
        long fixedNum = num << 24;
        long frac = 0;
        for(i = 23; i >= 0; --i) {
            long frac2 = frac | (1 << i);
            if(partSquare + 2 * root * frac2 + (frac2 * frac2>>24) < fixedNum) {
                frac = frac2;
            }
        }
        return (root<<24) + frac;
    }

    /**
     * Take the squareroot of the given value
     *
     * @param val the number to find the squareroot of
     * @return the squareroot of the given number
     */
    private static long sqrt(long val) {
        if(val < 0) {
            throw new IllegalArgumentException(format(val) + " is invalid for sqrt()");
        }

        long rt = 1;
        int i = 1;
        // Same search on a 40.24 input; the i < 19 cap keeps rt*rt<<24 below 2^61.
        while(rt * rt << 24 < val && i < 19) {
            rt <<= 1;
            i++;
        }
        if(rt * rt << 24 == val) {
            return rt<<24;
        }
        rt >>= 1;
        for(i -= 3; i >= 0; --i) {
            long rt2 = rt | (1 << i);
            if(rt2 * rt2 <<24 == val) {
                return rt2<<24;
            }
            if(rt2 * rt2 <<24 < val) {
                rt = rt2;
            }
        }
        // rootPart holds the integral root; rt is reused to collect the 24 fractional bits.
        long rootPart = rt;
        long partSquare = rt * rt <<24;
        rt = 0;
        for(i = 23; i >= 0; --i) {
            long rt2 = rt | (1 << i);
            if(partSquare + 2 * rootPart * rt2 + (rt2 * rt2>>24) < val) {
                rt = rt2;
            }
        }
        return (rootPart<<24) + rt;
    }

    /**
     * Divides one number by another.
     *
     * @param x the number to be divided
     * @param y the number to divide x by
     * @return x / y
     */
    public static long divide(long x, long y) {
        //Check for y being zero
        if(y == 0) {
            // Zero divisors throw instead of returning a value.
            throw new ArithmeticException("Divide by zero");
        }
        //Check the simple case
        if(Math.abs(x) < 549755813888L && Math.abs(y) >= (1 << 24)) {
            return (x << 24) / y;
        }
        if(Math.abs(y) < (1 << 24)) {
            // Divisors below 1.0 use a reciprocal: 2^48/y is 1/y in 40.24; e.g. y = 0.5 (2^23)
            // gives 2^25, which is 2.0.
            return multiply(x, (1L << 48) / y);
        }
        if(Math.abs(y) >= (1L << 48)) {
            // Divisors of at least 2^24 in value drop their fractional bits, which cost under one
            // unit there.
            return x / (y >> 24);
        }
        // Otherwise the whole quotient and the remainder are handled apart so no shift overflows.
        long whole = x / y;
        long rem = x - (whole * y);
        if(Math.abs(rem) < 549755813888L) {
            return (whole << 24) + ((rem << 24) / y);
        }
        else {
            return (whole << 24) + (rem / (y >> 24));
        }
    }

    /**
     * Multiplies two fixed point numbers.
     * Works by splitting each number into its integral and fractional parts and multiplying those.
     *
     * @param x the multiplicand
     * @param y the multiplier
     * @return the product of x and y
     */
    private static long multiply(long x, long y) {
        // x1 is the floor (the shift is arithmetic) and x2 is always in 0..2^24-1; e.g. -1.5
        // splits into -2 and 0.5.
        long x1 = (x >> 24);
        long x2 = (x - (x1 << 24));
        long y1 = (y >> 24);
        long y2 = (y - (y1 << 24));
        // Only the fraction-by-fraction product is shifted back, losing at most one unit; x1*y1
        // must fit in 39 bits.
        return (x1 * y1 << 24) + (x1 * y2) + (x2 * y1) + ((x2 * y2) >> 24);
    }

    /**
     * Log base n.
     *
     * @param n   the base of the log
     * @param val the value to be logged
     * @return log base n of val
     */
    public static long log(long n, long val) {
        if(val <= 0) {
            throw new IllegalArgumentException("val=" + format(val) + " is undefined for log()");
        }
        // The base must exceed 1.0.
        if(n <= (1 << 24)) {
            throw new IllegalArgumentException("base=" + format(n) + " is undefined for log()");
        }
        // Dividing by n until val < n gives the integral part; each later squaring doubles the
        // log, so val >= n sets the next fractional bit. E.g. log base 2 of 8 gives 3.0.
        if(val >= (1 << 24)) {
            int intPart = 0;
            while(val >= n) {
                val = divide(val, n);
                ++intPart;
            }
            if(val == 0) {
                return ((long) intPart << 24);
            }
            long fracPart = 0;
            for(long bit = (1 << 23); bit > 0; bit >>= 1) {
                val = multiply(val, val);
                if(val >= n) {
                    val = divide(val, n);
                    fracPart += bit;
                }
            }
            return ((long) intPart << 24) + fracPart;
        }
        else {
            int intPart = 0;
            // val2 is val times n^(1-intPart) and ends in 1.0..n.
            long val2 = multiply(val, n);
            while(val2 <= (1 << 24)) {
                val2 = multiply(val2, n);
                --intPart;
            }
            if(val2 == 0) {
                return ((long) intPart << 24);
            }
            long fracPart = 0;
            for(long bit = (1 << 23); bit > 0; bit >>= 1) {
                val2 = multiply(val2, val2);
                if(val2 >= n) {
                    val2 = divide(val2, n);
                    fracPart += bit;
                }
            }
            // Subtracting 1.0 undoes the multiplication made before the loop; e.g. base 2 of 0.25
            // ends with val2 = 2.0, every fractional bit set, and -3.0 + (2^24-1) + 1 gives
            // exactly -2.0.
            return ((long) intPart << 24) - (1 << 24) + fracPart + 1;
        }
    }

    /**
     * Calculate 2^exp for integer values of exp.
     *
     * @param exp the exponent
     * @return 2^exp
     */
    private static long powInt(int exp) {
        long base2 = 2L << 24;
        if(base2 == 0) {
            if(exp > 0) {
                return 0;
            }
            else {
                throw new IllegalArgumentException("base == 0 and exp <= 0 is undefined.");
            }
        }
        if(exp > 0) {
            // Results above 2^38 do not fit in 40.24.
            return powRecursive(base2, exp);
        }
        if(exp < 0) {
            // A negative exponent uses the reciprocal; e.g. -3 gives 1/8 = 2097152.
            return divide((1 << 24), powRecursive(base2, -exp));
        }
        return (1 << 24);
    }

    /**
     * Power function where the exponent can safely be assumed to be a positive integer.
     *
     * @param base base^exp
     * @param exp  the exponent
     * @return base^exp
     */
    private static long powRecursive(long base, int exp) {
        // exp must be at least 1; 0 would recurse without end.
        if(exp == 1) {
            return base;
        }
        else if((exp & 1) == 0) {
            long sqr = powRecursive(base, exp / 2);
            return multiply(sqr, sqr);
        }
        else {
            return multiply(base, powRecursive(base, exp - 1));
        }
    }

    /**
     * Power function with base 2.
     *
     * @param exp the exponent
     * @return 2^exp
     */
    public static long exp(long exp) {
        long base2 = 2L << 24;
        if(base2 == 0 && exp > 0) {
            return 0;
        }
        //If the exponent is an integer, then it's easy to compute too much faster
        if((exp & 0x00ffffff) == 0) {
            // Integral exponents take the exact power-of-two path.
            return powInt((int)(exp >> 24));
        }
        if(base2 == 0 && exp <= 0) {
            throw new IllegalArgumentException("base == 0 and exp <= 0 is undefined.");
        }
        if(base2 < 0) throw new IllegalArgumentException("base < 0 and non-integer exp is undefined.");
        long decPartE = (exp & 0x00ffffff);
        //Initial approximation: base^(exp) --> base^(exp - decPart)*base^(decPart)
        //base^decPart is then refined by a binary search over the fractional bits
        long xs2 = (1 << 23);
        long x2 = (1 << 23);
        long base3 = sqrt(base2);
        // The int literal 0xff000000 is negative and widens to a mask clearing only the low 24
        // bits, so this is floor(exp); rst starts at 2^(floor + 0.5).
        long rst = multiply((powInt((int)((exp & 0xff000000) >> 24))), base3);
        // Binary search on the fraction: xs2 is the exponent reached so far and base3 becomes
        // 2^x2; e.g. 2.75 starts at 2^2.5, multiplies by 2^0.25, then matches and returns.
        for(int i = 0; i < 24; i++) {
            x2 >>= 1;
            base3 = sqrt(base3);
            if(decPartE == xs2) {
                return rst;
            }
            else if(decPartE < xs2) {
                xs2 -= x2;
                rst = divide(rst, base3);
            }
            else if(decPartE > xs2) {
                xs2 += x2;
                rst = multiply(rst, base3);
            }
        }
        return rst;
    }

    /**
     * Returns the square of the input.
     *
     * @param i the value to find the square of
     * @return value squared
     */
    public static long square(long i) {
        return multiply(i, i);
    }

    /**
     * Approximates atan().
     * Input in range -1 to 1 outputs -PI/4 to PI/4
     * Input outside range outputs closest equivalent using atan(x) = PI/2 - atan(1/x)
     *
     * @param t the value to find the arctangent of
     * @return the arctangent of t
     */
    private static long atanApprox(long t) {
        // Range reduction.
        boolean neg = false;
        if(t < 0) {
            neg = true;
            t = -t;
        }
        boolean flag = false;
        // Values above 1.0 are folded with atan(t) = PI/2 - atan(1/t) so the approximation only
        // sees 0..1.
        if(t > (1 << 24)) {
            flag = true;
            t = divide((1 << 24), t);
        }
        long t2 = multiply(t, t);
        //Main eval.
        long angle = -divide(multiply(multiply(multiply(
                        (COEF_B + t),
                        (COEF_C + t)),
                        (COEF_D + multiply(COEF_E, t) + t2)),
                        COEF_F),
                        ((1 << 24) + multiply(COEF_G, t) +
                        multiply(COEF_H, t2)));
        if(flag) {
            if(neg) {
                return -((PI / 2L) - angle);
            }
            else {
                return ((PI / 2L) - angle);
            }
        }
        if(neg) {
            return -angle;
        }
        return angle;
    }

    /**
     * Calculates the inverse arctangent of the given two values.
     * In other words, finds the angle When the opposite side is y and the adjacent is x.
     * Takes the x and y seperately to solve the problem of division by zero.
     * Solves by finding the arctangent of y/x, but checks for negative inputs and x or y being zero.
     * <p/>
     * Note that the resulting angle is between -PI and PI.
     *
     * @param x the length of the triangle
     * @param y the height of the triangle
     * @return the arctan of y/x if valid
     */
    public static long atan2(long x, long y) {
        //On the x axis.
        if(y == 0) {
            // x comes first, unlike Math.atan2; the origin and the negative x axis both give PI.
            return (x > 0 ? 0 : PI);
        }
        if(x == 0) {
            //On the y axis.
            return (y > 0 ? (PI / 2L) : -(PI / 2L));
        }
        // For x < 0 the quotient's arctangent is in the wrong half-plane; adding or subtracting PI
        // keeps the result in -PI..PI.
        if(x < 0) {
            //Shift into the left half-plane by PI.
            return (y > 0 ? atanApprox(divide(y, x)) + PI : atanApprox(divide(y, x)) - PI);
        }
        else {
            return atanApprox(divide(y, x));
        }
    }

    /**
     * Converts a number in radians to a number in degrees.
     *
     * @param num the number to be converted to degrees
     * @return num expressed in degrees
     */
    public static long toDegrees(long num) {
        // num*180 scales by a plain integer and then the fixed-point division by PI follows; PI
        // gives 180.0. |num| must stay under 2^63/180.
        return divide(num *180, PI);
    }

    /* ---------------- Conversions ---------------- */

    /**
     * Rounds a fixed point number to the nearest integer.
     */
    public static int roundToInt(long l) {
        // Adds 0.5 and floors, so halves round up: 2.5 gives 3, -1.5 gives -1.
        return (int) ((l + 0x800000) >> 24);
    }
}
