package unnamed;

/**
 * A binary operation function.
 */
public abstract class BinaryOperation extends UnaryFunction {
    /** The right-hand operand of the binary operation. */
	protected Function rightOperand;

    /**
     * Creates a new binary operation with the given left-hand and right-hand operands.
     * @param leftHand The left-hand operand.
     * @param rightHand The right-hand operand.
     */
    public BinaryOperation(Function leftHand, Function rightHand) {
		// The left operand is stored as the inherited child, so code that reads child sees the
		// left-hand side.
		super(leftHand);
		this.rightOperand = rightHand;
	}

	/**
	 * The order is always left then right.
	 */
	public final Function[] children() {
		return new Function[] {child, rightOperand};
	}

	/**
	 * True if either operand depends on y.
	 */
	public final boolean dependsOnY() {
		return child.dependsOnY() || rightOperand.dependsOnY();
	}
}
