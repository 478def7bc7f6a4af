/*
 * Tests the manager singleton against an embedded HttpServer on a loopback port whose handler
 * answers by path: an /items path gets a one-track page, a /subscription path gets a subscription
 * type, and anything else gets a 404. Each test passes a callback that stores either the value or
 * the error in an AtomicReference. It then polls that reference while idling the main looper, so
 * that callbacks posted there run.
 */
package com.zalvira.music.smartplayer.online.tidal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpServer;
import com.zalvira.music.online.AlbumFactory;
import com.zalvira.music.online.AlbumItem;
import com.zalvira.music.online.ApiResponse;
import com.zalvira.music.smartplayer.online.tidal.bean.TidalItemsOnPlaylistBean;
import com.zalvira.music.smartplayer.user.Callback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TidalManagerTest {
    /**
     * Path and query of the latest request, set by the handler on the server's thread and read
     * once await returns.
     */
    private HttpServer server;
    private String lastQuery;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            lastQuery = path + "?" + exchange.getRequestURI().getQuery();
            String body = path.endsWith("/items") ? "{\"offset\":50,\"limit\":50,\"totalNumberOfItems\":51,\"items\":"
                    + "[{\"type\":\"track\",\"item\":{\"id\":7,\"title\":\"Song\",\"audioQuality\":\"MQA\",\"album\":{\"title\":\"Record\",\"cover\":\"ab-cd\"}}}]}"
                    : path.endsWith("/subscription") ? "{\"type\":\"PREMIUM\"}" : "{\"status\":404}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The fallback body starts with {"status and goes out as 404, the others as 200; the
            // length sent is the UTF-8 byte count, not the character count.
            exchange.sendResponseHeaders(body.startsWith("{\"status") ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty(TidalManager.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/v1");
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty(TidalManager.BASE_URL_PROPERTY);
    }

    /**
     * Makes up to 500 checks 10 ms apart, about five seconds; on timeout it returns null, and the
     * caller's cast or assertion then fails.
     */
    private <T> T await(AtomicReference<T> result) throws InterruptedException {
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    /**
     * Value and error share one slot, so callers tell them apart by type: an ApiResponse or
     * Boolean on success, a Throwable on error.
     */
    private static <T> Callback<T> into(AtomicReference<Object> result) {
        return new Callback<T>() {
            public void onSuccess(T value) { result.set(value); }
            public void onError(Throwable error) { result.set(error); }
        };
    }

    @Test
    public void playlistPageIsFetchedAndParsedAsTheDetailScreenDoes() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        TidalManager.getInstance().getItemsOnPlaylist("uuid-1", "50", "50", into(result));
        ApiResponse response = (ApiResponse) await(result);

        assertEquals("/v1/playlists/uuid-1/items?limit=50&offset=50", lastQuery);
        assertEquals(0, response.getCode());
        TidalItemsOnPlaylistBean page = JSON.parseObject(response.getBody(), TidalItemsOnPlaylistBean.class);
        assertEquals(50, page.getOffset());
        assertEquals(51, page.getTotalNumberOfItems());
        assertEquals("7", page.getItem(0).getId());
        assertEquals("Record", page.getItem(0).getAlbumName());
        // The cover key ab-cd becomes the path ab/cd under /images, with a 320x320 size.
        assertTrue(TidalManager.getPlaylistImageUrl(page.getItem(0).getCover()).endsWith("/v1/images/ab/cd/320x320.jpg"));
    }

    @Test
    public void failuresAndSubscriptionsAreReported() throws Exception {
        AtomicReference<Object> missing = new AtomicReference<>();
        TidalManager.getInstance().getTracksOnAlbum("9", "50", "0", into(missing));
        // A 404 still comes through onSuccess as an ApiResponse with code 404; a Throwable from
        // onError would fail the cast.
        assertEquals(404, ((ApiResponse) await(missing)).getCode());

        AtomicReference<Object> hifi = new AtomicReference<>();
        TidalManager.getInstance().isSubscriptionHiFi(into(hifi));
        assertFalse((Boolean) await(hifi));

        // With the server stopped the request cannot connect, and the failure arrives through
        // onError.
        server.stop(0);
        AtomicReference<Object> down = new AtomicReference<>();
        TidalManager.getInstance().isSubscriptionHiFi(into(down));
        assertTrue(await(down) instanceof Throwable);
    }

    @Test
    public void pageItemsBecomeTiles() {
        // Numeric id 12 becomes the uuid "12", the artist name becomes the subtitle, cover x-y
        // becomes the image path x/y, and audioQuality is kept in the quality info JSON.
        AlbumItem album = AlbumFactory.create(JSON.parseObject("{\"id\":12,\"title\":\"A\",\"cover\":\"x-y\","
                + "\"artist\":{\"name\":\"B\"},\"releaseDate\":\"2020\",\"audioQuality\":\"HI_RES\"}"), -1);
        assertEquals("12", album.getUuid());
        assertEquals("B", album.getSubtitle());
        assertTrue(album.getCoverUrl().endsWith("/images/x/y/320x320.jpg"));
        assertEquals("HI_RES", JSON.parseObject(album.getQualityInfo()).getString("audioQuality"));

        // A playlist object keeps its uuid as id, shows numberOfTracks as subtitle, and uses a
        // squareImage that is already a full URL unchanged.
        AlbumItem playlist = AlbumFactory.create(JSON.parseObject("{\"uuid\":\"p-1\",\"title\":\"P\",\"squareImage\":\"http://127.0.0.1/c.jpg\",\"numberOfTracks\":3}"), -1);
        assertEquals("p-1", playlist.getId());
        assertEquals("3", playlist.getSubtitle());
        assertEquals("http://127.0.0.1/c.jpg", playlist.getCoverUrl());
    }
}
