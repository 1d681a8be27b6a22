/*
 * Supplies the English user-interface texts. getName returns the label for this language, and
 * loadStrings writes each of its texts into static fields of Strings, replacing whatever a
 * previously loaded language put there. Because the texts live in shared static fields, whichever
 * language ran loadStrings last decides what those fields hold. Calling loadStrings again just
 * reassigns the same values.
 */
package unnamed;

/**
 * This locale contains the english translations.
 */
public final class EnglishLocale implements Language {

    /**
     * Returns a fixed literal that does not depend on which language is currently loaded into
     * Strings.
     */
    public String getName() {
        return "English";
    }

    /**
     * Each line assigns one field and none reads another field, so the order of the assignments
     * has no effect on the result.
     */
    public void loadStrings() {
        // Short labels such as menu entries and commands like OK, Cancel and Back.
        Strings.pressAnyKey = "Press any key...";
        Strings.mainMenu = "Main menu";
        Strings.plotGraph = "Plot graph";
        Strings.calculator = "Calculator";
        Strings.samples = "Samples";
        Strings.settings = "Settings";
        Strings.help = "Help";
        Strings.about = "About...";
        Strings.exit = "Exit";
        Strings.cancel = "Cancel";
        Strings.back = "Back";
        Strings.ok = "OK";
        Strings.equations = "Equations";
        Strings.plot = "Plot";
        Strings.addEquation = "Add Equation";
        // A shorter wording of addEquation, kept as its own field.
        Strings.addEquationShort = "Add Eqn";
        Strings.deleteLastEquation = "Delete last Eqn";
        Strings.deleteEquation = "Del Eqn";
        Strings.insertFunction = "Insert function";
        Strings.insert = "Insert";
        Strings.newItem = "New";
        Strings.save = "Save";
        Strings.load = "Load";
        // Labels for the x range and for the per-equation display options.
        Strings.xMinimum = "X minimum";
        Strings.xMaximum = "X maximum";
        Strings.equation = "Equation";
        Strings.showNullPoints = "Show null points";
        Strings.showDerivative = "Show derivate";
        Strings.showSecondDerivative = "Show 2nd derivate";
        Strings.showIntegral = "Show integral";
        Strings.graphCanvas = "Graph Canvas";
        Strings.equationsTitle = "Equations";
        Strings.resetZoom = "Reset Zoom";
        Strings.showTable = "Show Table";
        Strings.evaluateFunction = "Evaluate function";
        Strings.stopEvaluation = "Stop function evaluation";
        Strings.table = "Table";
        Strings.note = "Note";
        Strings.graphTable = "Graph Table";
        Strings.functionLabel = "f";
        // calculatedUpTo and decimals read as the start and end of a phrase around a number, and
        // decimalsHint points to the Settings screen.
        Strings.calculatedUpTo = "Calculated up to";
        Strings.decimals = "decimals";
        Strings.decimalsHint = "Go to Settings to set the number of decimals.";
        // Labels for the about information; authorName holds a fixed name and place rather than a
        // label.
        Strings.author = "Author";
        Strings.authorName = "Jane Doe, Exampleville";
        Strings.website = "Website";
        Strings.version = "Version";
        Strings.copyright = "Copyright";
        Strings.translators = "Translators";
        Strings.email = "E-mail";
        Strings.moreInfo = "More info";
        Strings.keyBindings = "Key Bindings";
        // Each line of this help text maps a keypad key to a view action; entries are separated by
        // \n and the last one also ends with \n.
        Strings.keyBindingsHelp = "While viewing the graph:\n" +
                "2: Move up\n" +
                "8: Move down\n" +
                "4: Move left\n" +
                "6: Move right\n" +
                "5: Zoom in\n" +
                "0: Zoom out\n" +
                "#: Horizontally zoom in\n" +
                "*: Horizontally zoom out\n";
        Strings.basicFunctions = "Basic Functions";
        // Operators are listed by their symbol and functions by their call syntax, with x as the
        // argument.
        Strings.basicFunctionsHelp = "+ sum\n" +
                "- subtraction\n" +
                "* product\n" +
                "/ division\n" +
                "^ power\n" +
                "sqrt(x): square root of x\n" +
                "log(x): tenth logarithm\n" +
                "ln(x): natural logarithm\n";
        Strings.goniometricFunctions = "Goniometric functions";
        // The help says angles are in radians, with rad and deg converting between degrees and
        // radians.
        Strings.goniometricHelp = "sin(x): sine in rad\n" +
                "cos(x): cosine in rad\n" +
                "tan(x): tangent in rad\n" +
                "asin(x): arc sine in rad\n" +
                "acos(x): arc cosine in rad\n" +
                "atan(x): arc tan in rad\n" +
                "sinh(x): hyperbolic sine\n" +
                "cosh(x): hyperbolic cosine\n" +
                "tanh(x): hyperbolic tangent\n" +
                "rad(x) or ¤: converts degrees to radians\n" +
                "deg(x): converts radians to degrees\n";
        Strings.otherFunctions = "Other functions";
        // The range [0,1[ uses the reversed-bracket notation, so it includes 0 and excludes 1;
        // I(x1,x2,f) is the bounded form of I(f).
        Strings.otherFunctionsHelp = "abs(x): absolute value\n" +
                "floor(x): floor of x\n" +
                "ceil(x): ceil of x\n" +
                "frac(x): fraction of x\n" +
                "rnd: random in [0,1[\n" +
                "% modulo\n" +
                "! faculty\n" +
                "P(n,k): permutation\n" +
                "C(n,k): combination\n" +
                "D(f): derivate of f\n" +
                "I(f): integral of f\n" +
                "I(x1,x2,f): in [x1, x2]\n";
        Strings.constants = "Constants";
        // Each constant is named by the single letter the help text shows before the colon.
        Strings.constantsHelp = "pi: the number pi\n" +
                "e: the number e\n" +
                "A: Avogadro constant\n" +
                "q: Elementary charge\n" +
                "h: Planck constant\n" +
                "F: Faraday constant\n" +
                "G: Gravitational constant\n" +
                "p: Permittivity of vacuum\n" +
                "m: Permeability of vacuum\n";
        // Texts for saving samples and for the calculator and table screens.
        Strings.addSample = "Add sample";
        Strings.name = "Name";
        Strings.sampleSaved = "Sample Saved";
        Strings.sampleSavedMessage = "The sample has been saved";
        Strings.result = "Result";
        Strings.formula = "Formula";
        Strings.xValue = "X value";
        Strings.calculate = "Calculate";
        // Error and progress messages shown with a title such as Error or Busy.
        Strings.error = "Error";
        Strings.invalidXValue = "invalid x value";
        Strings.calculatingTable = "Calculating table...";
        Strings.busy = "Busy";
        Strings.evaluatingFunction = "Evaluating function...";
        Strings.show = "Show";
        Strings.delete = "Delete";
        // Settings screen labels, grouped under visualSettings and precisionSettings.
        Strings.resetDefaults = "Reset to defaults";
        Strings.language = "Language";
        Strings.visualSettings = "Visual settings";
        Strings.showGrid = "Show grid";
        Strings.showGridNumbers = "Show grid numbers";
        Strings.showAxis = "Show axis";
        Strings.showAxisNumbers = "Show axis numbers";
        Strings.precisionSettings = "Precision settings";
        Strings.blackBackground = "Black background";
        Strings.calculateCriticalPoints = "Calculate critical points (slower)";
        Strings.numberDecimals = "Number decimals";
        // Messages for equation input errors, including references to other equations.
        Strings.invalidBrackets = "Invalid brackets";
        Strings.invalidPart = "Invalid part";
        Strings.invalidParameterCount = "Invalid number of parameters";
        Strings.invalidReference = "Invalid reference to other equation";
        Strings.referenceOnlyPrevious = "You can only refer to previous equations";
        // Twelve color names, from red through dark grey.
        Strings.red = "Red";
        Strings.green = "Green";
        Strings.blue = "Blue";
        Strings.yellow = "Yellow";
        Strings.orange = "Orange";
        Strings.cyan = "Cyan";
        Strings.pink = "Pink";
        Strings.purple = "Purple";
        Strings.white = "White";
        Strings.black = "Black";
        Strings.lightGrey = "Light Grey";
        Strings.darkGrey = "Dark Grey";
        // Error texts for equations and critical points, followed by the words that name the kind
        // of a point, such as minimum or intersection.
        Strings.equationError = "Error in equation";
        Strings.criticalPointError = "Error while calculating critical points.";
        Strings.leftMargin = "left screen margin";
        Strings.rightMargin = "right screen margin";
        Strings.intersection = "intersection";
        Strings.nullPoint = "nullpoint";
        Strings.yAxisIntersection = "y-axis intersection";
        Strings.minimum = "minimum";
        Strings.maximum = "maximum";
        Strings.inflectionPoint = "inflection point";
        // Display names of the sample graphs.
        Strings.climbingSine = "Climbing sine";
        Strings.cubicalFunction = "Cubical function";
        Strings.dampedOscillation = "Damped oscillation";
        Strings.discreteFunctions = "Discrete functions";
        Strings.exponential = "Exponential";
        Strings.gaussCurve = "Gauss curve";
        Strings.hyperboles = "Hyperboles";
        Strings.linearSine = "Lineair sine";
        Strings.parabolas = "Paraboles";
        Strings.rainbow = "Rainbow";
        Strings.sineWave = "Sine Wave";
        Strings.squareRoot = "Square root";
        Strings.tangent = "Tangent";
        Strings.triangle = "Triangle";
        Strings.muscle = "Muscle";
        Strings.goniometricExponential = "Goniometric exponential function";
        // The message tells the user that the right term of the equation cannot contain x.
        Strings.rightTermError = "The right term of the equation cannot contain x";
        // Labels for the display size options and the drawing step count.
        Strings.fullScreen = "Full screen";
        Strings.fontSize = "Font size";
        Strings.small = "Small";
        Strings.medium = "Medium";
        Strings.large = "Large";
        Strings.drawingSteps = "Number drawing steps:";
        // The escaped double quotes \" put literal quotes around the expected form x=t;y=t.
        Strings.parametricHint = "Parametric equations should be of the form \"x=t;y=t\".";
        Strings.noCriticalPoints = "No critical points found";
        Strings.parametricEquations = "Parametric equations";
        Strings.polarEquations = "Polar equations";
    }
}
