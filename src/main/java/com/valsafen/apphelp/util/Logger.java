/*
 * Static logging hooks that the other utilities call; each body is empty, so calls have no effect.
 */
package com.valsafen.apphelp.util;

public class Logger {

    public static final void log(String tag, String message) {
    }

    public static final void logWithError(String className, String tag, Throwable throwable) {
    }

    public static final void logError(String tag, Throwable throwable) {
    }
}
