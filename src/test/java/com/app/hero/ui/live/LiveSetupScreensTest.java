package com.app.hero.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.app.hero.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.gift2.RoomDetail;

@RunWith(RobolectricTestRunner.class)
public class LiveSetupScreensTest {

    @Test
    public void roomSetupShowsTheRoomAndThePasswordSwitchOpensItsRow() {
        RoomDetail room = new RoomDetail();
        room.sourceKey = "8001";
        room.extra = "Night songs";
        room.muted = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveRoomSetupActivity.class)
                .putExtra("INTENT_DATA", room);
        LiveRoomSetupActivity activity = Robolectric.buildActivity(LiveRoomSetupActivity.class, intent).setup().get();

        assertEquals("8001", ((TextView) activity.findViewById(R.id.tvRoomId)).getText().toString());
        assertEquals("Night songs", ((TextView) activity.findViewById(R.id.tvRoomName)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rlPwd).getVisibility());

        activity.findViewById(R.id.startWidgetBtn).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlPwd).getVisibility());
    }

    @Test
    public void searchCarCancelClosesTheSearch() {
        SearchCarActivity activity = Robolectric.buildActivity(SearchCarActivity.class).setup().get();

        activity.findViewById(R.id.tv_cancel).performClick();

        assertTrue(activity.isFinishing());
    }
}
