/*
 * Checks under Robolectric that tapping the last-play entry on the online song list starts the
 * last-played list screen, with the start window cleared before each test so the click's start is
 * recorded.
 */
package com.app.hero.ui.onlineplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlineSongListActivityTest {

    /** BaseFragmentActivity drops a start within 600 ms of the last one, kept in a static across tests. */
    @Before
    public void clearTheStartWindow() {
        ScreenTestSupport.allowNextStart();
    }

    @Test
    public void lastPlayEntryOpensTheLastPlayedList() {
        // setup() takes the activity through create, start and resume, so its views exist and
        // accept clicks.
        OnlineSongListActivity activity = Robolectric.buildActivity(OnlineSongListActivity.class).setup().get();

        activity.findViewById(R.id.lastPlayTv).performClick();

        // Robolectric records the started intent instead of launching it, and
        // getNextStartedActivity returns it for the class-name check.
        assertEquals(OnlineLastPlayActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
