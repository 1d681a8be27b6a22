/*
 * Keeps the saved graph samples in the record store Samples, behind a single lazily made instance.
 * open creates the store on first use and seeds it with the built-in samples when it holds no
 * records. getGraphs reads every record once, sorted by GraphSettings.RECORD_COMPARATOR, into
 * graphs, with the matching record ids in recordIds. save, deleteGraph and newGraph change the
 * store and then call changed, which drops that cache and tells the one listener to reload. flush
 * closes the store, and the next open reopens it.
 */
package unnamed;

import graph.SavedGraphList;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The saved samples, one record of GraphSettings.toBytes() each in the record store "Samples",
 * listed by name. A new store starts with the built-in samples.
 */
public final class GraphStorage {
    private static GraphStorage instance;
    private RecordStore store;
    private GraphSettings[] graphs;
    /**
     * recordIds[i] is the record id of graphs[i], so a list index maps to a record in the sorted
     * order.
     */
    private int[] recordIds;
    private SavedGraphList listener;

    public static GraphStorage getInstance() {
        if (instance == null) {
            instance = new GraphStorage();
        }
        return instance;
    }

    private RecordStore open() throws Exception {
        if (store == null) {
            store = RecordStore.openRecordStore("Samples", true);
            // This also runs after newGraph has deleted the store, and whenever the store is
            // reopened after every record was deleted, so the built-in samples come back in both
            // cases.
            if (store.getNumRecords() == 0) {
                addDefaults();
            }
        }
        return store;
    }

    private void addDefaults() throws Exception {
        add(Strings.climbingSine, new String[] {"y=x+sin(x)"});
        add(Strings.cubicalFunction, new String[] {"y=x^3-3x"});
        add(Strings.dampedOscillation, new String[] {"y=5exp(-0.2x)sin(2x)"});
        add(Strings.discreteFunctions, new String[] {"y=floor(x)", "y=round(x)"});
        add(Strings.exponential, new String[] {"y=exp(x)", "y=2^x"});
        add(Strings.gaussCurve, new String[] {"y=5exp(-x^2/2)"});
        add(Strings.hyperboles, new String[] {"y=1/x", "y=-1/x"});
        add(Strings.linearSine, new String[] {"y=xsin(x)"});
        add(Strings.parabolas, new String[] {"y=x^2", "y=-x^2+4"});
        add(Strings.rainbow, new String[] {"y=sqrt(36-x^2)", "y=sqrt(25-x^2)", "y=sqrt(16-x^2)", "y=sqrt(9-x^2)"});
        add(Strings.sineWave, new String[] {"y=sin(x)"});
        add(Strings.squareRoot, new String[] {"y=sqrt(x)"});
        add(Strings.tangent, new String[] {"y=tan(x)"});
        add(Strings.triangle, new String[] {"y=abs(x-4floor(x/4)-2)"});
        add(Strings.muscle, new String[] {"y=x^2exp(-abs(x))"});
        add(Strings.goniometricExponential, new String[] {"y=exp(sin(x))"});
        add(Strings.parametricEquations, new String[] {"x=5cos(t);y=5sin(t)"});
        add(Strings.polarEquations, new String[] {"r=5sin(2t)"});
    }

    private void add(String name, String[] equations) throws Exception {
        byte[] bytes = new GraphSettings(name, equations, -10, 10, -10, 10).toBytes();
        // add uses store directly, because it is only called from open once store is set.
        store.addRecord(bytes, 0, bytes.length);
    }

    /** Reads the records again, sorted by name. */
    private void load() {
        try {
            // With no filter and keepUpdated false, the enumeration is a snapshot, so later
            // changes reach the cache only through changed().
            RecordEnumeration records = open().enumerateRecords(null, GraphSettings.RECORD_COMPARATOR, false);
            graphs = new GraphSettings[records.numRecords()];
            recordIds = new int[graphs.length];
            for (int i = 0; i < graphs.length; i++) {
                recordIds[i] = records.nextRecordId();
                graphs[i] = new GraphSettings(store.getRecord(recordIds[i]));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure both arrays are emptied, so callers get zero graphs instead of an
            // exception.
            graphs = new GraphSettings[0];
            recordIds = new int[0];
        }
    }

    private void changed() {
        graphs = null;
        if (listener != null) {
            listener.reload();
        }
    }

    public final GraphSettings[] getGraphs() {
        if (graphs == null) {
            load();
        }
        return graphs;
    }

    public final GraphSettings get(int index) {
        return getGraphs()[index];
    }

    public final void save(GraphSettings graph) {
        try {
            byte[] bytes = graph.toBytes();
            // Each save adds a new record and never replaces an existing one.
            open().addRecord(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        changed();
    }

    public final void deleteGraph(int index) {
        try {
            // Loading first makes sure recordIds matches the sorted order that the caller's index
            // came from.
            getGraphs();
            open().deleteRecord(recordIds[index]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        changed();
    }

    /** Drops every sample and brings back the built-in ones. */
    public final void newGraph() {
        try {
            // A record store must be closed before deleteRecordStore can remove it. The next open
            // then recreates the store with the built-in samples.
            flush();
            RecordStore.deleteRecordStore("Samples");
        } catch (Exception e) {
            e.printStackTrace();
        }
        changed();
    }

    public final void addListener(SavedGraphList listener) {
        // Only one listener is kept, and a second call replaces the first.
        this.listener = listener;
    }

    /** Closes the record store; the records are written as they change. */
    public final void flush() {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // store is reset even when closing fails, so the next open opens the store again.
        store = null;
    }
}
