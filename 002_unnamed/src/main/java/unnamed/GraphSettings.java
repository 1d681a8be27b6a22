package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;

/**
 * A set of settings to draw a graph.
 */
public final class GraphSettings {
    /**
     * The default settings.
     */
    public static final GraphSettings DEFAULT = new GraphSettings("Default", new String[]{"y=x"},
            -10, 10, -10, 10);

    /**
     * The comparator for graph settings records.
     */
    public static final RecordComparator RECORD_COMPARATOR = new RecordStringComparator();

    /**
     * The name of the settings.
     */
    public String name;

    /**
     * The equations plotted in the graph.
     */
    public String[] equations;

    /**
     * The leftmost x value on the canvas.
     */
    public double xMin;

    /**
     * The rightmost x value on the canvas.
     */
    public double xMax;

    /**
     * The topmost y value on the canvas.
     */
    public double yMin;

    /**
     * The bottom y value on the canvas.
     */
    public double yMax;

    /**
     * Whether or not the zeros are labelled.
     */
    public boolean showNullPoints;

    /**
     * Whether or not the derivative is drawn.
     */
    public boolean showDerivative;

    /**
     * Whether or not the second derivative is drawn.
     */
    public boolean showSecondDerivative;

    /**
     * Whether or not the integral is drawn.
     */
    public boolean showIntegral;

    /**
     * Creates a new graph setting already containing all settings for a graph.
     * @param name The name of the settings.
     * @param equations The plotted equations.
     * @param left The leftside x value.
     * @param right The rightside x value.
     * @param top The topside y value.
     * @param bottom The bottomside y value.
     */
    public GraphSettings(String name, String[] equations, double left, double right, double top,
            double bottom) {
        // All four display flags default to false.
        this(name, equations, left, right, top, bottom, false, false, false, false);
    }

    /**
     * Creates a new graph setting already containing all settings for a graph.
     * @param name The name of the settings.
     * @param equations The plotted equations.
     * @param left The leftmost x value.
     * @param right The rightmost x value.
     * @param top The topmost y value.
     * @param bottom The bottomost y value.
     * @param showNullPoints Whether or not the zeros are labelled.
     * @param showDerivative Whether or not the derivative is drawn.
     * @param showSecondDerivative Whether or not the second derivative is drawn.
     * @param showIntegral Whether or not the integral is drawn.
     */
    public GraphSettings(String name, String[] equations, double left, double right, double top,
            double bottom, boolean showNullPoints, boolean showDerivative,
            boolean showSecondDerivative, boolean showIntegral) {
        // The arrays and strings are stored by reference, not copied. The top and bottom values go
        // into yMin and yMax as given.
        this.name = name;
        this.equations = equations;
        xMin = left;
        xMax = right;
        yMin = top;
        yMax = bottom;
        this.showNullPoints = showNullPoints;
        this.showDerivative = showDerivative;
        this.showSecondDerivative = showSecondDerivative;
        this.showIntegral = showIntegral;
    }

    /**
     * Creates a new graph settings object from data gathered by converting another graph settings
     * object to a byte array with {@link GraphSettings#toBytes()}.
     * @param bytes The byte array to read from.
     * @throws IOException If the specified byte array was not correct data.
     */
    public GraphSettings(byte[] bytes) throws IOException {
        // The read order must match the write order in toBytes exactly. The fields are the name,
        // the four doubles, the four booleans, the equation count, then each equation.
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bais);
        name = MathUtils.readString(dis);
        // Data that ends early makes DataInputStream throw EOFException, which is an IOException.
        xMin = dis.readDouble();
        xMax = dis.readDouble();
        yMin = dis.readDouble();
        yMax = dis.readDouble();
        showNullPoints = dis.readBoolean();
        showDerivative = dis.readBoolean();
        showSecondDerivative = dis.readBoolean();
        showIntegral = dis.readBoolean();
        // A negative count makes the array creation throw NegativeArraySizeException rather than
        // IOException.
        int l = dis.readInt();
        equations = new String[l];
        for (int i = 0; i < l; i++) {
            equations[i] = MathUtils.readString(dis);
        }
        dis.close();
        bais.close();
    }

    /**
     * Gets the settings of the graph as a byte array that can be saved in the record store and used
     * as input for {@link GraphSettings#GraphSettings(byte[])} to recreate a copy of this set of
     * graph settings.
     * @return The byte array.
     * @throws IOException If an error happened whilst writing.
     */
    public final byte[] toBytes() throws IOException {
        // Any change to this field order must be made in the byte-array constructor as well, or
        // stored records will be misread.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        MathUtils.writeString(dos, name);
        dos.writeDouble(xMin);
        dos.writeDouble(xMax);
        dos.writeDouble(yMin);
        dos.writeDouble(yMax);
        dos.writeBoolean(showNullPoints);
        dos.writeBoolean(showDerivative);
        dos.writeBoolean(showSecondDerivative);
        dos.writeBoolean(showIntegral);
        // A null equations array throws NullPointerException here. An empty array writes a count
        // of 0 and no strings.
        dos.writeInt(equations.length);
        for (int i = 0; i < equations.length; i++) {
            MathUtils.writeString(dos, equations[i]);
        }

        // The bytes are taken before closing; closing a byte-array stream does not discard its
        // contents.
        byte[] bytes = baos.toByteArray();
        dos.close();
        baos.close();
        return bytes;
    }
}
