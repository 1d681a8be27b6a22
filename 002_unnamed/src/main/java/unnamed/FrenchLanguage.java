package unnamed;

/**
 * French language
 *
 */
public final class FrenchLanguage implements Language {
    public final String getName() {
        return "French";
    }

    /**
     * This assigns shared static Strings fields. Any field not set here keeps whatever value a
     * previously loaded language left in it.
     */
    public final void loadStrings() {
        // Menu strings
        Strings.MAIN_MENU = "Menu principal";
        Strings.PLOT = "Tracer";
        Strings.CALCULATOR = "Calculateur";
        Strings.EXAMPLES = "Exemples";
        Strings.OPTIONS = "Options";
        Strings.HELP = "Aide";
        Strings.QUIT = "Quitter";
        Strings.CREATOR = "Cr" + '\u00E9' + "ateur...";
        // Common strings
        Strings.CANCEL = "Annuler";
        Strings.BACK = "Retour";
        Strings.OK = "OK";
        // Plot
        Strings.GRAPH_OPTIONS = "Options de graphique";
        Strings.PLOT_COMMAND = "Tracer";
        Strings.ADD_EQUATION_SHORT = "Aj. " + '\u00E9' + "qn";
        Strings.ADD_EQUATION = "Ajouter l'" + '\u00E9' + "quation";
        Strings.DELETE_LAST_EQUATION = "Supprimer la derni" + '\u00E8' + "re "
                + '\u00E9' + "quation";
        Strings.DELETE_EQUATION_SHORT = "Supp. " + '\u00E9' + "qn";
        Strings.INSERT = "Ins"+'\u00E9'+"rer";
        Strings.INSERT_FUNCTION = "Ins"+'\u00E9'+"rer la fonction";
        Strings.NEW = "Nouveau";
        Strings.LOAD = "Charger";
        Strings.SAVE = "Enregistrer";
        Strings.X_MIN = "X minimum";
        Strings.X_MAX = "X maximum";
        Strings.EQUATION = "Equation";
        Strings.SHOW_ZEROS = "Montrez les z"+'\u00E9'+"ros";
        Strings.SHOW_DERIVATIVE = "Montrez la d"+'\u00E9'+"riv"+'\u00E9'+"e";
        Strings.SHOW_SECOND_DERIVATIVE = "Montrez la 2"+'\u00E8'+"me d"+'\u00E9'+"riv"+'\u00E9'+"e";
        Strings.SHOW_INTEGRAL = "Montrez  l'int"+'\u00E9'+"grale";

        // Function Table
        Strings.GRAPH = "Graphique";
        Strings.EQUATIONS = "Equations";
        Strings.RESET_ZOOM = "Remettre Zoom";
        Strings.SHOW_TABLE = "Montre le tableau";
        Strings.EVALUATE_EQUATION = "Evalue l'" + '\u00E9' + "quation";
        Strings.STOP_EVALUATION = "Arr" + '\u00EA' + "ter l'" + '\u00E9'
                + "valuation d'" + '\u00E9' + "quation";
        Strings.TABLE = "Tableau";
        Strings.NOTE = "Note";
        Strings.EQUATION_TABLE = "Tableau de l'" + '\u00E9' + "quation";
        Strings.F_LABEL = "f";
        Strings.CALCULATED_UP_TO = "Calcul" + '\u00E9' + "e jusqu'" + '\u00E0';
        Strings.DECIMALS = "d" + '\u00E9' + "cimales";
        Strings.GO_TO_OPTIONS_PRECISION = "Allez aux options pour d"
                + '\u00E9' + "finir la pr" + '\u00E9'
                + "cision.";

        // About
        Strings.AUTHOR = "Auteur";
        Strings.AUTHOR_NAME = "Alex Martin, Exempleville, Exempleland";
        Strings.WEBSITE = "Site Web";
        Strings.VERSION = "Version";
        Strings.COPYRIGHT = "Droit d'auteur";
        Strings.TRANSLATORS = "Les traducteurs";
        Strings.EMAIL = "E-mail";
        Strings.MORE_INFO = "Plus d'information";

        // Help
        Strings.KEYS = "Les touches";
        // Each help entry is one line ending in \n, including the last. Keep that form when adding
        // or reordering entries.
        Strings.KEYS_HELP = "2: D" + '\u00E9' + "placer en haut\n" + "8: D"
                + '\u00E9' + "placer vers le bas\n" + "4: D" + '\u00E9'
                + "placer " + '\u00E0' + " gauche\n" + "6: D" + '\u00E9'
                + "placer " + '\u00E0' + " droite\n" + "5: Zoom in\n"
                + "0: Zoom out\n" + "#: Grossir horizontalement\n"
                + "*: R" + '\u00E9' + "duire horizontalement\n";
        Strings.FUNCTIONS = "Les fonctions";
        Strings.FUNCTIONS_HELP = "+ Somme\n" + "- Diff" + '\u00E9' + "rence\n"
                + "* Produit\n" + "/ Quotient\n" + "^ Puissance\n"
                + "sqrt(x): racine carr" + '\u00E9' + "e\n"
                + "log(x): Logarithme d" + '\u00E9' + "cimal\n"
                + "ln(x): Logarithme naturel\n";
        Strings.TRIGONOMETRY = "La goniom" + '\u00E9' + "trie";
        Strings.TRIGONOMETRY_HELP = "sin(x): sinus en radians\n"
                + "cos(x): cosinus en rad\n" + "tan(x): tangente en rad\n"
                + "asin(x): arc sinus en rad\n" + "acos(x): arc cosinus en rad\n"
                + "atan(x): arc tangente en rad\n"
                + "sinh(x): sinus hyperbolique\n"
                + "cosh(x): cosinus hyperbolique\n"
                + "tanh(x): tangente hyperbolique\n"
                + "rad(x) ou " + '\u00A4' + ": convertit les degr" + '\u00E9'
                + "s en radians\n"
                + "deg(x): convertit les radians en degr" + '\u00E9' + "s\n";
        Strings.OTHER_FUNCTIONS = "Les autres fonctions";
        Strings.OTHER_FUNCTIONS_HELP = "abs(x): Valeur absolue\n"
                + "floor(x): l'arrondi vers le bas\n"
                + "ceil(x): l'arrondi en haut\n"
                + "frac(x): valeur d" + '\u00E9' + "cimale\n"
                + "rnd: un nombre arbitraire entre [0,1 [\n" + "% Modulo\n"
                + "! Factorielle\n" + "P(n,k): permutations\n"
                + "C(n,k): combinaisons\n"
                + "D(f): d" + '\u00E9' + "riv" + '\u00E9'
                + " de f\n" + "I(f): int" + '\u00E9' + "grale de f\n"
                + "I(x1,x2,f): int" + '\u00E9' + "grale de f entre x1 et x2\n";
        Strings.CONSTANTS = "Les constants";
        // Each entry names a constant symbol followed by its French description, one per line.
        Strings.CONSTANTS_HELP = "pi: le nombre pi\n" + "e: le nombre e\n"
                + "A: Le nombre d'Avogadro\n" + "q: La charge "+'\u00E9'+"l"+'\u00E9'+"mentaire\n"
                + "h: Constante de Planck\n" + "F: constante de Faraday\n"
                + "G: constante gravitationnelle\n"
                + "p: permittivit" + '\u00E9' + " du vide\n"
                + "m: perm" + '\u00E9' + "abilit" + '\u00E9' + " du vide\n";

        // Examples
        Strings.REMEMBER_EXAMPLE = "M" + '\u00E9' + "moriser l'exemple";
        Strings.NAME = "Nom";
        Strings.REMEMBER = "M" + '\u00E9' + "moriser";
        Strings.EXAMPLE_REMEMBERED = "L'exemple est bien m" + '\u00E9'
                + "moris" + '\u00E9';

        // Calculator
        Strings.RESULT = "R" + '\u00E9' + "sultat";
        Strings.FORMULA = "Formule";
        Strings.X_VALUE = "Valeur de X (si utilis" + '\u00E9' + ")";
        Strings.CALCULATE = "Calculer";
        Strings.ERROR = "Erreur";
        Strings.INVALID_X = "Valeur de X invalide";

        // Busy
        Strings.CALCULATING_TABLE = "Calculation du tableau...";
        Strings.BUSY = "Occup" + '\u00E9' + "...";
        Strings.EVALUATING_FUNCTION = "L'" + '\u00E9' + "valuation de la fonction...";

        // Loader
        Strings.SHOW = "Montrer";
        Strings.DELETE = "Supprimer";
        Strings.RESTORE_ORIGINAL = "Remettre " + '\u00E0' + " l'original";

        // Options
        Strings.LANGUAGE = "Langue";
        Strings.VISUAL_OPTIONS = "Options visuel";
        Strings.SHOW_GRID = "Montre grille";
        Strings.SHOW_GRID_NUMBERS = "Montre les num" + '\u00E9' + "ros de grille";
        Strings.SHOW_COORDINATE_SYSTEM = "Montre le syst" + '\u00E8'
                + "me de coordonn" + '\u00E9' + "es";
        Strings.SHOW_COORDINATE_NUMBERS = "Montre les num" + '\u00E9'
                + "ro de coordonn" + '\u00E9' + "es";
        Strings.PRECISION_OPTIONS = "Les options de pr" + '\u00E9' + "cision";
        Strings.BLACK_BACKGROUND = "Fond noir";
        Strings.CALCULATE_CRITICAL_POINTS = "Calculer les points critical";
        Strings.NUMBER_OF_DECIMALS = "Le nombre de decimals";

        // Errors
        Strings.INVALID_PARENTHESES = "Parenth" + '\u00E8' + "ses invalid";
        Strings.NOT_VALID = "non valide";
        Strings.WRONG_PARAMETER_COUNT = "Nombre incorrect de param"
                + '\u00E8' + "tres";
        Strings.INVALID_EQUATION_REFERENCE = "Invalide r" + '\u00E9'
                + "f" + '\u00E9' + "rence "+'\u00E0'+" une autre "+'\u00E9'+"quation";
        Strings.ONLY_PREVIOUS_REFERENCE = "Vous ne pouvez que r"+'\u00E9'+"f"+'\u00E9'+"rer "+'\u00E0'+" des "+'\u00E9'+"quations pr"+'\u00E9'+"c"+'\u00E9'+"dentes";

        // Colors
        Strings.RED = "Rouge";
        Strings.GREEN = "Vert";
        Strings.BLUE = "Bleu";
        Strings.YELLOW = "Jaune";
        Strings.ORANGE = "Orange";
        Strings.CYAN = "Cyanog" + '\u00E8' + "ne";
        Strings.PINK = "Rose";
        Strings.PURPLE = "Violet";
        Strings.WHITE = "Blanc";
        Strings.BLACK = "Noir";
        Strings.LIGHT_GRAY = "Gris clair";
        Strings.DARK_GRAY = "Gris fonc" + '\u00E9';

        // Critical points
        Strings.EQUATION_ERROR = "Erreur dans l'" + '\u00E9'
                + "quation";
        Strings.CRITICAL_POINTS_ERROR = "Erreur lors du calcul des points critiques";
        Strings.SCREEN_LEFT = "gauge de l'"+'\u00E9'+"cran";
        Strings.SCREEN_RIGHT = "droite de l'"+'\u00E9'+"cran";
        Strings.INTERSECTION = "intersection";
        Strings.ZERO = "z" + '\u00E9' + "ro";
        Strings.Y_AXIS_INTERSECTION = "intersection avec l'y-axe";
        Strings.MINIMUM = "minimum";
        Strings.MAXIMUM = "maximum";
        Strings.INFLECTION_POINT = "point d'inflexion";

        // Examples
        Strings.SINUS_ESCALADE = "Sinus Escalade";
        // Example titles are kept in their own group, separate from the help and error texts.
        Strings.CUBIC_EQUATION = "Equation du 3i" + '\u00E8' + "me degr"
                + '\u00E9';
        Strings.HARMONIC_OSCILLATOR = "Oscillateur harmonique";
        Strings.DISCRETE_FUNCTION = "Fonction discr"+'\u00E8'+"te";
        Strings.EXPONENTIAL_FUNCTION = "Fonction exponentielle";
        Strings.GAUSS_CURVE = "Courbe de Gauss";
        Strings.HYPERBOLAS = "Hyperboles";
        Strings.SINE_LINEAR = "Lin" + '\u00E9' + "aire des sinus";
        Strings.PARABOLAS = "Paraboles";
        Strings.RAINBOW = "Arc-en-ciel";
        Strings.SINUSOID = "Sinuso" + '\u00EF' + "de";
        Strings.SQUARE_ROOT = "Racine carr" + '\u00E9' + "e";
        Strings.TANGENTS = "Tangentes";
        Strings.TRIANGLE = "Triangle";

        Strings.RIGHT_TERM_NO_X = "Le terme de droite de l'" + '\u00E9'
                + "quation ne peut pas contenir x";

        Strings.FULL_SCREEN = "Plein " + '\u00E9' + "cran";
        Strings.FONT_SIZE = "Font size";
        Strings.SMALL = "Petit";
        Strings.MEDIUM = "Medium";
        Strings.LARGE = "Large";

        Strings.NUMBER_DRAWING_STEPS = "Number drawing steps:";

        Strings.PRESS_A_KEY = "Appuyez sur une touche...";
    }
}
