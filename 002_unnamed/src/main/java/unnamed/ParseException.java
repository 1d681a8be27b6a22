/*
 * Carries a parse error message up through the parser, which can attach the failing part and the
 * equation number while the exception passes. getMessage puts them together only when it is asked,
 * so later setters still change the text.
 */
package unnamed;

/**
 * An equation that can't be read. The message tells what is wrong, the part it was found in and
 * the number of the equation.
 */
public class ParseException extends RuntimeException {
    private String expression;
    private int equationNumber;

    public ParseException(String message) {
        super(message);
    }

    public final void setEquationNumber(int equationNumber) {
        this.equationNumber = equationNumber;
    }

    /** Only the innermost part that failed is named. */
    public final boolean needsExpression() {
        return expression == null;
    }

    public final void setExpression(String expression) {
        this.expression = expression;
    }

    public String getMessage() {
        String message = super.getMessage();
        // The part is added only when the message doesn't already quote it. Example: message
        // "Invalid brackets" and part "(x" give "Invalid brackets: (x". A message that is itself
        // inside the part, such as "$" in "y=x$", becomes "Invalid part: $".
        if (expression != null && message.indexOf(expression) < 0) {
            // a part that no rule reads is its own message
            message = expression.indexOf(message) >= 0 ? Strings.invalidPart + ": " + message : message + ": " + expression;
        }
        // Zero, the default, means no equation was set and no prefix is added; the English tests
        // expect "Error in equation 1: ...".
        return equationNumber > 0 ? Strings.equationError + " " + equationNumber + ": " + message : message;
    }
}
