/*
 * Checks that ApiBaseUrls keeps a URL list it was given across a fresh instance, rotates through
 * that list and then moves on to its two built-in defaults.
 */
package app.net;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiBaseUrlsTest {
    /**
     * Clears the private static instance field by reflection so that getInstance builds a new
     * object. This shows which state survives a reload.
     */
    private static ApiBaseUrls reloaded() throws Exception {
        Field f = ApiBaseUrls.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        return ApiBaseUrls.getInstance();
    }

    @Test
    public void serverListIsKeptAndRotationFallsBackToDefaults() throws Exception {
        ApiBaseUrls urls = ApiBaseUrls.getInstance();
        urls.setUrls(new ArrayList<>(Arrays.asList("http://one.example", "http://two.example")));
        // An empty list is expected to leave the earlier two-entry list in place.
        urls.setUrls(new ArrayList<String>());
        assertEquals("http://one.example", urls.getCurrent());
        assertEquals("http://one.example", reloaded().getCurrent());

        urls = ApiBaseUrls.getInstance();
        urls.advance();
        assertEquals("http://two.example", urls.getCurrent());
        urls.advance();
        // Past the end of the saved list, advance moves on to the built-in hosts.
        assertEquals("http://api.sitea.example", urls.getCurrent());
        urls.advance();
        assertEquals("http://api.siteb.example", urls.getCurrent());
        // A reloaded instance starts at the first default, not at the host rotation had reached.
        assertEquals("http://api.sitea.example", reloaded().getCurrent());
    }
}
