/*
 * Turns an enumeration of token strings into an ExpressionNode tree by recursive descent, then
 * evaluates that tree through a result cache. parse must run first: it resets the static token
 * state and operandStack and primes the first token. parseSum then descends through parseTerm,
 * parseUnary, parsePower and parsePrimary down to parseNumber. Each level pushes its finished node
 * onto operandStack, and each *Rest method pops two nodes to combine them. Evaluation stores the
 * arguments in xValue and yValue, looks up the cache and, on a miss, evaluates rootNode; all of
 * this state is static and shared by every caller.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

/**
 * This class makes essential parser functions available to the application.
 * It turns a token enumeration into an expression tree and caches the
 * evaluated results.
 */
public final class ExpressionParser
{
    /**
     * A token's position in this array is its type number, used as the case labels below, so
     * inserting or reordering entries shifts every type; entries ending in '(' already include the
     * opening parenthesis of a function call.
     */
    public static final String[] tokens={
            "0",
            "1",
            "2",
            "3",
            "4",
            "5",
            "6",
            "7",
            "8",
            "9",
            ".",
            "+",
            "-",
            "*",
            "/",
            "%",
            "^",
            "(",
            ")",
            ";",
            "PI",
            "e",
            "RND",
            "LN2",
            "LN10",
            "LOG2E",
            "LOG10E",
            "SQRT2",
            "rnd",
            "x",
            "y",
            "ANS",
            "sqrt(",
            "cbrt(",
            "root(",
            "log10(",
            "log2(",
            "ln(",
            "log(",
            "exp(",
            "sin(",
            "cos(",
            "tan(",
            "asin(",
            "acos(",
            "atan(",
            "sinh(",
            "cosh(",
            "tanh(",
            "asinh(",
            "acosh(",
            "atanh(",
            "fac(",
            "P(",
            "C(",
            "abs(",
            "sgn(",
            "round(",
            "floor(",
            "ceil("
    };

    /**
     * Arguments of the latest evaluate or evaluateBinary call; evaluateBinary sets both, evaluate
     * sets yValue to null.
     */
    public static Real xValue,yValue;

    /**
     * Enumeration of tokens to be parsed.
     */
    private static Enumeration tsEnumeration;

    /**
     * String value of currently fetched token.
     */
    private static String tsToken;

    /**
     * Index of currently fetched token.
     */
    private static int tsType;

    /**
     * The result of the parsing process.
     */
    private static ExpressionNode rootNode;

    /**
     * Operand stack used for parsing.
     */
    private static Stack operandStack = new Stack();

    /**
     * Maps an argument key to the Real computed for it from the current rootNode; emptied on every
     * parse and by clearCache.
     */
    private static Hashtable expressionCache=new Hashtable();

    /**
     * Initialized nodes for the above constants.
     */
    private static final ExpressionNode
            piNode = new ExpressionNode(Real.PI),
            eNode = new ExpressionNode(Real.E),
            ln2Node = new ExpressionNode(Real.LN2),
            ln10Node = new ExpressionNode(Real.LN10),
            log2eNode = new ExpressionNode(Real.LOG2E),
            log10eNode = new ExpressionNode(Real.LOG10E),
            sqrt2Node = new ExpressionNode(Real.SQRT2),
            ansNode = new ExpressionNode(31),// 'ANS'
            xNode = new ExpressionNode(29),// 'x'
            yNode = new ExpressionNode(30),// 'y'
            rndNode = new ExpressionNode(28);// 'rnd'

    /**
     * Fetches the next token.
     */
    private static void nextToken() throws Exception
    {
        // check for available tokens
        if (!tsEnumeration.hasMoreElements())
        {
            // At the end of input the type becomes 100, which matches no case label and is not
            // below 10, so the digit loops in parseNumber stop and parse can tell that every token
            // was used.
            tsToken = "";
            tsType = 100;
        }
        else
        {
            tsToken = (String) tsEnumeration.nextElement();
            // Throws for a string not found in tokens, so an unknown token aborts parsing as soon
            // as it is fetched.
            tsType = tokenIndex(tsToken);
        }
    }

    /**
     * Compares with ==, that is by reference, so a token matches only when the enumeration yields
     * the same String instances as the tokens array holds (literals are interned); an equal string
     * built separately throws.
     */
    public static int tokenIndex(final String token) throws Exception
    {
        for (int t = 0; t < tokens.length; t++)
            if (token == tokens[t]) return t;

        throw new Exception("Unknown command");
    }

    /**
     * On a miss, evaluates rootNode and stores the result under id, so the key's hashCode and
     * equals decide which earlier calls count as the same arguments.
     */
    private static Real evaluateCached(final Object id)
    {
        Real result=(Real)expressionCache.get(id);

        if(result==null)
        {
            // Callers assign xValue and yValue before calling, so during this evaluation those
            // fields hold the arguments that belong to this key.
            result=evaluateRoot();
            
            // remove items from cache if it has grown too large
            if(expressionCache.size()>1500)
            {
                // Evicts up to 500 keys in Hashtable enumeration order, which follows hash buckets
                // rather than age; for example, 1501 entries drop to 1001, then the put makes
                // 1002.
                final Enumeration keys=expressionCache.keys();
                // remove 500 elements (one third)
                for(int i=0;i<500;i++)
                {
                    if(!keys.hasMoreElements())
                        break;
                    expressionCache.remove(keys.nextElement());
                }
            }

            // Stored after eviction, so the entry just computed can't be removed in the same call.
            expressionCache.put(id,result);
        }

        // return a copy
        return new Real(result);
    }

    /**
     * Keyed by an anonymous object holding Reals built from x and y; its hashCode sums theirs, and
     * a repeat call with equal x and y finds the cached result.
     */
    public static Real evaluateBinary(final Real x,final Real y)
    {
        // Set before the lookup so that a cache miss evaluates the tree with these arguments.
        xValue=x;
        yValue=y;
        return evaluateCached(new Object(){
            private Object arg1=new Real(x),arg2=new Real(y);
            public int hashCode(){
                return this.arg1.hashCode()+this.arg2.hashCode();
            }
            public boolean equals(Object o){
                // The anonymous type can't be named in a cast, so one key hands its two arguments
                // to the other key's equals as an Object array, and that branch compares them
                // pairwise.
                if(o instanceof Object[])
                    return this.arg1.equals(((Object[])o)[0])&&this.arg2.equals(((Object[])o)[1]);
                // another key of this kind compares its arguments with these
                return o!=null&&o.getClass()==getClass()&&o.equals(new Object[]{this.arg1,this.arg2});
            }
        });
    }

    /**
     * Single-argument results share the cache with binary ones. yValue is cleared so
     * nothing remains from an earlier binary call.
     */
    public static Real evaluate(final Real x)
    {
        xValue=x;
        yValue=null;
        // The key is a Real built from x, so equal x values share one cache entry.
        return evaluateCached(new Real(x));
    }

    public static Real evaluateRoot()
    {
        // rootNode is assigned only by parse; before the first successful parse it is null and
        // this throws NullPointerException.
        return rootNode.evaluate();
    }

    /**
     * Cached results are returned for repeated arguments whatever else has changed, so this is the
     * way to discard them after outside changes.
     */
    public static void clearCache()
    {
        expressionCache.clear();
    }

    /**
     * Parses a mathematical formula into the root node evaluated by
     * <code>evaluateRoot()</code>.
     *
     * @param tokenStream
     * Enumeration object of a list of tokens to be parsed.
     *
     * @exception Exception
     * If any issue occurs during the parsing process an exception is thrown.
     */
    public static void parse(final Enumeration tokenStream)
            throws Exception
    {
        // Cached values were computed from the previous rootNode, so they are dropped before the
        // new tree replaces it.
        clearCache();

        tsEnumeration = tokenStream;
        // Discards nodes left behind by an earlier parse that threw partway through.
        operandStack.removeAllElements();
        // Every parse method expects the current token to be fetched already and leaves the first
        // token it could not use in tsToken and tsType.
        nextToken();
        parseSum();
        // parseSum stops at the first token it cannot use, such as an unmatched ')', so any
        // leftover token makes the formula invalid.
        if (tsType != 100)// tokens left after the formula
            throw new Exception("Unexpected token");
        // A complete parse leaves its whole tree as the single node on the stack.
        rootNode = (ExpressionNode) operandStack.pop();
    }

    /**
     * Parser for a sum (Operator precedence: 4).
     */
    private static void parseSum() throws Exception
    {
        // A sum is a term followed by an optional tail of '+' or '-' operations.
        parseTerm();
        parseSumRest();
    }

    private static void parseSumRest() throws Exception
    {
        ExpressionNode lNode, rNode;

        switch (tsType)
        {
            // '+' recurses into parseSum, so a+b+c builds a+(b+c).
            case 11:// '+'
                nextToken();
                parseSum();
                // The right operand was pushed last, so it is popped first.
                rNode = (ExpressionNode) operandStack.pop();
                lNode = (ExpressionNode) operandStack.pop();
                operandStack.push(new ExpressionNode(11, lNode, rNode));
                break;

            // '-' takes only one term and then loops through parseSumRest, so 5-3-1 builds (5-3)-1
            // = 1; recursing as '+' does would give 5-(3-1) = 3.
            case 12:// '-'
                nextToken();
                parseTerm();
                rNode = (ExpressionNode) operandStack.pop();
                lNode = (ExpressionNode) operandStack.pop();
                operandStack.push(new ExpressionNode(12, lNode, rNode));

                // allow invocation on next operator
                parseSumRest();

            // Any other token ends the sum and is left for the caller.
            default:
                break;
        }
    }

    /**
     * Parser for a term (Operator precedence: 3).
     */
    private static void parseTerm() throws Exception
    {
        parseUnary();
        parseProductRest();
    }

    private static void parseProductRest() throws Exception
    {
        ExpressionNode lNode, rNode;

        switch (tsType)
        {
            // '*' recurses into parseTerm and nests to the right, as '+' does.
            case 13:// '*'
                nextToken();
                parseTerm();
                rNode = (ExpressionNode) operandStack.pop();
                lNode = (ExpressionNode) operandStack.pop();
                operandStack.push(new ExpressionNode(13, lNode, rNode));
                break;

            // '/' takes one unary operand and then loops, so 8/4/2 builds (8/4)/2 = 1 rather than
            // 8/(4/2) = 4.
            case 14:// '/'
                nextToken();
                parseUnary();
                rNode = (ExpressionNode) operandStack.pop();
                lNode = (ExpressionNode) operandStack.pop();
                operandStack.push(new ExpressionNode(14, lNode, rNode));
                parseProductRest();
                break;

            // implicit multiplication
            case 0:// '0'
            case 1:// '1'
            case 2:// '2'
            case 3:// '3'
            case 4:// '4'
            case 5:// '5'
            case 6:// '6'
            case 7:// '7'
            case 8:// '8'
            case 9:// '9'
            case 17:// '('
            case 20:// 'PI'
            case 21:// 'e'
            case 22:// 'RND'
            case 23:// 'LN2'
            case 24:// 'LN10'
            case 25:// 'LOG2E'
            case 26:// 'LOG10E'
            case 27:// 'SQRT2'
            case 28:// 'rnd'
            case 29:// 'x'
            case 30:// 'y'
            case 31:// 'ANS'
            case 32:// 'sqrt'
            case 33:// 'cbrt'
            case 34:// 'root'
            case 35:// 'log10'
            case 36:// 'log2'
            case 37:// 'ln'
            case 38:// 'log'
            case 39:// 'exp'
            case 40:// 'sin'
            case 41:// 'cos'
            case 42:// 'tan'
            case 43:// 'asin'
            case 44:// 'acos'
            case 45:// 'atan'
            case 46:// 'sinh'
            case 47:// 'cosh'
            case 48:// 'tanh'
            case 49:// 'asinh'
            case 50:// 'acosh'
            case 51:// 'atanh'
            case 52:// 'fac'
            case 53:// 'P'
            case 54:// 'C'
            case 55:// 'abs'
            case 56:// 'sgn'
            case 57:// 'round'
            case 58:// 'floor'
            case 59:// 'ceil'
                // The implicit product nests to the right, as '*' does.
                parseTerm();
                rNode = (ExpressionNode) operandStack.pop();
                lNode = (ExpressionNode) operandStack.pop();
                operandStack.push(new ExpressionNode(13, lNode, rNode));
                break;

            default:
                break;
        }
    }

    /**
     * Parser for a unary expression (Operator precedence: 2).
     */
    private static void parseUnary() throws Exception
    {
        // A unary is a power, optionally followed by '^' and another unary.
        parsePower();
        parsePowerRest();
    }

    private static void parsePowerRest() throws Exception
    {
        ExpressionNode lNode, rNode;

        switch (tsType)
        {
            // The exponent is parsed with parseUnary, so 2^3^2 builds 2^(3^2), and 2^-1 works
            // because parsePower handles the sign; since the sign is taken before '^', -2^2 builds
            // (-2)^2.
            case 16:// '^'
                nextToken();
                parseUnary();
                rNode = (ExpressionNode) operandStack.pop();
                lNode = (ExpressionNode) operandStack.pop();
                operandStack.push(new ExpressionNode(16, lNode, rNode));

            default:
                break;
        }
    }

    /**
     * Parser for a power expression (Operator precedence: 1).
     */
    private static void parsePower() throws Exception
    {
        ExpressionNode rNode;
        switch (tsType)
        {
            // Unary '+' only consumes the sign and parses what follows, adding no node.
            case 11:// '+'
                nextToken();
                parsePower();
                break;

            // Unary minus wraps its operand in a one-child node of type 12; signs recurse, so --x
            // becomes -(-x).
            case 12:// '-'
                nextToken();
                parsePower();
                rNode = (ExpressionNode) operandStack.pop();
                operandStack.push(new ExpressionNode(12, rNode));
                break;

            default:
                parsePrimary();
                break;
        }
    }

    /**
     * Parser for a primary expression (Operator precedence: 0).
     */
    private static void parsePrimary() throws Exception
    {
        ExpressionNode lNode, rNode;

        switch (tsType)
        {
            // The closing ')' is consumed if present but not required, so an unclosed '(' at the
            // end of input is accepted.
            case 17:// '('
                nextToken();
                parseSum();
                if (tsType == 18)// ')'
                    nextToken();
                break;

            case 20:// 'PI'
                nextToken();
                // Constants push shared node instances, so every occurrence points at the same
                // node.
                operandStack.push(piNode);
                break;

            case 21:// 'e'
                nextToken();
                operandStack.push(eNode);
                break;

            // RND gets a new Real filled by setRandom at parse time, and that value is fixed in
            // the tree; lowercase rnd instead pushes the shared type-28 node.
            case 22:// 'RND'
                nextToken();
                final Real rand=new Real();
                rand.setRandom();
                operandStack.push(new ExpressionNode(rand));
                break;

            case 23:// 'LN2'
                nextToken();
                operandStack.push(ln2Node);
                break;

            case 24:// 'LN10'
                nextToken();
                operandStack.push(ln10Node);
                break;

            case 25:// 'LOG2E'
                nextToken();
                operandStack.push(log2eNode);
                break;

            case 26:// 'LOG10E'
                nextToken();
                operandStack.push(log10eNode);
                break;

            case 27:// 'SQRT2'
                nextToken();
                operandStack.push(sqrt2Node);
                break;

            case 28:// 'rnd'
                nextToken();
                operandStack.push(rndNode);
                break;

            // x, y and ANS push shared nodes built from their token type rather than from a value.
            case 29:// 'x'
                nextToken();
                operandStack.push(xNode);
                break;

            case 30:// 'y'
                nextToken();
                operandStack.push(yNode);
                break;

            case 31:// 'ANS'
                nextToken();
                operandStack.push(ansNode);
                break;

            case 32:// 'sqrt'
            case 33:// 'cbrt'
            case 35:// 'log10'
            case 36:// 'log2'
            case 37:// 'ln'
            case 39:// 'exp'
            case 40:// 'sin'
            case 41:// 'cos'
            case 42:// 'tan'
            case 43:// 'asin'
            case 44:// 'acos'
            case 45:// 'atan'
            case 46:// 'sinh'
            case 47:// 'cosh'
            case 48:// 'tanh'
            case 49:// 'asinh'
            case 50:// 'acosh'
            case 51:// 'atanh'
            case 52:// 'fac'
            case 55:// 'abs'
            case 56:// 'sgn'
            case 57:// 'round'
            case 58:// 'floor'
            case 59:// 'ceil'
            {
                // The type is saved before nextToken overwrites tsType; because the function token
                // already includes '(', the argument starts right after it.
                final int type = tsType;
                nextToken();
                parseSum();
                // ')' is optional here too, so cos(x at the end of input parses as cos(x).
                if (tsType == 18)// ')'
                    nextToken();
                rNode = (ExpressionNode) operandStack.pop();
                operandStack.push(new ExpressionNode(type, rNode));
            }
            break;

            // Two-argument functions parse a first sum, an optional ';', and always a second sum;
            // the first becomes the left child and the second the right, as in root(arg;index).
            case 34:// 'root'
            case 38:// 'log'
            case 53:// 'P('
            case 54:// 'C('
            {
                final int type = tsType;
                nextToken();
                parseSum();
                if (tsType == 19)// ';'
                    nextToken();
                parseSum();
                if (tsType == 18)// ')'
                    nextToken();
                rNode = (ExpressionNode) operandStack.pop();
                lNode = (ExpressionNode) operandStack.pop();
                operandStack.push(new ExpressionNode(type, lNode, rNode));
            }
            break;

            default:
                // Any other token must start a number; parseNumber throws otherwise, which is how
                // a leading '*', a stray ')' or empty input are reported as "Expect a number".
                parseNumber();
                break;
        }
    }

    /**
     * Gathers consecutive digit tokens, an optional '.', and the digits after it into one string
     * for new Real; 12, 12. and .5 are accepted, while a lone '.' throws.
     */
    private static void parseNumber() throws Exception
    {
        StringBuffer numberBuffer;

        numberBuffer = new StringBuffer();
        // Types 0 to 9 are exactly the digit tokens, so this is true when the number starts with a
        // digit.
        boolean haveDigits = tsType < 10;

        while (tsType < 10)// '0' .. '9'
        {
            numberBuffer.append(tsToken);
            nextToken();
        }

        if (tsType == 10)// '.'
        {
            numberBuffer.append(tsToken);
            nextToken();
            if (!haveDigits && tsType >= 10)
                haveDigits = false;
            else
                haveDigits = true;

            while (tsType < 10)// '0' .. '9'
            {
                numberBuffer.append(tsToken);
                nextToken();
            }
        }

        if (!haveDigits)
            throw new Exception("Expect a number");

        operandStack.push(new ExpressionNode(new Real(numberBuffer.toString())));
    }
}
