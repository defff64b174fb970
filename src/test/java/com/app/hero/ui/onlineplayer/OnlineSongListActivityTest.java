package com.app.hero.ui.onlineplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.hero.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OnlineSongListActivityTest {

    @Test
    public void lastPlayEntryOpensTheLastPlayedList() {
        OnlineSongListActivity activity = Robolectric.buildActivity(OnlineSongListActivity.class).setup().get();

        // BaseFragmentActivity drops a start that comes within 600 ms of the last one in any test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        activity.findViewById(R.id.lastPlayTv).performClick();

        assertEquals(OnlineLastPlayActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
