/*
 * Sends crash and error reports to a configured server as form-encoded HTTP POSTs. init records
 * the build version and installs a process-wide uncaught-exception handler that passes crashes on
 * to the previous handler. setup supplies the server url, portal id and user id; until url is set,
 * every report is dropped. Uncaught crashes and explicit sendError calls share one limit of a
 * report per 60 seconds, build a parameter map, and reach sendNow, directly or through an
 * AsyncTask when called on the main thread. All static state is accessed under class-level
 * synchronization.
 */
package net.quamefen.DraconiusGOPlugin;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class ErrorReporter {
    private static int buildVersion;
    private static String userId;
    private static String url;
    private static String portalId;
    private static Thread.UncaughtExceptionHandler defaultUEH;

    /**
     * Time of the last accepted report. It starts at 0, so the first report always passes the
     * cooldown check.
     */
    private static long lastReportTimeMs;
    private static final long REPORT_COOLDOWN_MS = 60000;

    /**
     * Saves the existing default handler before replacing it, so handleUncaughtException can pass
     * the crash on after reporting.
     */
    public synchronized static void init(int buildVersion) {
        ErrorReporter.buildVersion = buildVersion;
        // save the old handler
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        // set the new handler
        Thread.setDefaultUncaughtExceptionHandler(
                new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
                        handleUncaughtException(paramThread, paramThrowable);
                    }
                });
    }

    /**
     * Until this runs, url is null and sendError returns without sending anything.
     */
    public synchronized static void setup(String url, String portalId, String userId) {
        ErrorReporter.url = url;
        ErrorReporter.portalId = portalId;
        ErrorReporter.userId = userId;
    }

    private static void handleUncaughtException(Thread thread, final Throwable e) {
        e.printStackTrace();

        // On the main thread sendError only queues the report, and passing the crash on ends the
        // process, so the report is sent from a thread of its own and the crash waits for it.
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                sendError(e);
            }
        });
        sender.start();
        try {
            sender.join();
        } catch (InterruptedException ignored) {
        }

        // Handing the crash to the saved handler keeps the platform's normal crash behaviour. With
        // no saved handler, the process exits directly with status 1.
        if (defaultUEH != null) {
            Log.w("DraconiusGo", "Handling error using default UEH");
            defaultUEH.uncaughtException(thread, e);
        } else {
            Log.w("DraconiusGo", "No default UEH found: exiting application");
            System.exit(1);
        }
    }

    public static synchronized void sendError(String message, String stackTrace) {
        if (url == null) {
            return;
        }
        // Example: a report at t=10000 ms is accepted and sets lastReportTimeMs; one at t=50000 ms
        // is dropped (40000 < 60000); one at t=70000 ms goes through. Only accepted reports move
        // the timestamp, so dropped ones don't extend the window.
        if (System.currentTimeMillis() - lastReportTimeMs < REPORT_COOLDOWN_MS) {
            return;
        }
        lastReportTimeMs = System.currentTimeMillis();

        Map<String, Object> deviceInfo = new LinkedHashMap<>();
        deviceInfo.put("platform", "android");
        deviceInfo.put("os", Build.VERSION.RELEASE + " (" + Build.VERSION.INCREMENTAL + ")");
        deviceInfo.put("device", Build.MANUFACTURER + " " + Build.MODEL);

        final Map<String, Object> params = new LinkedHashMap<>();
        params.put("appVersion", buildVersion);
        // Device details are flattened with newline separators into one value, which then sits
        // inside the &-joined request body.
        params.put("deviceInfo", mapToString(deviceInfo, "\n"));
        params.put("userId", userId);
        params.put("message", message);
        params.put("stackTrace", stackTrace);

        // Android forbids network I/O on the main thread, so there the send goes to an AsyncTask;
        // on any other thread it runs synchronously on the caller.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... arg0) {
                    sendNow(params);
                    return null;
                }
            }.execute();
        } else {
            sendNow(params);
        }
    }

    private static synchronized void sendNow(Map<String, Object> params) {
        try {
            // Builds the body from the params in insertion order, e.g.
            // appVersion=12&deviceInfo=...&userId=<null>&message=...&stackTrace=....
            String query = mapToString(params, "&");

            HttpURLConnection urlCon = (HttpURLConnection) new URL(url + "/client-error").openConnection();
            urlCon.setRequestMethod("POST");
            urlCon.setRequestProperty("User-Agent", "android-error-reporter");
            urlCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (portalId != null) {
                urlCon.setRequestProperty("dcportal", portalId);
            }
            urlCon.setDoOutput(true);

            PrintStream ps = new PrintStream(urlCon.getOutputStream());
            ps.println(query);
            ps.flush();
            ps.close();

            // getResponseCode completes the request and reads the status. Any failure, including a
            // malformed url, is caught below and only logged, so reporting never throws to its
            // caller.
            Log.w("DraconiusGo", "Sent error report to " + url + ", response code: " + urlCon.getResponseCode());
        } catch (Throwable e) {
            Log.e("DraconiusGo", "Failed to send error report to " + url, e);
        }
    }

    private static String mapToString(Map<String, Object> map, String delimiter) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            sb.append(entry.getKey())
                    .append("=")
                    .append(entry.getValue() != null ? entry.getValue().toString() : "<null>")
                    .append(delimiter);
        }
        String res = sb.toString();
        // Removes the trailing delimiter, which is one character for both delimiters used here.
        // Both callers pass non-empty maps; an empty map would give length - 1 = -1, and substring
        // would throw.
        return res.substring(0, res.length() - 1);
    }

    /**
     * Renders the full stack trace into a string and prefixes the message with "ANDROID: ". A null
     * getMessage appears as "null".
     */
    private static synchronized void sendError(Throwable e) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        e.printStackTrace(ps);
        String stackTrace = baos.toString();
        sendError("ANDROID: " + e.getMessage(), stackTrace);
    }
}
