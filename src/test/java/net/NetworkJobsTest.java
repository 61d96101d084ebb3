/*
 * Runs HTTPDownloader, HttpPostConnector and the CSV error report against one HttpServer on a free
 * local port, started once for the class. Preference reads system properties on each lookup, so
 * setting serverURL points the player at this server even after the singleton exists. After each
 * test, clearSettings resets the update-check setting, the downloader's views and the recorded
 * posts so that no test sees another's state.
 */
package net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import model.contents.Content;
import model.contents.ContentType;

import util.IView;

/**
 * Downloads, posts and reports against a small server on 127.0.0.1.
 */
public class NetworkJobsTest {

    private static HttpServer server;
    /**
     * Synchronized because the server's handler threads add to it while the test thread reads it.
     */
    private static final List<String> posts = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Filled with i cast to byte, a pattern that repeats every 256 bytes, so a shifted or cut copy
     * fails the array comparisons.
     */
    private static final byte[] BIG = new byte[30000];

    @BeforeClass
    public static void startServer() throws Exception {
        for (int i = 0; i < BIG.length; i++) {
            BIG[i] = (byte) i;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equals("POST")) {
                // Each POST is kept as its path, a question mark and its body, the form the post
                // tests compare.
                posts.add(path + "?" + new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
                reply(ex, 200, ("got " + path).getBytes("UTF-8"), true);
            } else if (path.endsWith("/big.bin")) {
                reply(ex, 200, BIG, true);
            } else if (path.endsWith("/chunked.bin")) {
                reply(ex, 200, BIG, false);
            } else {
                reply(ex, 404, new byte[1], true);
            }
        });
        server.start();
        System.setProperty("serverURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static void reply(HttpExchange ex, int code, byte[] body, boolean knownLength) throws java.io.IOException {
        // Every reply carries the same Last-Modified value, which the same-size copy test relies
        // on.
        ex.getResponseHeaders().set("Last-Modified", "Thu, 01 Jan 2015 00:00:00 GMT");
        // A length of 0 makes the server send the body chunked, with no Content-Length, which is
        // how chunked.bin gives an unknown length.
        ex.sendResponseHeaders(code, knownLength ? body.length : 0);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        System.clearProperty("serverURL");
    }

    @After
    public void clearSettings() {
        System.clearProperty("checkUpdates");
        HTTPDownloader.getInstance().removeAllViews();
        posts.clear();
    }

    private static String url(String name) {
        return System.getProperty("serverURL") + "box/1/" + name;
    }

    @Test
    public void downloadWritesTheFileWithItsFoldersAndTellsTheViews() throws Exception {
        List<Object> calls = new ArrayList<Object>();
        HTTPDownloader.getInstance().addView((what, value) -> calls.add(what));
        File local = new File("dl/a/b/big.bin");
        // Deleting first makes the test show that download creates both the file and its missing
        // folders.
        local.delete();

        assertTrue(HTTPDownloader.getInstance().download(url("big.bin"), local.getPath()));
        assertArrayEquals(BIG, Files.readAllBytes(local.toPath()));
        // Views are told show first, then an Integer progress value, and hide last.
        assertEquals("show", calls.get(0));
        assertTrue(calls.get(1) instanceof Integer);
        assertEquals("hide", calls.get(calls.size() - 1));
    }

    @Test
    public void downloadRefusesMissingFilesAndUnknownLengthsAndKeepsASameSizeCopy() throws Exception {
        HTTPDownloader d = HTTPDownloader.getInstance();
        assertFalse(d.download(url("missing.bin"), "dl/missing.bin"));
        assertFalse(d.download(url("chunked.bin"), "dl/chunked.bin"));
        // A body of unknown length is refused and leaves no partial file behind.
        assertFalse(new File("dl/chunked.bin").exists());

        File local = new File("dl/same.bin");
        byte[] mine = new byte[BIG.length];
        Files.write(local.toPath(), mine);
        // The local file has the server's size and a newer modification time, so download reports
        // success but keeps its zero bytes.
        assertTrue(d.download(url("big.bin"), local.getPath()));
        assertArrayEquals(mine, Files.readAllBytes(local.toPath()));

        // One second after the epoch is older than the server's Last-Modified, so the next
        // download replaces the file.
        local.setLastModified(1000);
        assertTrue(d.download(url("big.bin"), local.getPath()));
        assertArrayEquals(BIG, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void viewsAreAddedOnceRemovedAndCleared() {
        HTTPDownloader d = HTTPDownloader.getInstance();
        List<Object> calls = new ArrayList<Object>();
        IView view = (what, value) -> calls.add(what);
        d.addView(view);
        d.addView(view);
        d.notifyViews();
        // Adding the same view twice still notifies it only once, and the downloader passes itself
        // as what.
        assertEquals(Collections.singletonList(d), calls);
        d.removeView(view);
        d.notifyViews();
        d.addView(view);
        d.removeAllViews();
        d.notifyViews();
        assertEquals(1, calls.size());
    }

    @Test
    public void anUpdatedContentIsDownloadedThroughTheQueue() throws Exception {
        Content c = new Content(7, ContentType.TEXT, "big.bin", false, 0);
        new File(c.getLocalPath()).delete();
        c.setHasUpdate(true);
        // Setting the flag is expected to queue the download; the loop waits up to 100 times 100
        // ms for the flag to clear.
        for (int i = 0; i < 100 && c.hasUpdate(); i++) {
            Thread.sleep(100);
        }
        assertFalse(c.hasUpdate());
        assertArrayEquals(BIG, Files.readAllBytes(new File(c.getLocalPath()).toPath()));
    }

    @Test
    public void postKeepsTheAnswerAndSendsNothingWithUpdateChecksOff() throws Exception {
        HttpPostConnector post = new HttpPostConnector(new URL(System.getProperty("serverURL") + "x"), "a=1");
        assertTrue(post.post());
        assertEquals("got /x", post.getResult());
        assertEquals(Collections.singletonList("/x?a=1"), posts);

        System.setProperty("checkUpdates", "false");
        HttpPostConnector off = new HttpPostConnector(new URL(System.getProperty("serverURL") + "x"), "a=2");
        // With checkUpdates false, the post is refused before sending: there is no result and no
        // new recorded post.
        assertFalse(off.post());
        assertNull(off.getResult());
        assertEquals(1, posts.size());
    }

    @Test
    public void aBadCsvValueIsReportedToTheServer() throws Exception {
        File csv = new File("bad.csv");
        Files.write(csv.toPath(), "content_id,content_type,content,has_update,server\nx1,TEXT,a.txt,1,0\n".getBytes("UTF-8"));
        assertTrue(Content.getContentListFromCSVFile(csv.getPath(), false).isEmpty());
        assertEquals(1, posts.size());
        String post = posts.get(0);
        // The unparsable id x1 drops the row and is reported as a Critical exception that carries
        // the box token and the form-encoded exception message.
        assertTrue(post, post.startsWith("/playerException?menuboxid=1&requestFrom=unoappplayer&updatetoken="));
        assertTrue(post, post.contains("&level=Critical&message=For+input+string%3A+%22x1%22"));
        assertTrue(post, post.endsWith("&type=exception"));
    }
}
