/*
 * Checks that ApiUrlRouter ignores a 16-entry host list but uses a 17-entry one, that it replaces
 * hosts by position, and that a new router picks up the stored list after refresh.
 */
package app.net;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiUrlRouterTest {
    @Test
    public void serverListReplacesHostsByPositionOnlyWhenComplete() {
        ApiUrlRouter router = new ApiUrlRouter();
        router.refresh();
        assertEquals(ServerUrl.URL_HEAD_CHAT.getUrl(), router.getUrl(ServerUrl.URL_HEAD_CHAT));

        router.setUrls(Collections.nCopies(16, "http://short.example"));
        assertEquals(ServerUrl.URL_HEAD_CHAT.getUrl(), router.getUrl(ServerUrl.URL_HEAD_CHAT));

        List<String> hosts = new ArrayList<>();
        for (int i = 0; i < 17; i++) {
            hosts.add("http://h" + i + ".example");
        }
        router.setUrls(hosts);
        // Hosts are matched by position, so URL_HEAD_CHAT takes entry 7 while URL_TEST keeps its
        // own URL.
        assertEquals("http://h7.example", router.getUrl(ServerUrl.URL_HEAD_CHAT));
        assertEquals(ServerUrl.URL_TEST.getUrl(), router.getUrl(ServerUrl.URL_TEST));

        // A new router still returns entry 7 after refresh, so the list outlives the object that
        // stored it.
        ApiUrlRouter fresh = new ApiUrlRouter();
        fresh.refresh();
        assertEquals("http://h7.example", fresh.getUrl(ServerUrl.URL_HEAD_CHAT));
    }
}
