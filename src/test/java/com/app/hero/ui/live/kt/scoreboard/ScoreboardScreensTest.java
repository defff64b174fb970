package com.app.hero.ui.live.kt.scoreboard;

import static org.junit.Assert.assertTrue;

import com.app.hero.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoreboardScreensTest {

    @Test
    public void chooseUserBackWithoutChangesLeavesAtOnce() {
        KtvScoreboardChooseUserActivity activity =
                Robolectric.buildActivity(KtvScoreboardChooseUserActivity.class).setup().get();

        activity.findViewById(R.id.topLeftLayout).performClick();

        assertTrue(activity.isFinishing());
    }
}
