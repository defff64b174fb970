/*
 * Checks the headers that NetworkClient.openConnection2 sets. It sets no extra headers when its
 * flag is false. When the flag is true, it sets the read timeout and sends each value under both a
 * snake_case and a camelCase name. The test then saves two preferences and checks that they appear
 * on the next connection.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.app.hero.ui.context.HeroApplication;

import java.net.HttpURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util2.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {
    @Test
    public void requestHeadersCarryEachValueUnderBothNamesAndTheSavedModes() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        HttpURLConnection plain = NetworkClient.openConnection2("http://host.example/a", false);
        assertNull(plain.getRequestProperty("version"));

        HttpURLConnection connection = NetworkClient.openConnection2("http://host.example/a", true);
        assertEquals(NetworkClient.readTimeout, connection.getReadTimeout());
        // With nothing saved, device_token and isIxreriaMode both read "0".
        assertEquals("0", connection.getRequestProperty("device_token"));
        assertEquals("0", connection.getRequestProperty("isIxreriaMode"));
        String[][] pairs = {{"real_version", "realVersion"}, {"client_token", "clienttoken"},
                {"channel_id", "appChannelId"}, {"c_user_id", "cUserId"},
                {"c_client_token", "cclienttoken"}, {"kuro_app_WH", "kuroAppWH"},
                {"device_token", "deviceToken"}, {"device_emulator_ex", "deviceEmulatorEX"}};
        for (String[] pair : pairs) {
            // The snake_case name of each pair serves as the assertion message. The check is that
            // both names carry the same value.
            assertEquals(pair[0], connection.getRequestProperty(pair[0]), connection.getRequestProperty(pair[1]));
        }

        // These values are picked up when a connection opens, so a new connection is opened after
        // saving them.
        PrefsHelper.putStringPref("KURO_OK_PUSH_USERID", "push-7");
        PrefsHelper.putBooleanPref("IXRERIA_MODE_STATUS", true);
        connection = NetworkClient.openConnection2("http://host.example/a", true);
        assertEquals("push-7", connection.getRequestProperty("deviceToken"));
        assertEquals("1", connection.getRequestProperty("isIxreriaMode"));
    }
}
