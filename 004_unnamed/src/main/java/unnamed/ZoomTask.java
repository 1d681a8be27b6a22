/*
 * Runs on its own thread and carries out the zoom steps requested on the owning MapPanController.
 * Each requestZoom stores the mode, counts one pending step and wakes the loop. run() then applies
 * one step per wake-up using the latest stored mode, so queued requests all follow the most recent
 * mode. While signaled is set, the loop also wakes every 900 ms and keeps stepping after the count
 * reaches zero, until cancel() clears the flag.
 */
package unnamed;

final class ZoomTask implements Runnable {

    private final MapPanController owner;
    private boolean signaled;
    private int pendingMode;
    private int pendingCount;

    ZoomTask(MapPanController owner_) {
        owner = owner_;
        signaled = false;
        pendingMode = 0;
        pendingCount = 0;
    }

    public final void run() {
        while (true) {
            try {
                // while work is signaled poll every 900 ms, otherwise wait for a notify
                synchronized (this) {
                    this.wait(consumeWork(false) ? 900 : 0);
                }
                // consumeWork(true) answers from the state before its decrement, so a step runs
                // when the count was positive or signaled is still set.
                if (consumeWork(true)) {
                    MapPanController map = this.owner;
                    GeoMap g_map = owner.mapRenderer.map;
                    int pendingMode_ = this.pendingMode;

                    // Reports the zoom count on every tenth step, starting with the first: mode 0
                    // reports "1" and mode 10 reports "11".
                    if (map.mode % 10 == 0) {
                        ReportLogger.report("zoom", "count", Integer.toString(map.mode + 1));
                    }
                    map.mode++;

                    boolean zoomIn;
                    if (pendingMode_ == 2) {
                        zoomIn = true;
                    } else {
                        zoomIn = false;
                    }
                    int level;
                    // When render tasks are queued, the level comes from the task peekTask
                    // returns, falling back to the map's computed level if that is null.
                    if (map.viewState.hasTasks()) {
                        PointState task;
                        MapRenderer view;
                        GeoMap geo;
                        task = (view = map.viewState).peekTask();
                        geo = (view.map).map;
                        level = task != null ? task.values[2] : geo.computeLevel();
                    } else {
                        level = g_map.computeLevel();
                    }
                    // Mode 2 doubles the level and scales the height by 4/3; any other mode halves
                    // the level by integer division (5 becomes 2) and scales the height by 3/4.
                    int levelIncrement;
                    if (zoomIn) {
                        levelIncrement = level << 1;
                    } else {
                        levelIncrement = level / 2;
                    }
                    double newHeight;
                    if (zoomIn) {
                        newHeight = g_map.viewHeight * 4.0D / 3.0D;
                    } else {
                        newHeight = g_map.viewHeight * 3.0D / 4.0D;
                    }
                    // When panning, a render task is pushed at the queued task's center (values
                    // times geo.scale) or at the map's center, with the new level and the negated
                    // rotation. Otherwise only the view height changes and the renderer refreshes.
                    if (owner.panning) {
                        double newCenterX;
                        if (map.viewState.hasTasks()) {
                            PointState task;
                            MapRenderer view;
                            GeoMap geo;
                            task = (view = map.viewState).peekTask();
                            geo = (view.map).map;
                            newCenterX = task != null ? task.values[0] * geo.scale
                              : geo.centerX;
                        } else {
                            newCenterX = g_map.centerX;
                        }
                        newCenterX += 0;
                        double newCenterY;
                        if (map.viewState.hasTasks()) {
                            PointState task;
                            MapRenderer view;
                            GeoMap geo;
                            task = (view = map.viewState).peekTask();
                            geo = (view.map).map;
                            newCenterY = task != null ? task.values[1] * geo.scale
                              : geo.centerY;
                        } else {
                            newCenterY = g_map.centerY;
                        }
                        newCenterY += 0;
                        map.viewState.pushRender(newCenterX, newCenterY, levelIncrement, -map
                          .viewState.map.map.rotation);
                    } else {
                        g_map.setViewHeight(newHeight);
                        map.mapRenderer.refreshView();
                    }
                }
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * With flag false it only reports whether work is waiting; with flag true it also takes one
     * pending step. In both cases the result reflects the state before the decrement.
     */
    private synchronized boolean consumeWork(boolean flag) {
        boolean hasWork = signaled || pendingCount > 0;
        if (flag && pendingCount > 0) {
            --pendingCount;
        }
        return hasWork;
    }

    public final synchronized void requestZoom(int mode) {
        pendingMode = mode;
        signaled = true;
        ++pendingCount;
        notifyAll();
    }

    /**
     * Stops the repeating steps; requests already counted are still carried out.
     */
    public final synchronized void cancel() {
        signaled = false;
    }

}
