/*
 * Drives ArrayLoaderHelper with URLs served by StubServer. It then checks three things: what the
 * listener reports, what lands at the cache paths that ResourceManager.pathToFileFromURL gives,
 * and which requests reached the server. Before each test, setUp starts a fresh server and
 * initializes the ResourceManager singleton with the application; tearDown stops the server. load
 * builds a helper around a Receiver, queues the URLs and starts it. waitFor then runs the main
 * looper through Host.waitUntil until the receiver reports a finish or an error. Cached bytes are
 * compared with the files under stubs/media.
 */
package com.mivetro.utilities.resources;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.StubServer;
import support.Host;

/**
 * Downloads through ArrayLoaderHelper and ResourceManager into the cache, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {
    private StubServer server;

    /** Counts what an ArrayLoaderHelper reports. */
    private static class Receiver implements IArrayLoaderHelperListener {
        /**
         * Atomic because the finish may be reported from a thread other than the test's; waitFor
         * treats any count above zero as done.
         */
        final AtomicInteger finished = new AtomicInteger();
        final List<LoadError> errors = new ArrayList<>();
        final List<String> urls = new ArrayList<>();

        @Override
        public void finishLoadingResources(ArrayList<DownloadFileInfo> items) {
            // Records every reported item's URL as it comes, duplicates included, so the test
            // compares the set of URLs rather than this list.
            for (DownloadFileInfo item : items) {
                urls.add(item.URL);
            }
            finished.incrementAndGet();
        }

        @Override
        public synchronized void errorLoadingResourcesByHelper(LoadError error) {
            // Synchronized on the receiver, the same monitor that waitFor's condition holds while
            // it reads the list.
            errors.add(error);
        }
    }

    @Before
    public void setUp() {
        server = StubServer.start();
        ResourceManager.getInstance().initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static byte[] media(String name) throws Exception {
        // The path is relative, so it resolves against the working directory the tests run in.
        return Files.readAllBytes(new File("stubs/media/" + name).toPath());
    }

    private static byte[] cached(String url) throws Exception {
        // Reads whatever file ResourceManager maps the URL to; if nothing was written there,
        // readAllBytes throws and the test fails.
        return Files.readAllBytes(new File(ResourceManager.getInstance().pathToFileFromURL(url)).toPath());
    }

    private static Receiver load(String... urls) {
        final Receiver receiver = new Receiver();
        ArrayLoaderHelper helper = new ArrayLoaderHelper();
        helper.setListener(receiver);
        for (String url : urls) {
            // Every URL is queued with the flag set to true.
            helper.addNewForLoad(url, true);
        }
        helper.startLoad();
        return receiver;
    }

    private static void waitFor(String what, final Receiver receiver) {
        Host.waitUntil(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (receiver) {
                    return receiver.finished.get() > 0 || !receiver.errors.isEmpty();
                }
            }
        });
    }

    @Test
    public void filesDownloadOnceIntoTheCache() throws Exception {
        String close = server.url("/media/close.png");
        String video = server.url("/media/video.mp4");

        // close is queued twice. The test expects one finish, a reported set of two URLs and
        // exactly two server requests, so the duplicate must not be fetched twice.
        Receiver receiver = load(close, video, close);
        waitFor("the set of files", receiver);
        // Leaves time for a late second finish or an extra request to show up before the counts
        // are checked.
        Thread.sleep(200);

        assertEquals(1, receiver.finished.get());
        assertEquals(0, receiver.errors.size());
        assertEquals(new HashSet<>(Arrays.asList(close, video)), new HashSet<>(receiver.urls));
        assertArrayEquals(media("close.png"), cached(close));
        assertArrayEquals(media("video.mp4"), cached(video));
        assertEquals(2, server.requests().size());

        // Already in the cache: the helper reports at once and nothing is fetched.
        Receiver again = load(close, video);
        assertEquals(1, again.finished.get());
        assertEquals(2, server.requests().size());
    }

    @Test
    public void partialFileResumesAndUnreachableUrlFails() throws Exception {
        String video = server.url("/media/video.mp4?resume");
        byte[] whole = media("video.mp4");
        File partial = new File(ResourceManager.getInstance().pathToFileFromURL(video));
        partial.getParentFile().mkdirs();
        FileOutputStream output = new FileOutputStream(partial);
        // Writes the first 15000 bytes at the cache path for this URL, so the helper finds a
        // partial file. The single request must then carry Range bytes=15000-, and the finished
        // file must equal the whole media file.
        output.write(whole, 0, 15000);
        output.close();

        Receiver receiver = load(video);
        waitFor("the resumed file", receiver);

        assertEquals(1, receiver.finished.get());
        assertEquals(1, server.requests().size());
        assertEquals("bytes=15000-", server.requests().get(0).range);
        assertArrayEquals(whole, cached(video));

        // Binding port 0 lets the system pick a free port, which is closed at once so connections
        // to it fail. The helper must report exactly one ErrorConnection and no finish.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();

        Receiver failed = load("http://127.0.0.1:" + closedPort + "/media/ad.png");
        waitFor("the unreachable file", failed);

        assertEquals(0, failed.finished.get());
        assertEquals(Arrays.asList(LoadError.ErrorConnection), failed.errors);
    }
}
