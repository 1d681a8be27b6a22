package unnamed;

/**
 * The adapter of the internal Function class to the RealFunction
 * class.
 */
public final class FunctionAdapter extends RealFunction {
    
    private Function function;
    
    
    public FunctionAdapter(Function function) {
        this.function = function;
    }
    
    
    public final double valueAt(double x) {
        // The second argument is always 0, so y-dependent expressions are evaluated at y = 0.
        return function.evaluate(x, 0);
    }
    
    
    public final Function toExpression() {
        return function;
    }
}
