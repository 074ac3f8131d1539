/*
 * Turns throwables and leftover native crash files into report files in a report directory, then
 * uploads them one at a time to either a crash URL or an exception URL. Each report is written by
 * canQueueReport(MultiPartForm, ...) as a body length, a content type and the multipart body.
 * uploadReport reads that layout back and postReport streams it to the server. Every upload runs
 * on one scheduled thread, and sendFuture, retryDelayMs and throttleCount carry state from one run
 * to the next. Queueing a fatal report cancels any pending send and schedules no new one.
 */
package com.yahoo.mobile.client.share.crashmanager;

import android.app.Application;

import com.yahoo.mobile.client.crashmanager.utils.Log;
import com.yahoo.mobile.client.crashmanager.utils.MultiPartForm;
import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class YCrashReportSender {

    /**
     * Result of one POST. statusCode stays -1 when no status was read; none of the three checks
     * match that, so uploadReport treats it like a server error and backs off.
     */
    private static class Response {
        int statusCode = -1;
        String body = null;

        private boolean isSuccess() {
            return statusCode >= 200 && statusCode < 300;
        }

        private boolean isThrottled() {
            return statusCode == 429;
        }

        /**
         * This also matches 429, so callers must test isThrottled first, as uploadReport does.
         */
        private boolean isClientError() {
            return statusCode >= 400 && statusCode < 500;
        }
    }

    private final URL      crashUrl;
    private final URL      exceptionUrl;
    private final File     reportDir;
    private final Application application;
    private final YCrashReportBuilder reportBuilder;

    /**
     * A single thread means scheduled sends never overlap, and the fields that uploadReport
     * changes are only touched from this thread.
     */
    private final ScheduledExecutorService scheduler =
        Executors.newSingleThreadScheduledExecutor();
    private Future           sendFuture;
    /**
     * Wait between consecutive uploads in ms. It is 10000 normally, 60000 after a 429, and grows
     * by half on other failures, up to one hour.
     */
    private long             retryDelayMs    = 10000L;
    /**
     * Counts consecutive 429 responses, capped at 3; a fatal report is deleted once it reaches 3.
     */
    private int              throttleCount   = 0;
    private boolean          uploadedAny     = false;
    /**
     * Counted down once by the initial scan. The countDown/await pair also makes the write to
     * uploadedAny visible to callers of awaitInitialScan.
     */
    private final CountDownLatch scanLatch = new CountDownLatch(1);

    public YCrashReportSender(Application application,
                              YCrashManagerConfig.FrozenConfig config,
                              YCrashReportBuilder reportBuilder) {
        this.application = application;
        reportDir = config.reportDir;
        crashUrl = config.crashesURL();
        exceptionUrl = config.exceptionsURL();
        if (crashUrl == null)     throw new NullPointerException("crashesURL is null");
        if (exceptionUrl == null) throw new NullPointerException("exceptionsURL is null");
        this.reportBuilder = reportBuilder;
    }

    // -------------------------------------------------------------------------

    public void startInitialScan() {
        // The scan does its disk work on its own thread. The latch is released before purging and
        // the first send, so awaitInitialScan waits only for reports to be found and queued, not
        // uploaded.
        new Thread() {
            @Override
            public void run() {
                boolean hasPreviousCrashStatus = hasReportsOfType(true);
                boolean foundNewCrashes = queueAllReports();
                uploadedAny = hasPreviousCrashStatus || foundNewCrashes;
                scanLatch.countDown();
                purgeReports();
                scheduleImmediateSend();
            }
        }.start();
    }

    /**
     * Blocks until the startInitialScan thread counts down; if startInitialScan is never called,
     * this waits forever.
     */
    public boolean awaitInitialScan() throws InterruptedException {
        scanLatch.await();
        return uploadedAny;
    }

    // -------------------------------------------------------------------------

    public void reportUncaught(Thread thread, Throwable ex) {
        hasReportsOfType(true);

        // FATAL makes queueReport cancel any pending send and schedule none, so the report stays
        // on disk until a later send runs.
        queueReport(ex, YCrashSeverity.FATAL, thread);
    }

    // -------------------------------------------------------------------------

    public void reportException(Throwable ex, YCrashSeverity severity) {
        queueReport(ex, severity, null);
    }

    private void queueReport(
                final Throwable throwable,
                YCrashSeverity severity, Thread faultingThread) {
        if (!canQueueReport(throwable, severity))
            return;

        boolean isFatal = severity.isFatal();
        if (isFatal) {
            // Don't try to upload anything if we know we're going to upload a
            // fatal crash.
            cancelScheduledSend();
        }

        // A null form means the builder produced nothing, so nothing is written or scheduled.
        MultiPartForm form = reportBuilder.createExceptionForm(throwable, severity, faultingThread);
        if (form != null) {
            persistForm(form, severity);

            // Ensure we attempt to upload this event to the server, unless we're
            // going to upload a fatal crash.
            if (!isFatal)
                scheduleImmediateSend();
        }
    }

    /**
     * Checks the callback first, then the daily cap. A callback that throws is logged and treated
     * as not redundant. Native crashes (FATAL) and other severities have separate counts; for
     * example, a report is still queued when the count read is 99, but not when it is 100.
     */
    private boolean canQueueReport(Throwable throwable, YCrashSeverity severity) {
        YCrashManagerCallback cb = YCrashManager.getCallback();
        if ((throwable != null) && (cb != null)) {
            try {
                if (cb.isRedundantException(throwable, severity)) {
                    Log.info("Not queueing %s report - YCrashManagerCallback.isRedundantException returned true",
                        severity.levelName());
                    return false;
                }
            }
            catch (RuntimeException re) {
                Log.exception(re, "in YCrashManagerCallback.isRedundantException");
            }
        }

        boolean isNativeCrash = (severity == YCrashSeverity.FATAL);
        int count = YCrashReportUtil.getDailyCount(application, isNativeCrash);
        if (count >= 100) {
            Log.info("Not queueing %s report - maximum per day reached",
                severity.levelName());
            return false;
        }
        return true;
    }

    /**
     * Synchronized so concurrent callers don't interleave writing and trimming the directory. The
     * form overload of canQueueReport does the actual write, and trimming runs only after it
     * succeeds.
     */
    private synchronized void persistForm(MultiPartForm form, YCrashSeverity severity) {
        if (canQueueReport(form, severity))
            YCrashReportUtil.trimReports(reportDir, 3, 2);
    }

    // -------------------------------------------------------------------------

    private void scheduleImmediateSend() {
        scheduleSend(0L);
    }

    private void scheduleSend(long delayMs) {
        Runnable runnable = new Runnable() {
            // This code is run on the single background thread

            @Override
            public void run() {
                String filename = findNextReport();
                if (filename == null) {
                    // Nothing at all to upload
                    return;
                }

                // A non-zero delay from computeDelay postpones this send. The report is kept and
                // the run is rescheduled at that delay.
                long sendDelay = getSendDelay();
                if (sendDelay == 0) {
                    resetDailyCounter();
                    // The daily counter is reset just before each upload.
                    uploadReport(filename);

                    // See if there's another one to send after this.
                    filename = findNextReport();
                    if (filename != null) {
                        // There's another report to send. Wait an interval before
                        // sending it.
                        sendDelay = retryDelayMs;
                    }
                }

                if (sendDelay > 0) {
                    Log.debug("Next send attempt in %s seconds", sendDelay / 1000);
                    scheduleSend(sendDelay);
                }
            }
        };

        synchronized (this) {
            // An immediate request is dropped while an earlier send is still pending, so repeated
            // reportException calls collapse into one run. Delayed reschedules always replace the
            // reference, which at that point is the task that is running.
            if ((sendFuture == null) || sendFuture.isDone() || delayMs > 0)
                sendFuture = scheduler.schedule(runnable, delayMs, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * cancel(false) lets an upload already in progress finish; only a run that hasn't started yet
     * is stopped.
     */
    private synchronized void cancelScheduledSend() {
        if (sendFuture != null)
            sendFuture.cancel(false);
    }

    /**
     * Returns the first report, in listSortedReports order, whose kind is still under 100 for
     * today. For example, if native crashes are at 100 but exceptions are at 5, the first
     * exception file is returned.
     */
    private String findNextReport() {
        for (String filename : YCrashReportUtil.listSortedReports(reportDir)) {
            if (isUnderDailyLimit(filename))
                return filename;
        }
        return null;
    }

    private boolean isUnderDailyLimit(String filename) {
        boolean isNativeCrash = (YCrashReportUtil.severityOf(filename) == YCrashSeverity.FATAL);
        int count = YCrashReportUtil.getDailyCount(application, isNativeCrash);
        return count < 100;
    }

    private void resetDailyCounter() {
        YCrashReportUtil.resetDailyCount(application);
    }

    private long getSendDelay() {
        return YCrashReportUtil.computeDelay(application, retryDelayMs);
    }

    private void purgeReports() {
        YCrashReportUtil.purgeReports(reportDir);
    }

    private boolean hasReportsOfType(boolean fatal) {
        return YCrashReportUtil.hasReportsOfType(reportDir, fatal);
    }

    private void uploadReport(String filename) {
        Log.info("Uploading %s", filename);

        FileInputStream is = openReportStream(filename);
        if (is == null)
            return;
        try {
            DataInputStream ds = new DataInputStream(is);
            // This reads the layout written by canQueueReport(MultiPartForm, ...): an int body
            // length, a UTF content type, then the body, which postReport reads from ds.
            int length = ds.readInt();
            String contentType = ds.readUTF();
            boolean isNativeCrash = (YCrashReportUtil.severityOf(filename) ==
                                     YCrashSeverity.FATAL);
            // FATAL reports go to the crash URL; every other severity goes to the exception URL.
            URL reportURL = isNativeCrash ? crashUrl : exceptionUrl;

            Log.debug("ReportURL is %s", reportURL);
            Response response = postReport(reportURL, length, contentType, ds);

            Log.info("Uploaded %s code=%s response=%s", filename,
                response.statusCode, response.body);

            // A return code of 429 (too many requests) indicates that the
            // server wants us to "throttle" the rate of reports sent by this
            // device.
            if (response.isThrottled()) {
                // Trace: a fatal report that gets 429 three times in a row moves throttleCount to
                // 1, 2, then 3, and is deleted on the third. A non-fatal report is deleted on the
                // first. Either way, the next attempt waits 60000 ms.
                retryDelayMs = 60000L;
                throttleCount++;
                if (throttleCount >= 3)
                    throttleCount = 3;
                // Non-fatal reports are dropped right away; fatal ones only
                // after repeated 429 responses.
                if (!isNativeCrash || throttleCount >= 3) {
                    Log.debug("Deleting report due to throttling");
                    deleteReport(filename);
                }
            }
            else if (response.isSuccess() || response.isClientError()) {
                // Not throttled. Reset the throttle count and delete the report
                retryDelayMs = 10000L;
                throttleCount = 0;
                // 4xx responses other than 429 also delete the report and count it as sent.
                deleteReport(filename);
                countReportSent(filename);
            }
            else {
                // Server errors and failed connections (status -1) keep the report. The compound
                // assignment truncates to long, so 10000 becomes 15000, then 22500, then 33750,
                // until the 3600000 cap.
                retryDelayMs *= 1.5;
                if (retryDelayMs > 3600000L)
                    retryDelayMs = 3600000L;
            }
        }
        catch (IOException ex) {
            // A malformed header, or a read failure while streaming the body, ends up here, and
            // the report is deleted rather than retried.
            Log.exception(ex, "in YCrashReportSender.sendReport(\"%s\")", filename);
            deleteReport(filename);
        }
        finally {
            Util.safeClose(is);
        }
    }

    private void countReportSent(String filename) {
        boolean isNativeCrash = (YCrashReportUtil.severityOf(filename) == YCrashSeverity.FATAL);
        YCrashReportUtil.countReport(application, isNativeCrash);
    }

    private void deleteReport(String filename) {
        File crashFile = new File(reportDir, filename);
        YCrashReportUtil.deleteFile(crashFile);
    }

    private FileInputStream openReportStream(String filename) {
        try {
            return new FileInputStream(new File(reportDir, filename));
        }
        catch (FileNotFoundException ex) {
            // The report went away or can't be opened.
            return null;
        }
    }

    /**
     * Each listed raw file is converted and removed. Returns true if any file existed, even if
     * none could be queued.
     */
    private boolean queueAllReports() {
        String[] filenames = YCrashReportUtil.listReports(reportDir);
        for (String filename : filenames)
            sendFile(new File(reportDir, filename));
        return filenames.length > 0;
    }

    private void sendFile(File crashFile) {
        // The cast selects the Throwable overload. A null throwable skips the callback, so only
        // the native crash daily cap is checked.
        if (canQueueReport((Throwable)null, YCrashSeverity.FATAL)) {
            MultiPartForm form = reportBuilder.buildNativeCrashForm(crashFile);
            if (form != null)
                persistForm(form, YCrashSeverity.FATAL);
        }
        // The raw file is removed whether or not a form was saved, so it is never converted twice.
        YCrashReportUtil.removeFile(crashFile);
    }

    private boolean canQueueReport(MultiPartForm form, YCrashSeverity severity) {
        if (form == null) {
            return false;
        }

        // Returns false without writing when no temp file can be made.
        File reportFile = YCrashReportUtil.newTempFile(reportDir);
        if (reportFile == null)
            return false;

        DataOutputStream ds = null;
        boolean success = false;
        try {
            ds = new DataOutputStream(new FileOutputStream(reportFile));
            ds.writeInt(form.contentLength());
            ds.writeUTF(form.contentType());
            form.writeTo(ds);
            form.close();
            ds.close();

            File saveFile = new File(reportDir, YCrashReportUtil.fileNameFor(severity));
            // The report is written under a temp name and renamed only once complete, so
            // findNextReport never sees a half-written report. Any failure deletes the temp file
            // in finally.
            success = reportFile.renameTo(saveFile);
            if (!success)
                throw new IOException("Renaming " + reportFile + " to " + saveFile +
                    " failed");
            Log.info("Wrote %s (%s bytes)", saveFile, saveFile.length());
        }
        catch (IOException ex) {
            Log.exception(ex, "in YCrashReportSender.saveReport");
        }
        finally {
            Util.safeClose(form);
            Util.safeClose(ds);
            if (!success)
                reportFile.delete();
        }
        return success;
    }

    private Response postReport(URL url,
                               int contentLength, String contentType,
                               InputStream reportData) throws IOException {
        // URL connection channel.
        HttpURLConnection con = null;
        InputStream in = null;
        OutputStream out = null;
        Response response = new Response();
        
        try {
            try {
                // Open the HTTP connection.
                con = (HttpURLConnection) url.openConnection();
                con.setConnectTimeout(20000);

                con.setRequestProperty("Content-type", contentType);
                con.setRequestProperty("User-Agent", "YCrashManager-Android/4.2.0");
                con.setRequestProperty("connection", "close");
                con.setDoOutput(true);
                // Fixed-length mode requires exactly contentLength body bytes, taken from the
                // header stored in the report.
                con.setFixedLengthStreamingMode(contentLength);

                out = con.getOutputStream();
            }
            catch (IOException ex) {
                Log.error("IOException connecting to server");
                // A connection failure returns statusCode -1, which uploadReport backs off on.
                return response;
            }

            // Write the body of the message to the connection.
            byte[] buff = new byte[contentLength > 4096 ? 4096 : contentLength];
            int count;
            // The buffer holds at most 4096 bytes. With contentLength 0 it is empty, read returns
            // 0, and the loop ends at once.
            while ((count = reportData.read(buff)) > 0) {
                try {
                    out.write(buff, 0, count);
                }
                catch (IOException ex) {
                    Log.error("IOException writing content");
                    return response;
                }
            }
            Util.safeClose(out);

            try {
                // getInputStream throws for error statuses, so the error stream supplies the body
                // that gets logged.
                response.statusCode = con.getResponseCode();
                try {
                    in = con.getInputStream();
                } catch (IOException e) {
                    in = con.getErrorStream();
                }
                response.body = Util.readStream(in, 500);
            }
            catch (IOException ex) {
                Log.error("IOException reading response");
            }

            return response;
        }
        finally {
            // Also covers the early returns, where out was never closed on the normal path.
            Util.safeClose(out);
            Util.safeClose(in);
            if (con != null)
                con.disconnect();
        }
    }

}
