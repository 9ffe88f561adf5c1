package com.pelnenix.bearing.client;

import android.app.Application;
import android.content.Context;

import com.pelnenix.util.CrashReporter;

/**
 * The app's Application: gives the rest of the app its context and saves a crash report for any
 * uncaught exception.
 */
public class ApplicationDelegate extends Application {

    /**
     * Holds null until onCreate below has run.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Read before the new handler is set; read afterwards, it would be the new handler itself,
        // and the lambda would call itself without end.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            CrashReporter.getInstance().saveCrashReportToFile(throwable);
            // the crash then goes on as it would have without the report
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, throwable);
            }
        });
    }
}
