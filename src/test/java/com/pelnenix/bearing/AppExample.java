/*
 * Drives the booted app through its ContentResolver as another component would: it stores and
 * reads back a game row, stores and reads back a retry entry addressed by its oid, then saves a
 * crash report and prints the file. Each step prints what it got rather than asserting it.
 */
package com.pelnenix.bearing;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.net.httpclient.HttpRetryContentProvider;
import com.pelnenix.util.CrashReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * The start: Robolectric boots the app from its manifest, then this uses it as another part of the
 * app would. Run with `mvn -B test -Dtest=AppExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    @Test
    public void run() throws Exception {
        ContentResolver resolver = ApplicationDelegate.getContext().getContentResolver();

        ContentValues player = new ContentValues();
        player.put("oid", "player-1");
        player.put("data", "{\"name\":\"Ada\",\"points\":12}");
        // The game provider takes the oid from the values and answers with the row's own URI, the
        // table URI with the new _id appended.
        Uri playerUri = resolver.insert(GameContentProvider.getUri("player"), player);
        System.out.println("game row stored at " + playerUri);
        try (Cursor cursor = resolver.query(GameContentProvider.getUri("player"), null, null, null, null)) {
            System.out.println("game rows read back:\n" + DatabaseUtils.dumpCursorToString(cursor));
        }

        Uri retryUri = HttpRetryContentProvider.getUri("request-1").build();
        ContentValues retry = new ContentValues();
        retry.put("data", "POST /scores");
        // Here the oid comes from the URI, so the values carry only data; the provider answers
        // with the same URI, or null when that oid is already stored.
        System.out.println("retry entry stored at " + resolver.insert(retryUri, retry));
        try (Cursor cursor = resolver.query(retryUri, null, null, null, null)) {
            System.out.println("retry entries read back:\n" + DatabaseUtils.dumpCursorToString(cursor));
        }

        CrashReporter.getInstance().saveCrashReportToFile(new IllegalStateException("example crash"));
        // saveCrashReportToFile writes crash_report.txt into the app's files directory, which is
        // where it is read back from here.
        File report = new File(ApplicationDelegate.getContext().getFilesDir(), "crash_report.txt");
        System.out.println("crash report saved: " + CrashReporter.getInstance().crashReportExists() + "\n"
                + new String(Files.readAllBytes(report.toPath())));
    }
}
