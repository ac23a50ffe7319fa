/*
 * Writes a caught exception to the log under the tag "ErrorLogger".
 */
package com.wellaren.helper;

import android.util.Log;

public final class ErrorLogger {

    /** Logs an error that the app goes on from. */
    public static void log(Exception e) {
        // String.valueOf prints a null message as "null".
        Log.e("ErrorLogger", String.valueOf(e.getMessage()), e);
    }
}
