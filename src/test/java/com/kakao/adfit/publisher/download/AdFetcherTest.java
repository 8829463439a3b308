/*
 * Runs a local HTTP server that answers fixed paths with set statuses and JSON bodies, then points
 * AdFetcher at them. One test covers GET and form POST and the parsed ads. The other checks that
 * each bad answer becomes a given ErrorCode. Each handler records the last request so the tests
 * can check method, SDK header and body.
 */
package com.kakao.adfit.publisher.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdFetcherTest {
    /**
     * A body reporting status 200 with one ad whose html the first test reads back.
     */
    private static final String ADS = "{\"status\":{\"code\":200},\"impResponse\":{\"totalAds\":1,"
            + "\"slot\":{\"size\":\"320x50\"},\"ads\":[{\"html\":\"<b>ad</b>\",\"turl\":\"t\"}]}}";
    private HttpServer server;
    private String base;
    private String lastRequest;

    /** A server on this machine answering each path with a status and a body. */
    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port; base is built from the real port after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answer("/ads", 200, ADS);
        answer("/none", 200, "{\"status\":{\"code\":200},\"impResponse\":{\"totalAds\":0,\"slot\":{\"size\":\"320x50\"},\"ads\":[]}}");
        answer("/moved", 200, "{\"status\":{\"code\":301}}");
        answer("/empty-slot", 200, "{\"status\":{\"code\":200},\"impResponse\":{\"totalAds\":0,\"slot\":{\"size\":\"320x480\"}}}");
        answer("/broken", 500, "oops");
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answer(String path, int status, String body) {
        // Reads the whole request body before replying, then stores method, header and body in
        // lastRequest, so each assertion sees only the latest call.
        server.createContext(path, exchange -> {
            ByteArrayOutputStream sent = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            in.transferTo(sent);
            // getFirst returns null when the header is missing, which is why a GET records "null".
            lastRequest = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-SDK-Version")
                    + " " + sent;
            byte[] bytes = body.getBytes("UTF-8");
            // The length is the UTF-8 byte count, not the character count.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private AdFetcher fetcher() {
        return new AdFetcher(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns the error code of the expected AdException; if fetchAds succeeds instead, fail ends
     * the test.
     */
    private ErrorCode failure(String path) {
        try {
            fetcher().fetchAds(base + path, null);
            fail("no AdException");
            return null;
        } catch (AdException e) {
            return e.getErrorCode();
        }
    }

    @Test
    public void fetchAdsGetsAndPostsAndParsesTheAds() throws Exception {
        List<AdItem> ads = fetcher().fetchAds(base + "/ads", null);
        assertEquals("<b>ad</b>", ads.get(0).getHtml());
        // A null form sends a GET with no SDK header and an empty body.
        assertEquals("GET null ", lastRequest);

        Map<String, Object> form = new LinkedHashMap<String, Object>();
        form.put("id", "slot 1");
        // LinkedHashMap keeps insertion order, so the body reads id first; the space becomes "+"
        // and the integer becomes "2".
        form.put("n", 2);
        AdFetcher poster = fetcher();
        assertEquals(1, poster.fetchAds(base + "/ads", form).size());
        assertEquals("POST 2.4.0 id=slot+1&n=2", lastRequest);
        // A successful POST leaves the fetcher in the finished state.
        assertEquals(AdFetcher.ProcessState.PROCESS_DOWNLOAD_AD_FINISH, poster.getProcessState());
    }

    @Test
    public void fetchAdsReportsFailuresAsErrorCodes() throws Exception {
        // A valid answer with zero ads gives null rather than an exception.
        assertNull(fetcher().fetchAds(base + "/none", null));
        // HTTP 200 with a 301 status inside the JSON still counts as no ad.
        assertEquals(ErrorCode.AD_DOWNLOAD_ERROR_NOAD, failure("/moved"));
        // A slot with totalAds 0 and no ads array is also no ad.
        assertEquals(ErrorCode.AD_DOWNLOAD_ERROR_NOAD, failure("/empty-slot"));
        assertEquals(ErrorCode.AD_DOWNLOAD_ERROR_HTTPFAILED, failure("/broken"));
        // With the server stopped the connection fails, which maps to the same code as an HTTP
        // 500.
        server.stop(0);
        assertEquals(ErrorCode.AD_DOWNLOAD_ERROR_HTTPFAILED, failure("/ads"));
    }
}
