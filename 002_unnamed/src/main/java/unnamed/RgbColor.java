package unnamed;

/**
 * An RGB color.
 */
public final class RgbColor {
    /**
     * The predefined color red.
     */
    public static final RgbColor RED = new RgbColor(255, 0, 0, Strings.red);

    /**
     * The predefined color green.
     */
    public static final RgbColor GREEN = new RgbColor(0, 255, 0, Strings.green);

    /**
     * The predefined color blue.
     */
    public static final RgbColor BLUE = new RgbColor(0, 0, 255, Strings.blue);

    /**
     * The predefined color yellow.
     */
    public static final RgbColor YELLOW = new RgbColor(255, 255, 0, Strings.yellow);

    /**
     * The predefined color orange.
     */
    private static final RgbColor ORANGE = new RgbColor(255, 120, 0, Strings.orange);

    /**
     * The predefined color cyan.
     */
    private static final RgbColor CYAN = new RgbColor(0, 255, 255, Strings.cyan);

    /**
     * The predefined color pink.
     */
    private static final RgbColor PINK = new RgbColor(255, 0, 255, Strings.pink);

    /**
     * The predefined color purple.
     */
    private static final RgbColor PURPLE = new RgbColor(100, 0, 128, Strings.purple);

    /**
     * The predefined color white.
     */
    public static final RgbColor WHITE = new RgbColor(255, 255, 255, Strings.white);

    /**
     * The predefined color black.
     */
    public static final RgbColor BLACK = new RgbColor(0, 0, 0, Strings.black);

    /**
     * The predefined color light gray.
     */
    public static final RgbColor LIGHT_GRAY = new RgbColor(190, 190, 190, Strings.lightGrey);

    /**
     * The predefined color dark gray.
     */
    public static final RgbColor DARK_GRAY = new RgbColor(80, 80, 80, Strings.darkGrey);

    /**
     * The predefined color gray.
     */
    private static final RgbColor GRAY = new RgbColor(128, 128, 128, Strings.darkGrey);

    /**
     * Gets the standard predefined colors for graphs, labelled with the current strings.
     * @return An array containing new instances of the predefined colors.
     */
    public static final RgbColor[] getStandardColors() {
        // Fresh instances are built so their labels come from the currently loaded Strings. The
        // static constants keep the labels that existed when this class was initialised. The array
        // order sets the order in which graph colours are handed out.
        return new RgbColor[]{new RgbColor(255, 0, 0, Strings.red),
            new RgbColor(0, 255, 0, Strings.green), new RgbColor(0, 0, 255, Strings.blue),
            new RgbColor(255, 120, 0, Strings.orange),
            new RgbColor(255, 255, 0, Strings.yellow),
            new RgbColor(0, 255, 255, Strings.cyan),
            new RgbColor(100, 0, 128, Strings.purple),
            new RgbColor(255, 0, 255, Strings.pink),
            new RgbColor(190, 190, 190, Strings.lightGrey),
            new RgbColor(80, 80, 80, Strings.darkGrey)};
    }

    /** The red component of the color. */
    private int red;

    /** The green component of the color. */
    private int green;

    /** The blue component of the color. */
    private int blue;

    /** The label of the color. */
    private String label;

    /**
     * Creates a new color with given RGB components.
     * @param r The red component, from 0 to 255, inclusive.
     * @param g The green component, from 0 to 255, inclusive.
     * @param b The blue component, from 0 to 255, inclusive.
     */
    private RgbColor(int r, int g, int b) {
        // The label is fixed English text; blend uses this constructor, so blended colours always
        // carry this label.
        this(r, g, b, "Default Color");
    }

    /**
     * Creates a new color with given RGB components.
     * @param r The red component, from 0 to 255, inclusive.
     * @param g The green component, from 0 to 255, inclusive.
     * @param b The blue component, from 0 to 255, inclusive.
     * @param label The color's label.
     */
    private RgbColor(int r, int g, int b, String label) {
        // Each component must fit in eight bits, or toRgb would spill into the next component.
        if (!isValidComponent(r) || !isValidComponent(g) || !isValidComponent(b)) {
            throw new IllegalArgumentException(
                    "The red, green and blue values must be between 0 and 255");
        }

        // The fields are set only after every component has been checked, so no instance ever
        // holds an out-of-range value.
        red = r;
        green = g;
        blue = b;
        this.label = label;
    }

    /**
     * Checks if a component is a valid value for an RGB component.
     * @param c The component to check.
     * @return <code>true</code> if the component is valid, otherwise <code>false</code>.
     */
    private static boolean isValidComponent(int c) {
        // Both ends are inclusive: 0 and 255 are valid, while -1 and 256 are not.
        return c >= 0 && c <= 255;
    }

    /**
     * Gets the RGB value of the color.
     * @return The RGB value.
     */
    public final int toRgb() {
        // Packs the components as 0xRRGGBB. For example, (255, 120, 0) gives 0xFF7800.
        return (((red << 8) + green) << 8) + blue;
    }

    /**
     * Gets the label of the color.
     * @return The label.
     */
    public final String getLabel() {
        return label;
    }

    /**
     * Gets the average or blended color between this and another color.
     * @param other The other color.
     * @return The blended color.
     */
    public final RgbColor blend(RgbColor other) {
        // Integer division truncates: 255 and 0 give 127. The average of two values in 0..255
        // stays in range, so the constructor check always passes here.
        int r = (this.red + other.red) / 2;
        int g = (this.green + other.green) / 2;
        int b = (this.blue + other.blue) / 2;
        return new RgbColor(r, g, b);
    }
}
