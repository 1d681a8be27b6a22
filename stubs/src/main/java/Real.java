import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Random;

/**
 * Stand-in for the number class that 005_part (XCalc) computes with, which no registry serves.
 * Written from its callers (ExpressionParser, ExpressionNode, PlotCanvas): a mutable number register
 * holding a double, with only the members they call. Each operation changes this value in place.
 */
public final class Real
{
    public static final Real PI = new Real(Math.PI), E = new Real(Math.E), LN2 = new Real(Math.log(2)),
            LN10 = new Real(Math.log(10)), LOG2E = new Real(1 / Math.log(2)), LOG10E = new Real(1 / Math.log(10)),
            SQRT2 = new Real(Math.sqrt(2));

    private static final Random random = new Random();

    private double value;

    private Real(double value)
    {
        this.value = value;
    }

    public Real()
    {
    }

    public Real(Real other)
    {
        value = other.value;
    }

    /** A decimal literal such as "12.5", ".5" or "5.". */
    public Real(String text)
    {
        value = Double.parseDouble(text);
    }

    /** A random value in [0, 1). */
    public void setRandom()
    {
        value = random.nextDouble();
    }

    public void assign(double d)
    {
        value = d;
    }

    public double toDouble()
    {
        return value;
    }

    public boolean equals(Object o)
    {
        return o instanceof Real && Double.doubleToLongBits(((Real) o).value) == Double.doubleToLongBits(value);
    }

    public int hashCode()
    {
        long bits = Double.doubleToLongBits(value);
        return (int) (bits ^ (bits >>> 32));
    }

    /** At most 12 significant digits, in plain notation for everyday magnitudes. */
    public String toString()
    {
        if (Double.isNaN(value) || Double.isInfinite(value))
            return Double.toString(value);
        BigDecimal d = new BigDecimal(value).round(new MathContext(12)).stripTrailingZeros();
        double a = Math.abs(value);
        return a != 0 && (a >= 1e12 || a < 1e-6) ? d.toString() : d.toPlainString();
    }

    public void add(Real r) { value += r.value; }
    public void sub(Real r) { value -= r.value; }
    public void mul(Real r) { value *= r.value; }
    public void div(Real r) { value /= r.value; }
    public void pow(Real r) { value = Math.pow(value, r.value); }
    public void neg() { value = -value; }
    public void abs() { value = Math.abs(value); }
    public void sqrt() { value = Math.sqrt(value); }
    public void cbrt() { value = Math.cbrt(value); }
    public void ln() { value = Math.log(value); }
    public void log10() { value = Math.log10(value); }
    public void exp() { value = Math.exp(value); }
    public void sin() { value = Math.sin(value); }
    public void cos() { value = Math.cos(value); }
    public void tan() { value = Math.tan(value); }
    public void asin() { value = Math.asin(value); }
    public void acos() { value = Math.acos(value); }
    public void atan() { value = Math.atan(value); }
    public void sinh() { value = Math.sinh(value); }
    public void cosh() { value = Math.cosh(value); }
    public void tanh() { value = Math.tanh(value); }
    public void asinh() { value = (value < 0 ? -1 : 1) * Math.log(Math.abs(value) + Math.sqrt(value * value + 1)); }
    public void acosh() { value = Math.log(value + Math.sqrt(value * value - 1)); }
    public void atanh() { value = 0.5 * Math.log((1 + value) / (1 - value)); }
    public void floor() { value = Math.floor(value); }
    public void ceil() { value = Math.ceil(value); }
    public void round() { value = Math.floor(value + 0.5); }

    /** 1, 0 or -1 by the sign of the value. */
    public void sgn() { value = value > 0 ? 1 : value < 0 ? -1 : value; }

    /** The n-th root; an odd root of a negative value is negative. */
    public void nroot(Real n)
    {
        if (value < 0 && Math.abs(n.value % 2) == 1)
            value = -Math.pow(-value, 1 / n.value);
        else
            value = Math.pow(value, 1 / n.value);
    }

    /** n! for a whole n >= 0; NaN for any other value. */
    public void fact()
    {
        if (value < 0 || value != Math.floor(value))
            value = Double.NaN;
        else
        {
            double f = 1;
            for (int i = 2; i <= value && f != Double.POSITIVE_INFINITY; i++)
                f *= i;
            value = f;
        }
    }
}
