/*
 * Sets the Persian user-interface text by writing Persian strings into the shared static fields of
 * Strings, so whatever reads those fields afterwards shows Persian. getName gives the label for
 * this language, and loadStrings does all the assignments in one pass. Because the fields are
 * static and shared, each call to loadStrings overwrites text that was set earlier, and any field
 * not assigned here keeps its earlier value.
 */
package unnamed;

public final class PersianLocale implements Language {

    /**
     * The label is returned in English rather than in Persian script, and it does not depend on
     * whether loadStrings has run.
     */
    public final String getName() {
        return "Persian";
    }

    /**
     * Each statement is a plain assignment with no checks, so calling this more than once just
     * writes the same values again. A new field added to Strings needs a line here too, or it
     * keeps whatever text was loaded before.
     */
    public final void loadStrings() {
        Strings.pressAnyKey = "یک کلید را فشار دهید ...";
        Strings.mainMenu = "منو اصلی";
        Strings.plotGraph = "رسم گراف";
        Strings.calculator = "ماشین حساب";
        Strings.samples = "نمونه ها";
        Strings.settings = "تنظیمات";
        Strings.help = "کمک";
        Strings.about = "درباره ...";
        Strings.exit = "خروج";

        // Short button labels reused across many screens; keep them brief, since they may share
        // limited space with other controls.
        Strings.cancel = "لغو";
        Strings.back = "بازگشت";
        Strings.ok = "بله";

        Strings.equations = "معادلات";
        Strings.plot = "رسم";
        Strings.addEquation = "افزودن معادله";
        Strings.addEquationShort = "اف. معادله";
        Strings.deleteLastEquation = "پاک کردن آخرین معادله";
        Strings.deleteEquation = "حذف معادله";
        Strings.insert = "وارد کردن";
        Strings.insertFunction = "وارد نمودن تابع";
        Strings.newItem = "جدید";
        Strings.save = "ذخیره";
        Strings.load = "بارگذاری";

        // The Latin letter X stays inside the Persian text, so this label mixes right-to-left and
        // left-to-right script.
        Strings.xMinimum = "X کمینه";
        Strings.xMaximum = "X بیشینه";
        Strings.equation = "معادله";
        Strings.showNullPoints = "نمایش نقاط صفر";
        Strings.showDerivative = "نمایش مشتق";
        Strings.showSecondDerivative = "نمایش مشتق دوم";
        Strings.showIntegral = "نمایش انتگرال";
        Strings.graphCanvas = "تظمیات گراف";
        Strings.equationsTitle = "معادلات";
        Strings.resetZoom = "ریست بزرگنمایی";
        Strings.showTable = "نمایش جدول تغییرات";
        Strings.evaluateFunction = "ارزیابی تابع";
        Strings.stopEvaluation = "لغو کردن ارزیابی تابع";
        Strings.table = "جدول تغییرات";
        Strings.note = "نکته";
        Strings.graphTable = "جدول تغییرات گراف";
        // The function label stays as the Latin letter f rather than a Persian word.
        Strings.functionLabel = "f";
        Strings.calculatedUpTo = "محاسبه به بالا";
        Strings.decimals = "اعشار";
        Strings.decimalsHint = "به تنظیمات برای معین نمودن تعداد اعشار بروید";
        Strings.author = "سازنده";
        Strings.authorName = "Alex Sample, Sampleton, Exampleland";
        Strings.website = "وب";
        Strings.version = "ورژن";
        Strings.copyright = "حق مولف";
        Strings.translators = "مترجمان"; //plural: translators
        Strings.email = "نامه الکترونیکی";
        Strings.moreInfo = "اطلاعات بیشتر";
        Strings.keyBindings = "رفتار کلید";

        // Lines are joined with "\n", and every line ends with one, including the last, so this
        // text ends with a line break. The key characters before each colon are left as they are
        // and only the action after them is translated.
        Strings.keyBindingsHelp = "در هنگام دیدن گراف رفتار کلیدها اینگونه است\n" +
            "2: انتقال به بالا\n" +
            "8: انتقال به پایین\n" +
            "4: انتقال به چپ\n" +
            "6: انتقال به راست\n" +
            "5: بزرگنمایی\n" +
            "0: کوچک نمایی\n" +
            "#: بزرگنمایی افقی\n" +
            "*: کوچک نمایی افقی\n";

        Strings.basicFunctions = "توابع اولیه";
        // This help text is written as one literal with "\n" separators, but it has the same line
        // layout as the multi-line ones below.
        Strings.basicFunctionsHelp = "+ جمع\n- تفریق\n* ضرب\n/ تقسیم\n^ توان\nsqrt(x): جذر x\nlog(x): لگاریتم بر پایه ده\nln(x): لگاریتم طبیعی\n";

        Strings.goniometricFunctions = "توابع مثلثاتی";
        // Function names such as sin(x) are kept in Latin before each colon, and only the
        // description after the colon is Persian. Keep that split when editing.
        Strings.goniometricHelp = "sin(x): سینوس در رادیان\n" +
            "cos(x): کسینوس در رادیان\n" +
            "tan(x): تانژانت در رادیان\n" +
            "asin(x): آرک سینوس در رادیان\n" +
            "acos(x): آرک کسینوس در رادیان\n" +
            "atan(x): آرک تانژانت در رادیان\n" +
            "sinh(x): سینوس هایپربولیک\n" +
            "cosh(x): کسینوس هایپربولیک\n" +
            "tanh(x): تانژانت هایپربولیک\n" +
            "rad(x) or ¤: تبدیل درجه به رادیان\n" +
            "deg(x): تبدیل رادیان به درجه\n";

        Strings.otherFunctions = "توابع دیگر";
        // Signatures such as P(n,k) and I(x1,x2,f) are copied unchanged; only the text that
        // follows them is translated.
        Strings.otherFunctionsHelp = "abs(x): قدر مطلق\n" +
            "floor(x): کف x\n" +
            "ceil(x): سقف x\n" +
            "frac(x): کسر x\n" +
            "rnd: عدد تصادفی در [0,1]\n" +
            "% باقیمانده\n" +
            "! فاکتوریل\n" +
            "P(n,k): تبدیل\n" +
            "C(n,k): ترکیب\n" +
            "D(f): مشتق f\n" +
            "I(f): انتگرال f\n" +
            "I(x1,x2,f): در [x1, x2]\n";

        Strings.constants = "ثابت ها";
        // The single-letter symbols before each colon are kept exactly, including their case, and
        // only the descriptions are Persian.
        Strings.constantsHelp = "pi: عدد پی\n" +
            "e: عدد نپر\n" +
            "A: ثابت آواگادرو\n" +
            "q: تغییر مقدماتی\n" +
            "h: ثابت پلانک\n" +
            "F: ثابت فارادی\n" +
            "G: ثابت گرانش\n" +
            "p: خلا فارادی\n" +
            "m: نفوذ پذیری خلا\n";

        Strings.addSample = "اضافه کردن نمونه";
        Strings.name = "نام";
        Strings.sampleSaved = "نمونه ذخیره شد";
        Strings.sampleSavedMessage = "نمونه با موفقیت ذخیره شد";
        Strings.result = "نتیجه";
        Strings.formula = "فرمول";
        Strings.xValue = "مقدار X";
        Strings.calculate = "محاسبه";
        Strings.error = "خطا";
        Strings.invalidXValue = "مقدار نامعتبر X";
        Strings.calculatingTable = "محاسبه جدول تغییرات ...";
        Strings.busy = "مشغول است";
        Strings.evaluatingFunction = "ارزیابی تابع";
        Strings.show = "نمایش";
        Strings.delete = "حذف";
        Strings.resetDefaults = "بازیابی تنظیمات اولیه";
        Strings.language = "زبان";
        Strings.visualSettings = "تنظمات اشیا";
        Strings.showGrid = "نمایش شبکه";
        Strings.showGridNumbers = "نمایش شماره روی شبکه";
        Strings.showAxis = "نمایش محور";
        Strings.showAxisNumbers = "نمایش شماره روی محور";
        Strings.precisionSettings = "تنظمیات دقت";
        Strings.blackBackground = "زمینه مشکی";
        // The parenthetical is part of the label text itself, so it appears exactly as written.
        Strings.calculateCriticalPoints = "محاسبه نقاط بحرانی (کند)";
        Strings.numberDecimals = "تعداد اعشار";
        Strings.invalidBrackets = "جز صحیح نامعتبر";
        Strings.invalidPart = "قسمت نامعتبر";
        Strings.invalidParameterCount = "شماره پارامتر نامعتبر";
        Strings.invalidReference = "درخواست نامعتبر به مرجع معادله دیگر";
        Strings.referenceOnlyPrevious = "شما فقط می توانید به معادلات قبلی اشاره کنید";
        Strings.red = "قرمز";
        Strings.green = "سبز";
        Strings.blue = "آبی";
        Strings.yellow = "زرد";
        Strings.orange = "نارنجی";
        Strings.cyan = "فیروزه\u200c ای";
        Strings.pink = "صورتی";
        Strings.purple = "ارغوانی";
        Strings.white = "سفید";
        Strings.black = "سیاه";
        Strings.lightGrey = "خاکستری روشن";
        Strings.darkGrey = "خاکستری تیره";

        Strings.equationError = "خطا در معادله";
        Strings.criticalPointError = "خطا در هنگام محاسبه نقاط بحرانی";
        Strings.leftMargin = "حاشیه چپ صفحه";
        Strings.rightMargin = "حاشیه راست صفحه";
        Strings.intersection = "تقاطع";
        Strings.nullPoint = "نقاط صفر";
        Strings.yAxisIntersection = "تقاطع محور yها";
        Strings.minimum = "کمینه";
        Strings.maximum = "بیشینه";
        Strings.inflectionPoint = "نقطه عطف";
        // From here on the fields name the sample graphs, and each is one short label.
        Strings.climbingSine = "تقاطع سینوسی";
        Strings.cubicalFunction = "تابع نسبت";

        Strings.dampedOscillation = "موج صفرگرا";
        Strings.discreteFunctions = "تابع مجزا";
        Strings.exponential = "نمایی ها";
        Strings.gaussCurve = "منحنی گاوس";
        Strings.hyperboles = "هایپربولیک";
        Strings.linearSine = "سینوس حدی";
        Strings.parabolas = "Paraboles";
        Strings.rainbow = "Rainbow";
        Strings.sineWave = "موج سینوسی";
        Strings.squareRoot = "جذر";
        Strings.tangent = "تانژانت";
        Strings.triangle = "مثلثات";
        Strings.muscle = "ماهیچه";

        Strings.goniometricExponential = "توابع نمایی مثلثاتی";
        // The value ends with a trailing space, so anything appended to it directly is separated
        // by that space.
        Strings.rightTermError = "قوانین ";
        Strings.fullScreen = "تمام صفحه";
        Strings.fontSize = "سایز فونت";
        Strings.small = "کوچک";
        Strings.medium = "معمولی";
        Strings.large = "بزرگ";
        // The colon is part of the stored label, so this text reads as a prefix to a value shown
        // after it.
        Strings.drawingSteps = "نقاط رسم نمودار :";
    }
}
