/*
 * Sends every static log call through write, which reads the installed instance once and passes
 * the record to its writeLog. When no logger has been set, write prints "level|message" to
 * standard output, followed by the throwable if one was given.
 */
package unnamed;

/**
 * Logging facade: the static calls go to the installed logger (a ReportLogger once MyMidlet has
 * set it up); before that, records are printed to the console.
 */
public abstract class Logger {
    private static Logger instance;

    public static void setInstance(Logger logger) {
        instance = logger;
    }

    public static void logError(String message, Throwable t) {
        write(3, message, t);
    }

    public static void logErrorMessage(String message) {
        write(3, message, null);
    }

    public static void logWarning(String message) {
        write(2, message, null);
    }

    private static void write(int level, String message, Throwable t) {
        // Reading the field into a local once means the null check and the call always use the
        // same logger, even if setInstance runs concurrently.
        final Logger logger = instance;
        if (logger != null) {
            logger.writeLog(level, message, t);
        } else {
            System.out.println(level + "|" + message + (t != null ? ", " + t : ""));
        }
    }

    /**
     * Writes one record; level 3 is error, 2 is warning, 0 is debug.
     */
    protected abstract void writeLog(int level, String line, Throwable t);
}
