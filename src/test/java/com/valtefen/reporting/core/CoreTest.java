/*
 * Tests the core networking, error-reporting, connectivity, autocomplete and download helpers
 * against loopback HTTP servers, using start, signInWithPin, settle, nextStarted, waitFor and the
 * shared mock server inherited from AppTestSupport. When a test needs a particular reply, it
 * starts its own HttpServer through answering and stops it in a finally block. Every callback to
 * caller lands in replies as "id response", so a test can check both the request id and the
 * answer. Reading toasts, the database or replies must follow settle (or waitFor), because the
 * requests finish off the calling step.
 */
package com.valtefen.reporting.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.valtefen.reporting.AppTestSupport;
import com.valtefen.reporting.DashboardActivity;
import com.valtefen.reporting.R;
import com.valtefen.reporting.SplashActivity;
import com.valtefen.reporting.model.DownloadFile;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CoreTest extends AppTestSupport {

    /**
     * Each callback is appended in the order it arrives; JUnit makes a new instance per test, so
     * every test starts with an empty list.
     */
    private final List<String> replies = new ArrayList<>();
    /**
     * Formats a reply as id, space, response; for example id 9 with "lecture_1.png" gives "9
     * lecture_1.png", which the download test compares and later strips with substring(2).
     */
    private final AsyncRequest.OnAsyncRequestComplete caller = (response, id) -> replies.add(id + " " + response);

    @Test
    public void sessionEndAndTimeoutRepliesNeverReachTheCaller() throws Exception { // job 20, AsyncRequest's branches
        // Signing in first leaves EMP101 as the stored active person, which the timeout reply must
        // keep and the unauthorized reply must remove.
        DashboardActivity dashboard = start(DashboardActivity.class, signInWithPin("EMP101", 'E', "1234"));
        HttpServer other = answering(200, "{\"status\":false,\"message\":\"Connection Timeout\"}");
        try {
            String url = "http://127.0.0.1:" + other.getAddress().getPort() + "/x";
            // Issues a GET with request id 5; a status-false "Connection Timeout" body is expected
            // to become a toast rather than a callback.
            new AsyncRequest(caller, dashboard, "GET", null, null, 5).execute(url);
            settle();
            assertEquals("connection timeout...", ShadowToast.getTextOfLatestToast());
            // A timeout keeps the session: the stored person is still EMP101.
            assertEquals("EMP101", new SqLite(dashboard).getPerson().getLoginCode());

            // Swapping the handler on the running server keeps its port, so the same url now gets
            // the unauthorized reply.
            other.removeContext("/");
            other.createContext("/", reply(200, "{\"status\":false,\"message\":\"Unauthorize Request\"}"));
            new AsyncRequest(caller, dashboard, "GET", null, null, 5).execute(url);
            settle();
            assertEquals("UnAuthorize Request...", ShadowToast.getTextOfLatestToast());
            // An unauthorized reply deletes every stored person, starts SplashActivity, finishes
            // the dashboard, and neither reply reaches the caller.
            assertTrue(new SqLite(dashboard).getPersons().isEmpty());
            assertEquals(SplashActivity.class.getName(), nextStarted(dashboard).getComponent().getClassName());
            assertTrue(dashboard.isFinishing());
            assertTrue(replies.isEmpty());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            other.stop(0);
        }
    }

    @Test
    public void connectionMapsFailuresToStatusFalse() throws Exception { // rules of core/Connection
        int closedPort;
        // Binding port 0 gets a free port; once the socket is closed nothing listens there, so a
        // connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The three empty strings fill the remaining arguments; on a refused connection
        // getAPIResponse is expected to return status-false JSON with a non-empty message instead
        // of throwing.
        JSONObject unreachable = new JSONObject(Connection.getAPIResponse("http://127.0.0.1:" + closedPort + "/x", "", "", ""));
        assertFalse(unreachable.getBoolean("status"));
        assertFalse(unreachable.getString("message").isEmpty());

        HttpServer other = answering(500, "{\"status\":false,\"message\":\"Server fault\"}");
        try {
            String url = "http://127.0.0.1:" + other.getAddress().getPort() + "/x";
            // For an HTTP 500 the GET helper builds its own status-false reply whose message names
            // the code, while postAPIResponse returns the server's body unchanged.
            JSONObject get = new JSONObject(Connection.getAPIResponse(url, "", "", ""));
            assertFalse(get.getBoolean("status"));
            assertTrue(get.getString("message").contains("500"));
            assertEquals("{\"status\":false,\"message\":\"Server fault\"}", Connection.postAPIResponse(url, "{}", "", "", ""));
        } finally {
            other.stop(0);
        }
    }

    @Test
    public void caughtExceptionIsPostedToTheServer() { // job 21
        SplashActivity splash = start(SplashActivity.class, new Intent());
        // The report is sent asynchronously, so settle must run before the shared server's
        // recorded exceptions are read.
        new ExceptionHandler(splash).caughtException(new Exception("boom"));
        settle();
        JsonObject report = server.getExceptions().get(0);
        // StackTrace starts with the exception's toString, and Message is "Version Code 6", a
        // newline, then the exception message.
        assertTrue(report.get("StackTrace").getAsString().startsWith("java.lang.Exception: boom"));
        assertEquals("Version Code 6\nboom", report.get("Message").getAsString());
    }

    @Test
    public void connectivityBroadcastShowsToasts() { // job 22, through the manifest's receiver
        // Starting an activity only brings the app up; the broadcast reaches the receiver the
        // manifest declares, because the test registers none.
        start(SplashActivity.class, new Intent());
        Context app = RuntimeEnvironment.getApplication();
        // EXTRA_NO_CONNECTIVITY set to true gives "Internet Connection Lost"; the same action
        // without the extra gives "Internet Connected".
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        settle();
        assertEquals("Internet Connection Lost", ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertEquals("Internet Connected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autocompleteAsksTheServerAndShowsNameAndCode() throws Exception { // job 23
        signInWithPin("EMP101", 'E', "1234");
        Context app = RuntimeEnvironment.getApplication();
        // The query is appended to the API base plus "employee/search/" without encoding, so the
        // server sees the space in "mohan das" as typed.
        AutoCompleteAdapter adapter = new AutoCompleteAdapter(app, "employee/search/");
        adapter.getFilter().filter("mohan das");
        // Filtering finishes off the calling step, so waitFor polls until the results are
        // published.
        waitFor(() -> adapter.getCount() > 0);
        assertEquals("/api/employee/search/mohan das", server.getReceived().get(server.getReceived().size() - 1).path());
        View row = adapter.getView(0, null, new FrameLayout(app));
        assertEquals("Mohan Das", ((TextView) row.findViewById(R.id.textViewName)).getText().toString());
        assertEquals("EMP104", ((TextView) row.findViewById(R.id.textViewValue)).getText().toString());
        assertEquals(1, adapter.getCount());

        // A row that showed a person without a code shows the next person's code again.
        HttpServer other = answering(200, "[{\"Name\":\"Guest\",\"Code\":\"\"},{\"Name\":\"Mohan Das\",\"Code\":\"EMP104\"}]");
        try {
            // Storing a new "API" value sends the adapter's next search to this server, so the
            // adapter reads the base when it searches rather than when it is built.
            new SqLite(app).setValues("API", "http://127.0.0.1:" + other.getAddress().getPort() + "/");
            adapter.getFilter().filter("m");
            waitFor(() -> adapter.getCount() == 2);
            // Row 0 is the Guest entry with an empty Code, so its value view is hidden; reusing
            // that view for row 1 must make it visible again.
            View recycled = adapter.getView(0, null, new FrameLayout(app));
            assertEquals(View.GONE, recycled.findViewById(R.id.textViewValue).getVisibility());
            adapter.getView(1, recycled, new FrameLayout(app));
            assertEquals(View.VISIBLE, recycled.findViewById(R.id.textViewValue).getVisibility());
        } finally {
            other.stop(0);
        }
    }

    @Test
    public void downloadSavesTheFileOrHandsBackTheError() throws Exception { // job 24
        SplashActivity splash = start(SplashActivity.class, new Intent());
        String base = "http://127.0.0.1:" + server.getPort() + "/docs/data/thumbs/";
        // The download uses request id 9 and is saved as external storage/AKS/lecture_1.png, the
        // path checked below.
        new AsyncRequest(caller, splash, new DownloadFile("lecture_1", "png", "AKS", "Downloading..."), 9).execute(base + "lecture_1.png");
        settle();
        // A successful download answers with the file name plus its extension.
        assertEquals("[9 lecture_1.png]", replies.toString());
        File file = new File(Environment.getExternalStorageDirectory() + "/AKS/lecture_1.png");
        // Bytes 1 to 3 of a PNG file are the ASCII letters "PNG" of the standard signature, which
        // proves real image bytes were written.
        assertEquals("PNG", new String(Files.readAllBytes(file.toPath()), 1, 3, StandardCharsets.US_ASCII));

        // For a file the server lacks, the callback gets the server's status-false JSON and no
        // file is created.
        new AsyncRequest(caller, splash, new DownloadFile("missing", "png", "AKS", ""), 9).execute(base + "missing.png");
        settle();
        assertEquals("9 {\"status\":false,\"message\":\"Not found\"}", replies.get(1));
        assertFalse(new File(file.getParentFile(), "missing.png").exists());

        // A download that fails on the way hands back a status-false reply, not the file name.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String unreachable = "http://127.0.0.1:" + closedPort + "/lecture_2.png";
        // Both request classes are pointed at the refused port; indices 2 and 3 below assume their
        // callbacks arrive in the order the requests were started.
        new AsyncRequest(caller, splash, new DownloadFile("lecture_2", "png", "AKS", ""), 9).execute(unreachable);
        new AsyncRequestCloud((response, id) -> replies.add(id + " " + response), splash, new DownloadFile("lecture_2", "png", "AKS", ""), 9).execute(unreachable);
        settle();
        // substring(2) drops the "9 " prefix so the rest parses as JSON.
        assertFalse(new JSONObject(replies.get(2).substring(2)).getBoolean("status"));
        assertFalse(new JSONObject(replies.get(3).substring(2)).getBoolean("status"));
    }

    /** A tiny server on a free port answering every request with the status and text. */
    private static HttpServer answering(int status, String text) throws Exception {
        // Port 0 on loopback picks a free port, and a backlog of 0 lets HttpServer use its system
        // default.
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", reply(status, text));
        other.start();
        return other;
    }

    private static com.sun.net.httpserver.HttpHandler reply(int status, String text) {
        return exchange -> {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            // The request body is read in full before any reply is sent, so POST callers finish
            // writing before the response starts.
            exchange.getRequestBody().readAllBytes();
            // The fixed length equals the byte count; an empty text gives 0, which HttpServer
            // treats as chunked, and the close below still ends the body.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        };
    }
}
