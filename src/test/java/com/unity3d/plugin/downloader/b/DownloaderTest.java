/*
 * Checks that Downloader writes one log line per executed request under the tag given to
 * enableLogging, and nothing when logging is off or its priority is not loggable. Each test
 * fetches a catalogue thumbnail from a local HTTP server with a Range header through download,
 * then inspects what Robolectric's ShadowLog captured for that tag.
 */
package com.unity3d.plugin.downloader.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.VideoApiServer;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    /**
     * JUnit makes a new instance per test method, so each test gets its own server on a free port,
     * closed again by stopServer.
     */
    private final VideoApiServer server = new VideoApiServer();

    public DownloaderTest() throws Exception {
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private HttpResponse download(Downloader downloader) throws Exception {
        HttpGet request = new HttpGet(server.url() + "thumbs/1.png");
        request.addHeader("Range", "bytes=0-");
        return downloader.execute(request);
    }

    @Test
    public void eachRequestIsLoggedUnderTheTagWhenLoggingIsOn() throws Exception {
        Downloader downloader = new Downloader();
        downloader.enableLogging("Downloads", Log.INFO);

        assertEquals(200, download(downloader).getStatusLine().getStatusCode());

        assertEquals(1, ShadowLog.getLogsForTag("Downloads").size());
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("Downloads").get(0);
        assertEquals(Log.INFO, item.type);
        assertTrue(item.msg, item.msg.startsWith("GET /thumbs/1.png "));
        assertTrue(item.msg, item.msg.contains("Host: " + server.url().substring("http://".length(), server.url().length() - 1)));
        assertTrue(item.msg, item.msg.contains("Range: bytes=0-"));
    }

    @Test
    public void nothingIsLoggedWhenLoggingIsOffOrItsPriorityIsNotLoggable() throws Exception {
        assertEquals(200, download(new Downloader()).getStatusLine().getStatusCode());

        Downloader quiet = new Downloader();
        quiet.enableLogging("Downloads", Log.VERBOSE);
        download(quiet);

        assertTrue(ShadowLog.getLogsForTag("Downloads").isEmpty());
    }
}
