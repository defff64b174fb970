package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.app.hero.ui.HomeActivity;
import com.app.hero.ui.ServerStandIn;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;

import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import app.util2.DeviceInfo;
import app.util2.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class StatTrackerTest {

    /** A sign-in starts statistics before the home screen exists; the home screen's resume then starts them and marks the install. */
    @Test
    public void statisticsStartOnTheHomeScreenAfterASignInThatCameBeforeIt() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        ReflectionHelpers.setStaticField(StatTracker.class, "instance", null);
        PrefsHelper.putStringPref("installType", null);
        ActivityStackManager.release();
        MockWebServer server = ServerStandIn.start();
        // the home screen's own lists get no data
        ServerStandIn.answerByPath(server, new CopyOnWriteArrayList<>());
        ActivityController<HomeActivity> home = null;
        Thread.UncaughtExceptionHandler crashes = Thread.getDefaultUncaughtExceptionHandler(); // the start starts the crash reporter
        try {
            // as a sign-in reply does, on the sign-in screens before the home screen opens
            PrefsHelper.setTryUserState(true);
            StatTracker.getInstance().start();
            assertNull(PrefsHelper.getStringPref("installType", null));

            home = Robolectric.buildActivity(HomeActivity.class,
                    new Intent(HeroApplication.getInstance(), HomeActivity.class)).setup();

            assertEquals("0|" + DeviceInfo.getAppVersionCode(), PrefsHelper.getStringPref("installType", null));
        } finally {
            if (home != null) home.pause().stop().destroy();
            PrefsHelper.setTryUserState(false);
            PrefsHelper.putStringPref("installType", null);
            ReflectionHelpers.setStaticField(StatTracker.class, "instance", null);
            ServerStandIn.stop(server);
            Thread.setDefaultUncaughtExceptionHandler(crashes);
        }
    }
}
