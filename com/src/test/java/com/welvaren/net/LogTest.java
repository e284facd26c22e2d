/*
 * Tests three logging helpers: the ErrorLogger file with its size limit, the upload of that file
 * and of error reports to two server paths, and DebugLog's per-group files. Uploads are checked
 * through the POSTs the ShellCase server records.
 */
package com.welvaren.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import java.net.URLDecoder;

import org.junit.Test;

public class LogTest extends ShellCase {

    @Test
    public void errorLogWritesReadsClearsAndRestartsPast60KB() {
        // Starts from an empty log, so the first check sees only this test's entry.
        ErrorLogger.clearLog();
        ErrorLogger.logError(new IllegalStateException("first"));
        assertTrue(ErrorLogger.readLog().contains("IllegalStateException: first"));

        // Grows the log past 60 * 1024 = 61440 characters; the next write must start the log over,
        // which drops "first".
        while (ErrorLogger.readLog().length() <= 60 * 1024) {
            ErrorLogger.logError(new IllegalStateException("filler"));
        }
        ErrorLogger.logError(new IllegalStateException("after"));
        assertFalse(ErrorLogger.readLog().contains("first"));
        assertTrue(ErrorLogger.readLog().contains("after"));

        ErrorLogger.clearLog();
        assertEquals("", ErrorLogger.readLog());
    }

    @Test
    public void initUploadsErrorLogAndClearsItOnlyWhenServerAnswers1() throws Exception {
        ErrorLogger.logError(new IllegalStateException("kept"));
        // With the server stopped the upload fails, and the log must survive it.
        server.stop();
        ErrorUploadTask upload = new ErrorUploadTask(sdk);
        upload.execute(ErrorLogger.readLog());
        // The task runs off the main thread, so the test waits on its FINISHED status.
        waitFor(() -> upload.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(ErrorLogger.readLog().contains("kept"));

        // startShell starts a new server, resets apiHost and the proxy to it, and resets the sdk,
        // so init can reach it.
        startShell();
        sdk.init(activity, recorder);
        // Both conditions are awaited because the log clearing and the init callback can finish in
        // either order.
        waitFor(() -> ErrorLogger.readLog().isEmpty() && !told.isEmpty());
        String post = received("/sdk_error.php");
        // The uploaded file name is the package name plus ".log".
        assertTrue(post.contains("name=" + activity.getPackageName() + ".log"));
        assertTrue(post.contains("IllegalStateException: kept"));
    }

    @Test
    public void errorReporterPostsReportWithTheStackTrace() throws Exception {
        ErrorReporter.report(new IllegalArgumentException("boom"));

        // The report body is URL-encoded inside a POST that received has already decoded once,
        // hence this second decode.
        String report = URLDecoder.decode(received("/front_error.php"), "UTF-8");
        assertTrue(report.contains("\"errorInfo\":\"java.lang.IllegalArgumentException: boom"));
        // A report is also written to the error log.
        assertTrue(ErrorLogger.readLog().contains("IllegalArgumentException: boom"));
    }

    @Test
    public void debugLogKeepsEachGroupInItsOwnFile() {
        // DebugLog needs a context before it can write group files.
        DebugLog.setContext(activity);
        DebugLog.addLine("g1", "one");
        DebugLog.addLine("g1", "two");
        DebugLog.addLine("g2", "other");

        // A group file is a [group] header, then one line per entry: a number, spaces, the text.
        // The message argument prints the file on failure.
        assertTrue(DebugLog.readFile("g1"), DebugLog.readFile("g1").matches("\\[g1]\n\\d+ +one\n\\d+ +two"));
        // dumpGroup adds a "0 start" line first and a bracketed number before "total" at the end.
        assertTrue(DebugLog.dumpGroup("g1").matches("(?s)\\[g1]\n0 +start\n.*two\n\\[\\d+] \t total"));
        // startGroup resets g1 to its header alone and leaves g2's file as it was.
        DebugLog.startGroup("g1");
        assertEquals("[g1]", DebugLog.readFile("g1"));
        assertTrue(DebugLog.readFile("g2").matches("\\[g2]\n\\d+ +other"));
        // An unknown group gives its header followed by "no this group".
        assertEquals("[none]\nno this group", DebugLog.dumpGroup("none"));
    }
}
