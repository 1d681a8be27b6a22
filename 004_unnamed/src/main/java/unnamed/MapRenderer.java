/*
 * Moves the map toward the latest requested center, zoom and rotation, one step per render-thread
 * event. pushRender replaces the queue with a single PointState, registers this renderer with the
 * map, pauses it and runs a first step. processHead then runs before the buffer switch on devices,
 * or after it under an emulator. Each step writes the interpolated values into the GeoMap and
 * requests a repaint. It pops the state once the elapsed fraction is complete. When the queue is
 * empty it unregisters itself and resumes the map. Queue access goes through methods synchronized
 * on this instance.
 */
package unnamed;

import java.util.Stack;

/**
 * Animates the map towards a queued PointState holding the target center, zoom level and rotation. Each step
 * interpolates between the map's starting values and the target using linear, cosine or cubic interpolation.
 */

public final class MapRenderer implements Listener {
    public final MapComponent2 map;
    private final Stack renderQueue;
    /**
     * Chooses which buffer-switch event in event() drives processHead.
     */
    private final boolean emulated;
    int interpolation = 0;   // 1 = cosine, 2 = cubic, otherwise linear
    /**
     * Passed to each PointState that pushRender creates.
     */
    private int queueLimit = 500;


    public MapRenderer(MapComponent2 map) {
        this.emulated = detectEmulator();
        this.map = map;
        renderQueue = new Stack();
    }


    /**
     * True when microedition.platform equals "microemulator" ignoring case, or java.runtime.name
     * contains "SE Runtime" or "Standard Edition" after its first character; any Throwable, such
     * as a refused property read, gives false.
     */
    private static boolean detectEmulator() {
        try {
            String platform = System.getProperty("microedition.platform");
            if ((platform != null) && platform.equalsIgnoreCase("microemulator")) {
                return true;
            }
            platform = System.getProperty("java.runtime.name");
            if ((platform != null) && (platform.indexOf("SE Runtime") > 0)) {
                return true;
            }
            if ((platform != null) && (platform.indexOf("Standard Edition") > 0)) {
                return true;
            }
            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    public final void pushRender(double x, double y, int zoom, int angle) {
        synchronized (this) {
            // Clearing first means a new request replaces any running animation rather than
            // queuing behind it.
            renderQueue.removeAllElements();

            // Targets are divided by scale into the same integer units processHead uses for its
            // start values. Zoom is clamped, so with limits 2..18 a request of 25 becomes 18.
            PointState ptState = new PointState(map, new int[] {
                    (int)(x/map.map.scale), // x
                    (int)(y/map.map.scale), // y
                    Math.min(Math.max(zoom,map.map.minZoom),map.map.maxZoom), // z
                    angle }, // r
                    queueLimit, (byte) 0);
            renderQueue.push(ptState);
        }
        // Runs outside the lock; the map is paused until processHead empties the queue and calls
        // resume.
        map.enqueue(this);
        map.pause();

        processHead();
    }


    /**
     * Retrieves the head of the queue containing the item to compute target deltas for.
     * 
     * @return the next state of the queue to operate, or null if the queue is empty
     */
    public final synchronized PointState peekTask() {
        return renderQueue.empty() ? null : (PointState)renderQueue.peek();
    }

    public final boolean hasTasks() {
        return !renderQueue.empty();
    }


    private synchronized void processHead() {
        PointState currentState;
        if ((currentState = peekTask()) == null) return;


        final int mode = interpolation;
        final PointState state = currentState;

        // on the first step, take the starting values from the map
        if (state.lastUpdate == -1) {
            // A lastUpdate of -1 marks a state not yet started. Backdating by 100 ms makes the
            // very first step already show movement.
            state.lastUpdate = System.currentTimeMillis() - 100;
            GeoMap map = state.owner.map;
            state.lastValues[0] = (int)(map.centerX/map.scale);
            state.lastValues[1] = (int)(map.centerY/map.scale);
            state.lastValues[2] = map.computeLevel();
            // Rotation is negated and normalized before the short-way adjustment. For example, a
            // start of 350 and target of 10 differ by 340, so the start becomes -10 and the map
            // turns 20 degrees.
            state.lastValues[3] = PointState.normalizeAngle(-map.rotation % 360);
            // rotate the short way round
            if (Math.abs(state.lastValues[3]-state.values[3]) > 180)
                state.lastValues[3] += state.lastValues[3] < 180 ? 360 : -360;

            // For a zoom change, stores a fixed-point logarithm of the target-to-start level
            // ratio. Each mode scales the start level by exp of a blend from 0 to this value, so
            // zoom changes geometrically rather than linearly.
            if (state.isChanged(2)) state.lastSeenTime = FixedMath.log(
                    FixedMath.fromInt(2),
                    FixedMath.divide(FixedMath.fromInt(state.values[2]),
                    (FixedMath.fromInt(state.lastValues[2]))));
        }

        // elapsed fraction of the animation in fixed point, 1<<24 when finished
        final long md = (System.currentTimeMillis() - state.lastUpdate);
        // Elapsed milliseconds divided by startTime in 24-bit fixed point; reaching 1<<24 (1.0)
        // ends the animation.
        final long dt = FixedMath.divide(FixedMath.fromLong(md), state.startTime);

        // check if render has finished.
        boolean done;
        if ((done = dt >= (1<<24))) {
            // Copying the exact targets on the last step keeps rounding error from leaving the map
            // slightly off target.
            System.arraycopy(state.values, 0, state.deltas, 0, state.values.length);
        } else {

            // we branch the same if/elses for all deltas
            if (mode == 1) {

                // Each value is shifted into 24-bit fixed point, blended, then rounded back to an
                // int.
                state.deltas[0] = FixedMath.roundToInt(
                        FixedMath.cosineBlend(dt, ((long)state.lastValues[0]) << 24, ((long)state.values[0]) << 24));
                state.deltas[1] = FixedMath.roundToInt(
                        FixedMath.cosineBlend(dt, ((long)state.lastValues[1]) << 24, ((long)state.values[1]) << 24));
                if (state.isChanged(2)) {
                    state.deltas[2] = FixedMath.roundToInt(((long)state.lastValues[2]) * FixedMath.exp(
                            FixedMath.cosineBlend(dt, 0, state.lastSeenTime)));
                }
                state.deltas[3] = FixedMath.roundToInt(
                        FixedMath.cosineBlend(dt, ((long)state.lastValues[3]) << 24, ((long)state.values[3]) << 24));

            } else if (mode == 2) {

                // Cubic mode uses targets as extra control values: x uses targets[0] and
                // targets[2], and y uses targets[1] and targets[3].
                state.deltas[0] = FixedMath.roundToInt(
                        FixedMath.cubicEval(dt, ((long)state.targets[0]) << 24,
                        ((long)state.lastValues[0]) << 24, ((long)state.values[0]) << 24, ((long)state.targets[2] << 24)));
                state.deltas[1] = FixedMath.roundToInt(
                        FixedMath.cubicEval(dt, ((long)state.targets[1]) << 24,
                        ((long)state.lastValues[1]) << 24, ((long)state.values[1]) << 24, ((long)state.targets[3]) << 24));
                if (state.isChanged(2)) {
                    state.deltas[2] = FixedMath.roundToInt(((long)state.lastValues[2]) * FixedMath.exp(
                            FixedMath.cubicEval(dt, 0, 0, state.lastSeenTime, state.lastSeenTime)));
                }
                // Rotation passes its start and end twice each, with no extra control values.
                state.deltas[3] = FixedMath.roundToInt(
                        FixedMath.cubicEval(dt, ((long)state.lastValues[3]) << 24, ((long)state.lastValues[3]) << 24, ((long)state.values[3]) << 24, ((long)state.values[3]) << 24));

            } else {

                // Any mode other than 1 or 2 falls back to linear mixing.
                state.deltas[0] = FixedMath.roundToInt(
                        FixedMath.mix(dt, ((long)state.lastValues[0]) << 24, ((long)state.values[0]) << 24));
                state.deltas[1] = FixedMath.roundToInt(
                        FixedMath.mix(dt, ((long)state.lastValues[1]) << 24, ((long)state.values[1]) << 24));
                if (state.isChanged(2)) {
                    state.deltas[2] = FixedMath.roundToInt(((long)state.lastValues[2]) * FixedMath.exp(
                            FixedMath.mix(dt, 0, state.lastSeenTime)));
                }
                state.deltas[3] = FixedMath.roundToInt(
                        FixedMath.mix(dt, ((long)state.lastValues[3]) << 24, ((long)state.values[3]) << 24));

            }
        }

        // modify owner state
        GeoMap map = state.owner.map;
        // Only changed components are written, multiplied back by scale into map coordinates.
        if (state.isChanged(0)) {
            map.setCenterX(state.deltas[0] * map.scale);
        }
        if (state.isChanged(1)) {
            map.setCenterY(state.deltas[1] * map.scale);
        }
        if (state.isChanged(2)) {
            map.setZoom(state.deltas[2]);
        }
        if (state.isChanged(3)) {
            map.setRotation(state.deltas[3]);
        }
        map.setDirty(true);

        this.map.requestRepaint();


        // An unfinished state stays at the head, so the next event continues the same animation.
        if (done) renderQueue.pop();

        if (renderQueue.empty()) {
            // Reverses the enqueue and pause done in pushRender once nothing is left to animate.
            this.map.getRenderThread().removeListener(this);
            this.map.resume();
        }
    }

    public final void event(Object source, Object data, Object id, Object type) {
        // Sources are compared by reference, so they must be the same string constants the render
        // thread sends.
        if (source == "MapRenderThread before buffer switch event id") {
            if (!emulated) processHead();
        } else if (source == "MapRenderThread after buffer switch event id") {
            if (emulated) processHead();
        }
    }
    public final void error(Object source, Object data, Object type, String event) {}
}
