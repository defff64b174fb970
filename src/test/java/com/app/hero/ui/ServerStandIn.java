package com.app.hero.ui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.config.PushMessageService;
import app.net.ApiBaseUrls;
import app.net.ApiUrlRouter;
import app.net.ServerUrl;
import app.report.SongLogManager;
import com.welrafen.kcrypt.KCryptor;
import kotlinx.coroutines.Job;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's server stand-in: OkHttp's MockWebServer on this machine, answering each request with
 * the reply that the test enqueues. The app reaches it through its own host list, set as the
 * server's routing reply sets it ({@link ApiUrlRouter#setUrls}), one entry for each {@link ServerUrl},
 * and through the config fetch's list, set as the config reply sets it ({@link ApiBaseUrls#setUrls}).
 */
public final class ServerStandIn {
    private ServerStandIn() {
    }

    /**
     * Starts a server and points every host of the app's list at it. The chat poll that an earlier
     * test's sign-in left running is stopped first, and so is the play-log upload loop with the
     * plays that earlier tests queued, so only this test's requests reach the server.
     */
    public static MockWebServer start() throws IOException {
        PushMessageService.stop();
        Job upload = ReflectionHelpers.getField(SongLogManager.INSTANCE, "uploadJob");
        if (upload != null) upload.cancel(null);
        ReflectionHelpers.setField(SongLogManager.INSTANCE, "uploadJob", null);
        ((List<?>) ReflectionHelpers.getField(SongLogManager.INSTANCE, "logList")).clear();
        MockWebServer server = new MockWebServer();
        server.start();
        String base = server.url("/").toString();
        setHosts(base.substring(0, base.length() - 1));
        return server;
    }

    /**
     * Ends the play-log upload loop that the test's plays started, once its request to this server
     * has been answered, so that it sends nothing to the built-in hosts after {@link #stop}.
     */
    public static void endPlayLogUpload() {
        Job upload = ReflectionHelpers.getField(SongLogManager.INSTANCE, "uploadJob");
        if (upload != null) upload.cancel(null);
        ScreenTestSupport.until(() -> upload == null || upload.isCompleted());
        ReflectionHelpers.setField(SongLogManager.INSTANCE, "uploadJob", null);
    }

    /** Shuts the server down and gives the app its built-in host list back. */
    public static void stop(MockWebServer server) throws IOException {
        List<String> urls = new ArrayList<>();
        for (ServerUrl serverUrl : ServerUrl.values()) {
            urls.add(serverUrl.getUrl());
        }
        ApiUrlRouter.getInstance().setUrls(urls);
        try {
            server.shutdown();
        } catch (IOException slow) {
            // on a loaded machine an answer may still be on its way after 5 s; the socket is closed all the same
        }
    }

    private static void setHosts(String base) {
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < ServerUrl.values().length; i++) {
            urls.add(base);
        }
        ApiUrlRouter.getInstance().setUrls(urls);
        // the config fetch's own list, as the config reply sets it
        ApiBaseUrls.getInstance().setUrls(new ArrayList<>(List.of(base)));
    }

    /**
     * Answers each request by its path: the body given after the first path that the request's
     * path starts with, else 404. Every request is kept in seen, whatever order background
     * services post in.
     */
    public static void answerByPath(MockWebServer server, List<RecordedRequest> seen, String... pathsAndBodies) {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                seen.add(request);
                for (int i = 0; i < pathsAndBodies.length; i += 2) {
                    if (request.getPath().startsWith(pathsAndBodies[i])) {
                        return new MockResponse().setBody(pathsAndBodies[i + 1]);
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
        });
    }

    /** The request's body as the app meant it: decoded through the crypto stand-in where the app encrypted it. */
    public static byte[] sentBytes(RecordedRequest request) {
        return KCryptor.decrypt(request.getBody().readByteArray());
    }

    /** The request's body as text, decoded as {@link #sentBytes} decodes it. */
    public static String sent(RecordedRequest request) {
        return new String(sentBytes(request), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** A reply as the app's server sends it encrypted, framed by the crypto stand-in (a string, as the framing is ASCII). */
    public static String encrypted(String json) {
        return new String(KCryptor.encrypt(json.getBytes(java.nio.charset.StandardCharsets.UTF_8)), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The first request kept in seen whose path starts with the given one, or null. */
    public static RecordedRequest first(List<RecordedRequest> seen, String path) {
        return seen.stream().filter(r -> r.getPath().startsWith(path)).findFirst().orElse(null);
    }
}
