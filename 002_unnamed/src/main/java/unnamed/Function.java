package unnamed;

/**
 * This class represents a generic mathematical operation.
 */
public abstract class Function {
    
    /**
     * Every node is evaluated with both arguments, even when it uses only one.
     */
    public abstract double evaluate(double xValue, double yValue);
    
    
    public Function[] children() {
        // Leaves have no children, which ends the containsType recursion.
        return new Function[0];
    }
    
    
    public boolean dependsOnY() {
        return false;
    }
    
    
    public final boolean containsType(Class type) {
        // True when this node's class is the given type or a subclass of it. Otherwise the
        // children are searched depth-first.
        if (type.isAssignableFrom(this.getClass())) {
            return true;
        }
        Function[] children = children();
        for (int i = 0; i < children.length; i++) {
            if (children[i].containsType(type)) {
                return true;
            }
        }
        return false;
    }
}
