/*
 * Checks error reporting through PlayerActivity against a local HttpServer that queues each
 * request's path, dcportal header and body. The one test installs its own default
 * uncaught-exception handler before building the activity, so it can see whether the crash report
 * reached the server before the crash was passed on. It then sends a report inside the cooldown
 * and, after moving the stored report time back a minute, sends a report with no portal id.
 */
package net.quamefen.DraconiusGOPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * ErrorReporter keeps its url and cooldown in static fields for the whole run, so its cases are
 * one sequence.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorReporterTest {

    // Each request as {path, dcportal header, body}
    private final BlockingQueue<String[]> requests = new LinkedBlockingQueue<>();
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port. The test reads that port back from getAddress
        // to build the url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                // The whole body is read before responding, so the queued body is complete.
                for (int b; (b = in.read()) != -1; ) {
                    body.write(b);
                }
                requests.add(new String[]{exchange.getRequestURI().getPath(), exchange.getRequestHeaders().getFirst("dcportal"), body.toString("UTF-8")});
                // A length of -1 means a 200 response with no body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String[] nextRequest() throws InterruptedException {
        // A report may reach the server after reportError returns, so this waits up to ten seconds
        // and fails with a message if nothing comes.
        String[] request = requests.poll(10, TimeUnit.SECONDS);
        assertNotNull("no report reached the server", request);
        return request;
    }

    @Test
    public void reportsReachTheServerAtMostOnceAMinute() throws Exception {
        final Throwable[] passedOn = new Throwable[1];
        // On a phone the handler passed on ends the process, so the report must be sent by then
        final String[][] sentBeforePassingOn = new String[1][];
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                passedOn[0] = throwable;
                // poll does not wait here, so this captures a request only if one is already
                // queued when the crash is handed on.
                sentBeforePassingOn[0] = requests.poll();
            }
        });
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();

        // No url is set yet. If this call sent anything, the first request polled below would be
        // this one and the crash checks would fail.
        activity.reportError("before setup", "nowhere to send");

        activity.setupErrorReporter(url, "portal-7", "user-9");
        RuntimeException crash = new RuntimeException("dragon fell");
        // A crash on the main thread
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        String[] report = sentBeforePassingOn[0];
        assertNotNull("the crash was passed on before its report was sent", report);
        assertEquals("/client-error", report[0]);
        assertEquals("portal-7", report[1]);
        // The body is key=value pairs joined by &, with values as written: spaces and colons
        // appear unencoded.
        assertTrue(report[2], report[2].startsWith("appVersion=1&"));
        assertTrue(report[2], report[2].contains("&userId=user-9&message=ANDROID: dragon fell&stackTrace=java.lang.RuntimeException: dragon fell"));
        // After the report, the very same Throwable reaches the handler that was installed
        // earlier.
        assertSame(crash, passedOn[0]);

        // This report falls inside the one-minute cooldown and is dropped, so the next queued
        // request is the quest report.
        activity.reportError("too soon", "dropped");
        // A minute passes
        Field lastReport = ErrorReporter.class.getDeclaredField("lastReportTimeMs");
        lastReport.setAccessible(true);
        // Moves the static last-report time back by 60000 ms instead of waiting. The null target
        // works because the field is static.
        lastReport.setLong(null, lastReport.getLong(null) - 60000);

        // With a null portal id the request carries no dcportal header, so getFirst gives null
        // below.
        activity.setupErrorReporter(url, null, "user-9");
        activity.reportError("quest failed", "at Quest.run");
        report = nextRequest();
        assertNull(report[1]);
        assertTrue(report[2], report[2].contains("&message=UNITY: quest failed&stackTrace=at Quest.run"));
    }
}
