/*
 * The exception is unchecked, so evaluation code can throw it and callers such as ArcSine can
 * catch it without declaring it.
 */
package unnamed;

/**
 * A value that can't be found, e.g. a root in an interval without a sign change.
 */
public class EvaluationException extends RuntimeException {
    public EvaluationException(String message) {
        super(message);
    }
}
