/*
 * Finds notable points on the plotted real functions and lets the user step through them or tap
 * one: roots, extrema, inflection points, pairwise intersections, y-axis crossings and margin
 * points. lock runs findPoints, keeps the list and freezes it. While the view is locked, drawGraph
 * draws the graph above an information panel for the selected point, and scheduleRepaint
 * recomputes the list whenever the view changes. The static running flag lets another thread stop
 * the scan loops early. Search failures become exceptions that carry a message, and so does an
 * empty result.
 */
package unnamed;

import graph.GraphViewer;
import graph.ProgressAlert;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class ExtremaView extends GraphCanvas {
    
    
    /**
     * Shared by every instance. Setting it false makes the loops in findPoints stop at their next
     * check. scheduleRepaint sets it back to true before it recomputes.
     */
    private static volatile boolean running = true;
    /**
     * Becomes true only after computePoints returns, so a failed search leaves it unchanged.
     * drawGraph clears it when there are no points to show.
     */
    private boolean locked = false;
    private Vector points;
    
    /**
     * Index into points. It is kept in range by the modulo steps and reset to the middle of the
     * list on each recompute.
     */
    private int selectedIndex = 0;
    
    /**
     * Text column for the panel: 10 when the graph canvas reports neither pointer nor
     * pointer-motion events, 50 otherwise. It is evaluated once, at class initialisation, so
     * GraphViewer.graphCanvas must already exist by then.
     */
    private final static int labelX = !GraphViewer.graphCanvas.hasPointerEvents() && !GraphViewer.graphCanvas.hasPointerMotionEvents() ? 10 : 50;
    
    // remember the canvas height when painting with the extrema mode
    private int canvasHeight;
    
    /**
     * Both stay 0 until a draw with the panel enabled. After that they keep the values from the
     * most recent such draw, and applyPanelOffset and selectNearest read them.
     */
    private int panelHeight;
    private int panelY;
    
    
    public ExtremaView(GraphSettings settings, int width, int height) {
        super(settings, width, height);
        canvasHeight = height;
    }
    
    
    /**
     * computePoints throws when the search fails or finds nothing, and in that case locked is not
     * set.
     */
    public final void lock(ProgressAlert alert) {
        computePoints(alert);
        locked = true;
    }
    
    
    public final void unlock() {
        locked = false;
        points = null;
    }
    
    
    public final boolean isLocked() {
        return locked;
    }
    
    
    /**
     * When unlocked, this runs a fresh search on every call and does not store the result or touch
     * the selection.
     */
    public final Vector getPoints(ProgressAlert alert) {
        if (locked) {
            return points;
        } else {
            return findPoints(alert);
        }
    }
    
    
    private void computePoints(ProgressAlert alert) {
        points = findPoints(alert);
        // Starts at the middle entry, for example index 3 of 7. findPoints throws rather than
        // return an empty list, so the index is always valid here.
        selectedIndex = points.size() / 2;
    }
    
    
    public final void nextPoint() {
        if (points != null && points.size() != 0) {
            // Wraps forward: with 4 points, index 3 moves to 0.
            selectedIndex = (selectedIndex + 1) % points.size();
        }
    }
    
    
    public final void previousPoint() {
        if (points != null && points.size() != 0) {
            // Adding size before the modulo keeps the result non-negative, because Java's % keeps
            // the sign of the dividend. With 4 points, index 0 gives (0 - 1 + 4) % 4 = 3.
            selectedIndex = (selectedIndex - 1 + points.size()) % points.size();
        }
    }
    
    
    public final void drawGraph(Graphics graphics) {
        if (locked && points != null && points.size() != 0) {
            if (Settings.showPointPanel) {
                // Three text rows plus 16 pixels of padding, for example 16 + 3·12 = 52 for a
                // 12-pixel font. Without a font it falls back to 100.
                panelHeight = font == null ? 100 : 16 + 3 * font.getHeight();
                canvasHeight = getHeight();
                panelY = canvasHeight - panelHeight;
                
                // Shrinks the mapped height so the superclass fits the whole graph above the
                // panel. restoreOffset undoes this once painting is done.
                applyPanelOffset();
                // The graph is drawn off-screen into an image cut short by the panel height, then
                // copied to the top-left corner. This leaves the bottom strip free for the panel.
                Image image = Image.createImage(graphics.getClipWidth(),
                        graphics.getClipHeight() - panelHeight);
                super.drawGraph(image.getGraphics());
                graphics.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
                // After a cancelled draw, only the panel background is painted, without the marker
                // or the text.
                if (!isCancelled()) {
                    drawSelectedPoint(graphics);
                } else {
                    drawPanelBackground(graphics);
                }
                restoreOffset();
            } else {
                super.drawGraph(graphics);
                if (!isCancelled()) {
                    drawSelectedPoint(graphics);
                }
            }
        } else {
            // Reached when the view is unlocked or has no points. It falls back to the plain graph
            // and leaves the view unlocked.
            locked = false;
            super.drawGraph(graphics);
        }
    }
    
    
    private void restoreOffset() {
        setHeight(canvasHeight);
    }
    
    
    /**
     * Uses the panelHeight from the last panel draw. Before any such draw it is 0, which leaves
     * the height unchanged.
     */
    private void applyPanelOffset() {
        setHeight(canvasHeight - panelHeight);
    }
    
    
    /**
     * Paints into a new image of the requested size, stores it in the snapshot and then passes it
     * to setImage.
     */
    public final void renderToImage(Snapshot snapshot, int width, int height) {
        // Set before painting because drawGraph places the labels from canvasHeight.
        canvasHeight = height;
        snapshot.image = Image.createImage(width, height);
        drawGraph(snapshot.image.getGraphics());
        setImage(snapshot.image);
    }
    
    
    /**
     * Draws a 12-pixel circle around the point and dotted guides to the y-axis column and the
     * x-axis row, then the panel. The three text rows are bottom-anchored at canvasHeight - 12 -
     * 2h, canvasHeight - 8 - h and canvasHeight - 4. With a height of 240 and h = 12, they sit at
     * 204, 220 and 236, inside a panel that starts at 188.
     */
    private void drawSelectedPoint(Graphics graphics) {
        if (points != null && points.size() > 0) {
            final CriticalPoint point = ((CriticalPoint) points.elementAt(selectedIndex));
            
            graphics.setColor(getForegroundColor().toRgb());
            final int x = xToPixel(point.getX());
            final int y = yToPixel(point.getY());
            graphics.drawArc(x - 6, y - 6, 12, 12, 0, 360);
            // The stroke is switched back to SOLID after the two guides so that later drawing on
            // the same Graphics is not dotted.
            graphics.setStrokeStyle(Graphics.DOTTED);
            graphics.drawLine(yAxisColumn(), y, x, y);
            graphics.drawLine(x, y, x, xAxisRow());
            graphics.setStrokeStyle(Graphics.SOLID);
            
            // Painted after the guides, so the panel covers any part of them that reaches into it.
            drawPanelBackground(graphics);
            
            graphics.setColor(point.getColor().toRgb());
            graphics.drawString(
                    Strings.functionLabel + point.getIndexText() +
                    ": " + point.getName(), labelX, canvasHeight - 12 - (2 * font.getHeight()),
                    Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawString("x = " + point.getX(), labelX, canvasHeight - 8 - font.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawString("y = " + point.getY(), labelX, canvasHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
        }
    }
    
    
    /**
     * Fills from panelY downward with the background colour, then draws a separator line in the
     * foreground colour along the top edge.
     */
    private void drawPanelBackground(Graphics graphics) {
        final int width = graphics.getClipWidth();
        graphics.setColor(getBackgroundColor().toRgb());
        graphics.fillRect(0, panelY, width, panelY);
        graphics.setColor(getForegroundColor().toRgb());
        graphics.drawLine(0, panelY, width, panelY);
    }
    
    
    /**
     * While locked, a view change (range or zoom) recomputes the points without a progress alert.
     * If that fails, for example when the new range holds no points, the error is printed and the
     * view unlocks, so the next draw takes the plain path.
     */
    protected final void scheduleRepaint() {
        super.scheduleRepaint();
        if (locked) {
            setRunning(true);
            try {
                computePoints(null);
            } catch (Exception ex) {
                ex.printStackTrace();
                locked = false;
            }
        }
    }
    
    
    public static synchronized void setRunning(boolean r) {
        running = r;
    }
    
    
    private Vector findPoints(ProgressAlert progress) {
        // The inner try adds the criticalPointError prefix to any failure. The empty-result
        // exception is thrown outside it, so its message is not prefixed. The outer catch passes
        // every Throwable on unchecked through rethrow.
        try {
            Vector results;
            try {
                // With critical-point calculation off, the curves are only sampled at evenly
                // spaced x values. Intersections are added in both modes.
                if (Settings.calculateCriticalPoints) {
                    results = new Vector();
                    if (functions != null) {
                        final int functionCount = functions.length;
                        // Splits the range into 40 steps, for example (10 - (-10)) / 40 = 0.5.
                        final double xDelta = (xMax - xMin) / 40.0;
                        if (progress != null) {
                            // Budgets 40 scan steps, one left-margin and one right-margin tick per
                            // function, and 2 more.
                            progress.setMaximum(40 + functionCount * 2 + 2);
                        }
                        double x = xMin;
                        double previousX = xMin;
                        // Each array holds the value from the previous sample. Slope and curvature
                        // start as NaN, so the first step can never report an extremum or an
                        // inflection point.
                        double[] previousValue = new double[functionCount];
                        double[] previousSlope = new double[functionCount];
                        double[] previousCurvature = new double[functionCount];
                        Derivative[] derivative = new Derivative[functionCount];
                        SecondDerivativeFunction[] secondDerivative =
                                new SecondDerivativeFunction[functionCount];
                        // Entry [j][i - 1] holds f_i - f_j at the previous sample for each j < i.
                        // The NaN fill makes the first comparison fail the finiteness test.
                        double[][] previousDifference =
                                new double[functionCount - 1][functionCount - 1];
                        MathUtils.fillNaN(previousDifference);
                        double y;
                        // First pass: records each value at xMin, builds the derivative helpers
                        // and adds a left-margin point rounded to xLabelOffset(2) decimals.
                        for (int i = 0; i < functionCount && running; i++) {
                            if (functions[i] != null && functions[i] instanceof RealFunction) {
                                RealFunction realFunction = (RealFunction) functions[i];
                                previousValue[i] = realFunction.valueAt(x);
                                previousSlope[i] = Double.NaN;
                                previousCurvature[i] = Double.NaN;
                                derivative[i] = new Derivative(realFunction);
                                secondDerivative[i] = new SecondDerivativeFunction(realFunction);
                                final double px = MathUtils.roundToDecimals(xMin, xLabelOffset(2));
                                final double py = MathUtils.roundToDecimals(realFunction.valueAt(px), xLabelOffset(2));
                                results.addElement(new CriticalPoint(realFunction, px, py, new int[] {i}, Strings.leftMargin));
                                if (progress != null) {
                                    progress.advance();
                                }
                            }
                        }
                        // Each step compares the samples at x with those at previousX. A sign
                        // change means the feature lies between the two x values, and that bracket
                        // is passed to CriticalPoint together with the function whose sign
                        // changed.
                        while (x < xMax && running) {
                            double slope;
                            double curvature;
                            double difference;
                            for (int i = 0; i < functionCount && running; i++) {
                                if (functions[i] != null && functions[i] instanceof RealFunction) {
                                    RealFunction realFunction = (RealFunction) functions[i];
                                    y = realFunction.valueAt(x);
                                    slope = derivative[i].slopeAt(x);
                                    curvature = secondDerivative[i].curvatureAt(x);
                                    for (int j = i - 1; j >= 0 && running; j--) {
                                        if (functions[j] instanceof RealFunction) {
                                            // Functions with a lower index were already updated
                                            // earlier in this step, so previousValue[j] already
                                            // holds f_j at the current x. A difference that goes
                                            // from -0.3 to 0.2 records an intersection.
                                            difference = y - previousValue[j];
                                            if (MathUtils.hasOppositeSigns(difference, previousDifference[j][i - 1]) &&
                                                    MathUtils.isFinite(previousDifference[j][i - 1]) &&
                                                    MathUtils.isFinite(difference)) {
                                                results.addElement(new CriticalPoint(
                                                        realFunction,
                                                        new DifferenceFunction(realFunction.toExpression(), functions[j].toExpression()),
                                                        previousX, x, new int[] {j, i}, Strings.intersection));
                                            }
                                            // Stored even when it is not finite, so a NaN or
                                            // infinite value suppresses the comparison at the next
                                            // step.
                                            previousDifference[j][i - 1] = difference;
                                        }
                                    }
                                    // A root takes priority. Only when the value keeps its sign
                                    // can the step add a y-axis crossing, which happens when x
                                    // changes sign (say from -0.25 to 0.25) and is evaluated
                                    // exactly at x = 0.
                                    if (MathUtils.hasOppositeSigns(previousValue[i], y)) {
                                        results.addElement(new CriticalPoint(realFunction, realFunction.toExpression(), previousX, x, new int[] {i}, Strings.nullPoint));
                                    } else if (MathUtils.hasOppositeSigns(previousX, x)) {
                                        results.addElement(new CriticalPoint(realFunction, 0.0, realFunction.valueAt(0.0), new int[] {i}, Strings.yAxisIntersection));
                                    }
                                    if (MathUtils.isFinite(slope) &&
                                            MathUtils.isFinite(previousSlope[i]) &&
                                            MathUtils.hasOppositeSigns(previousSlope[i], slope)) {
                                        // A positive second derivative marks a minimum. Zero or
                                        // NaN curvature falls through to maximum.
                                        if (curvature > 0) {
                                            results.addElement(new CriticalPoint(
                                                    realFunction, derivative[i], previousX, x,
                                                    new int[] {i}, Strings.minimum));
                                        } else {
                                            results.addElement(new CriticalPoint(
                                                    realFunction, derivative[i], previousX, x,
                                                    new int[] {i}, Strings.maximum));
                                        }
                                    }
                                    if (MathUtils.isFinite(curvature) &&
                                            MathUtils.isFinite(previousCurvature[i]) &&
                                            MathUtils.hasOppositeSigns(previousCurvature[i], curvature)) {
                                        results.addElement(new CriticalPoint(
                                                realFunction, secondDerivative[i], previousX, x,
                                                new int[] {i}, Strings.inflectionPoint));
                                    }
                                    // Updated only after every comparison at this x, so the next
                                    // step compares against these values.
                                    previousValue[i] = y;
                                    previousSlope[i] = slope;
                                    previousCurvature[i] = curvature;
                                }
                            }
                            previousX = x;
                            x += xDelta;
                            if (progress != null) {
                                progress.advance();
                            }
                        }
                        // Final pass: adds a right-margin point at xMax for each real function,
                        // rounded the same way as the left margin.
                        for (int i = 0; i < functionCount && running; i++) {
                            if (functions[i] != null && functions[i] instanceof RealFunction) {
                                RealFunction realFunction = (RealFunction) functions[i];
                                final double px = MathUtils.roundToDecimals(xMax, xLabelOffset(2));
                                final double py = MathUtils.roundToDecimals(realFunction.valueAt(px), xLabelOffset(2));
                                results.addElement(new CriticalPoint(realFunction, px, py, new int[] {i}, Strings.rightMargin));
                                if (progress != null) {
                                    progress.advance();
                                }
                            }
                        }
                    }
                } else {
                    results = sampleCurves(progress);
                }
                
                // The intersection points are appended after the scan results in both modes.
                final Vector intersections = findIntersections();
                for (Enumeration i = intersections.elements(); i.hasMoreElements(); ) {
                    results.addElement(i.nextElement());
                }
            } catch (Exception ex) {
                throw new Exception(Strings.criticalPointError + "\n\n" + ex.getMessage());
            }
            // Thrown outside the inner try, so the no-points message reaches the caller without
            // the error prefix.
            if (results.size() == 0) {
                throw new Exception(Strings.noCriticalPoints);
            }
            return results;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    
    /**
     * Each DerivableExpression is walked in parameter steps of 0.01 (0.1²) from 0.1 up to 50,
     * about 4990 samples. The walk stops only when the view is cancelled.
     */
    private Vector findIntersections() {
        final Vector results = new Vector();
        Point previousValue, value;
        DerivableExpression expression;
        final int functionCount = functions.length;
        final double increment = MathUtils.power(0.1, 2);
        for (int index = 0; index < functionCount && !isCancelled(); index++) {
            if (functions[index] instanceof DerivableExpression) {
                expression = (DerivableExpression) functions[index];
                previousValue = expression.pointAt(0.0);
                for (double x = 0.1; x < 50 && !isCancelled(); x += increment) {
                    value = expression.pointAt(x);
                    // Only visible points are tested. previousValue still advances on every
                    // sample, so a crossing that enters the view is compared against an off-screen
                    // neighbour.
                    if (isVisible(value.getX(), value.getY())) {
                        // A change in the sign of y records a root at the midpoint of the two
                        // samples, rounded to 2 decimals. For example, y values of 0.02 and -0.01
                        // give a y of 0.005, which rounds to 0.01.
                        if (MathUtils.hasOppositeSigns(value.getY(), previousValue.getY())) {
                            final double px = MathUtils.roundToDecimals((value.getX() + previousValue.getX()) / 2, 2);
                            final double py = MathUtils.roundToDecimals((value.getY() + previousValue.getY()) / 2, 2);
                            results.addElement(new CriticalPoint(
                                    expression, px, py, new int[] {index}, Strings.nullPoint));
                        }
                        // A change in the sign of x gives a y-axis crossing at the rounded
                        // midpoint in the same way.
                        if (MathUtils.hasOppositeSigns(value.getX(), previousValue.getX())) {
                            final double px = MathUtils.roundToDecimals((value.getX() + previousValue.getX()) / 2, 2);
                            final double py = MathUtils.roundToDecimals((value.getY() + previousValue.getY()) / 2, 2);
                            results.addElement(new CriticalPoint(
                                    expression, px, py, new int[] {index}, Strings.yAxisIntersection));
                        }
                    }
                    previousValue = value;
                }
            }
        }
        return results;
    }
    
    
    /**
     * Samples 10 x values starting at xMin with step (xMax - xMin) / 10, so xMax itself is never
     * sampled. For a range of -5 to 5 that gives -5, -4, …, 4. Each real function gets an
     * unlabelled point whose y is rounded to the configured number of decimal places.
     */
    private Vector sampleCurves(ProgressAlert progress) {
        final Vector results = new Vector();
        if (functions == null) {
            return results;
        }
        
        final int functionCount = functions.length;
        final int iterations = 10;
        final double increment = (xMax - xMin) / iterations;
        if (progress != null) {
            progress.setMaximum((functionCount * iterations + iterations / 2) / iterations);
        }
        
        double x = xMin;
        for (int i = 0; i < iterations; i++) {
            for (int index = 0; index < functionCount; index++) {
                if (functions[index] != null && functions[index] instanceof RealFunction) {
                    RealFunction realFunction = (RealFunction) functions[index];
                    final double px = MathUtils.roundToDecimals(x, xLabelOffset(2));
                    final double py = MathUtils.roundToDecimals(realFunction.valueAt(px), Settings.getDecimalPlaces());
                    results.addElement(new CriticalPoint(
                            realFunction, px, py, new int[] {index}, null));
                }
                if (progress != null) {
                    progress.advance();
                }
            }
            x += increment;
        }
        return results;
    }
    
    
    /**
     * Selects the closest critical point to the pixel provided.
     */
    public final void selectNearest(int x, int y) {
        if (points != null && points.size() != 0) {
            // The pixel is converted with the same shrunk height that drawGraph used, so it
            // matches the graph drawn above the panel.
            applyPanelOffset();
            final double xx = pixelToX(x);
            final double yy = pixelToY(y);
            restoreOffset();
            double minDistance = Double.MAX_VALUE;
            double px, py, distance;
            int indexOfMin = 0;
            CriticalPoint point;
            for (int i = 0; i < points.size(); i++) {
                point = ((CriticalPoint) points.elementAt(i));
                px = point.getX();
                py = point.getY();
                // The distance is measured in graph units, not pixels, so unequal x and y scales
                // weigh the two axes differently. Because the test is strict, a tie keeps the
                // earlier index.
                distance = Math.sqrt((xx - px) * (xx - px) + (yy - py) * (yy - py));
                if (minDistance > distance) {
                    minDistance = distance;
                    indexOfMin = i;
                }
            }
            selectedIndex = indexOfMin;
        }
    }
    
    
    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the original Throwable is thrown
        // unchanged. The return type lets findPoints write throw rethrow(...), so that path needs
        // no return statement.
        throw (T) thrown;
    }
}
