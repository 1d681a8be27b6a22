/**
 * A node of the tree that ExpressionParser builds: a constant, a variable, or an operation on one or
 * two operands. Type codes are indices into ExpressionParser.tokens; a constant has type -1.
 */
public final class ExpressionNode
{
    /**
     * The last result of an expression without variables, read by 'ANS'.
     */
    public static Real ans = new Real();

    /**
     * Half a turn in each trig mode of OptionsForm (radian, degree, grad).
     */
    private static final Real[] halfTurn = { Real.PI, new Real("180"), new Real("200") };

    /**
     * Index into ExpressionParser.tokens, or -1 for a constant; it picks the branch in evaluate.
     */
    private final int type;
    private final Real value;
    /**
     * right is null for one-operand operations, and both are null for constants and variables.
     */
    private final ExpressionNode left, right;

    public ExpressionNode(final Real value)
    {
        this(-1, value, null, null);
    }

    public ExpressionNode(final int type)
    {
        this(type, null, null, null);
    }

    public ExpressionNode(final int type, final ExpressionNode operand)
    {
        this(type, null, operand, null);
    }

    public ExpressionNode(final int type, final ExpressionNode left, final ExpressionNode right)
    {
        this(type, null, left, right);
    }

    private ExpressionNode(final int type, final Real value, final ExpressionNode left, final ExpressionNode right)
    {
        this.type = type;
        this.value = value;
        this.left = left;
        this.right = right;
    }

    /**
     * Returns a new Real that the caller may change; constant and variable nodes are shared.
     */
    public Real evaluate()
    {
        // Leaf nodes have no operands, so they must return before left is read.
        switch (type)
        {
            case -1:
                // A copy, because callers change the result in place.
                return new Real(value);
            case 28:// 'rnd'
                final Real r = new Real();
                // A new random value on every evaluation of this node.
                r.setRandom();
                return r;
            case 29:// 'x'
                return variable(ExpressionParser.xValue);
            case 30:// 'y'
                return variable(ExpressionParser.yValue);
            case 31:// 'ANS'
                return new Real(ans);
        }

        // a is always a fresh Real, so each operation below changes it in place and it is returned
        // as the result.
        final Real a = left.evaluate();
        if (right != null)
        {
            final Real b = right.evaluate();
            switch (type)
            {
                case 11: a.add(b); break;
                case 12: a.sub(b); break;
                case 13: a.mul(b); break;
                case 14: a.div(b); break;
                case 16: a.pow(b); break;
                case 34: a.nroot(b); break;// root(arg;index)
                // Change of base, e.g. log(8;2) = ln 8 / ln 2 = 2.079 / 0.693 = 3.
                case 38: a.ln(); b.ln(); a.div(b); break;// log(arg;base)
                case 53:// P(n;r) = n!/(n-r)!
                {
                    // d becomes (n-r)!, e.g. P(5;2) = 5! / 3! = 120 / 6 = 20.
                    final Real d = new Real(a);
                    d.sub(b);
                    d.fact();
                    a.fact();
                    a.div(d);
                }
                break;
                case 54:// C(n;k) = n!/(k!(n-k)!)
                {
                    // d becomes (n-k)! * k!, e.g. C(5;2) = 120 / (6 * 2) = 10.
                    final Real d = new Real(a);
                    d.sub(b);
                    d.fact();
                    b.fact();
                    d.mul(b);
                    a.fact();
                    a.div(d);
                }
                break;
            }
            return a;
        }

        // Code 12 is also subtraction above; with no right operand it means negation here.
        switch (type)
        {
            case 12: a.neg(); break;
            case 32: a.sqrt(); break;
            case 33: a.cbrt(); break;
            case 35: a.log10(); break;
            // e.g. 8 gives ln 8 / ln 2 = 3.
            case 36: a.ln(); a.div(Real.LN2); break;// log2
            case 37: a.ln(); break;
            case 39: a.exp(); break;
            // Arguments are in the user's trig mode and are converted before the call.
            case 40: toRadians(a); a.sin(); break;
            case 41: toRadians(a); a.cos(); break;
            case 42: toRadians(a); a.tan(); break;
            // The inverse functions give radians, which are converted back to the trig mode after
            // the call.
            case 43: a.asin(); fromRadians(a); break;
            case 44: a.acos(); fromRadians(a); break;
            case 45: a.atan(); fromRadians(a); break;
            case 46: a.sinh(); break;
            case 47: a.cosh(); break;
            case 48: a.tanh(); break;
            case 49: a.asinh(); break;
            case 50: a.acosh(); break;
            case 51: a.atanh(); break;
            case 52: a.fact(); break;
            case 55: a.abs(); break;
            case 56: a.sgn(); break;
            case 57: a.round(); break;
            case 58: a.floor(); break;
            case 59: a.ceil(); break;
        }
        return a;
    }

    /**
     * A variable that is not set (y while only x is given) counts as 0.
     */
    private static Real variable(final Real v)
    {
        // A copy, so the caller's changes never reach the parser's variable.
        return v == null ? new Real() : new Real(v);
    }

    private static void toRadians(final Real a)
    {
        // Mode 0 is radians and needs no change; otherwise a * PI / halfTurn, e.g. 90 in degree
        // mode gives 90 * PI / 180 = PI/2.
        if (OptionsForm.trigMode != 0)
        {
            a.mul(Real.PI);
            a.div(halfTurn[OptionsForm.trigMode]);
        }
    }

    private static void fromRadians(final Real a)
    {
        if (OptionsForm.trigMode != 0)
        {
            // The inverse of toRadians, e.g. PI/2 in grad mode gives PI/2 * 200 / PI = 100.
            a.mul(halfTurn[OptionsForm.trigMode]);
            a.div(Real.PI);
        }
    }
}
