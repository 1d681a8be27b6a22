/*
 * Supplies the Hungarian user-interface text by writing it into the shared static fields of
 * Strings rather than returning it. getName gives a fixed label for the language, and loadStrings
 * overwrites each field it assigns, so the text in effect is whatever the most recently run
 * loadStrings left behind. Fields this method never assigns keep their previous values. Code that
 * copies a field before loadStrings runs keeps the old text. RgbColor is one example: its
 * predefined constants capture labels such as Strings.red when that class is initialized.
 */
package unnamed;

public final class HungarianStrings implements Language {
    /**
     * The returned name is fixed English text, not one of the translated Strings fields.
     */
    public final String getName() {
        return "Hungarian";
    }

    /**
     * Assignments run top to bottom, so when a field is assigned more than once here, only its
     * last assignment remains in effect after the method returns.
     */
    public final void loadStrings() {
        Strings.mainMenu = "Főmenü";
        // A later plotGraph assignment in this method replaces this value, so editing this one
        // changes nothing visible.
        Strings.plotGraph = "Grafikon";
        Strings.calculator = "Számológép";
        Strings.samples = "Minták";
        Strings.settings = "Beállitások";
        Strings.help = "Súgó";
        Strings.about = "Névjegy...";
        Strings.exit = "Kilépés";
        Strings.cancel = "Mégse";
        Strings.back = "Vissza";
        Strings.ok = "OK";
        Strings.equations = "Grafikon beállitásai";
        Strings.plot = "Ábrázol";
        Strings.addEquationShort = "Hozzáad";
        Strings.deleteEquation = "Töröl";
        Strings.addEquation = "Egyenlet hozzáadása";
        Strings.deleteLastEquation = "Utolsó egyenlet törlése";
        Strings.insert = "Beszúr";
        Strings.insertFunction = "Függvény beszúrása";
        // Also replaced further down by a shorter save text, which is the one that stays.
        Strings.save = "Ment mint Minta";
        Strings.xMinimum = "X minimum";
        Strings.xMaximum = "X maximum";
        Strings.equation = "Egyenlet";
        Strings.showNullPoints = "Zérushelyek mutatása";
        Strings.showDerivative = "Derivált mutatása";
        Strings.showSecondDerivative = "Másodrendű derivált mutatása";
        Strings.showIntegral = "Integrál mutatása";
        Strings.graphCanvas = "Grafikon Vászon";
        Strings.equationsTitle = "Egyenletek";
        Strings.resetZoom = "Nagyitás visszavonása";
        Strings.showTable = "Táblázat mutatása";
        Strings.evaluateFunction = "Függvény kiértékelése";
        Strings.stopEvaluation = "Kiértékelés visszavonása";
        Strings.table = "Táblázat";
        Strings.note = "Megjegyzés";
        Strings.graphTable = "Grafikon táblázata";
        Strings.functionLabel = "f";
        Strings.calculatedUpTo = "Felsőérték";
        Strings.decimals = "tizedes";
        Strings.decimalsHint = "Menj a Beállitásokhoz a pontosság megadásáért";
        Strings.author = "Szerző";
        Strings.authorName = "Alex Példa, Brüsszel, Belgium";
        Strings.website = "Weboldal";
        Strings.version = "Verzió";
        Strings.copyright = "Szerzői jog";
        Strings.translators = "Forditások";
        Strings.email = "E-mail";
        Strings.keyBindings = "Billentyű beállitások";
        // One keypad key and its action per line, separated by newline characters, with a trailing
        // newline after the last entry.
        Strings.keyBindingsHelp = "A következő gombokat lehet használni grafikonok vizsgálatakor:\n2: Fel\n8: Le\n4: Balra\n6: Jobbra\n5: Nagyit\n0: Kicsinyít\n#: Vízszintes nagyitás\n*: Vízszintes kicsinyítés\n";
        // This and the three headings after it are reassigned near the end of the method, so the
        // English texts set here never remain in effect.
        Strings.basicFunctions = "Függvények";
        // Same newline-separated layout as the key help, one operator or function per line; the
        // symbols and function syntax stay untranslated.
        Strings.basicFunctionsHelp = "+ összeg\n- különbség\n* szorzat\n/ osztás\n^ hatvány\nsqrt(x): x négyzetgyöke\nlog(x): 10es alapú logaritmus\nln(x): természetes logaritmus\n";
        Strings.goniometricFunctions = "Goniometric functions";
        Strings.goniometricHelp = "sin(x): szinusz radiánban\ncos(x): koszinusz radiánban\ntan(x): tangens radiánban\nasin(x): árkusz szinusz radiánban\nacos(x): árkusz koszinusz radiánban\natan(x): árkusz tangens radiánban\nsinh(x): szinusz hiperbolikusz\ncosh(x): koszinusz hiperbolikusz\ntanh(x): tangens hiperbolikusz\nrad(x) vagy ¤: fokot alakít radiánba\ndeg(x): radiánt alakít fokba\n";
        Strings.otherFunctions = "Other functions";
        // Function names and argument forms such as P(n,k) and I(x1,x2,f) are left as written,
        // because they are the syntax the user types; only the descriptions after each colon are
        // Hungarian.
        Strings.otherFunctionsHelp = "abs(x): abszolút érték\nfloor(x): x egész része\nceil(x): megadja a legkisebb egészt ami nem kisebb mint x\nfrac(x): x tört része\nrnd: véletlenszám [0,1]-ben\n% maradék\n! faktoriális\nP(n,k): permutáció\nC(n,k): kombináció\nD(f): f deriváltja\nI(f): f integrálja\nI(x1,x2,f): f határozott integrálja\n";
        Strings.constants = "Constants";
        // Replaced later in this method by a longer constants list, so this shorter text does not
        // survive the call.
        Strings.constantsHelp = "pi: a PI szám\ne: az e szám\n";
        Strings.addSample = "Minta hozzáadása";
        Strings.name = "Név";
        Strings.sampleSaved = "Minta mentve";
        Strings.sampleSavedMessage = "A mintát mentettem";
        Strings.result = "Eredmény";
        Strings.formula = "Képlet";
        Strings.xValue = "X értéke";
        Strings.calculate = "Számol";
        Strings.error = "Hiba";
        Strings.invalidXValue = "érvénytelen x érték";
        Strings.calculatingTable = "Táblázat kiszámolása...";
        Strings.busy = "foglalt";
        Strings.evaluatingFunction = "Függvény meghatározása...";
        Strings.show = "Mutat";
        Strings.delete = "Töröl";
        Strings.resetDefaults = "Alapértelmezett visszaállitása";
        Strings.language = "Nyelv";
        Strings.blackBackground = "Fekete háttér";
        Strings.calculateCriticalPoints = "Kritikus pontok kiszámolása";
        Strings.invalidBrackets = "Hibás zárójelezés";
        Strings.invalidPart = "Hibás rész";
        Strings.invalidParameterCount = "Hibás paraméterszám";
        // Both this message and the next are assigned again later with slightly different wording,
        // and the later wording is what remains.
        Strings.invalidReference = "Hibás hivatkozás más egyenletre";
        Strings.referenceOnlyPrevious = "Csak az előző egyenletekre lehet hivatkozni";
        // RgbColor's predefined constants copy these colour labels once, when that class is
        // initialized, while getStandardColors reads them on every call. Only the array from
        // getStandardColors therefore shows labels from a language loaded after initialization.
        Strings.red = "Vörös";
        Strings.green = "Zöld";
        Strings.blue = "Kék";
        Strings.yellow = "Sárga";
        Strings.orange = "Narancssárga";
        Strings.cyan = "Cián";
        Strings.pink = "Rózsaszín";
        Strings.purple = "Lila";
        Strings.white = "Fehér";
        Strings.black = "Fekete";
        Strings.lightGrey = "Világos szürke";
        Strings.darkGrey = "Sötét szürke";
        Strings.equationError = "Hiba az egyenletben";
        Strings.criticalPointError = "Hiba történt a kritikus pontok kiszámitásakor.";
        Strings.leftMargin = "bal képernyő határ";
        Strings.rightMargin = "jobb képernyő határ";
        Strings.intersection = "metszéspont";
        Strings.nullPoint = "zérushely";
        Strings.yAxisIntersection = "y-tengely metszés";
        Strings.minimum = "minimum";
        Strings.maximum = "maximum";
        Strings.inflectionPoint = "inflexiós pont";
        Strings.climbingSine = "Növekvő sin";
        Strings.cubicalFunction = "Négyzet függvény";
        Strings.dampedOscillation = "Csökkenő rezgés";
        Strings.discreteFunctions = "Diszkrét függvények";
        Strings.exponential = "Exponenciális";
        Strings.gaussCurve = "Gauss görbe";
        Strings.hyperboles = "Hyperbolák";
        Strings.linearSine = "Lineáris sin";
        Strings.parabolas = "Parabolák";
        Strings.rainbow = "Szivárvány";
        Strings.sineWave = "Szinusz hullám";
        Strings.squareRoot = "Négyzetgyök";
        Strings.tangent = "Tangens";
        Strings.triangle = "Háromszög";
        Strings.muscle = "Izom";
        // This second plotGraph assignment overrides the first and is the value left in place.
        Strings.plotGraph = "Grafikon rajzolása";
        Strings.newItem = "Új";
        Strings.save = "Ment";
        Strings.load = "Betölt";
        Strings.moreInfo = "Több Információ";
        // Each of these four headings overrides the English text assigned to the same field
        // earlier in the method.
        Strings.basicFunctions = "Alap függvények";
        Strings.goniometricFunctions = "Goniometrikus függvények";
        Strings.otherFunctions = "Egyébb függvények";
        Strings.constants = "Állandók";
        // The final constantsHelp value, listing single-letter physical constants after pi and e
        // in the same one-entry-per-line layout.
        Strings.constantsHelp = "pi: a pi szám\ne: az e szám\nA: Avogádro állandó\nq: Elemi töltés\nh: Planck állandó\nF: Faraday állandó\nG: Gravitációs állandó\np: Légüres tér permitivitása\nm: Légüres tér permeabilitása\n";
        Strings.visualSettings = "Vizuális beállitások";
        Strings.showGrid = "Rács mutatása";
        Strings.showGridNumbers = "Rács számok mutatása";
        Strings.showAxis = "Tengely mutatása";
        Strings.showAxisNumbers = "Tengely számok mutatása";
        Strings.precisionSettings = "Pontossági beállitások";
        Strings.numberDecimals = "Szám tízedesek";
        // These two reassignments are the effective error texts for references to other equations.
        Strings.invalidReference = "Téves hivatkozás más egyenletre";
        Strings.referenceOnlyPrevious = "Csak előző egyenletekre lehet hivatkozni";
        Strings.goniometricExponential = "Goniometrikus exponenciális";
    }
}
