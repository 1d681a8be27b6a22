/*
 * Draws a GeoMap's widget list in two passes, each first dispatching and then rendering the
 * widgets it selects. A widget is selected by comparing its isReady() with a flag. drawLayers
 * takes widgets whose isReady() is true and tests their visible field. drawBaseLayers takes the
 * rest and tests enabled. Each pass reads map.layers afresh, so the update and draw loops see the
 * list as it stands at that moment; splitPipes and readFully are standalone helpers that share no
 * state with the drawing code.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Draws the layers of a GeoMap layer by layer.
 */
public final class LayerDispatcher {
    Listener listener;
    GeoMap map;
    
    public LayerDispatcher(final GeoMap map, final Listener l) {
        this.map = map;
        listener = l;
    }
    
    final boolean drawLayers(final Painter ctx, final boolean synchronous) {
        // update all delayed Layers that are visible or enabled
        updateLayers(true, synchronous); 
        
        // render all delayed Layers that are visible or enabled
        return drawLayersOf(ctx, true, synchronous);
    }
    final boolean drawBaseLayers(final Painter ctx) {
        // update all enabled non-delayed Layers
        updateLayers(false, false);
        
        // render all enabled non-delayed Layers
        return drawLayersOf(ctx, false, false);
    }
    
    
    /**
     * Widgets that are switched off are skipped here rather than closed. A NoSuchElementException
     * from the enumeration ends the walk quietly instead of failing the frame.
     */
    private void updateLayers(final boolean delayed, final boolean useVisibility) {
        final Enumeration e = map.layers.elements();        
        try {
            while (e.hasMoreElements()) {
                final Widget l = (Widget) e.nextElement();
                if (l.isReady() != delayed) {
                    continue;
                }
                boolean onState = (useVisibility) ? l.visible : l.enabled;
                if (!onState) {
                    continue;
                }
                l.dispatch(useVisibility, map, listener);
            }    
        } catch (NoSuchElementException nsee) {
            
        }        
        return;
    }
    private boolean drawLayersOf(final Painter ctx, final boolean delayed, final boolean useVisibility) {
        final Enumeration e = map.layers.elements();
        // Stays true only if no rendered widget reports dirty; skipped widgets never clear it.
        boolean bIsSolid = true;
        try {
            while (e.hasMoreElements()) {
                final Widget l = (Widget) e.nextElement();
                if (l.isReady() != delayed) {
                    continue;
                }
                boolean onState = (useVisibility) ? l.visible : l.enabled;
                // Inactive or switched-off widgets get onClose() on every pass instead of being
                // rendered.
                if (!l.active || !onState) {
                    l.onClose();
                    continue;
                }
                l.render(ctx);
                if (l.dirty) { 
                    bIsSolid = false;
                }        
            }
        } catch (NoSuchElementException nsee) {
            
        }        
        return bIsSolid;
    }
    private LayerDispatcher(){}

    public static String[] splitPipes(String args) {
        // count "|"s
        int counter = 0;
        for(int i = 0; i < args.length(); i++) {
            if(args.charAt(i) == '|') {
                counter++;
            }
        }
    
        final String[] tokens = new String[counter + 1];    
        int prev = 0;
        int next = 0;
        int index = 0;    
        // Example: "a||b" gives ["a", "", "b"]. An input with no pipe, including the empty string,
        // gives one element holding the whole input. A trailing pipe adds a final empty token.
        for(next = args.indexOf('|'); next >= 0; prev = next + 1, next = args.indexOf('|',prev)) {
            tokens[index++] = args.substring(prev, next);
        }
    
        tokens[tokens.length-1] = args.substring(prev);
        return tokens;    
    }
    /**
     * Reads until length bytes are in buffer or the stream ends. Example: length 10 with a stream
     * that yields 4 bytes and then ends returns 4. It returns -1 whenever nothing was read, which
     * includes length 0.
     */
    public static int readFully(final InputStream in, final byte[] buffer, final int length) throws IOException {
        int read = 0;
        while (read < length) {
            final int amount = in.read(buffer, (read == -1) ? 0: read, length - read);
            if (amount == -1) {
                break;
            } else {
                read += amount;
            }
        }
        return (read > 0) ? read : -1;
    }    
}
