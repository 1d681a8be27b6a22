package unnamed;

/**
 * This class represents a mathematical operation with only one child as input.
 */
public abstract class UnaryFunction extends Function {
    
    protected Function child;
    
    
    public UnaryFunction(Function child) {
        this.child = child;
    }
    
    
    public Function[] children() {
        // Exposes the single child so that containsType can recurse into it.
        return new Function[] {child};
    }
    
    
    public boolean dependsOnY() {
        // A unary node depends on y exactly when its child does.
        return child.dependsOnY();
    }
}
