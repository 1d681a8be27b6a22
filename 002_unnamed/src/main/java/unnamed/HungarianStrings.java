package unnamed;

/**
 * Hungarian interface texts. Each field of Strings is assigned here, and some are assigned more
 * than once.
 */
public final class HungarianStrings implements Language {
    /**
     * The language name is returned in English, the same whatever language is loaded.
     */
    public final String getName() {
        return "Hungarian";
    }

    /**
     * The Strings fields are static, so this replaces the texts of the previous language. Any
     * field not assigned here keeps its previous value. Where a field is assigned twice, the later
     * assignment is the value that stays.
     */
    public final void loadStrings() {
        Strings.mainMenu = "Főmenü";
        Strings.graph = "Grafikon";
        Strings.calculator = "Számológép";
        Strings.examples = "Minták";
        Strings.settings = "Beállitások";
        Strings.help = "Súgó";
        Strings.about = "Névjegy...";
        Strings.exit = "Kilépés";
        Strings.cancel = "Mégse";
        Strings.back = "Vissza";
        Strings.ok = "OK";
        Strings.graphSettings = "Grafikon beállitásai";
        Strings.plot = "Ábrázol";
        Strings.add = "Hozzáad";
        Strings.delete = "Töröl";
        Strings.addEquation = "Egyenlet hozzáadása";
        Strings.deleteLastEquation = "Utolsó egyenlet törlése";
        Strings.insert = "Beszúr";
        Strings.insertFunction = "Függvény beszúrása";
        Strings.save = "Ment mint Minta";
        Strings.xMinimum = "X minimum";
        Strings.xMaximum = "X maximum";
        Strings.equation = "Egyenlet";
        Strings.showRoots = "Zérushelyek mutatása";
        Strings.showDerivative = "Derivált mutatása";
        Strings.showSecondDerivative = "Másodrendű derivált mutatása";
        Strings.showIntegral = "Integrál mutatása";
        Strings.graphCanvas = "Grafikon Vászon";
        Strings.equations = "Egyenletek";
        Strings.undoZoom = "Nagyitás visszavonása";
        Strings.showTable = "Táblázat mutatása";
        Strings.evaluateFunction = "Függvény kiértékelése";
        Strings.undoEvaluation = "Kiértékelés visszavonása";
        Strings.table = "Táblázat";
        Strings.note = "Megjegyzés";
        Strings.graphTable = "Grafikon táblázata";
        // The function symbol is kept as "f" rather than translated.
        Strings.functionName = "f";
        Strings.upperValue = "Felsőérték";
        Strings.decimals = "tizedes";
        Strings.precisionHint = "Menj a Beállitásokhoz a pontosság megadásáért";
        Strings.author = "Szerző";
        Strings.authorDetails = "Alex Példa, Brüsszel, Belgium";
        Strings.website = "Weboldal";
        Strings.version = "Verzió";
        Strings.copyright = "Szerzői jog";
        Strings.translations = "Forditások";
        Strings.email = "E-mail";
        Strings.keySettings = "Billentyű beállitások";
        // The help text is one line per key, each ending in a newline.
        Strings.keySettingsHelp = "A következő gombokat lehet használni grafikonok vizsgálatakor:\n2: Fel\n8: Le\n4: Balra\n6: Jobbra\n5: Nagyit\n0: Kicsinyít\n#: Vízszintes nagyitás\n*: Vízszintes kicsinyítés\n";
        Strings.basicFunctions = "Függvények";
        Strings.basicFunctionsHelp = "+ összeg\n- különbség\n* szorzat\n/ osztás\n^ hatvány\nsqrt(x): x négyzetgyöke\nlog(x): 10es alapú logaritmus\nln(x): természetes logaritmus\n";
        // This English value is replaced further down by the Hungarian goniometricFunctions
        // assignment.
        Strings.goniometricFunctions = "Goniometric functions";
        Strings.goniometricFunctionsHelp = "sin(x): szinusz radiánban\ncos(x): koszinusz radiánban\ntan(x): tangens radiánban\nasin(x): árkusz szinusz radiánban\nacos(x): árkusz koszinusz radiánban\natan(x): árkusz tangens radiánban\nsinh(x): szinusz hiperbolikusz\ncosh(x): koszinusz hiperbolikusz\ntanh(x): tangens hiperbolikusz\nrad(x) vagy ¤: fokot alakít radiánba\ndeg(x): radiánt alakít fokba\n";
        // This English value is replaced further down by the Hungarian otherFunctions assignment.
        Strings.otherFunctions = "Other functions";
        Strings.otherFunctionsHelp = "abs(x): abszolút érték\nfloor(x): x egész része\nceil(x): megadja a legkisebb egészt ami nem kisebb mint x\nfrac(x): x tört része\nrnd: véletlenszám [0,1]-ben\n% maradék\n! faktoriális\nP(n,k): permutáció\nC(n,k): kombináció\nD(f): f deriváltja\nI(f): f integrálja\nI(x1,x2,f): f határozott integrálja\n";
        // This value and the constantsHelp after it are both replaced further down by longer
        // Hungarian texts.
        Strings.constants = "Constants";
        Strings.constantsHelp = "pi: a PI szám\ne: az e szám\n";
        Strings.addExample = "Minta hozzáadása";
        Strings.name = "Név";
        Strings.exampleSaved = "Minta mentve";
        Strings.exampleSavedMessage = "A mintát mentettem";
        Strings.result = "Eredmény";
        Strings.formula = "Képlet";
        Strings.xValue = "X értéke";
        Strings.calculate = "Számol";
        Strings.error = "Hiba";
        Strings.invalidXValue = "érvénytelen x érték";
        Strings.calculatingTable = "Táblázat kiszámolása...";
        Strings.busy = "foglalt";
        Strings.determiningFunction = "Függvény meghatározása...";
        Strings.show = "Mutat";
        Strings.remove = "Töröl";
        Strings.restoreDefaults = "Alapértelmezett visszaállitása";
        Strings.language = "Nyelv";
        Strings.blackBackground = "Fekete háttér";
        Strings.calculatingCriticalPoints = "Kritikus pontok kiszámolása";
        Strings.invalidParentheses = "Hibás zárójelezés";
        Strings.invalidPart = "Hibás rész";
        Strings.invalidParameterCount = "Hibás paraméterszám";
        Strings.invalidEquationReference = "Hibás hivatkozás más egyenletre";
        Strings.onlyPreviousEquations = "Csak az előző egyenletekre lehet hivatkozni";
        Strings.colorRed = "Vörös";
        Strings.colorGreen = "Zöld";
        Strings.colorBlue = "Kék";
        Strings.colorYellow = "Sárga";
        Strings.colorOrange = "Narancssárga";
        Strings.colorCyan = "Cián";
        Strings.colorPink = "Rózsaszín";
        Strings.colorPurple = "Lila";
        Strings.colorWhite = "Fehér";
        Strings.colorBlack = "Fekete";
        Strings.colorLightGray = "Világos szürke";
        Strings.colorDarkGray = "Sötét szürke";
        Strings.equationError = "Hiba az egyenletben";
        Strings.criticalPointsError = "Hiba történt a kritikus pontok kiszámitásakor.";
        Strings.leftScreenBorder = "bal képernyő határ";
        Strings.rightScreenBorder = "jobb képernyő határ";
        Strings.intersection = "metszéspont";
        Strings.root = "zérushely";
        Strings.yIntercept = "y-tengely metszés";
        Strings.minimum = "minimum";
        Strings.maximum = "maximum";
        Strings.inflectionPoint = "inflexiós pont";
        Strings.exampleIncreasingSine = "Növekvő sin";
        Strings.exampleSquareFunction = "Négyzet függvény";
        Strings.exampleDampedOscillation = "Csökkenő rezgés";
        Strings.exampleDiscreteFunctions = "Diszkrét függvények";
        Strings.exampleExponential = "Exponenciális";
        Strings.exampleGaussCurve = "Gauss görbe";
        Strings.exampleHyperbolas = "Hyperbolák";
        Strings.exampleLinearSine = "Lineáris sin";
        Strings.exampleParabolas = "Parabolák";
        Strings.exampleRainbow = "Szivárvány";
        Strings.exampleSineWave = "Szinusz hullám";
        Strings.exampleSquareRoot = "Négyzetgyök";
        Strings.exampleTangent = "Tangens";
        Strings.exampleTriangle = "Háromszög";
        Strings.exampleMuscle = "Izom";
        // This replaces the earlier graph text, so "Grafikon" never survives this method.
        Strings.graph = "Grafikon rajzolása";
        Strings.newItem = "Új";
        // This replaces the earlier save text, so "Ment mint Minta" never survives this method.
        Strings.save = "Ment";
        Strings.load = "Betölt";
        Strings.moreInformation = "Több Információ";
        // The assignments from here on override earlier ones for basicFunctions,
        // goniometricFunctions, otherFunctions, constants and constantsHelp.
        Strings.basicFunctions = "Alap függvények";
        Strings.goniometricFunctions = "Goniometrikus függvények";
        Strings.otherFunctions = "Egyébb függvények";
        Strings.constants = "Állandók";
        Strings.constantsHelp = "pi: a pi szám\ne: az e szám\nA: Avogádro állandó\nq: Elemi töltés\nh: Planck állandó\nF: Faraday állandó\nG: Gravitációs állandó\np: Légüres tér permitivitása\nm: Légüres tér permeabilitása\n";
        Strings.visualSettings = "Vizuális beállitások";
        Strings.showGrid = "Rács mutatása";
        Strings.showGridNumbers = "Rács számok mutatása";
        Strings.showAxis = "Tengely mutatása";
        Strings.showAxisNumbers = "Tengely számok mutatása";
        Strings.precisionSettings = "Pontossági beállitások";
        Strings.numberDecimals = "Szám tízedesek";
        // This overrides the earlier invalidEquationReference text, and the next line overrides
        // the earlier onlyPreviousEquations text.
        Strings.invalidEquationReference = "Téves hivatkozás más egyenletre";
        Strings.onlyPreviousEquations = "Csak előző egyenletekre lehet hivatkozni";
        Strings.exampleGoniometricExponential = "Goniometrikus exponenciális";
    }
}
