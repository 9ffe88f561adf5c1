package com.pelnenix.util;

import android.util.Log;

/**
 * The app's logger, written to the Android log.
 */
public class CCLogger {

    public static void error(String tag, String message) {
        // Writes at error level under the given tag.
        Log.e(tag, message);
    }
}
