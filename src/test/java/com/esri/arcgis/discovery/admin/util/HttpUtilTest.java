/*
 * Runs HttpUtil against an in-process JDK HttpServer on a loopback ephemeral port. The server
 * records the last request's raw query, Referer header and body, and replies with the shared
 * answer text plus a fixed attachment file name. Each test sets answer, makes a call, then reads
 * last. last holds only the latest request, so every check must directly follow the call it is
 * about.
 */
package com.esri.arcgis.discovery.admin.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.esri.arcgis.discovery.admin.system.AsyncJobsManager;
import com.esri.arcgis.discovery.json.JSONObject;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.http.message.BasicNameValuePair;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpUtilTest {
    private static HttpServer server;
    private static String url;
    /**
     * Volatile because tests write it on the test thread while the server reads it on its own
     * threads.
     */
    private static volatile String answer;
    private static final Map<String, String> last = new HashMap<>();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void start() throws IOException {
        // Port 0 asks the system for a free port; the real one is read back for url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            last.put("query", exchange.getRequestURI().getRawQuery());
            last.put("referer", exchange.getRequestHeaders().getFirst("Referer"));
            last.put("body", new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            // answer must be set before any request reaches the handler.
            byte[] out = answer.getBytes(UTF_8);
            // A fixed attachment header that the download test reads back as the file name.
            exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"report.txt\"");
            // The length is sent up front, so the response has a fixed size instead of being
            // chunked.
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/arcgis/admin/machines/m1/edit";
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    private static Map<String, String> ab() {
        Map<String, String> params = new HashMap<>();
        params.put("a", "1");
        params.put("b", "2");
        return params;
    }

    /**
     * Splits on & into a set, so the checks ignore the order of pairs; the HashMap order of the
     * parameters is not fixed.
     */
    private static Set<String> pairs(String s) {
        return new HashSet<>(Arrays.asList(s.split("&")));
    }

    @Test
    public void formPostsAndGetsCarryTheParametersFJsonAndTheReferer() throws Exception {
        answer = "{\"status\":\"success\",\"n\":7}";
        // The test expects f=json to be added to the form parameters and the admin Referer to be
        // sent when no headers are given.
        JSONObject resp = HttpUtil.postPropsToURL(url, ab(), null, null);
        assertEquals(7, resp.optInt("n"));
        assertEquals(new HashSet<>(Arrays.asList("a=1", "b=2", "f=json")), pairs(last.get("body")));
        assertEquals(AdminTokenUtil.ADMIN_REFERER, last.get("referer"));

        // This four-argument getFromURL returns a stream, while the three-argument overload used
        // further down returns a parsed JSONObject.
        JSONObject got = new JSONObject(new String(HttpUtil.getFromURL(url, ab(), null, null).readAllBytes(), UTF_8));
        assertEquals(7, got.optInt("n"));
        assertEquals(new HashSet<>(Arrays.asList("a=1", "b=2", "f=json")), pairs(last.get("query")));
        assertEquals(AdminTokenUtil.ADMIN_REFERER, last.get("referer"));

        Map<String, List<String>> multi = new HashMap<>();
        multi.put("role", Arrays.asList("r1", "r2"));
        // A list value becomes one pair per element under the same key.
        HttpUtil.postMultValPropsToURL(url, multi, null, null);
        assertEquals(new HashSet<>(Arrays.asList("role=r1", "role=r2", "f=json")), pairs(last.get("body")));

        // an asynchronous job passes its id on; a caller's own referer is kept
        AsyncJobsManager.setAsyncJobId("j1");
        try {
            // With null parameters the body still carries jobid and f=json. A Referer passed in
            // the headers replaces the default.
            HttpUtil.postPropsToURL(url, null, Map.of("Referer", "mine"));
        } finally {
            AsyncJobsManager.setAsyncJobId(null);
        }
        assertEquals(new HashSet<>(Arrays.asList("jobid=j1", "f=json")), pairs(last.get("body")));
        assertEquals("mine", last.get("referer"));

        // This overload takes name-value pairs, and the query is expected to be exactly a=1, with
        // no f=json added.
        assertEquals(7, HttpUtil.getFromURL(url, List.of(new BasicNameValuePair("a", "1")), Map.of("Referer", "x")).optInt("n"));
        assertEquals("x", last.get("referer"));
        assertEquals("a=1", last.get("query"));
    }

    @Test
    public void multipartPostsCarryFilesStreamsAndParameters() throws Exception {
        answer = "{\"status\":\"success\"}";
        File file = folder.newFile("service.sd");
        Files.write(file.toPath(), "file content".getBytes(UTF_8));
        HttpUtil.postFilesToURL(url, Map.of("itemFile", file.getPath()), new HashMap<>(Map.of("p", "v1")), null, null);
        String body = last.get("body");
        // A file part takes its name from the map key and its file name from the file on disk.
        // Plain parameters and f=json travel as their own parts.
        assertTrue(body, body.contains("name=\"itemFile\"; filename=\"service.sd\""));
        assertTrue(body, body.contains("file content") && body.contains("name=\"p\"") && body.contains("v1"));
        assertTrue(body, body.contains("name=\"f\"") && body.contains("json"));

        HttpUtil.postInputStreamToURL(url, Map.of("upload", new ByteArrayInputStream("stream bytes".getBytes(UTF_8))),
                null, null, null);
        assertTrue(last.get("body").contains("stream bytes"));
        assertEquals(AdminTokenUtil.ADMIN_REFERER, last.get("referer"));
    }

    @Test
    public void downloadReturnsTheBytesAndTheFileName() throws Exception {
        answer = "report data";
        HttpUtil.DownloadFileResponse dfr = HttpUtil.getDownloadFileResponseFromURL(url, Map.of("a", "1"), null, null);
        assertEquals("report.txt", dfr.getFilename());
        assertArrayEquals("report data".getBytes(UTF_8), dfr.getData());
        // The download request's query is expected to be built pair by pair, each pair followed by
        // &, so one pair gives a=1&.
        assertEquals("a=1&", last.get("query"));
    }

    @Test
    public void errorAnswersRaiseErrorsWithTheirMessages() throws Exception {
        // The messages are joined with no separator: "Machine m1 " plus "is stopped." gives the
        // error text "Machine m1 is stopped."
        answer = "{\"status\":\"error\",\"messages\":[\"Machine m1 \",\"is stopped.\"]}";
        JSONObject resp = HttpUtil.postPropsToURL(url, null, null, null);
        try {
            HttpUtil.assertResponseSuccess(resp, url);
            fail();
        } catch (Exception e) {
            assertEquals("The ArcGIS Server at '" + url + "' returned an error: Machine m1 is stopped.", e.getMessage());
        }
        try {
            // A success flag of false also counts as an error, using the same messages array.
            HttpUtil.assertResponseSuccess(new JSONObject("{\"success\":false,\"messages\":[\"No item.\"]}"), url);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().endsWith("error: No item."));
        }
        try {
            // An error object throws HttpException with the object's code (498 here) and its
            // message.
            HttpUtil.assertResponseSuccess(new JSONObject("{\"error\":{\"code\":498,\"message\":\"Invalid token.\"}}"), url);
            fail();
        } catch (HttpException e) {
            assertEquals(498, e.getErrorCode());
            assertTrue(e.getMessage().endsWith("error: Invalid token."));
        }
        // A response that says success in both forms passes without throwing.
        HttpUtil.assertResponseSuccess(new JSONObject("{\"status\":\"success\",\"success\":true}"), url);
    }

    @Test
    public void aUrlWhereNothingListensGivesTheConnectionError() throws Exception {
        int port;
        // The socket is bound to get a free port and then closed, so nothing listens there during
        // the calls below.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        String dead = "http://127.0.0.1:" + port + "/arcgis/admin";
        try {
            HttpUtil.getFromURL(dead, ab(), null, null);
            fail();
        } catch (IOException e) {
            // The connection error message must start with the fixed prefix that names the URL
            // tried.
            assertTrue(e.getMessage(), e.getMessage().startsWith(
                    "Could not connect to the ArcGIS Server component at '" + dead + "'.: "));
        }
        assertFalse(HttpUtil.isURLAlive(dead));
        assertTrue(HttpUtil.isURLAlive(url));
    }

    @Test
    public void convertsAdminUrlsBetweenHttpAndHttps() {
        String http = "http://gis.example.com:6080/arcgis/admin";
        String https = "https://gis.example.com:6443/arcgis/admin";
        assertEquals(https, HttpUtil.getHttpsAdminUrl(http));
        assertEquals(https, HttpUtil.getHttpsAdminUrl(https));
        assertEquals(http, HttpUtil.getHttpAdminUrl(https));
        assertEquals(http, HttpUtil.getHttpAdminUrl(http));
        assertEquals(http, HttpUtil.getAdminUrlComplement(https));
        assertEquals(https, HttpUtil.getAdminUrlComplement(http));
        assertEquals("http://gis.example.com/arcgis/admin",
                HttpUtil.getAdminUrlComplement("http://gis.example.com/arcgis/admin"));
    }
}
