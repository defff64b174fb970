package com.app.hero.ui;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.app.hero.ui.context.HeroApplication;

import app.util2.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LaunchAgreementTest {

    /**
     * A first start of a signed build shows the agreement: its text and both answers stand inside
     * the agreement panel that the launcher looks them up through. (A build here stops at the
     * signature check, so the panel is taken as the launcher's onCreate takes it past the check.)
     */
    @Test
    public void firstStartShowsTheAgreementWithItsAnswers() {
        boolean before = HeroApplication.getInstance().servicesEnabled;
        boolean agreed = PrefsHelper.isRemoteFlagSet();
        PrefsHelper.applyRemoteFlag(false); // a first start: not agreed yet
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            MainActivity activity = launcher.get();
            View panel = activity.findViewById(R.id.appAlertLaunchLayout);
            ReflectionHelpers.setField(activity, "agreementLayout", panel);
            launcher.stop().start();

            TextView text = panel.findViewById(R.id.content_txt);
            assertTrue(panel.isShown() && text.isShown() && text.getText().toString().contains("《用户协议》"));
            for (int id : new int[] {R.id.exit_view, R.id.next_btn}) {
                View answer = panel.findViewById(id);
                assertTrue(answer.isShown() && answer.hasOnClickListeners());
            }
        } finally {
            PrefsHelper.applyRemoteFlag(agreed);
            HeroApplication.getInstance().servicesEnabled = before;
        }
    }
}
