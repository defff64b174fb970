/*
 * Binds the push receiver twice, first with error code 0 and then with a non-zero code, and checks
 * that the ids stored in preferences are the ones from the first bind.
 */
package com.app.hero.ui.pushmessage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util2.PrefsHelper;
import com.app.hero.ui.context.HeroApplication;

@RunWith(RobolectricTestRunner.class)
public class MyPushMessageReceiverTest {

    @Test
    public void aSuccessfulBindStoresThePushIdsAndAFailedOneKeepsThem() {
        HeroApplication.getInstance().servicesEnabled = true;
        MyPushMessageReceiver receiver = new MyPushMessageReceiver();
        receiver.onBind(RuntimeEnvironment.getApplication(), 0, "app1", "user1", "chan1", "r1");
        // The non-zero code of the second bind leaves the user, channel and app ids from the first
        // bind in place.
        receiver.onBind(RuntimeEnvironment.getApplication(), 30607, "app2", "user2", "chan2", "r2");

        assertEquals("user1", PrefsHelper.getStringPref("KURO_OK_PUSH_USERID", null));
        assertEquals("chan1", PrefsHelper.getStringPref("KURO_OK_PUSH_CHANNID", null));
        assertEquals("app1", PrefsHelper.getStringPref("KURO_OK_PUSH_APPID", null));
    }
}
