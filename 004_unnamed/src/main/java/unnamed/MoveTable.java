/*
 * Holds candidate positions for an item as row weights and column weights, and ranks every
 * row/column pair by the sum of its row cost and column cost. Each constructor runs buildTables
 * once, which writes the ranking into rowIndices and colIndices, highest combined cost first, with
 * matching rowDeltas and colDeltas left at zero. Readers such as WalkingSprite walk these arrays
 * in order to try positions.
 */
package unnamed;

public final class MoveTable {

    private static final int[] OFFSET_X_A = new int[]{-4, -2, 0};
    private static final int[] OFFSET_Y_A = new int[]{-1, -2, 0};
    private static final int[] OFFSET_X_B = new int[]{4, 0};
    private static final int[] OFFSET_Y_B = new int[]{-1, 0};

    private static final int[] OFFSET_X_C = new int[]{-3, -2, -1};
    private static final int[] OFFSET_Y_C = new int[]{-2, 0, -2};
    private static final int[] OFFSET_X_D = new int[]{4, 2, 0};
    private static final int[] OFFSET_Y_D = new int[]{-2, 0, -1};
    
    private static final int[] OFFSET_X_E = new int[]{-2};
    private static final int[] OFFSET_Y_E = new int[]{0};
    private static final int[] OFFSET_X_F = new int[]{2};
    private static final int[] OFFSET_Y_F = new int[]{0};
    
    final int[] rowWeights;
    private int[] rowCosts;
    final int[] colWeights;
    private int[] colCosts;
    
    byte[] rowIndices;
    byte[] colIndices;
    byte[] rowDeltas;
    byte[] colDeltas;
    
    /**
     * Returned as is by getMaxSteps; nothing in this class changes it.
     */
    private int maxSteps = 5 * 100;

    private MoveTable(int[] rowWeights, int[] rowCosts, int[] colWeights, int[] colCosts, byte unused) {
        this.rowWeights = rowWeights;
        this.rowCosts = rowCosts;
        this.colWeights = colWeights;
        this.colCosts = colCosts;
        buildTables();
    }
    private MoveTable(int[] rowWeights, int[] rowCosts, int[] colWeights, int[] colCosts) {
        this.rowWeights = rowWeights;
        this.rowCosts = rowCosts;
        this.colWeights = colWeights;
        this.colCosts = colCosts;
        buildTables();
    }

    public final int getMaxSteps() {
        return maxSteps;
    }
/**
     * Builds the index and delta tables from the row and column costs.
     */
    private void buildTables() {
         // There is one entry per row/column pair; indices are stored as bytes, so each weight
         // array can have at most 128 entries.
         int tableSize = rowWeights.length * colWeights.length;

         rowIndices = new byte[tableSize];
         colIndices = new byte[tableSize];
         int i = 0;
         // Fill the index tables in order of descending combined cost. For this purpose
         // the table is traveled multiple times, once for each cost level.
         int lastCost = Integer.MAX_VALUE;
         while (i < tableSize) {
             // Each pass finds the largest sum strictly below the previous level, so every
             // distinct sum becomes one level, and its ties are gathered by the following loop.
             int maxCost = Integer.MIN_VALUE;
             // Go through to get the next cost level
             for (int row = 0; row < rowWeights.length; row++) {
                 for (int col = 0; col < colWeights.length; col++) {
                     int cost = rowCosts[row] + colCosts[col];
                     if (cost >= lastCost || cost <= maxCost) {
                         continue;
                     }
                     maxCost = cost;
                 }
             }
             lastCost = maxCost;

             // now process the items with equal cost
             for (int row = 0; row < rowWeights.length; row++) {
                 // Equal sums are written in row-major order. For DEFAULT_TABLE, with row costs
                 // {-1,-2,0} and column costs {-1,0}, the order is (2,1) at 0, then (0,1) and
                 // (2,0) at -1, then (0,0) and (1,1) at -2, and last (1,0) at -3.
                 for (int col = 0; col < colWeights.length; col++) {
                     if (rowCosts[row] + colCosts[col] != lastCost) {
                         continue;
                     }
                     rowIndices[i] = (byte)row;
                     colIndices[i] = (byte)col;
                     ++i;
                 }
             }
         }
         rowDeltas = new byte[rowIndices.length];
         colDeltas = new byte[rowIndices.length];
         // init to zero
         for (i = 0; i < rowDeltas.length; i++) {
             rowDeltas[i] = 0;
             colDeltas[i] = 0;
         }
     }

    /**
     * DEFAULT_TABLE holds six ranked positions; WIDE_TABLE and NARROW_TABLE are both built from
     * the same three-by-three arrays and so hold nine each.
     */
    public static MoveTable DEFAULT_TABLE = new MoveTable(OFFSET_X_A, OFFSET_Y_A, OFFSET_X_B, OFFSET_Y_B, (byte)0);
    public static MoveTable WIDE_TABLE = new MoveTable(OFFSET_X_C, OFFSET_Y_C, OFFSET_X_D, OFFSET_Y_D, (byte)0);
    public static MoveTable NARROW_TABLE = new MoveTable(OFFSET_X_C, OFFSET_Y_C, OFFSET_X_D, OFFSET_Y_D);

    static {
        new MoveTable(OFFSET_X_E, OFFSET_Y_E, OFFSET_X_F, OFFSET_Y_F, (byte)0);
    }
    
}
