/*
 * Leaf expression node that returns its y argument and reports that it depends on y.
 */
package unnamed;

/**
 * Represents the y variable.
 */
public class YFunction extends Function {
    
    public final double evaluate(double x, double y) {
        return y;
    }
    
    
    public final boolean dependsOnY() {
        return true;
    }
}
