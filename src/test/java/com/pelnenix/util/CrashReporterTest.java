/*
 * Tests CrashReporter on the Robolectric application: the report file and its header, that each
 * save replaces the previous report, that the handler installed by ApplicationDelegate saves a
 * report for a thread's uncaught exception, and the email it sends either to an admin or to
 * support.
 */
package com.pelnenix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.pelnenix.bearing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final CrashReporter reporter = CrashReporter.getInstance();

    private String readReport() throws Exception {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), "crash_report.txt").toPath()));
    }

    /**
     * Sending starts a chooser; the actual send intent sits inside it as EXTRA_INTENT.
     */
    private Intent sendIntent() {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void savesTheLatestReport() throws Exception {
        // No report exists before the first save in this test.
        assertFalse(reporter.crashReportExists());
        reporter.saveCrashReportToFile(new IllegalStateException("first crash"));
        assertTrue(reporter.crashReportExists());
        String report = readReport();
        // The header holds the crash time in UTC and build details, followed by blank lines and
        // the stack trace; (?s) lets the trace span several lines.
        assertTrue(report, report.matches("CC App Crash Date: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d UTC\n"
                + "CC App Oid: appcnHrv1pBLA\nCC Build Environment: development\nCC Build Sha: dev\n"
                + "CC Release Version: 1.0\n\n\n\njava.lang.IllegalStateException: first crash\n(?s).*"));

        // With a selected event stored, the header gains an Event Oid line right after the release
        // version.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("selected_event_oid", "event7").commit();
        reporter.saveCrashReportToFile(new IllegalStateException("second crash"));
        report = readReport();
        assertTrue(report.contains("CC Release Version: 1.0\nCC Event Oid: event7\n"));
        assertTrue(report.contains("second crash"));
        // The second save replaced the file rather than appending to it.
        assertFalse(report.contains("first crash"));
    }

    @Test
    public void uncaughtExceptionLeavesReport() throws Exception {
        // The exception leaves the thread uncaught, so the default handler set in
        // ApplicationDelegate writes the report; join waits for that before the file is read.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("uncaught crash");
        });
        thread.start();
        thread.join();

        assertTrue(readReport().contains("java.lang.IllegalStateException: uncaught crash"));
    }

    @Test
    public void adminGetsTheReportAttached() {
        // An admin's stored email becomes the recipient, and the report file is attached.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("user_admin_at_app_level", true)
                .putString("user_display_email", "admin@example.org").commit();
        reporter.saveCrashReportToFile(new IllegalStateException());

        reporter.sendCrashReportViaEmail();
        Intent send = sendIntent();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"admin@example.org"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).contains("Bearing"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Bearing"));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment goes out as a content URI for crash_report.txt from the app's file
        // provider, not as a file path.
        assertEquals("content://com.pelnenix.appcnHrv1pBLA.file.provider/files/crash_report.txt", stream.toString());
    }

    @Test
    public void othersWriteToSupportAndAToastSaysWhenNoAppCanSend() {
        reporter.sendCrashReportViaEmail();
        Intent send = sendIntent();
        assertArrayEquals(new String[]{"support@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // A user who is not an admin writes to the support address, and no report is attached.
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // checkActivities(true) makes starting an activity fail when none can handle the intent,
        // which is what leads the reporter to show the toast.
        shadowOf(app).checkActivities(true);
        reporter.sendCrashReportViaEmail();
        assertEquals(app.getString(R.string.no_email_app_toast), ShadowToast.getTextOfLatestToast());
    }
}
