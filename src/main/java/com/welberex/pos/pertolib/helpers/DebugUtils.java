/*
 * Helpers that turn a Throwable into text and write it, or plain messages, to the Android log
 * under a tag taken from a class's simple name. getExceptionMessage supplies the message that the
 * short logEx form passes on. exceptionFullStackTraceToString walks the cause chain into one
 * multi-line string. The assert methods log at Log.ASSERT, the highest log priority, and
 * debugRemove builds its warning banner on them.
 */
package com.welberex.pos.pertolib.helpers;

import android.util.Log;

public class DebugUtils {

    // ===========================
    // EXCEPTION
    // ===========================

    public static String getExceptionMessage(Throwable exception) {
        // A null exception gives an empty string, so callers can log without checking. An
        // exception with a null or empty message gives its simple class name, e.g. a bare
        // NullPointerException yields "NullPointerException".
        if (exception == null)                              return "";
        if (Utils.stringIsEmpty(exception.getMessage()))    return exception.getClass().getSimpleName();
        return exception.getMessage();
    }

    /**
     * Monta o stacktrace completo do erro, incluindo as causas encadeadas
     */
    public static String exceptionFullStackTraceToString(Throwable throwable) {
        // Each pass writes the throwable's toString, then one "at ..." line per frame, then moves
        // to its cause. Three chained throwables give three sections, the last two opening with
        // "Caused by: ". Unlike printStackTrace, frames shared with the enclosing trace are
        // written out in full.
        StringBuilder sb = new StringBuilder();
        do {
            sb.append(throwable.toString());
            String newline = System.getProperty("line.separator");
            sb.append(newline);
            for (StackTraceElement element : throwable.getStackTrace()) {
                sb.append("at ");
                sb.append(element);
                sb.append(newline);
            }
            throwable = throwable.getCause();
            if (throwable != null) {
                sb.append("Caused by: ");
            }
        } while (throwable != null);
        return sb.toString();
    }

    /**
     * Log.e with a throwable also writes its stack trace, so only the message has to be derived
     * here.
     */
    public static void logEx(Class c, Throwable t) {
        logEx(c, getExceptionMessage(t), t);
    }

    public static void logEx(Class c, String m, Throwable t) {
        Log.e(c.getSimpleName(), m, t);
    }


    // ===========================
    // LOG ASSERTS
    // ===========================

    public static void logAssert(Class c, String m) {
        // Writes a single log entry. The tag is the class's simple name, so calls from different
        // classes stay apart in logcat.
        Log.println(Log.ASSERT, c.getSimpleName(), m);
    }

    public static void logAssert(String tag, String m) {
        Log.println(Log.ASSERT, tag, m);
    }


    // ===========================
    // DEBUG REMOVE
    // ===========================

    public static void debugRemove(Class c) {
        // Each banner line is its own ASSERT-level entry under the caller's tag, so the box stands
        // out in the log; the method has no other effect.
        logAssert(c, "CÓDIGO DE DEBUG ENCONTRADO!");
        Log.println(Log.ASSERT, c.getSimpleName(),  "*******************************************");
        Log.println(Log.ASSERT, c.getSimpleName(),  "*                                         *");
        Log.println(Log.ASSERT, c.getSimpleName(),  "*   ####  ##### #   #  ###  #   #  ###    *");
        Log.println(Log.ASSERT, c.getSimpleName(),  "*   #   # #     ## ## #   # #   # #   #   *");
        Log.println(Log.ASSERT, c.getSimpleName(),  "*   ####  ####  # # # #   # #   # #####   *");
        Log.println(Log.ASSERT, c.getSimpleName(),  "*   #   # #     #   # #   #  # #  #   #   *");
        Log.println(Log.ASSERT, c.getSimpleName(),  "*   #   # ##### #   #  ###    #   #   #   *");
        Log.println(Log.ASSERT, c.getSimpleName(),  "*                                         *");
        Log.println(Log.ASSERT, c.getSimpleName(),  "*   ATENÇÃO! TEM CODIGO DE DEBUG ATIVO!   *");
        Log.println(Log.ASSERT, c.getSimpleName(),  "*      ENCONTRE O CÓDIGO E REMOVA!        *");
        Log.println(Log.ASSERT, c.getSimpleName(),  "*                                         *");
        Log.println(Log.ASSERT, c.getSimpleName(),  "*******************************************");
    }

}
