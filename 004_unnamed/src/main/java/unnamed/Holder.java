/*
 * Mutable record tying a CanvasImage target to a label and a position, initially zero.
 */
package unnamed;

final class Holder {

    CanvasImage target;
    String label;
    int position = 0;

}
