/*
 * Feeds token lists straight to ExpressionParser, without the plot screen's tokenizer, and
 * compares results with doubles. value parses and evaluates with x set; error returns the message
 * of the failure or null. The emulator is started once so OptionsForm can load, and the trig mode
 * is set back to radians after each test because it is static and would carry into the next one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/** The parser's precedence, functions, cache and error paths. Literals are interned, so they are the tokens themselves. */
public class ExpressionParserTest
{
    private static double value(final double x, final String... tokens) throws Exception
    {
        // The tree is kept in the parser's static state, so evaluate runs the list parsed last.
        ExpressionParser.parse(java.util.Collections.enumeration(Arrays.asList(tokens)));
        final Real arg = new Real();
        arg.assign(x);
        return ExpressionParser.evaluate(arg).toDouble();
    }

    private static String error(final String... tokens)
    {
        try
        {
            value(0, tokens);
        }
        catch (Exception e)
        {
            return e.getMessage();
        }
        // Null when the tokens parse and evaluate without an exception.
        return null;
    }

    /** OptionsForm (the trig mode) needs the emulator's device. */
    @BeforeClass
    public static void start() throws Exception
    {
        // A new temporary home, so the run starts without stored settings from an earlier one.
        System.setProperty("user.home", Files.createTempDirectory("xcalc").toFile().getPath());
        Headless.main(new String[] { "--device", "standin.device.QueueSafeDevice", "--appclassloader", "system", "XCalc" });
    }

    @After
    public void radian()
    {
        OptionsForm.trigMode = 0;
    }

    @Test
    public void precedence() throws Exception
    {
        // With x 3 this is (-3)^2 = 9.
        assertEquals(9, value(3, "-", "x", "^", "2"), 0);// the sign binds tighter than ^
        // Right-associative: 2^(3^2) = 2^9 = 512, not 8^2 = 64.
        assertEquals(512, value(0, "2", "^", "3", "^", "2"), 0);
        assertEquals(14, value(0, "2", "+", "3", "*", "4"), 0);
        // Left-associative: (10 - 2) - 3 = 5; the separate digits 1 and 0 make 10.
        assertEquals(5, value(0, "1", "0", "-", "2", "-", "3"), 0);
        assertEquals(2, value(0, "8", "/", "2", "/", "2"), 0);
        assertEquals(7, value(0, "1", "0", "-", "2", "+", "-", "1"), 0);
        // With x 3: 2 * 9 * 2 = 36.
        assertEquals(36, value(3, "2", "x", "^", "2", "(", "1", "+", "1"), 0);// implicit *, optional )
        assertEquals(0.5, value(0, "2", "^", "-", "1"), 0);
        assertEquals(12.5, value(0, "1", "2", ".", "5"), 0);
    }

    @Test
    public void functionsAndTrigModes() throws Exception
    {
        // The digits 2 and 7 make 27, whose cube root is 3.
        assertEquals(3, value(0, "root(", "2", "7", ";", "3", ")"), 1e-12);
        assertEquals(-2, value(0, "cbrt(", "-", "8"), 1e-12);
        assertEquals(3, value(0, "log(", "8", ";", "2"), 1e-12);
        assertEquals(120, value(0, "fac(", "5"), 0);
        assertEquals(20, value(0, "P(", "5", ";", "2"), 0);
        assertEquals(10, value(0, "C(", "5", ";", "2"), 0);
        assertEquals(-1, value(-3, "sgn(", "x"), 0);
        assertEquals(1, value(0, "sin(", "PI", "/", "2"), 1e-12);
        OptionsForm.trigMode = 1;
        // In degree mode sin 90 = 1, and asin 1 gives 90 back.
        assertEquals(1, value(90, "sin(", "x"), 1e-12);
        assertEquals(90, value(1, "asin(", "x"), 1e-12);
        OptionsForm.trigMode = 2;
        assertEquals(1, value(100, "sin(", "x"), 1e-12);
    }

    @Test
    public void cacheKeysByArguments() throws Exception
    {
        final double r = value(1, "rnd");
        final Real one = new Real("1");
        // The same argument returns the cached random value; after clearCache a new one is drawn.
        assertEquals(r, ExpressionParser.evaluate(one).toDouble(), 0);
        ExpressionParser.clearCache();
        assertTrue(r != ExpressionParser.evaluate(one).toDouble());

        ExpressionParser.parse(java.util.Collections.enumeration(Arrays.asList("x", "-", "y")));
        final Real two = new Real("2");
        // x - y with x 1 and y 2 gives -1, and with the arguments swapped 1, so both arguments and
        // their order form the cache key.
        assertEquals(-1, ExpressionParser.evaluateBinary(one, two).toDouble(), 0);
        assertEquals(1, ExpressionParser.evaluateBinary(two, one).toDouble(), 0);
    }

    @Test
    public void errors()
    {
        assertEquals("Expect a number", error("2", "+"));
        assertEquals("Expect a number", error("."));
        assertEquals("Expect a number", error(")"));
        // A new String is not the same object as the token x, and the parser refuses it.
        assertEquals("Unknown command", error(new String("x")));
    }

    @Test
    public void tokensLeftAfterTheFormulaAreRefused()
    {
        // Tokens after a complete formula are refused rather than ignored.
        assertEquals("Unexpected token", error("5", "%", "2"));
        assertEquals("Unexpected token", error("2", ")", "3"));
    }
}
