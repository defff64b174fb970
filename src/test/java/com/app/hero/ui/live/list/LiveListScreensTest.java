package com.app.hero.ui.live.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.HomeActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;
import com.app.hero.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class LiveListScreensTest {

    /** The home screen's live tab lists the recommended rooms of the reply, and after the first room the smart notes of the note reply. */
    @Test
    public void homeLiveTabListsTheRecommendedRoomsAndNotesOfTheReplies() throws Exception {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication(); // the notes load with all-files access
        shadowOf((android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE)).setMode(
                android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        MockWebServer server = ServerStandIn.start();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/api/v5/GetRecommendRoomList")) {
                    return new MockResponse().setBody("{\"r\":[{\"a\":101,\"b\":\"Evening Songs\",\"d\":7,\"g\":0,\"notice\":\"Welcome\"}]}");
                }
                if (request.getPath().equals("/GetOnLineKtvSmartModelList")) {
                    return new MockResponse().setBody("{\"o\":0,\"a\":\"http://img.example/\",\"b\":[{\"a\":1,\"b\":\"1.png\",\"c\":\"note:1\",\"d\":1,\"e\":\"One\"},"
                            + "{\"a\":2,\"b\":\"2.png\",\"c\":\"note:2\",\"d\":1,\"e\":\"Two\"}]}");
                }
                return new MockResponse().setBody("");
            }
        });
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            welcome.findViewById(R.id.enterBtn).performClick();
            Intent next = shadowOf(welcome).getNextStartedActivity();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            // the home screen opens on its first page; from another tab, the live tab opens the room list
            home.findViewById(R.id.homeLayout).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            home.findViewById(R.id.liveLayout).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            NavHostFragment host = (NavHostFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView_home);
            KLiveRoomFragment rooms = (KLiveRoomFragment) host.getChildFragmentManager().getFragments().get(0);
            OnlineKtvFragment recommended = null;
            for (androidx.fragment.app.Fragment page : rooms.getChildFragmentManager().getFragments()) {
                if (page instanceof OnlineKtvFragment && page.requireArguments().getInt("position") == 0) {
                    recommended = (OnlineKtvFragment) page;
                }
            }
            RecyclerView list = recommended.requireView().findViewById(R.id.recycler_view);
            RecyclerView.Adapter rows = list.getAdapter();
            ScreenTestSupport.until(() -> rows.getItemCount() > 1);

            RecyclerView.ViewHolder row = rows.createViewHolder(list, rows.getItemViewType(0));
            rows.bindViewHolder(row, 0);
            TextView name = row.itemView.findViewById(R.id.room_name);
            assertEquals("Evening Songs", name.getText().toString());
            RecyclerView.ViewHolder notes = rows.createViewHolder(list, rows.getItemViewType(1));
            rows.bindViewHolder(notes, 1);
            assertEquals(2, ((android.view.ViewGroup) notes.itemView).getChildCount());
            assertTrue(server.getRequestCount() > 0);
        } finally {
            ServerStandIn.stop(server);
        }
    }
}
