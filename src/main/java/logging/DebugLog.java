package logging;

import android.util.Log;
import kotlin.jvm.functions.Function0;

/**
 * The app's one logger. The code names it in several packages (util, app.util, app.logging,
 * app.log, u1, utils, debug); each of those holds a type alias to this class. A message is a
 * String, a Function0 whose result is logged, or any other value, logged as its string.
 */
public final class DebugLog {
    /** Messages below this android.util.Log priority are dropped; 1 logs everything. */
    public static int level = Log.WARN;
    public static int logLevel = level;
    private static final String TAG = "DebugLog";

    private DebugLog() {}

    public static int getLevel() { return level; }

    public static void setLevel(int value) { level = value; logLevel = value; }

    public static void init() { logLevel = level; }

    public static void print(int step) { log(Log.DEBUG, TAG, null, "step " + step); }

    public static boolean isLoggable(int priority) { return priority >= level; }

    public static boolean isEnabled(int priority) { return isLoggable(priority); }

    public static void log(Object message) { log(Log.DEBUG, TAG, null, message); }

    public static void log(String tag, Throwable e, Object message) { log(Log.ERROR, tag, e, message); }

    public static void logTagged(String tag, Object message) { log(Log.DEBUG, tag, null, message); }

    public static void logMessage(String tag, Object message) { log(Log.DEBUG, tag, null, message); }

    public static void logError(String tag, Throwable e, Object message) { log(Log.ERROR, tag, e, message); }

    public static void logException(String tag, Throwable e, Object message) { log(Log.ERROR, tag, e, message); }

    public static void error(String tag, Throwable e, Object message) { log(Log.ERROR, tag, e, message); }

    public static void e(String tag, Throwable e, Object message) { log(Log.ERROR, tag, e, message); }

    /** An error logged under this class's tag. */
    public static <T> void e(Throwable e, Object message) { log(Log.ERROR, TAG, e, message); }

    /** A debug message logged under this class's tag. */
    public static <T> void d(Object message) { log(Log.DEBUG, TAG, null, message); }

    private static void log(int priority, String tag, Throwable e, Object message) {
        if (!isLoggable(priority)) return;
        Object text = message instanceof Function0 ? ((Function0<?>) message).invoke() : message;
        Log.println(priority, tag, text + (e == null ? "" : "\n" + Log.getStackTraceString(e)));
    }
}
