/*
 * Supplies the Italian interface text by assigning the shared static fields of Strings. Settings
 * holds an instance at index 3 of its languages array. When that index is chosen,
 * Settings.setLanguage first runs the English loader and then this one. Every field assigned here
 * therefore replaces the English value, and any field this method leaves unassigned keeps what the
 * English loader gave it. Nothing is cached in this class; the text lives only in the Strings
 * fields.
 */
package unnamed;

/**
 * Has no state, so calling loadStrings more than once just reassigns the same literals and gives
 * the same result.
 */
public final class ItalianLanguage implements Language {
	/**
	 * Returns a fixed name, whichever language is currently loaded.
	 */
	public final String getName() {
		return "Italian";
	}

	/**
	 * Only writes static fields and never reads them, so its effect is global and lasts until
	 * another loader assigns the same fields.
	 */
	public final void loadStrings() {
		// common commands
		Strings.pressAnyKey = "Premi qualsiasi tasto...";
		// Menu and command labels are plain single-line text with no format placeholders.
		Strings.mainMenu = "Menù principale";
		Strings.ok = "OK";
		Strings.cancel = "Annulla";
		Strings.back = "Indietro";

		//common main menu actions
		Strings.plotGraph = "Disegna grafico";
		Strings.calculator = "Calcolatrice";
		Strings.settings = "Opzioni";
		Strings.samples = "Esempi";
		Strings.help = "Aiuto";
		Strings.about = "Informazioni...";
		Strings.exit = "Esci";

		// equations menu
		Strings.equations = "Equazioni";
		Strings.plot = "Disegna";
		Strings.addEquation = "Aggiungi Equazione";
		// Abbreviated labels are assigned beside the full ones, so both forms hold Italian text
		// after loading.
		Strings.addEquationShort = "Agg Eq";
		// The trailing space is part of the value and appears in any text built from it.
		Strings.deleteLastEquation = "Cancella ultima Equazione ";
		Strings.deleteEquation = "Canc Eqn";

		// edit eqn
		Strings.insert = "Inserisci";
		Strings.insertFunction = "Inserisci funzione";

		// select eqn
		Strings.newItem = "Nuovo";
		Strings.save = "Salva";
		Strings.load = "Carica";
		Strings.xMinimum = "X minima";
		Strings.xMaximum = "X massima";

		// select a function to add to current eqn
		Strings.equation = "Equazione";
		Strings.showNullPoints = "Mostra punti nulli";
		Strings.showDerivative = "Mostra derivata";
		Strings.showSecondDerivative = "Mostra 2nd derivata";
		Strings.showIntegral = "Mostra integrale";
		
		// graphscreen
		Strings.graphCanvas = "Canvas grafico";
		Strings.equationsTitle = "Equazioni";
		Strings.resetZoom = "Ripristina zoom";
		Strings.showTable = "Mostra tabella";
		Strings.evaluateFunction = "Valuta funzione";
		Strings.stopEvaluation = "Ferma valutazione funzione";

		// table screen
		Strings.table = "Tabella";
		Strings.note = "Nota";
		Strings.graphTable = "Tabella Grafico";
		// The function label is the bare letter f, the same in every loader call.
		Strings.functionLabel = "f";
		Strings.calculatedUpTo = "Calcolata fino a";
		Strings.decimals = "decimali";
		// A full sentence, unlike the neighbouring labels, that points the user to the
		// decimal-places option.
		Strings.decimalsHint = "Andare nelle opzioni e settare il numero di decimali.";

		// about screen
		Strings.author = "Autore";
		Strings.authorName = "Alex Sample, Sampletown";
		Strings.website = "Sito web";
		Strings.version = "Versione";
		Strings.copyright = "Copyright";
		Strings.translators = "Traduttori";
		Strings.email = "E-mail";

		// help menu
		Strings.moreInfo = "Più informazioni";
		Strings.keyBindings = "Assegnazione tasti";
		// One string whose entries are separated by newline characters, each pairing a keypad key
		// with a pan or zoom action. The + only splits the literal for width and adds no
		// separator, so each newline must sit inside a literal.
		Strings.keyBindingsHelp = "Mentre si guarda il grafico:\n2: Muovi su\n8: Muovi giù\n4: "
				+ "Muori a sinistra\n6: Muovi a destra\n5: Zoom in\n0: Zoom out\n#: Zoom orizzontale in\n*: Zoom orizzontale out\n";

		// basic functions
		Strings.basicFunctions = "Funzioni di base";
		// Each line names an operator or function followed by its meaning; the operator symbols
		// and function names are written as they are typed in formulas.
		Strings.basicFunctionsHelp = "+ somma\n- sottrazione\n* prodotto\n/ divisione\n^ potenza\nsqrt(x): radice"
				+ " quadrata di x\nlog(x): logaritmo base dieci\nln(x): logaritmo naturale\n";

		// trigonometrics
		Strings.goniometricFunctions = "Funzioni goniometriche";

		// Function names such as sin, asin and sinh keep their formula spelling, and only the
		// descriptions are Italian.
		Strings.goniometricHelp = "sin(x): seno in rad\ncos(x): coseno in rad\ntan(x): tangente in rad\nasin(x): arc seno"
				+ " in rad\nacos(x): arc coseno in rad\natan(x): arc tangente in rad\nsinh(x): seno iperbolico"
				+ "\ncosh(x): coseno iperbolico\ntanh(x): tangente iperbolica\nrad(x) or ¤: converte gradi in radianti\ndeg(x): converte radianti in gradi\n";

		// other funcs
		Strings.otherFunctions = "Altre funzioni";

		// Covers the remaining operators and functions, including P(n,k), C(n,k), D(f) and the
		// ranged integral form I(x1,x2,f).
		Strings.otherFunctionsHelp = "abs(x): valore assoluto\nfloor(x): arrotonda per difetto x\nceil(x): arrotonda per eccesso x\nfrac(x):"
				+ " frazione di x\nrnd: numero casuale in [0,1)\n% modulo\n! fattoriale\nP(n,k): permutazione\nC(n,k): combinazione\n" +
				"D(f): derivata di f\nI(f): integrale di f\nI(x1,x2,f): in [x1, x2]\n";

		// constants
		Strings.constants = "Costanti";

		// Each constant is listed with the symbol used in formulas followed by its Italian name.
		Strings.constantsHelp = "pi: il numero pi\ne: il numero e\nA: constante di Avogadro\nq: Carica elementare"
				+ "\nh: constante di Planck\nF: constante di Faraday \nG: constante Gravitazionale \np: Costante"
				+ " dielettrica del vuoto\nm: Permeabilità del vuoto\n";

		// choose function screen
		Strings.addSample = "Aggiungi esempio";
		Strings.name = "Nome";

		// saved function screen
		Strings.sampleSaved = "Esempio salvato";
		// A full sentence shown as the message, with sampleSaved as its short title.
		Strings.sampleSavedMessage = "Questo esempio è stato salvato";

		// table screen
		Strings.result = "Risultato";
		Strings.formula = "Formula";
		Strings.xValue = "Valore X";

		// other screens
		Strings.calculate = "Calcola";
		Strings.error = "Errore";
		// Like calculatingTable below, this ends with a space that is kept in the stored value.
		Strings.invalidXValue = "Valore x non valido ";
		Strings.calculatingTable = "Calcolando tabella ";
		Strings.busy = "Occupato";
		Strings.evaluatingFunction = "Valutando la funzione...";
		Strings.show = "Mostra";
		Strings.delete = "Cancella";

		// options screen
		Strings.resetDefaults = "Ripristina i predefiniti";
		Strings.language = "Linguaggi";
		Strings.visualSettings = "Opzioni di visualizzazione";
		Strings.showGrid = "Mostra griglia";
		Strings.showGridNumbers = "Mostra numeri griglia";
		Strings.showAxis = "Mostra assi";
		Strings.showAxisNumbers = "Mostra numeri assi";
		Strings.precisionSettings = "Opzioni di precisione";
		Strings.blackBackground = "Sfondo nero";
		// The label itself warns that enabling critical points makes drawing slower.
		Strings.calculateCriticalPoints = "Calcola punti critici (più lento)";
		Strings.numberDecimals = "Numero decimali";

		// errormsg
		Strings.invalidBrackets = "Parentesi non valide";
		Strings.invalidPart = "Parte non valida";
		Strings.invalidParameterCount = "Numero di parametri non valido";
		Strings.invalidReference = "Riferimento ad altra equazione non valido";
		Strings.referenceOnlyPrevious = "Puoi riferirti solamente alla equazione precedente";

		// colors
		Strings.red = "Rosso";
		Strings.green = "Verde";
		Strings.blue = "Blu";
		Strings.yellow = "Giallo";
		Strings.orange = "Arancione";
		Strings.cyan = "Azzurro";
		Strings.pink = "Rosa";
		Strings.purple = "Viola";
		Strings.white = "Bianco";
		Strings.black = "Nero";
		Strings.lightGrey = "Grigio chiaro";
		Strings.darkGrey = "Grigio scuro";

		// messages
		Strings.equationError = "Errore nell’equazione";

		// messages
		Strings.criticalPointError = "Errore durante il calcolo dei punti critici.";

		// critical points
		Strings.leftMargin = "margine sinistro schermo";
		Strings.rightMargin = "margine destroy schermo";
		Strings.intersection = "intersezioni";
		Strings.nullPoint = "punti nulli";
		Strings.yAxisIntersection = "intersezioni con asse y";
		Strings.minimum = "minimi";
		Strings.maximum = "massimi";
		Strings.inflectionPoint = "punti di flesso";

		// functions list
		Strings.climbingSine = "Seno rampicante";
		Strings.cubicalFunction = "Funzione cubica";
		Strings.dampedOscillation = "Oscillazione smorzata";
		Strings.discreteFunctions = "Funzioni discrete";
		Strings.exponential = "Esponenziale";
		Strings.gaussCurve = "Curva di Gauss";
		Strings.hyperboles = "Iperbole";
		Strings.linearSine = "Seno lineare";
		Strings.parabolas = "Parabola";
		Strings.rainbow = "Arcobaleno";
		Strings.sineWave = "Onda seno";
		Strings.squareRoot = "Radice quadrata";
		Strings.tangent = "Tangente";
		Strings.triangle = "Triangolo";

		// other
		Strings.muscle = "Muscolo ";
		Strings.goniometricExponential = "Funzione esponenziale goniometrica";

		// equation errors
		Strings.rightTermError = "Il termine destro dell’equazione non può contenere x";

		// display
		Strings.fullScreen = "Schermo pieno";
		Strings.fontSize = "Grandezza font";
		Strings.small = "Piccolo";
		Strings.medium = "Medio";
		Strings.large = "Grande";

		// The only label in this method that ends with a colon.
		Strings.drawingSteps = "Numero passi disegno:";
	}
}
