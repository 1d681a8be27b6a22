/*
 * Supplies the Turkish user-interface texts: getName returns this language's label, and
 * loadStrings overwrites static Strings fields with Turkish or, in places, English text. Since the
 * fields are shared, the language loaded last wins.
 */
package unnamed;

/**
 * This locale contains the turkish translations.
 */
public final class TurkishLocale implements Language {

    /**
     * Returns a fixed literal that does not depend on the currently loaded texts.
     */
    public String getName() {
        return "Turkish";
    }


    /**
     * Four fields that EnglishLocale sets (parametricHint, noCriticalPoints, parametricEquations
     * and polarEquations) are not assigned here, so after a switch they keep whatever the
     * previously loaded language wrote.
     */
    public void loadStrings() {
        // Short labels such as menu entries and commands; OK stays the same as in English.
        Strings.pressAnyKey = "Bir Tuşa Basınız...";
        Strings.mainMenu = "Ana Menü";
        Strings.plotGraph = "Grafik çiz";
        Strings.calculator = "Hesaplayıcı";
        Strings.samples = "Örnekler";
        Strings.settings = "Ayarlar";
        Strings.help = "Yardım";
        Strings.about = "Hakkında...";
        Strings.exit = "Çıkış";
        Strings.cancel = "İptal";
        Strings.back = "Geri";
        Strings.ok = "OK";
        Strings.equations = "Denklemler";
        Strings.plot = "Çiz";
        Strings.addEquation = "Denklem ekle";
        // An abbreviated form of addEquation, kept as its own field.
        Strings.addEquationShort = "Denkl.ekle";
        Strings.deleteLastEquation = "Son denklemi sil";
        Strings.deleteEquation = "Denklem sil";
        Strings.insertFunction = "Fonksiyon yerleştir";
        Strings.insert = "Yerleştir";
        Strings.newItem = "Yeni";
        Strings.save = "Sakla";
        Strings.load = "Yükle";
        // The x range labels keep the English words, followed by the per-equation display options.
        Strings.xMinimum = "X minimum";
        Strings.xMaximum = "X maximum";
        Strings.equation = "Denklem";
        Strings.showNullPoints = "Sıfır noktalarını göster";
        Strings.showDerivative = "Türev göster";
        Strings.showSecondDerivative = "2. türev göster";
        Strings.showIntegral = "Integral göster";
        Strings.graphCanvas = "Canvas grafik";
        Strings.equationsTitle = "Denklemler";
        Strings.resetZoom = "Sıfıra yakınlaştır";
        Strings.showTable = "Tablo göster";
        Strings.evaluateFunction = "Fonksiyon değerlendir";
        Strings.stopEvaluation = "Fonksiyon değerlendirmeyi durdur";
        Strings.table = "Tablo";
        Strings.note = "Not";
        Strings.graphTable = "Grafik tablo";
        Strings.functionLabel = "f";
        // calculatedUpTo and decimals are separate fields that read as the end and middle of a
        // phrase around a number.
        Strings.calculatedUpTo = "kadar hesaplanmıştır";
        Strings.decimals = "ondalık";
        Strings.decimalsHint = "Ondalık sayısını ayarlamak için.";
        // Labels for the about information; authorName holds a fixed name and place rather than a
        // translated label.
        Strings.author = "Yazar";
        Strings.authorName = "Jane Doe, Exampleville";
        Strings.website = "Web adresi";
        Strings.version = "Sürüm";
        Strings.copyright = "Copyright";
        Strings.translators = "Çeviri";
        Strings.email = "E-mail";
        Strings.moreInfo = "Daha bilgi";
        Strings.keyBindings = "Tuşlar";
        // Each line maps a keypad key to a view action, using the same keys as the English help
        // text.
        Strings.keyBindingsHelp = "Grafik izlerken:\n" +
                "2: Yukarı kaydır\n" +
                "8: Aşağı kaydır\n" +
                "4: Sola kaydır\n" +
                "6: Sağa kaydır\n" +
                "5: Yaklaş\n" +
                "0: Uzaklaş\n" +
                "#: Yatay yaklaş\n" +
                "*: Yatay uzaklaş";
        Strings.basicFunctions = "Temel Fonksiyonlar";
        // Operators are listed by their symbol and functions by their call syntax with x as the
        // argument; the function names themselves stay untranslated.
        Strings.basicFunctionsHelp = "+ topla\n" +
                "- çıkar\n" +
                "* çarp\n" +
                "/ böl\n" +
                "^ üssü\n" +
                "sqrt(x): karekök x\n" +
                "log(x): 10 taban log\n" +
                "ln(x): doğal logaritma\n";
        Strings.goniometricFunctions = "Trigonometrik fonksiyonlar";
        // Several entries here keep their English description, while the radian notes and the
        // degree conversions are in Turkish.
        Strings.goniometricHelp = "sin(x): sinüs (rad)\n" +
                "cos(x): cosinüs (rad)\n" +
                "tan(x): tanjant (rad)\n" +
                "asin(x): arc sine (rad)\n" +
                "acos(x): arc cosine (rad)\n" +
                "atan(x): arc tan in rad\n" +
                "sinh(x): hyperbolic sine\n" +
                "cosh(x): hyperbolic cosine\n" +
                "tanh(x): hyperbolic tangent\n" +
                "rad(x) or ¤: derece -> rad dönüştür\n" +
                "deg(x): rad -> derece dönüştür\n";
        Strings.otherFunctions = "Diğer fonksiyonlar";
        // Mixes Turkish and English descriptions; the [0,1[ range includes 0 and excludes 1.
        Strings.otherFunctionsHelp = "abs(x): mutlak değer\n" +
                "floor(x): floor of x\n" +
                "ceil(x): ceil of x\n" +
                "frac(x): fraction of x\n" +
                "rnd: random in [0,1[\n" +
                "% mod\n" +
                "! faktoriyel\n" +
                "P(n,k): permütasyon\n" +
                "C(n,k): kombinasyon\n" +
                "D(f): türev f\n" +
                "I(f): integral f\n" +
                "I(x1,x2,f): in [x1, x2]\n";
        Strings.constants = "Sabitler";
        // Each constant is named by the single letter shown before the colon, the same letters as
        // in the English table.
        Strings.constantsHelp = "pi: pi sayısı\n" +
                "e: e sayısı\n" +
                "A: Avogadro sabiti\n" +
                "q: birim yük\n" +
                "h: Planck sabiti\n" +
                "F: Faraday sabiti\n" +
                "G: Gravitational sabiti\n" +
                "p: Dielektrik sabiti\n" +
                "m: Boşluk Permeability\n";
        // Texts for saving samples and for the calculator and table screens.
        Strings.addSample = "Örnek ekle";
        Strings.name = "İsim";
        Strings.sampleSaved = "Örnek sakla";
        Strings.sampleSavedMessage = "Örnek saklanmıştır";
        Strings.result = "Sonuç";
        Strings.formula = "Formül";
        Strings.xValue = "X değeri";
        Strings.calculate = "Hesapla";
        // Error and progress messages.
        Strings.error = "Hata";
        Strings.invalidXValue = "geçersiz x değeri";
        Strings.calculatingTable = "Tablo hesaplanıyor...";
        Strings.busy = "Meşgul";
        Strings.evaluatingFunction = "Fonksiyon değerlendir...";
        Strings.show = "Göster";
        Strings.delete = "Sil";
        // Settings screen labels.
        Strings.resetDefaults = "Varsayılan değerler";
        Strings.language = "Dil";
        Strings.visualSettings = "Görsel ayarlar";
        Strings.showGrid = "Izgara göster";
        Strings.showGridNumbers = "Izgara no göster";
        Strings.showAxis = "Eksenleri göster";
        Strings.showAxisNumbers = "Eksen no göster";
        Strings.precisionSettings = "Hassasiyet ayarları";
        Strings.blackBackground = "Arkaplan siyah";
        Strings.calculateCriticalPoints = "Kritik noktaların hesaplanması (yavaş)";
        Strings.numberDecimals = "Ondalık sayılar";
        // Messages for equation input errors, including references to other equations.
        Strings.invalidBrackets = "Geçersiz parantez";
        Strings.invalidPart = "Geçersiz bölüm";
        Strings.invalidParameterCount = "Parametrelerin sayısı geçersiz";
        Strings.invalidReference = "Geçersiz referans";
        Strings.referenceOnlyPrevious = "Sadece önceki denklemler olabilir";
        // The twelve color names, in the same order as in EnglishLocale.
        Strings.red = "Kırmızı";
        Strings.green = "Yeşil";
        Strings.blue = "Mavi";
        Strings.yellow = "Sarı";
        Strings.orange = "Turuncu";
        Strings.cyan = "Camgöbeği";
        Strings.pink = "Pembe";
        Strings.purple = "Mor";
        Strings.white = "Beyaz";
        Strings.black = "Siyah";
        Strings.lightGrey = "Açık Gri";
        Strings.darkGrey = "Koyu Gri";
        // Error texts, then the words that name the kind of a critical point.
        Strings.equationError = "Denklem hatası";
        Strings.criticalPointError = "Kritik nokta hesaplama hatası.";
        Strings.leftMargin = "ekranın sol kenarı";
        Strings.rightMargin = "ekranın sağ kenarı";
        Strings.intersection = "kesişme noktası";
        Strings.nullPoint = "sıfır noktası";
        Strings.yAxisIntersection = "y-eksen kesişim";
        Strings.minimum = "minimum";
        Strings.maximum = "maximum";
        Strings.inflectionPoint = "bükülme noktası";
        // The sample names are assigned the same English text as in EnglishLocale, apart from
        // goniometricExponential.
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
        Strings.goniometricExponential = "Trigonometrik üssel fonksiyon";
        // Message text for the rule about x in the right term of an equation.
        Strings.rightTermError = "Denklemin sağ terimi x içermiyor";
        // Labels for the display size options and the drawing step count; drawingSteps is the last
        // field this method assigns.
        Strings.fullScreen = "Tam ekran";
        Strings.fontSize = "Font büyüklüğü";
        Strings.small = "Küçük";
        Strings.medium = "Orta";
        Strings.large = "Büyük";
        Strings.drawingSteps = "Çizim adımlarının sayısı:";
    }
}
