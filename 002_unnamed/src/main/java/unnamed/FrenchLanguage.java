/*
 * Supplies the French interface text. getName gives a fixed display name, and loadStrings writes a
 * French value into each of a long list of public static fields of Strings, which the rest of the
 * program reads. Because those fields are global, the language whose loadStrings ran last decides
 * every label, so it must run before screens read their text or they show the old values. Accented
 * letters are spliced in as Unicode char escapes concatenated onto String literals.
 */
package unnamed;

/**
 * French language
 *
 */
public final class FrenchLanguage implements Language {
    /**
     * Returns a constant label, so it works whether or not loadStrings has been called.
     */
    public final String getName() {
        return "French";
    }

    /**
     * Each call overwrites only the fields assigned below; any Strings field not named here keeps
     * whatever value an earlier language left in it. Calling it twice gives the same result, since
     * every assignment is a constant.
     */
    public final void loadStrings() {
        // Menu strings
        Strings.mainMenu = "Menu principal";
        Strings.plotGraph = "Tracer";
        Strings.calculator = "Calculateur";
        Strings.samples = "Exemples";
        Strings.settings = "Options";
        Strings.help = "Aide";
        Strings.exit = "Quitter";
        Strings.about = "Cr" + '\u00E9' + "ateur...";
        // Common strings
        Strings.cancel = "Annuler";
        Strings.back = "Retour";
        Strings.ok = "OK";
        // Plot
        Strings.equations = "Options de graphique";
        Strings.plot = "Tracer";
        // Abbreviated counterparts of the full add and delete labels: Aj. shortens Ajouter and
        // Supp. shortens Supprimer.
        Strings.addEquationShort = "Aj. " + '\u00E9' + "qn";
        Strings.addEquation = "Ajouter l'" + '\u00E9' + "quation";
        // A literal split over two source lines is still one constant expression; the + across the
        // break belongs to the same concatenation.
        Strings.deleteLastEquation = "Supprimer la derni" + '\u00E8' + "re "
                + '\u00E9' + "quation";
        Strings.deleteEquation = "Supp. " + '\u00E9' + "qn";
        Strings.insert = "Ins"+'\u00E9'+"rer";
        Strings.insertFunction = "Ins"+'\u00E9'+"rer la fonction";
        Strings.newItem = "Nouveau";
        Strings.load = "Charger";
        Strings.save = "Enregistrer";
        Strings.xMinimum = "X minimum";
        Strings.xMaximum = "X maximum";
        Strings.equation = "Equation";
        Strings.showNullPoints = "Montrez les z"+'\u00E9'+"ros";
        Strings.showDerivative = "Montrez la d"+'\u00E9'+"riv"+'\u00E9'+"e";
        Strings.showSecondDerivative = "Montrez la 2"+'\u00E8'+"me d"+'\u00E9'+"riv"+'\u00E9'+"e";
        Strings.showIntegral = "Montrez  l'int"+'\u00E9'+"grale";

        // Function Table
        Strings.graphCanvas = "Graphique";
        Strings.equationsTitle = "Equations";
        Strings.resetZoom = "Remettre Zoom";
        Strings.showTable = "Montre le tableau";
        Strings.evaluateFunction = "Evalue l'" + '\u00E9' + "quation";
        Strings.stopEvaluation = "Arr" + '\u00EA' + "ter l'" + '\u00E9'
                + "valuation d'" + '\u00E9' + "quation";
        Strings.table = "Tableau";
        Strings.note = "Note";
        Strings.graphTable = "Tableau de l'" + '\u00E9' + "quation";
        // Kept as the single letter f, the same symbol the help text uses in D(f) and I(f).
        Strings.functionLabel = "f";
        Strings.calculatedUpTo = "Calcul" + '\u00E9' + "e jusqu'" + '\u00E0';
        Strings.decimals = "d" + '\u00E9' + "cimales";
        Strings.decimalsHint = "Allez aux options pour d"
                + '\u00E9' + "finir la pr" + '\u00E9'
                + "cision.";

        // About
        Strings.author = "Auteur";
        Strings.authorName = "Alex Martin, Exempleville, Exempleland";
        Strings.website = "Site Web";
        Strings.version = "Version";
        Strings.copyright = "Droit d'auteur";
        Strings.translators = "Les traducteurs";
        Strings.email = "E-mail";
        Strings.moreInfo = "Plus d'information";

        // Help
        Strings.keyBindings = "Les touches";
        // One line per key: the digits 2, 8, 4 and 6 pan, 5 and 0 zoom, and # and * stretch or
        // shrink horizontally. Every entry, the last included, ends with \n, so the text ends on a
        // newline.
        Strings.keyBindingsHelp = "2: D" + '\u00E9' + "placer en haut\n" + "8: D"
                + '\u00E9' + "placer vers le bas\n" + "4: D" + '\u00E9'
                + "placer " + '\u00E0' + " gauche\n" + "6: D" + '\u00E9'
                + "placer " + '\u00E0' + " droite\n" + "5: Zoom in\n"
                + "0: Zoom out\n" + "#: Grossir horizontalement\n"
                + "*: R" + '\u00E9' + "duire horizontalement\n";
        Strings.basicFunctions = "Les fonctions";
        // Operator symbols and function names such as sqrt(x), log(x) and ln(x) stay as written;
        // only their descriptions are in French.
        Strings.basicFunctionsHelp = "+ Somme\n" + "- Diff" + '\u00E9' + "rence\n"
                + "* Produit\n" + "/ Quotient\n" + "^ Puissance\n"
                + "sqrt(x): racine carr" + '\u00E9' + "e\n"
                + "log(x): Logarithme d" + '\u00E9' + "cimal\n"
                + "ln(x): Logarithme naturel\n";
        Strings.goniometricFunctions = "La goniom" + '\u00E9' + "trie";
        Strings.goniometricHelp = "sin(x): sinus en radians\n"
                + "cos(x): cosinus en rad\n" + "tan(x): tangente en rad\n"
                + "asin(x): arc sinus en rad\n" + "acos(x): arc cosinus en rad\n"
                + "atan(x): arc tangente en rad\n"
                + "sinh(x): sinus hyperbolique\n"
                + "cosh(x): cosinus hyperbolique\n"
                + "tanh(x): tangente hyperbolique\n"
                + "rad(x) ou " + '\u00A4' + ": convertit les degr" + '\u00E9'
                + "s en radians\n"
                + "deg(x): convertit les radians en degr" + '\u00E9' + "s\n";
        Strings.otherFunctions = "Les autres fonctions";
        // rnd is described with the French half-open interval notation, 0 included and 1 excluded.
        // The list gives both the one-argument I(f) and the three-argument I(x1,x2,f) forms of the
        // integral.
        Strings.otherFunctionsHelp = "abs(x): Valeur absolue\n"
                + "floor(x): l'arrondi vers le bas\n"
                + "ceil(x): l'arrondi en haut\n"
                + "frac(x): valeur d" + '\u00E9' + "cimale\n"
                + "rnd: un nombre arbitraire entre [0,1 [\n" + "% Modulo\n"
                + "! Factorielle\n" + "P(n,k): permutations\n"
                + "C(n,k): combinaisons\n"
                + "D(f): d" + '\u00E9' + "riv" + '\u00E9'
                + " de f\n" + "I(f): int" + '\u00E9' + "grale de f\n"
                + "I(x1,x2,f): int" + '\u00E9' + "grale de f entre x1 et x2\n";
        Strings.constants = "Les constants";
        // Each entry is a single-letter name followed by its description; here p and m name
        // physical constants rather than functions.
        Strings.constantsHelp = "pi: le nombre pi\n" + "e: le nombre e\n"
                + "A: Le nombre d'Avogadro\n" + "q: La charge "+'\u00E9'+"l"+'\u00E9'+"mentaire\n"
                + "h: Constante de Planck\n" + "F: constante de Faraday\n"
                + "G: constante gravitationnelle\n"
                + "p: permittivit" + '\u00E9' + " du vide\n"
                + "m: perm" + '\u00E9' + "abilit" + '\u00E9' + " du vide\n";

        // Examples
        Strings.addSample = "M" + '\u00E9' + "moriser l'exemple";
        Strings.name = "Nom";
        Strings.sampleSaved = "M" + '\u00E9' + "moriser";
        Strings.sampleSavedMessage = "L'exemple est bien m" + '\u00E9'
                + "moris" + '\u00E9';

        // Calculator
        Strings.result = "R" + '\u00E9' + "sultat";
        Strings.formula = "Formule";
        Strings.xValue = "Valeur de X (si utilis" + '\u00E9' + ")";
        Strings.calculate = "Calculer";
        Strings.error = "Erreur";
        Strings.invalidXValue = "Valeur de X invalide";

        // Busy
        Strings.calculatingTable = "Calculation du tableau...";
        Strings.busy = "Occup" + '\u00E9' + "...";
        Strings.evaluatingFunction = "L'" + '\u00E9' + "valuation de la fonction...";

        // Loader
        Strings.show = "Montrer";
        Strings.delete = "Supprimer";
        Strings.resetDefaults = "Remettre " + '\u00E0' + " l'original";

        // Options
        Strings.language = "Langue";
        Strings.visualSettings = "Options visuel";
        Strings.showGrid = "Montre grille";
        Strings.showGridNumbers = "Montre les num" + '\u00E9' + "ros de grille";
        Strings.showAxis = "Montre le syst" + '\u00E8'
                + "me de coordonn" + '\u00E9' + "es";
        Strings.showAxisNumbers = "Montre les num" + '\u00E9'
                + "ro de coordonn" + '\u00E9' + "es";
        Strings.precisionSettings = "Les options de pr" + '\u00E9' + "cision";
        Strings.blackBackground = "Fond noir";
        Strings.calculateCriticalPoints = "Calculer les points critical";
        Strings.numberDecimals = "Le nombre de decimals";

        // Errors
        Strings.invalidBrackets = "Parenth" + '\u00E8' + "ses invalid";
        Strings.invalidPart = "non valide";
        Strings.invalidParameterCount = "Nombre incorrect de param"
                + '\u00E8' + "tres";
        Strings.invalidReference = "Invalide r" + '\u00E9'
                + "f" + '\u00E9' + "rence "+'\u00E0'+" une autre "+'\u00E9'+"quation";
        // Companion to invalidReference; its wording states that an equation may refer only to
        // equations listed before it. The whole message stays on one source line.
        Strings.referenceOnlyPrevious = "Vous ne pouvez que r"+'\u00E9'+"f"+'\u00E9'+"rer "+'\u00E0'+" des "+'\u00E9'+"quations pr"+'\u00E9'+"c"+'\u00E9'+"dentes";

        // Colors
        Strings.red = "Rouge";
        Strings.green = "Vert";
        Strings.blue = "Bleu";
        Strings.yellow = "Jaune";
        Strings.orange = "Orange";
        Strings.cyan = "Cyanog" + '\u00E8' + "ne";
        Strings.pink = "Rose";
        Strings.purple = "Violet";
        Strings.white = "Blanc";
        Strings.black = "Noir";
        Strings.lightGrey = "Gris clair";
        Strings.darkGrey = "Gris fonc" + '\u00E9';

        // Critical points
        Strings.equationError = "Erreur dans l'" + '\u00E9'
                + "quation";
        Strings.criticalPointError = "Erreur lors du calcul des points critiques";
        // Labels for the left and right screen edges, kept in the critical point group with the
        // point kinds that follow.
        Strings.leftMargin = "gauge de l'"+'\u00E9'+"cran";
        Strings.rightMargin = "droite de l'"+'\u00E9'+"cran";
        Strings.intersection = "intersection";
        Strings.nullPoint = "z" + '\u00E9' + "ro";
        Strings.yAxisIntersection = "intersection avec l'y-axe";
        Strings.minimum = "minimum";
        Strings.maximum = "maximum";
        Strings.inflectionPoint = "point d'inflexion";

        // Examples
        Strings.climbingSine = "Sinus Escalade";
        Strings.cubicalFunction = "Equation du 3i" + '\u00E8' + "me degr"
                + '\u00E9';
        Strings.dampedOscillation = "Oscillateur harmonique";
        Strings.discreteFunctions = "Fonction discr"+'\u00E8'+"te";
        Strings.exponential = "Fonction exponentielle";
        Strings.gaussCurve = "Courbe de Gauss";
        Strings.hyperboles = "Hyperboles";
        Strings.linearSine = "Lin" + '\u00E9' + "aire des sinus";
        Strings.parabolas = "Paraboles";
        Strings.rainbow = "Arc-en-ciel";
        Strings.sineWave = "Sinuso" + '\u00EF' + "de";
        Strings.squareRoot = "Racine carr" + '\u00E9' + "e";
        Strings.tangent = "Tangentes";
        Strings.triangle = "Triangle";

        // Error text saying that the right-hand side of an equation may not contain x.
        Strings.rightTermError = "Le terme de droite de l'" + '\u00E9'
                + "quation ne peut pas contenir x";

        // The fields from here to pressAnyKey sit outside any group comment but are set in the
        // same single pass as the rest.
        Strings.fullScreen = "Plein " + '\u00E9' + "cran";
        Strings.fontSize = "Font size";
        Strings.small = "Petit";
        Strings.medium = "Medium";
        Strings.large = "Large";

        // This value carries its own trailing colon, unlike the other option labels assigned here.
        Strings.drawingSteps = "Number drawing steps:";

        // The last assignment; once loadStrings returns, every field listed above holds its French
        // text.
        Strings.pressAnyKey = "Appuyez sur une touche...";
    }
}
