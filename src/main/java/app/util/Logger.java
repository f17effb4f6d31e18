/*
 * Writes debug lines tagged with the simple class name of the code that called logInfo, with that
 * caller's method name and a type label in front of the message. The caller is found at a fixed
 * depth in the thread's stack trace, and a nonzero suppressed value turns all output off.
 */
package app.util;

import android.util.Log;

public class Logger {
    private static int suppressed = 0;

    private static StackTraceElement getCallerElement() {
        // The fixed index skips the runtime's own frames plus getCallerElement, logDebug and
        // logInfo; adding or removing a call in that chain shifts which frame is reported.
        return Thread.currentThread().getStackTrace()[5];
    }

    private static String getSimpleClassName(StackTraceElement caller) {
        String className = caller.getClassName();
        // Keeps the text after the last dot, so a nested class keeps its $ suffix, for example
        // Outer$Inner.
        return className.substring(className.lastIndexOf('.') + 1, className.length());
    }

    /**
     * Method onCreate, type INFO and message "ready" give "onCreate_INFO : ready", and a null
     * message gives "onCreate_INFO".
     */
    private static String formatLogMessage(StackTraceElement caller, String type, String message) {
        String methodName = caller.getMethodName();
        if (message == null)
            return String.format("%s_%s", methodName, type);
        return String.format("%s_%s : %s", methodName, type, message);
    }

    public static void logInfo(String message) {
        logDebug("INFO", message);
    }

    private static void logDebug(String type, String message) {
        if (suppressed != 0) return;
        StackTraceElement caller = getCallerElement();
        String className = getSimpleClassName(caller);
        Log.d(className, formatLogMessage(caller, type, message));
    }
}
