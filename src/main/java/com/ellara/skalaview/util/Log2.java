/*
 * Sends messages to android.util.Log under one tag; log and info both write at info level.
 * logError writes at error level and logException at warning, each with the stack trace.
 */
package com.ellara.skalaview.util;

import android.util.Log;

/**
 * The app's log, under one tag.
 */
public final class Log2 {
    private static final String TAG = "SkalaView";

    private Log2() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logMessage(String message) {
        Log.v(TAG, message);
    }

    public static void logError(Throwable error) {
        // String.valueOf writes the word null when the throwable has no message.
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }

    public static void logException(Exception exception) {
        Log.w(TAG, String.valueOf(exception.getMessage()), exception);
    }
}
