/*
 * Robolectric screen tests of the home screen's live tab. Each test starts a MockWebServer through
 * ServerStandIn and scripts its replies by request path. It then opens the live tab by walking
 * from the welcome screen to the home screen, and reads the room lists of the tab's
 * OnlineKtvFragment pages, its advert panel or its tab titles. The lists fill only after the
 * replies are handled, so the tests wait with ScreenTestSupport.until before they assert. Every
 * test stops its server in a finally block, and some also delete cache files or sign out.
 */
package com.app.hero.ui.live.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.HomeActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;
import com.app.hero.ui.WelcomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.download2.AccountDbManager;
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
        // the notes that earlier home screens fetched stay cached for ten minutes
        new java.io.File(app.util2.DataCacheUtil.INSTANCE.resolvePath("/ktv_note/notes_list")).delete();
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication(); // the notes load with all-files access
        // setMode on the AppOpsManager shadow records MODE_ALLOWED for this uid and package, and
        // an AppOps check for that op then reads this value back.
        shadowOf((android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE)).setMode(
                android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        MockWebServer server = ServerStandIn.start();
        // A hand-written dispatcher answers by path. The room list is matched by prefix, so any
        // query after it still matches. The notes path must match exactly, and any other request
        // gets an empty body.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/api/v5/GetRecommendRoomList")) {
                    // The single room's "b" value is the name that the first bound row is expected
                    // to show.
                    return new MockResponse().setBody("{\"r\":[{\"a\":101,\"b\":\"Evening Songs\",\"d\":7,\"g\":0,\"notice\":\"Welcome\"}]}");
                }
                if (request.getPath().equals("/GetOnLineKtvSmartModelList")) {
                    // The reply holds two notes, so the notes row bound below should hold two
                    // child views.
                    return new MockResponse().setBody("{\"o\":0,\"a\":\"http://img.example/\",\"b\":[{\"a\":1,\"b\":\"1.png\",\"c\":\"note:1\",\"d\":1,\"e\":\"One\"},"
                            + "{\"a\":2,\"b\":\"2.png\",\"c\":\"note:2\",\"d\":1,\"e\":\"Two\"}]}");
                }
                return new MockResponse().setBody("");
            }
        });
        try {
            // Page 0 is the first page, the one the titles test shows as Recommended.
            RecyclerView list = page(openLiveTab(), 0);
            // the rooms' own adapter, not the load-state footer beside it, holds the room and the notes
            RecyclerView.Adapter rows = ((androidx.recyclerview.widget.ConcatAdapter) list.getAdapter()).getAdapters().get(0);
            // More than one item means the room row and the notes row have both arrived; waiting
            // for a single item could pass before the notes.
            ScreenTestSupport.until(() -> rows.getItemCount() > 1);

            // The row is created and bound by hand through the adapter, so the off-screen list
            // needs no layout pass.
            RecyclerView.ViewHolder row = rows.createViewHolder(list, rows.getItemViewType(0));
            rows.bindViewHolder(row, 0);
            TextView name = row.itemView.findViewById(R.id.room_name);
            assertEquals("Evening Songs", name.getText().toString());
            // Position 1 is the notes row that follows the first room.
            RecyclerView.ViewHolder notes = rows.createViewHolder(list, rows.getItemViewType(1));
            rows.bindViewHolder(notes, 1);
            assertEquals(2, ((android.view.ViewGroup) notes.itemView).getChildCount());
            // The notes cache was deleted at the start, so a nonzero count shows the rows came
            // through the server.
            assertTrue(server.getRequestCount() > 0);
        } finally {
            ServerStandIn.stop(server);
        }
    }

    /** A note reply with a single note shows that note in the notes row after the first room. */
    @Test
    public void homeLiveTabShowsTheOneNoteOfANoteReply() throws Exception {
        // Kept in a variable because the file is deleted before the screen opens and again in
        // finally, so no copy is left before or after this test.
        java.io.File notesCache = new java.io.File(app.util2.DataCacheUtil.INSTANCE.resolvePath("/ktv_note/notes_list"));
        notesCache.delete();
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf((android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE)).setMode(
                android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        MockWebServer server = ServerStandIn.start();
        // answerByPath takes a request list and then path/body pairs; this test never reads the
        // list, so a fresh one is passed.
        ServerStandIn.answerByPath(server, new CopyOnWriteArrayList<>(),
                "/api/v5/GetRecommendRoomList", "{\"r\":[{\"a\":101,\"b\":\"Evening Songs\",\"d\":7,\"g\":0,\"notice\":\"Welcome\"}]}",
                "/GetOnLineKtvSmartModelList", "{\"o\":0,\"a\":\"http://img.example/\",\"b\":[{\"a\":1,\"b\":\"1.png\",\"c\":\"note:1\",\"d\":1,\"e\":\"One\"}]}");
        try {
            RecyclerView list = page(openLiveTab(), 0);
            RecyclerView.Adapter rows = ((androidx.recyclerview.widget.ConcatAdapter) list.getAdapter()).getAdapters().get(0);
            ScreenTestSupport.until(() -> rows.getItemCount() > 1);
            RecyclerView.ViewHolder notes = rows.createViewHolder(list, rows.getItemViewType(1));
            rows.bindViewHolder(notes, 1);
            // One note in the reply gives one child view in the notes row.
            assertEquals(1, ((android.view.ViewGroup) notes.itemView).getChildCount());
        } finally {
            ServerStandIn.stop(server);
            notesCache.delete();
        }
    }

    /** The live tab shows the room adverts of the reply above its pages and keeps the reply. */
    @Test
    public void homeLiveTabShowsTheRoomAdvertsOfTheReply() throws Exception {
        // The advert reply is kept at this path; deleting it first makes the panel depend on this
        // server reply rather than on an earlier copy.
        String path = app.util2.CacheKeys.AccountInfo.kroomAdPath();
        new java.io.File(path).delete();
        String adverts = "{\"o\":0,\"l\":[{\"title\":\"Ad 1\"},{\"title\":\"Ad 2\"}]}";
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        // seen records the requests so that the advert request's sent text can be checked
        // afterwards.
        ServerStandIn.answerByPath(server, seen, "/servlet/v3/GetAdvertisingListKroom", adverts);
        try {
            KLiveRoomFragment rooms = openLiveTab();
            android.view.View panel = rooms.requireView().findViewById(R.id.kroom_ad_layout);
            // The panel turns visible only once the adverts have been handled, so its visibility
            // serves as the wait condition.
            ScreenTestSupport.until(() -> panel.getVisibility() == android.view.View.VISIBLE);
            assertEquals(android.view.View.VISIBLE, panel.getVisibility());
            // The text that ServerStandIn.sent gives for the first advert request must be exactly
            // type=0.
            assertEquals("type=0", ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/GetAdvertisingListKroom")));
            // The stored text equals the reply character for character, which shows the reply is
            // kept as it was received.
            assertEquals(adverts, app.util2.DataCacheUtil.INSTANCE.readText(path));
        } finally {
            ServerStandIn.stop(server);
            new java.io.File(path).delete();
        }
    }

    /** The live tab's titles name its pages in the order it adds them: recommended rooms, hall, favourite rooms, visited rooms, map. */
    @Test
    public void liveTabTitlesNameItsPagesInTheirOrder() throws Exception {
        MockWebServer server = ServerStandIn.start();
        // No path pairs are given, because the titles are read without waiting on any reply.
        ServerStandIn.answerByPath(server, new CopyOnWriteArrayList<>());
        try {
            com.google.android.material.tabs.TabLayout tabs = openLiveTab().requireView().findViewById(R.id.tab_layout);
            // Collecting the titles into an array lets a single assertArrayEquals check both their
            // count and their order.
            String[] titles = new String[tabs.getTabCount()];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = tabs.getTabAt(i).getText().toString();
            }
            org.junit.Assert.assertArrayEquals(new String[] {"Recommended", "Hall", "Favourites", "Visited", "Map"}, titles);
        } finally {
            ServerStandIn.stop(server);
        }
    }

    /** The home screen's live tab, on which the welcome screen's enter button opens the home screen. */
    private static KLiveRoomFragment openLiveTab() {
        // Same start path as the app: the intent captured from the welcome screen's start is the
        // one that builds HomeActivity, so any extras it carries reach the home screen.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.enterBtn).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Idling the main looper runs the work that has been posted, so the navigation host
        // attaches its start fragment before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        NavHostFragment host = (NavHostFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView_home);
        // The nav host's first child fragment is cast to the live tab; if home opened on another
        // destination, the cast throws ClassCastException.
        return (KLiveRoomFragment) host.getChildFragmentManager().getFragments().get(0);
    }

    /** The room list of the live tab's page at [position]. */
    private static RecyclerView page(KLiveRoomFragment rooms, int position) {
        // Pages are matched by the "position" argument that each OnlineKtvFragment carries, not by
        // their place in the fragment list.
        for (androidx.fragment.app.Fragment page : rooms.getChildFragmentManager().getFragments()) {
            if (page instanceof OnlineKtvFragment && page.requireArguments().getInt("position") == position) {
                return page.requireView().findViewById(R.id.recycler_view);
            }
        }
        // If no attached page has the position, the test fails with that position in the message.
        throw new AssertionError("no page " + position);
    }

    /**
     * Creates and binds a fresh holder for one position and reads its room_name text. It uses the
     * list's adapter directly, which suits the hall, favourite and visited pages.
     */
    private static String roomName(RecyclerView list, int position) {
        RecyclerView.Adapter rows = list.getAdapter();
        RecyclerView.ViewHolder row = rows.createViewHolder(list, rows.getItemViewType(position));
        rows.bindViewHolder(row, position);
        return ((TextView) row.itemView.findViewById(R.id.room_name)).getText().toString();
    }

    @Test
    public void liveTabPagesListTheHallFavouriteAndVisitedRoomsOfTheirRepliesAndClearTheVisits() throws Exception {
        // Signs in user 1001, whose id is later expected in the clear request as userId=1001.
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> clears = new CopyOnWriteArrayList<>();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Each list is matched by path prefix, so the query each page adds does not
                // matter.
                if (path.startsWith("/api/v5/GetSysRoomList")) {
                    return new MockResponse().setBody("{\"r\":[{\"a\":201,\"b\":\"Hall One\",\"d\":4},{\"a\":202,\"b\":\"Hall Two\",\"d\":9}]}");
                }
                if (path.startsWith("/servlet/GetFavorRoom")) {
                    return new MockResponse().setBody("{\"l\":[{\"i\":301,\"n\":\"Kept One\"},{\"i\":302,\"n\":\"Kept Two\"}]}");
                }
                if (path.startsWith("/servlet/v3/GetUserRoomEnterHistory")) {
                    return new MockResponse().setBody("{\"l\":[{\"i\":401,\"n\":\"Visit One\"},{\"i\":402,\"n\":\"Visit Two\"}]}");
                }
                // Clear requests are recorded and answered with "o" 0, so their sent text can be
                // checked after the dialog is confirmed.
                if (path.startsWith("/servlet/v3/DelRoomEnterHistory")) {
                    clears.add(request);
                    return new MockResponse().setBody("{\"o\":0}");
                }
                return new MockResponse().setBody("");
            }
        });
        try {
            KLiveRoomFragment rooms = openLiveTab();
            // Positions 1, 2 and 3 are the hall, favourite and visited pages, in the order the
            // titles test confirms.
            RecyclerView halls = page(rooms, 1), kept = page(rooms, 2), visited = page(rooms, 3);
            // The visited page needs three items: the clear row plus its two visits.
            ScreenTestSupport.until(() -> halls.getAdapter().getItemCount() >= 2 && kept.getAdapter().getItemCount() >= 2
                    && visited.getAdapter().getItemCount() >= 3);
            // Position 1 of the hall page is its second room.
            assertEquals("Hall Two", roomName(halls, 1));
            assertEquals("Kept One", roomName(kept, 0));
            // the visits open with the clear row above the rooms
            assertEquals(3, visited.getAdapter().getItemCount());
            // With the clear row at position 0, position 2 holds the second visit.
            assertEquals("Visit Two", roomName(visited, 2));

            // the page is off screen: laid out, its clear row is a row of the list to tap
            visited.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            visited.layout(0, 0, 1080, 1920);
            // android.R.id.button1 inside the clear row opens the confirm dialog.
            visited.findViewHolderForAdapterPosition(0).itemView.findViewById(android.R.id.button1).performClick();
            // Confirming the latest dialog sends the clear request that the dispatcher records.
            ShadowDialog.getLatestDialog().findViewById(R.id.ensure_exit_record_btn).performClick();
            // Zero items means the clear row went away as well as the visits.
            ScreenTestSupport.until(() -> visited.getAdapter().getItemCount() == 0);
            assertEquals("userId=1001", ServerStandIn.sent(clears.get(0)));
            assertEquals(0, visited.getAdapter().getItemCount());
        } finally {
            ServerStandIn.stop(server);
            // Removes the account saved above so that it does not carry into other tests.
            ScreenTestSupport.signOut();
        }
    }

    @Test
    public void hallPageWhoseListTheServerRefusesOffersTheNetworkErrorToRetry() throws Exception {
        MockWebServer server = ServerStandIn.start();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the hall list gets a 500; every other path gets 200 with an empty body, so
                // the other pages load without failing.
                return new MockResponse().setResponseCode(request.getPath().startsWith("/api/v5/GetSysRoomList") ? 500 : 200);
            }
        });
        try {
            RecyclerView halls = page(openLiveTab(), 1);
            TextView tips = ((View) halls.getParent()).findViewById(R.id.list_tips);
            // Waiting also for a click listener means the tip is ready to retry, not just visible.
            ScreenTestSupport.until(() -> tips.getVisibility() == View.VISIBLE && tips.hasOnClickListeners());
            assertEquals(halls.getContext().getString(R.string.net_error_str), tips.getText().toString());
            // The failed load leaves the hall list with no rows.
            assertEquals(0, halls.getAdapter().getItemCount());
        } finally {
            ServerStandIn.stop(server);
        }
    }
}
