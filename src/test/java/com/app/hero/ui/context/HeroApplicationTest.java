package com.app.hero.ui.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.core.AppContextHolder;
import app.util2.AppUtils;
import app.util2.DeviceInfo;
import app.util2.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class HeroApplicationTest {

    @Test
    public void onCreateRegistersTheApplicationForTheAppWideLookups() {
        HeroApplication app = (HeroApplication) RuntimeEnvironment.getApplication();
        assertSame(app, HeroApplication.getInstance());
        assertSame(app, AppContextHolder.Companion.getAppContext());
        assertSame(ActivityStackManager.getInstance(), app.getActivityStack());
    }

    @Test
    public void lifecycleTrackerFollowsWhetherAnActivityIsVisible() {
        HeroApplication app = HeroApplication.getInstance();
        assertFalse(app.activityVisible);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(app.activityVisible);
        controller.pause().stop();
        assertFalse(app.activityVisible);
    }

    @Test
    public void startupResetsTheDisplayFlagsOnlyAfterAVersionChange() {
        // as after the user agreed to the terms (MainActivity); before that, preferences are inert
        HeroApplication.getInstance().servicesEnabled = true;
        int version = DeviceInfo.getAppVersionCode();
        PrefsHelper.putIntPref("KURO_OK_LAST_START_APP_VERSION", version);
        PrefsHelper.putBooleanPref("kurook_is_show_ad_btn_id", false);
        HeroApplication.getInstance().initializeApp();
        assertFalse(AppUtils.showAdButton);

        PrefsHelper.putIntPref("KURO_OK_LAST_START_APP_VERSION", version + 1);
        HeroApplication.getInstance().initializeApp();
        assertTrue(AppUtils.showAdButton);
        assertEquals(version, PrefsHelper.getIntPref("KURO_OK_LAST_START_APP_VERSION", 0));
    }
}
