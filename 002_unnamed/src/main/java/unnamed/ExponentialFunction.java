/*
 * Builds e raised to f + sqrt(f·f + 1) from the child expression, and evaluates by delegating to
 * that composed tree.
 */
package unnamed;

/**
 * pow(e, f(x) + sqrt(f(x) * f(x) + 1))
 */
public final class ExponentialFunction extends UnaryFunction {
  
  public ExponentialFunction(Function child) {
    super(new PowerFunction(Math.E, new Addition(child,
                    new Sqrt(new Addition(new Multiply(child, child), new Constant(1.0)))))); // child + sqrt(child * child + 1.0)
  }
  
  public final double evaluate(double x, double y) {
    return child.evaluate(x, y);
  }
}
