/*
 * Calls the parser's static entry points directly, with no UI involved. at() evaluates one
 * expression at a given x, and error() returns the text of the first ParseException. Other tests
 * check the evaluated numbers, the type of equation each input string becomes, and the exact
 * English error messages.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The parser's rules and error paths, and the evaluator's solvers. */
public class ParserTest {
	@BeforeClass
	public static void english() {
		// Error messages are built from the loaded strings; the Viewport range is used by
		// VerticalLine points.
		new EnglishLocale().loadStrings();
		Viewport.yMin = -10;
		Viewport.yMax = 10;
	}

	private static double at(String expression, double x) {
		return ExpressionParser.parseExpression(expression).evaluate(x, 0);
	}

	private static String error(String... equations) {
		try {
			ExpressionParser.parseEquations(equations);
		} catch (ParseException e) {
			return e.getMessage();
		}
		// Fails when every equation parses, showing the last one.
		throw new AssertionError("parsed: " + equations[equations.length - 1]);
	}

	@Test
	public void operatorsBindAndAssociateByTheirRules() {
		assertEquals(14, at("2+3*4", 0), 0);
		// 2^3^2 is 512 = 2^9, so powers group from the right; 3-2-1 = 0 and 8/2/2 = 2 group from
		// the left.
		assertEquals(512, at("2^3^2", 0), 0);
		assertEquals(0, at("3-2-1", 0), 0);
		assertEquals(2, at("8/2/2", 0), 0);
		assertEquals(2, at("-3+5", 0), 0);
		assertEquals(20, at("(2+3)*4", 0), 0);
		assertEquals(1, at("7%3", 0), 0);
		assertEquals(120, at("5!", 0), 0);
	}

	@Test
	public void writesMultiplicationWhereItIsLeftOut() {
		assertEquals(2 * Math.PI, at("2pi", 0), 1e-12);
		assertEquals(6, at("2(3)", 0), 0);
		assertEquals(6, at("(2)(3)", 0), 0);
		assertEquals(6, at("3x", 2), 0);
		assertEquals(2 * Math.PI, at("pix", 2), 1e-12);
		assertEquals(Math.PI / 2, at("xsin(x)", Math.PI / 2), 1e-12);
		// Cutting off "Y=" leaves sqrt(16)+X^3; with x = 2, that is 4 + 8 = 12, and the capital X
		// is read as x.
		assertEquals(12, at("Y=sqrt(16)+X^3".substring(2), 2), 0);
	}

	@Test
	public void evaluatesFunctionsAndConstants() {
		assertEquals(2, at("log(100)", 0), 1e-4);
		assertEquals(1, at("ln(e)", 0), 1e-4);
		assertEquals(3, at("abs(-3)", 0), 0);
		assertEquals(2, at("floor(2.7)", 0) + at("ceil(1.2)", 0) - at("round(2.4)", 0), 0);
		assertEquals(0.25, at("frac(2.25)", 0), 1e-12);
		assertEquals(Math.PI / 2, at("asin(1)", 0), 1e-3);
		assertEquals(Math.PI / 6, at("asin(0.5)", 0), 1e-3);
		assertEquals(0, at("acos(1)", 0), 1e-3);
		assertEquals(Math.PI / 4, at("atan(1)", 0), 1e-3);
		assertTrue(Double.isNaN(at("asin(2)", 0)));
		assertEquals(Math.sinh(1), at("sinh(1)", 0), 1e-9);
		assertEquals(Math.cosh(1), at("cosh(1)", 0), 1e-9);
		assertEquals(Math.tanh(1), at("tanh(1)", 0), 1e-9);
		assertEquals(Math.log(1 + Math.sqrt(2)), at("asinh(1)", 0), 1e-4);
		assertEquals(Math.log(2 + Math.sqrt(3)), at("acosh(2)", 0), 1e-4);
		assertEquals(0.5 * Math.log(3), at("atanh(0.5)", 0), 1e-4);
		assertEquals(10, at("C(5,2)", 0), 0);
		assertEquals(20, at("P(5,2)", 0), 0);
		assertEquals(6, at("D(x^2)", 3), 1e-6);
		assertEquals(4.5, at("I(x)", 3), 1e-6);
		assertEquals(4, at("I(1,x)", 3), 1e-6);
		assertEquals(2, at("I(0,2,x)", 7), 1e-6);
		assertEquals(6.02214179e23, at("a", 0), 0);
	}

	@Test
	public void tellsEachKindOfEquationApart() {
		// Each string becomes a different kind of equation, and the empty string gives null.
		Equation[] e = ExpressionParser.parseEquations(new String[] {"y=x^2", "x=3", "x=y^2", "x^2+y^2=25",
				"x=t;y=2t", "r=3", "y=f(1)+1", ""});
		assertEquals(9, ((RealFunction) e[0]).valueAt(3), 0);
		assertEquals(3, ((VerticalLine) e[1]).pointAt(0.5).getX(), 0);
		// x=y^2 is read as y of x, so at 4 it gives 2; the circle gives 4 at x = 3 and NaN outside
		// its radius.
		assertEquals(2, ((RealFunction) e[2]).valueAt(4), 1e-4);
		assertEquals(4, ((RealFunction) e[3]).valueAt(3), 1e-4);
		assertTrue(Double.isNaN(((RealFunction) e[3]).valueAt(6)));
		assertEquals(4, ((ParametricCurve) e[4]).pointAt(2).getY(), 0);
		assertEquals(-3, ((PolarCurve) e[5]).pointAt(Math.PI).getX(), 1e-12);
		// f(1) is the first equation at the same x: 9 + 1 = 10 at x = 3.
		assertEquals(10, ((RealFunction) e[6]).valueAt(3), 0);
		assertNull(e[7]);
	}

	@Test
	public void namesTheFaultAndTheEquation() {
		assertEquals("Error in equation 1: Invalid brackets: (x", error("y=(x"));
		assertEquals("Error in equation 1: Invalid number of parameters: c(1)", error("y=C(1)"));
		assertEquals("Error in equation 2: You can only refer to previous equations: f(2)", error("y=x", "y=f(2)"));
		assertEquals("Error in equation 1: Invalid reference to other equation: f(0)", error("y=f(0)"));
		assertEquals("Error in equation 1: The right term of the equation cannot contain x", error("x=3x"));
		assertEquals("Error in equation 1: Parametric equations should be of the form \"x=t;y=t\".", error("x=t;z=t"));
		assertEquals("Error in equation 1: Invalid part: $", error("y=x$"));
	}

	@Test
	public void namesAParametricEquationCutShortAfterTheSemicolon() {
		assertEquals("Error in equation 1: Parametric equations should be of the form \"x=t;y=t\".", error("x=t+1;y"));
	}

	@Test(expected = EvaluationException.class)
	public void bisectionWithoutASignChangeFails() {
		// x^2+1 is positive on the whole interval -1..1, so there is no sign change to bisect.
		MathUtils.bisect(ExpressionParser.parseExpression("x^2+1"), -1, 1, 0.001);
	}
}
