/*
 * Searches rooms in LiveRoomFindActivity against a MockWebServer that answers the search path with
 * one room, then checks the list footer after that page has loaded. The footer's text view and
 * layout are private fields, read by reflection. A tap on the loaded footer must send no further
 * search, and the load-finish view must stay GONE.
 */
package com.app.hero.ui.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The list footer (footer_more_view) under loaded rows offers no reload until a page load fails. */
@RunWith(RobolectricTestRunner.class)
public class RoomSearchFooterTest {

    @Test
    public void loadedRoomSearchFooterNeitherSaysNorDoesReload() throws Exception {
        ScreenTestSupport.allowNextStart();
        LiveRoomFindActivity activity = Robolectric.buildActivity(LiveRoomFindActivity.class).setup().get();
        MockWebServer server = ServerStandIn.start();
        try {
            // A thread-safe list, because the server records requests on its own thread while the
            // test reads them.
            List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
            ServerStandIn.answerByPath(server, seen, "/servlet/SearchFamilyRoom", "{\"o\":\"0\",\"r\":["
                    + "{\"a\":\"501\",\"b\":\"Night Singers\",\"c\":\"c1.jpg\",\"d\":\"12\",\"f\":\"1\"}]}");
            ((EditText) activity.findViewById(R.id.queryEdit)).setText("Night");
            // A tap on the query box's left drawable starts the search with the text just set.
            activity.onDrawableClick(com.app.hero.ui.customview.DrawableClickListener.DrawableClickEvent.LEFT);
            se.emilsjolander.stickylistheaders.StickyListHeadersListView list = activity.findViewById(R.id.listview);
            // The reply's single room fills the adapter with exactly one item.
            ScreenTestSupport.until(() -> list.getAdapter().getCount() == 1);
            TextView more = ReflectionHelpers.getField(activity, "moreText");
            // An empty footer text means the footer shows no reload prompt.
            assertEquals("", more.getText().toString());
            // a tap on the footer of a list that loaded asks for no page
            more.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives any request started by the tap time to reach the server before the
            // count.
            Thread.sleep(300);
            // Still one search request, the one sent by the drawable tap.
            assertEquals(1, seen.stream().filter(r -> r.getPath().startsWith("/servlet/SearchFamilyRoom")).count());
            // nor does it say the list has ended while more pages may come
            android.view.View footer = ReflectionHelpers.getField(activity, "footerView");
            assertEquals(android.view.View.GONE, footer.findViewById(R.id.loadFinish).getVisibility());
        } finally {
            ServerStandIn.stop(server);
        }
    }
}
