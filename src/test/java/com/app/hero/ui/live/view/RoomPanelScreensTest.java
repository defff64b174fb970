/*
 * Robolectric tests of LiveRoomPanel against a scripted MockWebServer. Before each test, user 1001
 * is signed in and the room-type cache file is removed. After each test, the server stops, the
 * file is removed again and the user is signed out. shownPanel puts a fresh panel in an activity,
 * calls onPageShow(4) and advances the main looper by 200 ms. The tests then drive the room-type
 * list, its retry footer and the upgrade and renew dialogs, checking the dialog texts and the text
 * sent with each request.
 */
package com.app.hero.ui.live.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.download2.AccountDbManager;
import app.message2.MessageManager;
import app.util2.CacheKeys;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The box-room page of the live tab ({@link LiveRoomPanel}), built as the room tab builds it, on a signed-in user with 1000 coins. */
@RunWith(RobolectricTestRunner.class)
public class RoomPanelScreensTest {

    private MockWebServer server;
    /**
     * The server's dispatch thread adds to this list while the test thread reads it, hence
     * CopyOnWriteArrayList.
     */
    private final List<RecordedRequest> seen = new CopyOnWriteArrayList<>();

    @Before
    public void signIn() throws Exception {
        // Removing the cached room types makes the list come from the server, which the
        // single-request count in the first test relies on.
        new File(CacheKeys.AccountInfo.getRoomTypesPath()).delete();
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MessageManager.getInstance().setStatus("1001", 1000);
        server = ServerStandIn.start();
    }

    @After
    public void signOut() throws Exception {
        ServerStandIn.stop(server);
        new File(CacheKeys.AccountInfo.getRoomTypesPath()).delete();
        ScreenTestSupport.signOut();
    }

    /** The panel as the room tab adds it, shown as its page is paged to. */
    private static LiveRoomPanel shownPanel(Activity host) {
        LiveRoomPanel panel = new LiveRoomPanel(host);
        host.setContentView(panel);
        panel.onPageShow(4);
        // idleFor advances the paused main looper's clock by 200 ms and runs any task posted
        // within that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return panel;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * The room types of the reply fill the list and are kept, so that the next opening shows them without asking; a
     * tapped type asks to open a room at its price, and the order's refusal shows its message.
     */
    @Test
    public void roomTypesListTheReplyAndAnOpenedRoomShowsTheServersRefusal() throws Exception {
        // The reply offers two room types, and CreateRoom answers with a refusal whose "m" text
        // should be shown.
        ServerStandIn.answerByPath(server, seen, "/servlet/GetRoomTypeList",
                "{\"a\":[{\"a1\":\"41\",\"a2\":\"Small box\",\"a4\":200,\"a5\":\"1\"},{\"a1\":\"42\",\"a2\":\"Large box\",\"a4\":500,\"a5\":\"2\"}]}",
                "/servlet/CreateRoom", "{\"o\":\"1\",\"m\":\"No boxes left\"}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = shownPanel(host).findViewById(R.id.mRecyclerView);
        RecyclerView.Adapter rows = list.getAdapter();
        ScreenTestSupport.until(() -> rows.getItemCount() == 2);

        // Position 1 binds the second type: "a2" gives the name Large box and "a4" gives the price
        // 500.
        RecyclerView.ViewHolder row = rows.createViewHolder(list, rows.getItemViewType(1));
        rows.bindViewHolder(row, 1);
        assertEquals("Large box", ((TextView) row.itemView.findViewById(R.id.roomDetail)).getText().toString());
        assertEquals("500", ((TextView) row.itemView.findViewById(R.id.priceTv)).getText().toString());
        // A second panel in a new activity also shows both types; since the count at the end
        // allows only one list request, they come from the kept copy.
        RecyclerView cached = shownPanel(Robolectric.buildActivity(Activity.class).setup().get()).findViewById(R.id.mRecyclerView);
        assertEquals(2, cached.getAdapter().getItemCount());

        row.itemView.findViewById(R.id.rootLayout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm text carries the price of the tapped type, 500.
        assertTrue(text(confirm, R.id.txt_msg).contains("500"));
        confirm.findViewById(R.id.btn_pos).performClick();
        // Confirming sends CreateRoom; the test waits until a new dialog replaces the confirm
        // dialog.
        ScreenTestSupport.until(() -> ShadowDialog.getLatestDialog() != confirm);

        assertEquals("No boxes left", text(ShadowDialog.getLatestDialog(), R.id.txt_msg));
        // Traced from the data: uId is the signed-in 1001, bId is the type's "a1" 42, diamond is
        // its "a4" 500, and costType is its "a5" 2.
        assertEquals("uId=1001&bId=42&diamond=500&costType=2", ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/CreateRoom")));
        // Exactly one list request confirms that the second panel did not ask again.
        assertEquals(1, seen.stream().filter(r -> r.getPath().startsWith("/servlet/GetRoomTypeList")).count());
    }

    /** A refused room-type reply leaves the tap-for-more footer; a tap on it that is refused again leaves the panel standing. */
    @Test
    public void moreTappedAfterARefusedListIsRefusedAgainWithoutACrash() throws Exception {
        // A reply with "o" 1 and no list counts as a refusal, and the list shows only its footer.
        ServerStandIn.answerByPath(server, seen, "/servlet/GetRoomTypeList", "{\"o\":\"1\"}");
        RecyclerView list = shownPanel(Robolectric.buildActivity(Activity.class).setup().get()).findViewById(R.id.mRecyclerView);
        RecyclerView.Adapter rows = list.getAdapter();
        // The single row is the footer; it is created but not bound, and its more text is already
        // visible.
        ScreenTestSupport.until(() -> rows.getItemCount() == 1);
        View more = rows.createViewHolder(list, rows.getItemViewType(0)).itemView.findViewById(R.id.moreTxt);
        assertEquals(View.VISIBLE, more.getVisibility());

        // uncaught returns whatever is thrown while the block runs, so a crash in handling the
        // second refusal fails the assertion below.
        Throwable thrown = ScreenTestSupport.uncaught(() -> {
            more.performClick();
            // Wait for the second list request, then sleep in real time so the reply can arrive
            // before the looper runs its handling.
            ScreenTestSupport.until(() -> seen.stream().filter(r -> r.getPath().startsWith("/servlet/GetRoomTypeList")).count() == 2);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        });
        assertNull(thrown);
    }

    /** The upgrade button lists the boxes that the reply offers for the typed room; a chosen box is ordered and the refusal shows. */
    @Test
    public void upgradeListsTheBoxesOfTheReplyAndAChosenBoxShowsTheServersRefusal() throws Exception {
        // An empty type list keeps the panel quiet, so the only dialog comes from the upgrade
        // reply.
        ServerStandIn.answerByPath(server, seen, "/servlet/GetRoomTypeList", "{\"a\":[]}",
                "/servlet/GetUpgradeRoomList", "{\"b\":\"Room 5005 is a small box\",\"a\":[{\"a1\":\"Gold box\",\"a2\":\"300\",\"a3\":\"1\",\"a4\":\"31\"},"
                        + "{\"a1\":\"Star box\",\"a2\":\"600\",\"a3\":\"2\",\"a4\":\"32\"}]}",
                "/servlet/UpgradeRoom", "{\"o\":\"1\",\"m\":\"Upgrade refused\"}");
        LiveRoomPanel panel = shownPanel(Robolectric.buildActivity(Activity.class).setup().get());
        ((EditText) panel.findViewById(R.id.queryEdit)).setText("5005");
        panel.findViewById(R.id.updateRoomBtn).performClick();
        // Waits until a dialog exists and is showing, since the box list opens only after the
        // reply.
        ScreenTestSupport.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        Dialog boxes = ShadowDialog.getLatestDialog();
        // The typed room number is sent as roomId.
        assertEquals("roomId=5005", ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/GetUpgradeRoomList")));
        assertEquals(panel.getContext().getString(R.string.live_room_room_update), text(boxes, R.id.tv_titile));
        assertEquals("Room 5005 is a small box", text(boxes, R.id.tv_detail));
        // With two boxes, layout 2 stays hidden: the first box fills layout 3 (Gold box) and the
        // second fills layout 4 (600).
        assertEquals(View.GONE, boxes.findViewById(R.id.rl_layout2).getVisibility());
        assertEquals("Gold box", text(boxes, R.id.tv_detail3));
        assertEquals("600", text(boxes, R.id.tv_num4));

        // Tapping layout 4 chooses the second box, whose "a4" is 32.
        boxes.findViewById(R.id.rl_layout4).performClick();
        ScreenTestSupport.until(() -> ShadowDialog.getLatestDialog() != boxes);
        assertEquals("Upgrade refused", text(ShadowDialog.getLatestDialog(), R.id.txt_msg));
        // uId is the signed-in user, roomId the typed room and bId the chosen box's 32.
        assertEquals("uId=1001&roomId=5005&bId=32", ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/UpgradeRoom")));
    }

    /** The renew button lists the boxes that the reply offers for the typed room; a chosen box is renewed and the refusal shows. */
    @Test
    public void renewListsTheBoxesOfTheReplyAndAChosenBoxShowsTheServersRefusal() throws Exception {
        ServerStandIn.answerByPath(server, seen, "/servlet/GetRoomTypeList", "{\"a\":[]}",
                "/servlet/GetContinueRoomList", "{\"b\":\"Room 5005 ends today\",\"a\":[{\"a1\":\"One week\",\"a2\":\"100\",\"a3\":\"1\",\"a4\":\"21\"},"
                        + "{\"a1\":\"One month\",\"a2\":\"350\",\"a3\":\"2\",\"a4\":\"22\"}]}",
                "/servlet/ContinueRoom", "{\"o\":\"1\",\"m\":\"Renewal refused\"}");
        LiveRoomPanel panel = shownPanel(Robolectric.buildActivity(Activity.class).setup().get());
        ((EditText) panel.findViewById(R.id.queryEdit)).setText("5005");
        // Same flow as the upgrade test, but through the renew button and the continue-room paths.
        panel.findViewById(R.id.keepRoomBtn).performClick();
        ScreenTestSupport.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        Dialog boxes = ShadowDialog.getLatestDialog();
        assertEquals("roomId=5005", ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/GetContinueRoomList")));
        assertEquals(panel.getContext().getString(R.string.live_room_room_keep), text(boxes, R.id.tv_titile));
        assertEquals("Room 5005 ends today", text(boxes, R.id.tv_detail));
        assertEquals("One week", text(boxes, R.id.tv_detail3));
        assertEquals("350", text(boxes, R.id.tv_num4));

        // Layout 3 holds the first box, so the tap orders One week with "a4" 21.
        boxes.findViewById(R.id.rl_layout3).performClick();
        ScreenTestSupport.until(() -> ShadowDialog.getLatestDialog() != boxes);
        assertEquals("Renewal refused", text(ShadowDialog.getLatestDialog(), R.id.txt_msg));
        // bId 21 is the "a4" of the first box, the one tapped in layout 3.
        assertEquals("uId=1001&roomId=5005&bId=21", ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/ContinueRoom")));
    }
}
