package com.pelnenix.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Helper class to write out crash reports
 */
public class CrashReporter {

    private static CrashReporter instance; //Singleton

    /**
     * @return CrashReporter instance
     */
    public static CrashReporter getInstance() {
        if (null == instance) {
            instance = new CrashReporter();
        }

        return instance;
    }

    /**
     * Saves basic crash information to a file. This report can be retrieved elsewhere
     * and sent by email.
     *
     * @param throwable the Throwable instance
     */
    public void saveCrashReportToFile(Throwable throwable) {
        // Get and format crash date to be included
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        // Times are recorded in UTC so reports from different devices line up. The "z" in the
        // pattern prints the zone, e.g. "2020-01-01 12:00:00 UTC".
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        sdf.setTimeZone(timeZone);
        String today = sdf.format(Calendar.getInstance(timeZone).getTime());
        String crashDate = "CC App Crash Date: " + today;

        // Include the CC app OID
        String appOid = "CC App Oid: " + ApplicationDelegate.getContext().getString(R.string.cc_application_oid);

        // Include the current build environment
        String buildEnv = "CC Build Environment: " + ApplicationDelegate.getContext().getString(R.string.cc_environment);

        // Include the SHA of the build
        String buildSha = "CC Build Sha: " + ErrorTracker.loadBuildVersionFromBundle(ApplicationDelegate.getContext());

        // Include the app's releaseVersion
        String releaseVersion = "CC Release Version: " + ApplicationDelegate.getContext().getString(R.string.cc_release_version);

        // Include the selected eventOid
        String selectedEventOid = "CC Event Oid: " + Event.getSelectedEventOid();

        // File to be created for subsequent retrieval
        File crashFile = getCrashFile();

        // Delete file if it exists (overwritten if more than 1 crash)
        if (crashFile.exists()) {
            // Only the most recent crash is kept. An earlier report is replaced, not appended to.
            crashFile.delete();
        }

        // Create the parent directory if it doesn't exist
        if (crashFile.getParentFile() != null && !crashFile.getParentFile().exists()) {
            crashFile.getParentFile().mkdirs();
        }

        try {
            crashFile.createNewFile();

            // PrintWriter swallows write errors; if the writer didn't write properly,
            // at least an empty txt file should exist
            PrintWriter writer = new PrintWriter(crashFile);
            writer.println(crashDate);
            writer.println(appOid);
            writer.println(buildEnv);
            writer.println(buildSha);
            writer.println(releaseVersion);

            // The event line is written only when an event is selected, so the header has five or
            // six lines.
            if (!TextUtils.isEmpty(Event.getSelectedEventOid())) {
                writer.println(selectedEventOid);
            }

            // Put some space in between the crash data and stacktrace
            writer.println("\n\n");

            // Generally put stacktrace last because its lines are usually the longest
            throwable.printStackTrace(writer);
            // Closing flushes the buffered text to the file. If an exception skips this line, the
            // file may stay empty.
            writer.close();
        } catch (IOException ignored) {
            // Nothing more can be done while handling a crash
        }
    }

    /**
     * Checks if there's a crash report generated and saved to file
     *
     * @return boolean if crash report exists
     */
    public boolean crashReportExists() {
        // True after any crash that was saved and not yet removed, because the file is only
        // deleted right before it is overwritten.
        File crashFile = getCrashFile();
        return crashFile.exists();
    }

    /**
     * Generates a File for the location of the saved crash report
     * @return File for the saved crash report
     */
    @NonNull
    private File getCrashFile() {
        // Writing, checking and sending all use this one path in private app storage.
        return new File(ApplicationDelegate.getContext().getFilesDir(), "crash_report.txt");
    }

    /**
     * Sends the saved crash report via email
     */
    public void sendCrashReportViaEmail() {
        Context context = ApplicationDelegate.getContext();
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        // EXTRA_EMAIL expects an array of addresses, even when there is only one.
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{getEmailRecipient()});
        i.putExtra(Intent.EXTRA_SUBJECT, getCrashReportEmailSubject());
        i.putExtra(Intent.EXTRA_TEXT, getCrashReportEmailBody());

        // Lets the receiving app read the attached file
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File crashReport = getCrashFile();

        // Without a saved file, the email is still offered, just with no attachment.
        if (crashReport.exists()) {
            // FileProvider uses a content URI, which allows other applications to have temporary
            // permissions to read the file, whereas file URIs that point directly to a file in the
            // app's private directory don't allow that
            Uri uri = FileProvider.getUriForFile(context, "com.pelnenix.appcnHrv1pBLA.file.provider",
                    crashReport);
            i.putExtra(Intent.EXTRA_STREAM, uri);
        }
        try {
            // The chooser lets the user pick the sending app. If no app can handle ACTION_SEND, a
            // toast is shown instead.
            // The chooser is what is started, so it carries FLAG_ACTIVITY_NEW_TASK, required when
            // starting an activity from a non-activity context
            context.startActivity(Intent.createChooser(i, context.getString(R.string.universal_action_chooser))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_email_app_toast, Toast.LENGTH_SHORT).show();
        }
    }

    protected String getEmailRecipient() {
        String emailRecipient;

        // App-level admins get the report at their own display email. Everyone else sends it to
        // the fixed support address.
        if (User.getInstance().isAdminAtAppLevel()) {
            emailRecipient = User.getInstance().getDisplayEmail();
        } else {
            emailRecipient = "support@example.com";
        }

        return emailRecipient;
    }

    protected String getCrashReportEmailSubject() {
        // Subject and body both put the app's display name into their format strings.
        String currentAppName = ApplicationDelegate.getContext().getString(R.string.app_display_name);
        return ApplicationDelegate.getContext().getString(R.string.crash_report_email_subject, currentAppName);
    }

    protected String getCrashReportEmailBody() {
        String currentAppName = ApplicationDelegate.getContext().getString(R.string.app_display_name);
        return ApplicationDelegate.getContext().getString(R.string.crash_report_email_body, currentAppName);
    }
}
