/*
 * Checks how UrlConfig.resolveApiUrl picks a host for an endpoint. With no optimised host it uses
 * the router's base URL for the endpoint's server. An optimised host keyed by the endpoint path
 * takes precedence when one is set. A fixed test host wins whenever the SWITCH_APP_PRL preference
 * is on.
 */
package app.net;

import static org.junit.Assert.assertEquals;

import com.app.hero.ui.context.HeroApplication;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util2.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class UrlConfigTest {
    @Test
    public void apiUrlPrefersTheMeasuredHostThenTheRoutedOneAndTheTestSwitch() {
        HeroApplication.getInstance().servicesEnabled = true;
        ApiEndpoint endpoint = ApiEndpoint.KSONG_LOG;
        ApiUrlRouter router = ApiUrlRouter.getInstance();
        router.refresh();
        // Clearing the optimised URLs makes the routed host apply.
        router.setOptimisedUrls(null);
        assertEquals(router.getUrl(ServerUrl.URL_HEAD_LOG) + "/servlet/v3/AddLocalSingLog",
                UrlConfig.resolveApiUrl(endpoint));

        router.setOptimisedUrls(Collections.singletonMap(endpoint.getPath(), "http://fast.example/"));
        assertEquals("http://fast.example/servlet/v3/AddLocalSingLog", UrlConfig.resolveApiUrl(endpoint));

        PrefsHelper.putBooleanPref("SWITCH_APP_PRL", true);
        assertEquals("http://test1.siteb.example/servlet/v3/AddLocalSingLog", UrlConfig.resolveApiUrl(endpoint));
        assertEquals("http://test1.siteb.example", UrlConfig.resolveHost(ServerUrl.URL_HEAD_CHAT));
        // The router is a shared singleton, so the optimised URLs are reset here to keep them from
        // reaching later tests.
        router.setOptimisedUrls(null);
    }
}
