/*
 * Runs Downloader and UrlRequest against a local HttpServer on a free port. One handler records
 * the method, X-Token header and body of the last request in seen, then answers by path: /app.apk
 * gives the 4096-byte array with an Android package content type, /missing gives 404 with "not
 * here", and any other path echoes the request body as text/plain with 200. Tests cover downloads
 * with headers, progress and a posted form, rejection by content type, status and cancel, and the
 * null or HttpLoadException results of UrlRequest on failure.
 */
package com.meizu.gamesdk.utils.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Pair;

import com.meizu.gamesdk.update.HttpLoadException;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
    /**
     * Filled with 7 in setUp; its 4096 bytes set the progress steps checked below.
     */
    private static final byte[] APK = new byte[4096];
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private String url;
    private String seen;

    @Before
    public void setUp() throws Exception {
        Arrays.fill(APK, (byte) 7);
        // Port 0 lets the system pick a free port; url is built from the bound port after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The whole body is read first so a POST can be both recorded and echoed back.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A missing X-Token header shows as null, so a form post reads like "POST null a=1".
            seen = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Token") + " " + body;
            byte[] out = path.equals("/app.apk") ? APK : path.equals("/missing") ? "not here".getBytes() : body.getBytes();
            exchange.getResponseHeaders().set("Content-Type",
                    path.equals("/app.apk") ? "application/vnd.android.package-archive" : "text/plain");
            // The exact length is sent as Content-Length; in this server API a length of 0 would
            // mean chunked encoding instead.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * The dir folder does not exist yet, so each successful download here also shows that
     * Downloader creates the parent directory.
     */
    private File target() {
        return new File(folder.getRoot(), "dir/out.bin");
    }

    @Test
    public void downloadGetsTheFileWithHeadersAndProgress() throws Exception {
        List<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();
        headers.add(new Pair<String, String>("X-Token", "t1"));
        // No params, so the download is a GET, carrying the X-Token header the server records.
        Downloader downloader = new Downloader(url + "/app.apk", target().getPath(), null, headers);
        // Only a part of the served type, so the check matches by containment, not equality.
        downloader.setContentTypeRestrain("package-archive");
        final List<Integer> progress = new ArrayList<Integer>();
        downloader.addOnDownloadProgressLinstenr(p -> progress.add(p));
        assertTrue(downloader.execDownload());
        assertArrayEquals(APK, Files.readAllBytes(target().toPath()));
        // A GET with token t1 and an empty body leaves a trailing space in seen.
        assertEquals("GET t1 ", seen);
        // Progress ends at 100 and starts at 25, so it is reported per 1024 of the 4096 bytes: 25,
        // 50, 75, 100.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertEquals(25, (int) progress.get(0));
    }

    @Test
    public void downloadPostsParamsWhenGiven() throws Exception {
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("a", "1"));
        params.add(new Pair<String, String>("b", "x y"));
        // Params turn the download into a POST of a URL-encoded form, which /echo returns as the
        // file content.
        assertTrue(new Downloader(url + "/echo", target().getPath(), params, null).execDownload());
        // The space in "x y" is encoded as +, and no X-Token header was sent.
        assertEquals("POST null a=1&b=x+y", seen);
        assertEquals("a=1&b=x+y", new String(Files.readAllBytes(target().toPath())));
    }

    @Test
    public void downloadRejectsAWrongTypeANon200AndACancel() throws Exception {
        Downloader wrongType = new Downloader(url + "/app.apk", target().getPath(), null, null);
        // The served type does not contain image/png, so LoadException is thrown even though the
        // status is 200, hence the message starting with 200.
        wrongType.setContentTypeRestrain("image/png");
        try {
            wrongType.execDownload();
            fail();
        } catch (LoadException e) {
            assertTrue(e.getMessage().startsWith("200"));
        }
        try {
            // The 404 with body "not here" gives a message of code then response text: "404 not
            // here".
            new Downloader(url + "/missing", target().getPath(), null, null).execDownload();
            fail();
        } catch (LoadException e) {
            assertEquals("404 not here", e.getMessage());
        }
        final Downloader canceled = new Downloader(url + "/app.apk", target().getPath(), null, null);
        // Cancels from the first progress report: the first 1024-byte chunk is already written
        // when CancelException is thrown, and the partial file stays on disk.
        canceled.addOnDownloadProgressLinstenr(p -> canceled.cancel());
        try {
            canceled.execDownload();
            fail();
        } catch (CancelException e) {
            assertEquals(1024, target().length());
        }
    }

    @Test
    public void requestPostsTheFormAndReturnsTheBody() throws Exception {
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("data", "{\"uid\":\"1\"}"));
        // Braces, quotes and colon are percent-encoded, and the returned body ends with a newline
        // after the echoed line.
        assertEquals("data=%7B%22uid%22%3A%221%22%7D\n", UrlRequest.request(url + "/echo", params));
        assertEquals("POST null data=%7B%22uid%22%3A%221%22%7D", seen);
    }

    @Test
    public void requestFailuresGiveNullOrHttpLoadException() throws Exception {
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        // request returns null on a 404, where requestBase throws.
        assertNull(UrlRequest.request(url + "/missing", params));
        try {
            UrlRequest.requestBase(url + "/missing", params);
            fail();
        } catch (HttpLoadException e) {
            // requestBase's message carries the status code.
            assertEquals("Server response code : 404", e.getMessage());
        }
        // Cleared so the check below proves no request reached the server.
        seen = null;
        try {
            // Null params fail with HttpLoadException before any request is sent.
            UrlRequest.requestBase(url + "/echo", null);
            fail();
        } catch (HttpLoadException e) {
            assertNull(seen);
        }
    }
}
