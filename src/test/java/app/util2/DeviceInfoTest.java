/*
 * Checks that loadDeviceId returns the all-zero id while the remote flag is off. Once the flag is
 * on, it makes an id, saves it under "RUUID" and returns the same id after the cached fields are
 * cleared.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.app.hero.ui.context.HeroApplication;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    /**
     * Clears the static deviceId and cachedDeviceId fields by reflection, so the next loadDeviceId
     * call cannot reuse a value from an earlier call or test.
     */
    private static void forgetDeviceId() throws Exception {
        for (String name : new String[]{"deviceId", "cachedDeviceId"}) {
            Field f = DeviceInfo.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Test
    public void deviceIdIsZerosUntilConsentThenAStableSavedId() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        forgetDeviceId();
        boolean agreed = PrefsHelper.isRemoteFlagSet();
        PrefsHelper.applyRemoteFlag(false);
        assertEquals("000000000000000", DeviceInfo.loadDeviceId());

        PrefsHelper.applyRemoteFlag(true);
        String id = DeviceInfo.loadDeviceId();
        assertNotEquals("000000000000000", id);
        assertEquals(id, PrefsHelper.getStringPref("RUUID", null));
        forgetDeviceId();
        assertEquals(id, DeviceInfo.loadDeviceId());
        // Restores the flag's earlier value and clears the cache again, so later tests start from
        // the stored state.
        PrefsHelper.applyRemoteFlag(agreed);
        forgetDeviceId();
    }
}
