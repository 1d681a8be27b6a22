package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas on which a set of functions can be plotted.
 * 
 */
public class GraphCanvas extends Viewport {
    // Options
    /** Indicates whether labels should be displayed on zeros. */
    private boolean showLabels;
    /** Indicates whether the derivative should be drawn. */
    private boolean showDerivative;
    /** Indicates whether the second derivative should be drawn. */
    private boolean showSecondDerivative;
    /** Indicates whether the integral should be drawn. */
    private boolean showIntegral;
    /** The font used for drawing the labels. */
    public Font font;

    /** Functions to be drawn on the graph. */
    protected Equation[] functions;
    
    /** Time consuming computational task is terminated externally */
    private boolean cancelled = false;
    
    /**
     * Indicates whether the task is terminated.
     * 
     * @return returns whether the task is terminated.
     */
    public final boolean isCancelled() {
        return cancelled;
    }

    /**
     * Sets whether the task is terminated.
     * 
     * @param cancelled
     *            Whether to terminate the task.
     */
    public final synchronized void setCancelled(boolean cancelled) {
        // drawGraph polls this flag between grid lines, samples and functions. Setting it true stops
        // the grid, curve and point passes at their next check, and later paints skip them until
        // it is set false again. The axes and range labels are still drawn.
        this.cancelled = cancelled;
    }

    /**
     * Constructs a GraphCanvas with the given options, width, and height.
     * 
     * @param options
     *            Options to be used for this instance of the class
     * @param xPixels
     *            Width of canvas
     * @param yPixels
     *            Height of canvas
     */
    public GraphCanvas(GraphSettings options, int xPixels, int yPixels) {
        super(options, xPixels, yPixels);
        // The four display flags are read once here as primitives, so later changes to the options
        // object do not reach this canvas.
        this.showLabels = options.showNullPoints;
        this.showDerivative = options.showDerivative;
        this.showSecondDerivative = options.showSecondDerivative;
        this.showIntegral = options.showIntegral;

        // The equations are parsed once per canvas, and drawGraph reads only this array, so editing
        // options.equations later has no effect here.
        functions = ExpressionParser.parseEquations(options.equations);

        // Get font from global settings
        font = Settings.getFont();
    }

    /**
     * Determines the foreground color based on the Settings.
     * 
     * @return White on a black background, otherwise black
     */
    public static RgbColor getForegroundColor() {
        // Foreground and background swap together on Settings.blackBackground, so axes and text
        // always contrast with the fill.
        return Settings.blackBackground ? RgbColor.WHITE : RgbColor.BLACK;
    }

    /**
     * Determines the background color based on the Settings.
     * 
     * @return Black on a black background, otherwise white
     */
    public static RgbColor getBackgroundColor() {
        return Settings.blackBackground ? RgbColor.BLACK : RgbColor.WHITE;
    }

    /**
     * Draws the GraphCanvas to the specified MIDP Graphics object.
     * 
     * @param g
     *            MIDP Graphics object to draw to
     */
    public void drawGraph(Graphics g) {
        int width = getWidth();
        int height = getHeight();

        // Clear screen
        g.setColor(getBackgroundColor().toRgb());
        // The rectangle starts 100 pixels left of and above the origin and ends at (width,
        // height). It also covers area in negative coordinates, not just the visible width by
        // height.
        g.fillRect(-100, -100, width + 100, height + 100);

        // Set font
        if (font != null) {
            g.setFont(font);
        }

        // Draw grid lines.
        grid: if (!cancelled && (Settings.showGrid || Settings.showGridNumbers)) {


            // Determine how coordinates are shown
            int w = g.getClipWidth();
            // Grid spacing is sized from the clip area, not from getWidth()/getHeight().
            int h = g.getClipHeight();

            // Show grid appropriately
            g.setColor((Settings.blackBackground ? RgbColor.DARK_GRAY : RgbColor.LIGHT_GRAY).toRgb());

            // Find appropriate place to draw row/column
            int col = yAxisColumn();
            int row = xAxisRow();

            // Get font
            int fontHeight = font == null ? 15 : font.getHeight();

            long factor;
            double step;
            double firstStep;

            // Draw all rows
            double spacing = yRange() / (h / 30);
            // Compute from mins
            step = MathUtils.roundSignificant(spacing);

            // The target is about one grid line per 30 pixels, and h / 30 is integer division. For
            // example, h = 300 and a y range of 20 give spacing 2, which is then rounded to a
            // significant value. The cast truncates toward zero, so lines fall on exact multiples
            // of step and line up with zero. yMin = -3.5 with step 1 starts at -3, while yMin =
            // 2.5 starts at 2, just below the view.
            factor = (long) (yMin / step);
            firstStep = step * factor;
            // A zero, negative or NaN step is skipped here because it would never advance the
            // loop.
            if (step > 0) {
                for (double i = firstStep; i < yMax; i += step) {
                    if (cancelled) {
                        // This leaves the whole grid block, so the columns are skipped too.
                        break grid;
                    }
                    int y = yToPixel(i);
                    if (Settings.showGrid) {
                        g.drawLine(0, y, w, y);
                    } else {
                        g.drawLine(col - 3, y, col + 3, y);
                    }
                    if (Settings.showGridNumbers) {
                        if (Settings.showGrid) {
                            g.drawString(MathUtils.toTrimmedString(MathUtils
                                    .roundToDecimals(i, yLabelOffset(2))),
                                    col - 3, y + 3, Graphics.TOP
                                            | Graphics.RIGHT);
                        } else {
                            g.drawString(MathUtils.toTrimmedString(MathUtils
                                    .roundToDecimals(i, yLabelOffset(2))),
                                    col - 6, y - fontHeight / 2,
                                    Graphics.TOP | Graphics.RIGHT);
                        }
                    }
                }
            }
            // Draw all columns
            spacing = xRange() / (w / 30);
            // The columns use the same 30-pixel target across the width.
            step = MathUtils.roundSignificant(spacing);
            factor = (long) (xMin / step);
            firstStep = step * factor;
            if (step > 0) {
                for (double i = firstStep; i < xMax; i += step) {
                    if (cancelled) {
                        break;
                    }
                    // col is reused here, so the y-axis column is no longer available after the
                    // row loop. The row loop must run first because its labels are placed against
                    // col.
                    col = xToPixel(i);
                    if (Settings.showGrid) {
                        g.drawLine(col, 0, col, h);
                    } else {
                        g.drawLine(col, row - 3, col, row + 3);
                    }
                    if (Settings.showGridNumbers) {
                        String str = MathUtils.toTrimmedString(MathUtils
                                .roundToDecimals(i, yLabelOffset(2)));
                        // When there is no font, 5 pixels is used as the label width.
                        int pw = font == null ? 5 : font.charsWidth(str
                                .toCharArray(), 0, str.length());
                        if (Settings.showGrid) {
                            g.drawString(str, col - 3, row + 3, Graphics.TOP
                                    | Graphics.RIGHT);
                        } else {
                            // With a RIGHT anchor at col + pw / 2, the label is centred on the
                            // tick. For example, pw = 20 spans col - 10 to col + 10.
                            g.drawString(str, col + pw / 2, row + 6,
                                    Graphics.TOP | Graphics.RIGHT);
                        }
                    }

                }
            }
        }

        // If main graph has not been cancelled
        plot: if (!cancelled) {
            // Get graphics information for function graph and zero/intercepts
            int w = g.getClipWidth();

            if (functions != null) {
                int px = 0;
                int length = functions.length;
                double x, x2;
                // x2 always holds the x of the previous sample, starting at the left edge.
                x2 = pixelToX(0);

                // Create float and first derivative values
                double[] floats = new double[length];
                // Per function, these arrays hold the values at the previous sample: floats the y
                // value, ints its pixel row, floats2 the first derivative, floats3 the second and
                // floats4 the integral. They are overwritten after each sample is drawn.
                int[] ints = new int[length];
                double[] floats2 = new double[length];
                double[] floats3 = new double[length];
                double[] floats4 = new double[length];
                Derivative[] funcs2d = new Derivative[length];
                SecondDerivativeFunction[] funcs = new SecondDerivativeFunction[length];
                Integral[] integral = new Integral[length];

                // Compute for all functions
                for (int i = 0; i < length; i++) {
                    // Stop if cancelled.
                    if (cancelled) {
                        break plot;
                    }

                    // If this function was plotted
                    if (functions[i] != null && functions[i] instanceof RealFunction) {
                        RealFunction func = (RealFunction) functions[i];
                        // Calculate the first y-value and determine its pixel
                        // coordinate.
                        floats[i] = func.valueAt(x2);
                        ints[i] = yToPixel(floats[i]);
                        // The derivative curves start as NaN, so their first segment fails the
                        // isFinite check and is not drawn.
                        floats2[i] = Double.NaN;
                        floats3[i] = Double.NaN;
                        // Both objects are created when either derivative is shown. The
                        // second-derivative estimate depends on the first, and zero labels bisect
                        // on them.
                        if (showDerivative || showSecondDerivative) {
                            funcs2d[i] = new Derivative(func);
                            funcs[i] = new SecondDerivativeFunction(func);
                        }
                        if (showIntegral) {
                            integral[i] = new Integral(new Constant(0.0), new Integrator(), func);
                            floats4[i] = integral[i].integrate(x2);
                        }
                    }
                }

                // Draw line on every n-th pixel
                int step = w /  (Settings.screenHeight + 10);
                // Integer division, clamped to at least 1. For example, w = 240 and
                // Settings.screenHeight = 50 give 240 / 60 = 4, so a point is computed every 4th
                // pixel.
                if (step < 1)
                    step = 1;

                // dx is the x distance covered by one step. Both the difference quotients and the
                // running integral scale by it.
                double dx = pixelToX(step) - pixelToX(0);

                for (int i = step; i < w; i += step) {
                    // Stop if cancelled.
                    if (cancelled) {
                        break;
                    }

                    // Use previous y-value to connect graph
                    x = pixelToX(i);

                    // For each function
                    for (int k = 0; k < length; k++) {
                        // If this function was plotted
                        if (functions[k] != null && functions[k] instanceof RealFunction) {
                            RealFunction func = (RealFunction) functions[k];

							// Pick the colours
							int c1w, c2w, c3w, c4w;
							// A single function gets fixed colours. With several, the colours
							// cycle by index, and the derivatives fade toward the background (the
							// second derivative twice) while the integral moves toward the
							// foreground.
							if (length == 1) {
								c1w = RgbColor.RED.toRgb();
								c2w = RgbColor.GREEN.toRgb();
								c3w = RgbColor.BLUE.toRgb();
								c4w = RgbColor.YELLOW.toRgb();
							} else {
								RgbColor normal;
								normal = RgbColor.getStandardColors()[k % RgbColor.getStandardColors().length];
								c1w = normal.toRgb();
								RgbColor fForA;
								fForA = normal.blend(getBackgroundColor());
								c2w = fForA.toRgb();
								fForA = fForA.blend(getBackgroundColor());
								c3w = fForA.toRgb();
								fForA = normal.blend(getForegroundColor());
								c4w = fForA.toRgb();
							}

                            // Calculate y-value and its difference quotient
                            double y2 = func.valueAt(x);
                            // The first derivative is computed when either derivative is shown,
                            // because the second-derivative difference needs it.
                            double float1 = Double.NaN;
                            if (showDerivative | showSecondDerivative) {
                                if (Settings.computeDerivatives) {
                                    float1 = funcs2d[k].valueAt(x);
                                } else {
                                    // Backward difference quotient. For example, a previous y of
                                    // 1.0, y2 = 1.2 and dx = 0.1 give 2.0.
                                    float1 = (y2 - floats[k]) / dx;
                                }
                            }
                            double float4 = Double.NaN;
                            if (showSecondDerivative) {
                                if (Settings.computeDerivatives) {
                                    if (showSecondDerivative)
                                        float4 = funcs[k].valueAt(x);
                                } else {
                                    // Backward difference of the first derivative. It stays NaN on
                                    // the first sample because floats2 starts as NaN.
                                    float4 = (float1 - floats2[k]) / dx;

                                }
                            }
                            double float5 = Double.NaN;
                            if (showIntegral) {
                                if (Settings.computeDerivatives) {
                                    float5 = integral[k].evaluate(x, 0.0);
                                } else {
                                    // This adds one right-endpoint rectangle to the running total.
                                    // For example, 0.5 + 2 * 0.1 = 0.7. The total starts from
                                    // integrate(x2) at the left edge.
                                    float5 = floats4[k] + y2 * dx;
                                }
                            }
                            int nr = yToPixel(y2);

                            // Draw line from last point to new point
                            g.setColor(c1w);
                            // A segment is drawn only if both ends are finite, which leaves gaps
                            // at poles and undefined points.
                            if (MathUtils.isFinite(y2) && MathUtils.isFinite(floats[k])) {
                                g.drawLine(px, ints[k], i, nr);
                            }
                            // Check for zeros
                            if (showLabels
                                    && MathUtils.hasOppositeSigns(floats[k], y2)) {
                                // A sign change between the two samples brackets a root in [x2,
                                // x]. Bisection failures are printed and the label is skipped.
                                try {
                                    // decimals is at most 2. With 2, bisection runs to a tolerance
                                    // of 0.0001 and the root is rounded to 3 decimals.
                                    int decimals = Math.min(2, xLabelOffset(2));
                                    double root = MathUtils.roundToDecimals(
                                            MathUtils.bisect(
                                                    functions[k].toExpression(), x2,
                                                    x, MathUtils
                                                            .power(0.1, decimals + 2)),
                                            decimals + 1);
                                    g.drawString(MathUtils.toTrimmedString(root), i - 4, xAxisRow() - 2, Graphics.BOTTOM
                                            | Graphics.RIGHT);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Check for crossings with y-axis
                            if (showLabels && MathUtils.hasOppositeSigns(x2, x) && MathUtils.roundToDecimals(y2, 1) != 0) {
                                // The samples straddle x = 0, so the label shows the function's
                                // value at 0. It is skipped when y2 rounds to 0 at one decimal, or
                                // when the label reads "0".
                                String stri;
                                int decimals = Math.min(2, yLabelOffset(2));
                                stri = MathUtils.toTrimmedString(MathUtils
                                        .roundToDecimals(func.valueAt(0.0),
                                                decimals + 1));
                                if (!stri.equals("0")) {
                                    g.drawString(stri, yAxisColumn() + 4, nr,
                                            Graphics.BASELINE | Graphics.LEFT);
                                }
                            }

                            // Draw difference quotient if needed
                            if (showDerivative && MathUtils.isFinite(float1)
                                    && MathUtils.isFinite(floats2[k])) {
                                g.setColor(c2w);
                                g.drawLine(px, yToPixel(floats2[k]), i,
                                        yToPixel(float1));
                                if (showLabels
                                        && MathUtils.hasOppositeSigns(floats2[k],
                                                float1)) {
                                    // Bisection is run on the derivative object, not on the
                                    // sampled quotient. Failures are dropped silently.
                                    try {
                                        int decimals = Math.min(2, xLabelOffset(2));
                                        double root = MathUtils
                                                .roundToDecimals(
                                                        MathUtils.bisect(
                                                                funcs2d[k], x2, x,
                                                                MathUtils
                                                                        .power(
                                                                                0.1,
                                                                                decimals + 2)),
                                                        decimals + 1);
                                        g.drawString(MathUtils.toTrimmedString(root), i - 4,
                                                xAxisRow() - 2, Graphics.BOTTOM
                                                        | Graphics.RIGHT);
                                    } catch (Exception e) {
                                    }
                                }

                            }

                            // Draw second derivative if needed
                            if (showSecondDerivative
                                    && MathUtils.isFinite(float4)
                                    && MathUtils.isFinite(floats3[k])) {
                                g.setColor(c3w);
                                g.drawLine(px, yToPixel(floats3[k]), i,
                                        yToPixel(float4));
                                if (showLabels
                                        && MathUtils
                                                .hasOppositeSigns(floats3[k],
                                                        float4)) {
                                    try {
                                        int decimals = Math.min(2, xLabelOffset(2));
                                        double root = MathUtils
                                                .roundToDecimals(
                                                        MathUtils.bisect(
                                                                funcs[k], x2, x,
                                                                MathUtils
                                                                        .power(
                                                                                0.1,
                                                                                decimals + 2)),
                                                        decimals + 1);
                                        g.drawString(MathUtils.toTrimmedString(root), i - 4,
                                                xAxisRow() - 2, Graphics.BOTTOM
                                                        | Graphics.RIGHT);
                                    } catch (Exception e) {
                                    }
                                }

                            }

                            // Draw integral if needed
                            if (showIntegral
                                    && MathUtils.isFinite(float5)
                                    && MathUtils.isFinite(floats4[k])) {
                                g.setColor(c4w);
                                g.drawLine(px, yToPixel(floats4[k]), i,
                                        yToPixel(float5));
                            }

                            // Store current values for calculation of
                            // difference quotient and next iteration.
                            ints[k] = nr;
                            // These are stored only after all drawing, because every draw above
                            // joins the previous values to the current ones.
                            floats[k] = y2;

                            floats2[k] = float1;
                            floats3[k] = float4;
                            floats4[k] = float5;
                        }
                    }

                    // Store current values for next iteration.
                    x2 = x;
                    // These are advanced once per pixel step, after all functions have used the
                    // old values.
                    px = i;
                }
            }
        }

        // Draw the functions that yield points
        if (!cancelled) {
            if (functions != null) {
                // The parameter runs from 0.1 up to this bound. For example, Settings.screenHeight
                // = 50 gives 210, and with inc = 1 / 7 that is about 1470 segments per function.
                int linesAvailable = (Settings.screenHeight) * 3 + 60;

                int length = functions.length;
                DerivableExpression f;
                Point pointL;

                // Parameter step between two drawn points
                double inc = 1.0d / ((Settings.screenHeight / 10) + 2);
                // Only DerivableExpression entries are drawn here. RealFunction entries were
                // plotted in the pass above.
                for (int i = 0; i < length; i++) {
                    if (cancelled) {
                        break;
                    }
                    // If the function is of DerivableExpression
                    if (functions[i] instanceof DerivableExpression) {
                        g.setColor(RgbColor.getStandardColors()[i % RgbColor.getStandardColors().length].toRgb());
                        f = (DerivableExpression) functions[i];
                        // The first segment starts from the point at parameter 0.0. The loop then
                        // continues from 0.1.
                        pointL = f.pointAt(0.0);
                        double k = 0.1d;

                        while ((k < (linesAvailable))) {
                            if (cancelled) {
                                break;
                            }
                            Point point = f.pointAt(k);
                            g.drawLine(xToPixel(pointL.getX()),
                                    yToPixel(pointL.getY()), xToPixel(point.getX()),
                                    yToPixel(point.getY()));

                            // Draw interception with x-axis
                            if (showLabels
                                    && MathUtils.hasOppositeSigns(point.getY(), pointL.getY())) {
                                int decimals = Math.min(2, xLabelOffset(2));

                                // The crossing is placed at the midpoint of the two points, not
                                // found by bisection.
                                double dbl = (point.getX() + pointL.getX()) / 2.0d;

                                String str = MathUtils.toTrimmedString(MathUtils
                                        .roundToDecimals(dbl, decimals));
                                g.drawString(str, xToPixel(dbl) - 4,
                                        yToPixel(0.0) - 2, Graphics.BOTTOM
                                                | Graphics.RIGHT);

                            }
                            // Draw interception with y-axis
                            if (showLabels
                                    && MathUtils.hasOppositeSigns(point.getX(), pointL.getX())) {
                                int decimals = Math.min(2, yLabelOffset(2));

                                double dbl = (point.getY() + pointL.getY()) / 2.0d;
                                String str = MathUtils.toTrimmedString(MathUtils
                                        .roundToDecimals(dbl, decimals));
                                g.drawString(str, xToPixel(0.0) + 4, yToPixel(dbl),
                                        Graphics.BASELINE | Graphics.LEFT);
                            }
                            // Each point becomes the start of the next segment.
                            pointL = point;
                            k += inc;
                        }
                    }
                }
            }
        }

        // Draw coordinate system (if enabled)
        if (Settings.showAxis) {
            // Determine how coordinates are shown
            int w = g.getClipWidth();
            int h = g.getClipHeight();

            // Draw axes (if they have to be shown)
            g.setColor(getForegroundColor().toRgb());

            // Draw axes and numbers
            int row = xAxisRow();
            int col = yAxisColumn();
            // An axis and its arrowhead are drawn only when they lie inside the viewport.
            if (isInside(1, row)) {
                g.drawLine(0, row, w, row);
                // 4-pixel arrowhead at the right end of the x axis. The triangle at 524 marks the
                // top of the y axis.
                g.fillTriangle(w, row, w - 4, row - 4, w - 4, row + 4);
            }
            if (isInside(col, 1)) {
                g.drawLine(col, 0, col, h);
                g.fillTriangle(col, 0, col - 4, 4, col + 4, 4);
            }
        }

        if (Settings.showAxisNumbers) {
            // Determine how coordinates are shown
            int w = g.getClipWidth();
            int h = g.getClipHeight();
            // This reads the font from the Graphics, which is font whenever font was set above.
            int textHeight = g.getFont().getHeight();

            g.setColor(getForegroundColor().toRgb());

            // Draw axes and numbers
            int row = xAxisRow();
            int col = yAxisColumn();
            // The x range labels follow the x axis when it is visible. Otherwise they are pinned
            // to the top edge when the axis is above the view, or to the bottom edge when it is
            // below.
            if (isInside(0, row)) {
                g.drawString(xMinLabel(2), 3, row + 2, Graphics.TOP
                        | Graphics.LEFT);
                g.drawString(xMaxLabel(2), w - 4 - 2, row + 2,
                        Graphics.TOP | Graphics.RIGHT);
            } else if (row < 0) {
                // Show below and above
                g.drawString(xMinLabel(2), 3, 3, Graphics.TOP | Graphics.LEFT);
                g
                        .drawString(xMaxLabel(2), w - 3, 3, Graphics.TOP
                                | Graphics.RIGHT);
            } else {
                g.drawString(xMinLabel(2), 3, h - 3, Graphics.BOTTOM
                        | Graphics.LEFT);
                g.drawString(xMaxLabel(2), w - 3, h - 3, Graphics.BOTTOM
                        | Graphics.RIGHT);
            }

            if (isInside(col, 0)) {
                g.drawString(yMaxLabel(2), col - 1, 6, Graphics.TOP
                        | Graphics.RIGHT);
                g.drawString(yMinLabel(2), col - 1, h - 4, Graphics.BOTTOM
                        | Graphics.RIGHT);
                // Show next to left or next to right
            } else {
                // When the y axis is off screen, its labels are inset by one text height plus 6
                // pixels from the top and bottom. This keeps them clear of the x labels that may
                // sit in the corners.
                int y = textHeight + 6;
                if (col < 0) {
                    g.drawString(yMinLabel(2), 3, h - y, Graphics.BOTTOM
                            | Graphics.LEFT);
                    g.drawString(yMaxLabel(2), 3, y, Graphics.TOP
                            | Graphics.LEFT);
                } else {
                    g.drawString(yMinLabel(2), w - 3, h - y, Graphics.BOTTOM
                            | Graphics.RIGHT);
                    g.drawString(yMaxLabel(2), w - 3, y, Graphics.TOP
                            | Graphics.RIGHT);
                }
            }
        }
    }
}
