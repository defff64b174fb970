/*
 * Exercises the family screens under Robolectric against a MockWebServer: add song, honour list,
 * family info, members, status detail, search, settings, share, QR code, all families and the
 * popularize dialog. Replies are either queued in request order with enqueue, or keyed by path
 * through ServerStandIn.answerByPath. answerByPath also records each request in a copy-on-write
 * list, which packed, ServerStandIn.first and ServerStandIn.sent read back. Most tests save
 * account 1001 first, then clear the current user and stop the server in finally, so no sign-in or
 * server carries into the next test. The family page is usually opened through openFamily, which
 * keeps its controller in the static opened field for the @After method to destroy. Helpers such
 * as menuEntries and tapLastEntry read and tap the latest dialog's menu sheet.
 */
package com.app.hero.ui.family;

import org.robolectric.util.ReflectionHelpers;
import app.family.FamilyListAdapter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import org.robolectric.shadows.ShadowDialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;
import com.app.hero.ui.me.MySongSearchResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.model.ChatInfo;
import app.download2.AccountDbManager;
import app.family.FamilyFeedAdapter;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class FamilyScreensTest {

    /**
     * Runs before each test. Tests that start a further screen call it again before the tap that
     * starts it.
     */
    @Before
    public void allowTheNextStart() {
        ScreenTestSupport.allowNextStart();
    }

    private static org.robolectric.android.controller.ActivityController<FamilyInfoActivity> opened;

    /**
     * Destroying the family page after each test keeps it from outliving the test. Clearing the
     * field keeps the next test from destroying the same page twice.
     */
    @org.junit.After
    public void destroyTheFamilyPage() {
        if (opened != null) opened.destroy();
        opened = null;
    }

    private static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    @Test
    public void addSongSearchOpensTheSongSearchResults() {
        FamilyAddSongActivity activity = Robolectric.buildActivity(FamilyAddSongActivity.class).setup().get();
        EditText search = activity.findViewById(R.id.queryEdit);
        search.setText("love");
        // onEditorAction with IME_ACTION_SEARCH acts as pressing search on the keyboard. Only the
        // class of the next started screen is checked, not its extras.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MySongSearchResultActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void addSongListsTheRepliedRecordsAndHandsBackTheTappedOne() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            // Two records, each with a1 as the id, a2 the song name, a3 the score and a4 a date.
            // The first row is expected to join them as "Moon 95分" over "05-01".
            server.enqueue(new MockResponse().setBody("{\"o\":0,\"a\":[{\"a1\":\"r1\",\"a2\":\"Moon\",\"a3\":\"95\",\"a4\":\"05-01\"},"
                    + "{\"a1\":\"r2\",\"a2\":\"Sun\",\"a3\":\"0\",\"a4\":\"05-02\"}]}"));
            FamilyAddSongActivity activity = Robolectric.buildActivity(FamilyAddSongActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.lvContent);
            // The list gets its adapter only after the reply is handled, so the request path is
            // checked after this wait. takeRequest with a 5-second limit returns null instead of
            // hanging, and the getPath call then fails the test.
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            assertEquals("/api/v4/GetRecordListByUser?user_id=1001&page=1&page_size=20", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            // The list has extra rows around the records, so its adapter is a
            // HeaderViewListAdapter and the record rows are read from the wrapped adapter.
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            assertEquals(2, rows.getCount());
            View row = rows.getView(0, null, list);
            assertEquals("Moon 95分", ((TextView) row.findViewById(R.id.title)).getText().toString());
            assertEquals("05-01", ((TextView) row.findViewById(R.id.singer)).getText().toString());

            // List position 1 is the second record, so no row comes before the records. The result
            // intent carries that record's a1 and a2 as singId and songName.
            list.performItemClick(rows.getView(1, null, list), 1, 1);
            Intent result = shadowOf(activity).getResultIntent();
            assertEquals("r2", result.getStringExtra("singId"));
            assertEquals("Sun", result.getStringExtra("songName"));
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void addSongTappingTheFooterRowKeepsTheScreenOpen() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            server.enqueue(new MockResponse().setBody("{\"o\":0,\"a\":[{\"a1\":\"r1\",\"a2\":\"Moon\",\"a3\":\"95\",\"a4\":\"05-01\"}]}"));
            FamilyAddSongActivity activity = Robolectric.buildActivity(FamilyAddSongActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);

            // With one record, list position 1 falls on the row that follows it. Tapping that row
            // is expected to leave the screen open, with no result handed back.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            assertTrue(!activity.isFinishing());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void honourListShowsTheMedalsOfTheReplyThreeARow() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // Four medals at three to a row make two rows. Bronze sits in the first row's third
            // slot and Star alone in the second row's first slot.
            server.enqueue(new MockResponse().setBody("{\"o\":0,\"a\":[{\"a1\":\"Gold\"},{\"a1\":\"Silver\"},{\"a1\":\"Bronze\"},{\"a1\":\"Star\"}]}"));
            FamilyHonourActivity activity = Robolectric.buildActivity(FamilyHonourActivity.class,
                    intent(FamilyHonourActivity.class).putExtra("family_id", "7")).setup().get();
            ListView list = activity.findViewById(R.id.honourListView);
            ScreenTestSupport.until(() -> list.getAdapter().getCount() > 0);
            assertEquals("/servlet/GetFamilyMedal2?family_id=7", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            // The adapter counts rows of medals, not medals: 4 medals give 2 rows.
            assertEquals(2, list.getAdapter().getCount());
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("Bronze", ((TextView) row.findViewById(R.id.name3View)).getText().toString());
            row = list.getAdapter().getView(1, null, list);
            assertEquals("Star", ((TextView) row.findViewById(R.id.name1View)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void infoShowsTheFamilyAndSharesOfTheReplies() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            // Two replies are queued in request order, the family info and then the share list.
            // The takeRequest calls below expect them in that same order.
            server.enqueue(new MockResponse().setBody("{\"o\":0,\"a\":\"Rockers\",\"i\":\"88\",\"q\":3}"));
            server.enqueue(new MockResponse().setBody("{\"o\":0,\"b\":\"\",\"a\":[{\"a1\":\"s1\",\"a10\":\"Moon\"},{\"a1\":\"s2\",\"a10\":\"Sun\"}]}"));
            FamilyInfoActivity info = Robolectric.buildActivity(FamilyInfoActivity.class,
                    intent(FamilyInfoActivity.class).putExtra("familyId", "7")).setup().get();
            TextView name = info.findViewById(R.id.title);
            ScreenTestSupport.until(() -> name.getText().length() > 0);
            assertEquals("/api/v4/GetFamilyInfo", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            // The share-list request is checked only for the user and the first page; the rest of
            // its query is left unchecked.
            assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().contains("?user_id=1001&page=1&"));
            assertEquals("Rockers", name.getText().toString());
            assertEquals("Rockers", ((TextView) info.findViewById(R.id.familyNameView)).getText().toString());
            assertTrue(((TextView) info.findViewById(R.id.family_detail_id)).getText().toString().endsWith("88"));
            StickyListHeadersListView shares = info.findViewById(R.id.listView);
            assertTrue(shares.getAdapter() instanceof FamilyFeedAdapter);
            // The two entries of the share reply become the feed adapter's two rows.
            assertEquals(2, shares.getAdapter().getCount());
            // the screen's loading spinner, not a copy in the list's header, hides once loaded
            android.view.ViewGroup screen = (android.view.ViewGroup) shares.getParent();
            for (int i = 0; i < screen.getChildCount(); i++) {
                if (screen.getChildAt(i).getId() == R.id.progress) assertEquals(View.GONE, screen.getChildAt(i).getVisibility());
            }
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void membersListTheReplyByRoleAndTheCreatorMakesAMemberAManager() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            // The reply lists the members out of order. Their a7 values of 3, 1 and 2 are what put
            // Tester, Bob and Amy at rows 0, 1 and 2.
            server.enqueue(new MockResponse().setBody("{\"o\":0,\"a\":[{\"a1\":\"2002\",\"a2\":\"Amy\",\"a4\":\"3\",\"a7\":3,\"a8\":20},"
                    + "{\"a1\":\"1001\",\"a2\":\"Tester\",\"a4\":\"9\",\"a7\":1,\"a8\":50},{\"a1\":\"3003\",\"a2\":\"Bob\",\"a7\":2,\"a8\":30}]}"));
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // start builds the launch intent from a host activity. The member screen is then built
            // from the intent the host recorded as started, so it gets the same extras a real
            // launch would carry.
            FamilyMemberActivity.start(host, "7", "1001");
            FamilyMemberActivity members = Robolectric.buildActivity(FamilyMemberActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            assertEquals(members.getString(R.string.family_member_tip),
                    ((TextView) members.findViewById(R.id.titleTV)).getText().toString());
            StickyListHeadersListView list = members.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            // The screen's first request is the member list; its reply was queued above.
            assertEquals("/api/v4/GetFamilyUserList", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            // the creator first, then the managers, then the members
            assertEquals(3, list.getAdapter().getCount());
            assertEquals("Tester", memberName(list, 0));
            assertEquals("Bob", memberName(list, 1));
            assertEquals("Amy", memberName(list, 2));

            // The reply to the role change is queued before the tap, so it is waiting when the
            // request arrives.
            server.enqueue(new MockResponse().setBody("{\"o\":0}"));
            // Each row comes from the adapter over the wrapped list. The tap goes to the row's
            // layout view, which opens the action sheet for Amy.
            list.getAdapter().getView(2, null, list.getWrappedList()).findViewById(R.id.layout).performClick();
            LinearLayout menu = ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
            // a line and an entry each: view the member, make them a manager, dismiss them
            assertEquals(6, menu.getChildCount());
            // With a line before each entry, children 1, 3 and 5 are the entries, so child 3 is
            // the entry that makes the member a manager.
            menu.getChildAt(3).performClick();
            // The count reaches 2 once the role change is sent. The first request was already
            // taken, so the next takeRequest returns SetFamilyManager.
            ScreenTestSupport.until(() -> server.getRequestCount() == 2);
            assertEquals("/api/v4/SetFamilyManager", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            // Amy keeps row 2 but her header id turns to 2, the managers' section, once the reply
            // is handled.
            ScreenTestSupport.until(() -> list.getAdapter().getHeaderId(2) == 2);
            assertEquals("Amy", memberName(list, 2));
            assertEquals(2, list.getAdapter().getHeaderId(2));
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /** The family page as a visitor (no role in the reply) sees it, the server answering by path. */
    private static FamilyInfoActivity openFamily(MockWebServer server, java.util.List<RecordedRequest> seen, String... more) {
        // The caller's path and reply pairs are copied first, and four slots are added for the
        // defaults. With two extra strings the array is 6 long and the defaults fill slots 2 to 5.
        // A caller's own GetFamilyInfo pair is therefore listed ahead of the default one, as the
        // settings test relies on.
        String[] paths = java.util.Arrays.copyOf(more, more.length + 4);
        paths[more.length] = "/api/v4/GetFamilyInfo";
        // The default info reply carries the name and zero joinStatus and requstStatus, and no
        // role field.
        paths[more.length + 1] = "{\"o\":0,\"a\":\"Rockers\",\"joinStatus\":0,\"requstStatus\":0}";
        // The key stops at "?", leaving the query out, as the other partial paths given to
        // answerByPath do.
        paths[more.length + 2] = "/api/v4/GetFamilyShareList?";
        paths[more.length + 3] = "{\"o\":0,\"a\":[]}";
        ServerStandIn.answerByPath(server, seen, paths);
        // The controller goes into the static field before anything can fail, so the @After method
        // can destroy the page even when a later step throws.
        opened = Robolectric.buildActivity(FamilyInfoActivity.class, intent(FamilyInfoActivity.class).putExtra("familyId", "7")).setup();
        TextView name = opened.get().findViewById(R.id.title);
        // The title is filled only once the info reply is handled, so the page returned is past
        // its first load.
        ScreenTestSupport.until(() -> name.getText().length() > 0);
        return opened.get();
    }

    /** The packed body of the first request to a path: little-endian ints, strings after their byte count. */
    private static java.nio.ByteBuffer packed(java.util.List<RecordedRequest> seen, String path) {
        // The first recorded request to the path is read as raw bytes in little-endian order. Each
        // getInt then reads the next 4-byte field and moves the position on by 4.
        return java.nio.ByteBuffer.wrap(ServerStandIn.sentBytes(ServerStandIn.first(seen, path))).order(java.nio.ByteOrder.LITTLE_ENDIAN);
    }

    private static String text(java.nio.ByteBuffer packed) {
        // Reads a 4-byte length, then that many bytes as UTF-8. For example, a length of 1
        // followed by the byte for '3' reads back as "3".
        byte[] bytes = new byte[packed.getInt()];
        packed.get(bytes);
        return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    private static String toastText() {
        // Reads the message of the latest Robolectric toast from its custom view's tips_msg. It
        // throws if no toast was shown.
        return ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString();
    }

    /** A visitor's family screen shows its back button, its menu button and its join row, each with its word or image; the menu shows its entries. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void infoShowsItsBackMenuAndJoinControls() throws Exception {
        // The qualifiers fix the screen at 360x640 dp, xxhdpi, so the size checks below run
        // against a known window.
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        // the app measures the screen once, at its first screen: measured here as at a start on this
        // screen, not kept from an earlier test's (the menu sheet takes that width)
        int measuredWidth = com.app.hero.ui.context.ScreenAdapter.screenWidth;
        com.app.hero.ui.context.ScreenAdapter.screenWidth = 0;
        try {
            // A fresh list is passed as the recorded requests, since this test reads none of them.
            FamilyInfoActivity info = openFamily(server, new java.util.concurrent.CopyOnWriteArrayList<>());
            View screen = info.getWindow().getDecorView();
            // headerView is a private field of the page, read by reflection because the join row
            // is looked up inside it, not from the activity.
            View header = ReflectionHelpers.getField(info, "headerView");
            for (View control : new View[] {info.findViewById(R.id.back), info.findViewById(R.id.topRightBtn), header.findViewById(R.id.signLayout)}) {
                int[] at = new int[2];
                control.getLocationInWindow(at);
                // Each control must be shown, have a non-zero size and end inside the window: its
                // y in the window plus its height is at most the decor view's height.
                assertTrue(control.isShown() && control.getWidth() > 0 && control.getHeight() > 0 && at[1] + control.getHeight() <= screen.getHeight());
            }
            assertEquals(info.getString(R.string.nav_back), ((TextView) info.findViewById(R.id.back)).getText().toString());
            // The join text's direct parent must be the join row itself.
            assertEquals(header.findViewById(R.id.signLayout), header.findViewById(R.id.signTextView).getParent());
            assertEquals(info.getString(R.string.family_join), ((TextView) header.findViewById(R.id.signTextView)).getText().toString());

            // the menu's entries (QR code, share...) take the sheet's width, each with its word
            info.findViewById(R.id.topRightBtn).performClick();
            // Idling the main looper lets the sheet show and lay out before its entries' widths
            // are read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            LinearLayout menu = ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
            int entries = 0;
            for (int i = 0; i < menu.getChildCount(); i++) {
                // Only TextView children are counted, which skips the lines between the entries.
                if (menu.getChildAt(i) instanceof TextView) {
                    TextView entry = (TextView) menu.getChildAt(i);
                    assertTrue(entry.isShown() && entry.getWidth() > screen.getWidth() / 2 && entry.getHeight() > 0 && entry.getText().length() > 0);
                    entries++;
                }
            }
            // QR code, share, and the report that the visitor's menu reads, in words; it opens the reasons
            assertEquals(3, entries);
            assertEquals("举报", ((TextView) menu.getChildAt(menu.getChildCount() - 1)).getText().toString());
            // Tapping the report entry opens the reasons sheet. menuEntries reads the latest
            // dialog, so its first entry is expected to be the personal-attack reason.
            menu.getChildAt(menu.getChildCount() - 1).performClick();
            assertEquals(info.getString(R.string.home_personal_attack), menuEntries().get(0));
        } finally {
            // The saved width is put back even after a failure, so later tests see the value they
            // started with.
            com.app.hero.ui.context.ScreenAdapter.screenWidth = measuredWidth;
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /** The texts of the latest menu sheet's entries, in order. */
    static java.util.List<String> menuEntries() {
        // Runs pending main-looper work first, so a sheet opened by the last tap is shown and
        // filled before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        LinearLayout menu = ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
        java.util.List<String> entries = new java.util.ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            // The lines between entries are not TextViews, so only the entries' texts are kept, in
            // layout order.
            if (menu.getChildAt(i) instanceof TextView) entries.add(((TextView) menu.getChildAt(i)).getText().toString());
        }
        return entries;
    }

    /** Taps the last entry of the latest menu sheet. */
    static void tapLastEntry() {
        // Counts on the last child being an entry rather than a line. It throws if no dialog has
        // been shown.
        LinearLayout menu = ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
        menu.getChildAt(menu.getChildCount() - 1).performClick();
    }

    /** The family page's menu as a member of the given role (the reply names none) sees it. */
    private static java.util.List<String> familyMenuAs(FamilyInfoActivity info, int role) {
        ((ChatInfo) ReflectionHelpers.getField(info, "familyInfo")).setSort(role);
        // The role is written into the private familyInfo before this tap, and this tap is what
        // builds the menu.
        info.findViewById(R.id.topRightBtn).performClick();
        return menuEntries();
    }

    /** The creator's and a manager's menus hold the three entries that the code reads; the last closes joining, and then opens it again. */
    @Test
    public void aCreatorAndAManagerCloseJoiningFromTheMenuAndOpenItAgain() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            // Role 1 is the creator and role 2 a manager. Both get the same five entries except
            // the fourth, and each round opens a fresh page with its own request list.
            for (int role = 1; role <= 2; role++) {
                java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
                // The join-status path is added ahead of openFamily's defaults, answered with a
                // zero result code.
                FamilyInfoActivity info = openFamily(server, seen, "/servlet/v3/UpdateFamilyJoinStatus", "{\"o\":0}");
                assertEquals(java.util.Arrays.asList("二维码", "分享", "家族推广", role == 1 ? "解散家族" : "退出家族", "闭关修炼"), familyMenuAs(info, role));
                tapLastEntry();
                // shareState is a private field of the page. It turns 1 once joining is closed,
                // matching the type=1 in the form sent.
                ScreenTestSupport.until(() -> (int) ReflectionHelpers.getField(info, "shareState") == 1);
                // The form carries the current user, the family from the familyId extra and type
                // 1.
                assertEquals("userId=1001&familyId=7&type=1", ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/UpdateFamilyJoinStatus")));

                // After the change the menu still has five entries, but the last one has new text;
                // tapping it sends type 0 and sets shareState back to 0.
                java.util.List<String> closed = familyMenuAs(info, role);
                assertEquals(5, closed.size());
                assertTrue(closed.get(4).endsWith("结束闭关修炼"));
                tapLastEntry();
                ScreenTestSupport.until(() -> (int) ReflectionHelpers.getField(info, "shareState") == 0);
                // The last recorded request is checked, because first would return the earlier
                // type=1 request to the same path.
                assertTrue(ServerStandIn.sent(seen.get(seen.size() - 1)).endsWith("&type=0"));
                // The page is destroyed and cleared at the end of each round, so the next role
                // opens a new page and @After finds nothing left.
                opened.destroy();
                opened = null;
            }
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /** A member's menu holds report and quit; quitting from it, once confirmed, sends the family and the user and leaves the page. */
    @Test
    public void aMemberQuitsTheFamilyFromTheMenu() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        try {
            FamilyInfoActivity info = openFamily(server, seen, "/api/v4/QuitFamily", "{\"o\":0}");
            // Role 3, a plain member, gets four entries, and the last one (quit) is tapped.
            assertEquals(java.util.Arrays.asList("二维码", "分享", "举报", "退出家族"), familyMenuAs(info, 3));
            tapLastEntry();
            // btn_pos confirms on the dialog that the quit entry opens; the request is expected
            // after this.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            ScreenTestSupport.until(info::isFinishing);
            // The body packs family id 7 and then user id 1001 as little-endian ints, read back in
            // that order.
            java.nio.ByteBuffer body = packed(seen, "/api/v4/QuitFamily");
            assertEquals(7, body.getInt());
            assertEquals(1001, body.getInt());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /** A manager's cover menu offers to choose a picture, which opens the camera-or-album choice. */
    @Test
    public void theCoverMenuOpensThePictureChoice() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            FamilyInfoActivity info = openFamily(server, new java.util.concurrent.CopyOnWriteArrayList<>());
            View header = ReflectionHelpers.getField(info, "headerView");
            // The page's own onClick is called with the cover view taken from the header.
            info.onClick(header.findViewById(R.id.setCoverView));
            assertEquals(java.util.Collections.singletonList("Choose a cover picture"), menuEntries());
            // The single entry is also the last one, so tapLastEntry opens the camera-or-album
            // sheet, which menuEntries then reads.
            tapLastEntry();
            assertEquals(java.util.Arrays.asList(info.getString(R.string.creame), info.getString(R.string.phone_album)), menuEntries());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /** The status menu holds, after copy, the entries that the code reads for the viewer: the author deletes, others report, a manager pins and deletes; a manager's delete, once confirmed, deletes the status. */
    @Test
    public void statusMenusHoldTheViewersEntriesAndAManagerDeletesTheStatus() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Replies keyed by partial paths: the detail of status 3 with poster Amy, an empty comment
        // list, and a plain "0" for the delete.
        ServerStandIn.answerByPath(server, seen, "/api/v4/GetFamilyShareDetail?id=3&", "{\"o\":0,\"b\":\"3\",\"f\":\"Amy\",\"x\":2,\"c\":0,\"u\":[]}",
                "/api/v4/GetFamilyShareCommentList?id=3&", "{\"o\":\"0\",\"a\":0,\"b\":[]}", "/api/v4/DelFamilyShare", "0");
        try {
            org.robolectric.android.controller.ActivityController<FamilyStatusContentActivity> screen = Robolectric.buildActivity(FamilyStatusContentActivity.class,
                    intent(FamilyStatusContentActivity.class).putExtra("statuses_id", "3").putExtra("familyId", "7")).setup();
            FamilyStatusContentActivity status = screen.get();
            ScreenTestSupport.until(() -> "Amy".contentEquals(((TextView) status.findViewById(R.id.nameTv)).getText()));
            // The shown status is a private SongDetail field, edited between taps. With title
            // 1001, the signed-in id, a comment count of 3 gives copy and delete, 0 gives copy and
            // report, and 2 gives copy, pin and delete.
            app.data.model.SongDetail shown = ReflectionHelpers.getField(status, "status");
            shown.setCommentCount(3);
            shown.setTitle("1001");
            status.findViewById(R.id.topRightLayout).performClick();
            assertEquals(java.util.Arrays.asList("复制", "删除"), menuEntries());
            // The sheet is dismissed before the next tap, so it does not stay open under the next
            // one.
            ShadowDialog.getLatestDialog().dismiss();
            shown.setCommentCount(0);
            status.findViewById(R.id.topRightLayout).performClick();
            assertEquals(java.util.Arrays.asList("复制", "举报"), menuEntries());
            ShadowDialog.getLatestDialog().dismiss();

            shown.setCommentCount(2);
            status.findViewById(R.id.topRightLayout).performClick();
            assertEquals(java.util.Arrays.asList("复制", "置顶", "删除"), menuEntries());
            tapLastEntry();
            // Confirms the delete; the screen then finishes.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            ScreenTestSupport.until(status::isFinishing);
            // The delete packs user id 1001 and then status id 3.
            java.nio.ByteBuffer sent = packed(seen, "/api/v4/DelFamilyShare");
            assertEquals(1001, sent.getInt());
            assertEquals(3, sent.getInt());
            // Destroyed here, because this controller is not kept in the opened field.
            screen.destroy();
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /** A manager's menu on a plain member holds the two entries that the code reads; the second, once confirmed, dismisses the member. */
    @Test
    public void aManagerDismissesAMemberFromTheMenu() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Here the signed-in user 1001 is a manager (a7 2) under creator 3003, so row 2 is the
        // plain member Amy.
        ServerStandIn.answerByPath(server, seen, "/api/v4/GetFamilyUserList", "{\"o\":0,\"a\":[{\"a1\":\"3003\",\"a2\":\"Boss\",\"a7\":1,\"a8\":50},"
                + "{\"a1\":\"1001\",\"a2\":\"Tester\",\"a7\":2,\"a8\":30},{\"a1\":\"2002\",\"a2\":\"Amy\",\"a7\":3,\"a8\":20}]}",
                "/api/v4/KickOutFamily", "{\"o\":0}");
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            FamilyMemberActivity.start(host, "7", "1001");
            org.robolectric.android.controller.ActivityController<FamilyMemberActivity> screen = Robolectric.buildActivity(FamilyMemberActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup();
            StickyListHeadersListView list = screen.get().findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            list.getAdapter().getView(2, null, list.getWrappedList()).findViewById(R.id.layout).performClick();
            assertEquals(java.util.Arrays.asList("View profile", "Dismiss from the family"), menuEntries());
            tapLastEntry();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            // The list drops to two rows once the dismissal is handled.
            ScreenTestSupport.until(() -> list.getAdapter().getCount() == 2);
            // The dismissal packs family 7 and then the member's id 2002.
            java.nio.ByteBuffer kick = packed(seen, "/api/v4/KickOutFamily");
            assertEquals(7, kick.getInt());
            assertEquals(2002, kick.getInt());
            screen.destroy();
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /** A creator's family settings offer the three song permissions that the code reads; the third, once the server takes it, shows on its row. */
    @Test
    public void setupSongPermissionMenuSendsAndShowsTheThirdEntry() throws Exception {
        MockWebServer server = ServerStandIn.start();
        java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen, "/api/v4/UpdateFamilyItemInfo", "{\"o\":0}");
        try {
            // setName gives the family id 9 that the request packs first, and setSort 1 gives the
            // creator's view, which shows the permission row.
            ChatInfo info = new ChatInfo();
            info.setName("9");
            info.setSort(1);
            org.robolectric.android.controller.ActivityController<FamilySetupActivity> screen = Robolectric.buildActivity(FamilySetupActivity.class,
                    intent(FamilySetupActivity.class).putExtra("INTENT_DATA", info)).setup();
            FamilySetupActivity activity = screen.get();
            TextView shown = activity.findViewById(R.id.authTextView);
            assertEquals("Only the creator adds songs", shown.getText().toString());
            // Tapping the permission row opens a sheet with the three choices.
            activity.findViewById(R.id.authLayout).performClick();
            assertEquals(java.util.Arrays.asList("Only the creator adds songs", "The creator and managers add songs", "Every member adds songs"), menuEntries());
            tapLastEntry();
            ScreenTestSupport.until(() -> "Every member adds songs".contentEquals(shown.getText()));
            // The update packs family id 9, then the int 5, then the choice "3" as a
            // length-prefixed string for the third option.
            java.nio.ByteBuffer sent = packed(seen, "/api/v4/UpdateFamilyItemInfo");
            assertEquals(9, sent.getInt());
            assertEquals(5, sent.getInt());
            assertEquals("3", text(sent));
            screen.destroy();
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void aVisitorAppliesToJoinAndWithdrawsTheApplication() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        try {
            // Two extra pairs, so openFamily's array is 8 long, with the defaults in slots 4 to 7.
            FamilyInfoActivity info = openFamily(server, seen, "/api/v4/JoinFamily", "{\"o\":0}",
                    "/servlet/v3/DeleteUserFamilyRequest", "{\"o\":0}");
            View header = ReflectionHelpers.getField(info, "headerView");
            TextView sign = header.findViewById(R.id.signTextView);
            assertEquals(info.getString(R.string.family_join), sign.getText().toString());

            // The first tap on the join row sends the application. The row's text then changes to
            // the withdraw text, which the wait watches for.
            header.findViewById(R.id.signLayout).performClick();
            ScreenTestSupport.until(() -> "撤回申请".contentEquals(sign.getText()));
            // Family 7, then user 1001.
            java.nio.ByteBuffer join = packed(seen, "/api/v4/JoinFamily");
            assertEquals(7, join.getInt());
            assertEquals(1001, join.getInt());
            assertEquals(info.getString(R.string.family_add_succ), toastText());

            // A second tap on the same row now withdraws. It posts a form, not packed ints, and
            // the row returns to the join text.
            header.findViewById(R.id.signLayout).performClick();
            ScreenTestSupport.until(() -> "加入".contentEquals(sign.getText()));
            assertEquals("userId=1001&familyId=7", ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/DeleteUserFamilyRequest")));
            assertEquals("撤回申请成功", toastText());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /** The family info reply's creator ("af") is the id that the settings' creator row opens; its member count ("n") heads both member rows. */
    @Test
    public void settingsShowTheRepliedCreatorAndOpenTheirSpace() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        try {
            // This GetFamilyInfo pair comes ahead of openFamily's default one. It carries creator
            // name Boss (l), creator id 3004 (af) and the counts m 40, n 12 and y 50.
            FamilyInfoActivity info = openFamily(server, seen, "/api/v4/GetFamilyInfo",
                    "{\"o\":0,\"a\":\"Rockers\",\"l\":\"Boss\",\"af\":\"3004\",\"m\":40,\"n\":12,\"y\":50}");
            View header = ReflectionHelpers.getField(info, "headerView");
            // The header shows n over y, giving (12/50).
            assertEquals("(12/50)", ((TextView) header.findViewById(R.id.familyCountView)).getText().toString());
            // Called again before each further start that the test checks.
            ScreenTestSupport.allowNextStart();
            header.findViewById(R.id.infoLayout).performClick();
            Intent settings = shadowOf(info).getNextStartedActivity();
            FamilySetupActivity setup = Robolectric.buildActivity(FamilySetupActivity.class, settings).setup().get();
            assertEquals("Boss", ((TextView) setup.findViewById(R.id.familyCreaterView)).getText().toString());
            // The settings' member row pairs n with m instead, giving 12/40.
            assertEquals("12/40人", ((TextView) setup.findViewById(R.id.memberView)).getText().toString());
            ScreenTestSupport.allowNextStart();
            setup.findViewById(R.id.familyCreaterLayout).performClick();
            Intent space = shadowOf(setup).getNextStartedActivity();
            assertEquals(com.app.hero.ui.talentspace.UserSpaceInfoActivity.class.getName(), space.getComponent().getClassName());
            assertEquals("3004", space.getStringExtra(com.app.hero.ui.talentspace.UserSpaceInfoActivity.EXTRA_USER_ID));
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /**
     * Builds a fresh row view for the position on each call, so it shows the adapter's current
     * data, for example after a delete.
     */
    private static View row(FamilyInfoActivity info, int position) {
        StickyListHeadersListView list = info.findViewById(R.id.listView);
        return list.getAdapter().getView(position, null, list.getWrappedList());
    }

    /**
     * The tabs sit in the feed adapter's sticky header for position 0, so a header view is built
     * and the tab's click is fired inside it.
     */
    private static void openTab(FamilyInfoActivity info, int tabId) {
        StickyListHeadersListView list = info.findViewById(R.id.listView);
        ((FamilyFeedAdapter) list.getAdapter()).getHeaderView(0, null, list.getWrappedList()).findViewById(tabId).performClick();
    }

    @Test
    public void myStatusesTabListsTheRepliedSharesAndDeletesOne() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        try {
            // The partial path fixes user, family and first page. b is the status text, d the
            // nickname, and a holds two statuses with ids 31 and 32 and their times.
            FamilyInfoActivity info = openFamily(server, seen, "/api/v4/GetFamilyShareListByUser?user_id=1001&family_id=7&page=1&",
                    "{\"o\":0,\"b\":\"We sing\",\"d\":\"Tester\",\"a\":[{\"a1\":\"31\",\"a2\":\"05-01\"},{\"a1\":\"32\",\"a2\":\"05-02\"}]}",
                    "/api/v4/DelFamilyShare", "0");
            StickyListHeadersListView list = info.findViewById(R.id.listView);
            openTab(info, R.id.myStatusBangLayout);
            // The wait also needs a SongDetail at position 0. This shows the tab's own rows have
            // replaced the earlier feed rows, not just that two items exist.
            ScreenTestSupport.until(() -> list.getAdapter().getCount() == 2 && list.getAdapter().getItem(0) instanceof app.data.model.SongDetail);
            assertEquals("Tester", ((TextView) row(info, 0).findViewById(R.id.nickName)).getText().toString());
            assertEquals("05-02", ((TextView) row(info, 1).findViewById(R.id.time)).getText().toString());
            assertEquals("We sing", ((TextView) row(info, 1).findViewById(R.id.content)).getText().toString());

            // Deleting row 1 sends user 1001 and that status's id 32, and afterwards only the
            // 05-01 status remains.
            row(info, 1).findViewById(R.id.delViewView).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            ScreenTestSupport.until(() -> list.getAdapter().getCount() == 1);
            java.nio.ByteBuffer sent = packed(seen, "/api/v4/DelFamilyShare");
            assertEquals(1001, sent.getInt());
            assertEquals(32, sent.getInt());
            assertEquals("05-01", ((TextView) row(info, 0).findViewById(R.id.time)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void myMessagesTabAnswersAJoinRequestAndDeletesOwnComment() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        try {
            // Two messages: 41 comes from user 55 (Amy), and 42 is written by the signed-in user
            // 1001.
            FamilyInfoActivity info = openFamily(server, seen, "/api/v4/GetFamilyUserMsg?user_id=1001&family_id=7&page=1&",
                    "{\"o\":0,\"a\":[{\"a1\":\"41\",\"a2\":6,\"a3\":\"55\",\"a4\":\"Amy\",\"a5\":\"let me in\",\"a19\":0},"
                            + "{\"a1\":\"42\",\"a2\":1,\"a3\":\"1001\",\"a4\":\"Tester\",\"a5\":\"Nice song\",\"a6\":\"05-04\"}]}",
                    "/api/v4/UpdateFamilyRequest", "{\"o\":0}", "/api/v4/DelFamilyShareComment", "0");
            StickyListHeadersListView list = info.findViewById(R.id.listView);
            openTab(info, R.id.myMsgBangLayout);
            ScreenTestSupport.until(() -> list.getAdapter().getCount() == 2 && list.getAdapter().getItem(0) instanceof app.data.model.SongDetail);
            assertEquals("Amy", ((TextView) row(info, 0).findViewById(R.id.nickName)).getText().toString());
            assertEquals("Nice song", ((TextView) row(info, 1).findViewById(R.id.content)).getText().toString());

            // handleBtn answers the request on row 0. The request packs family 7, the answering
            // user 1001 and the applicant 55, and the row's state view then shows the agreed text.
            row(info, 0).findViewById(R.id.handleBtn).performClick();
            ScreenTestSupport.until(() -> row(info, 0).findViewById(R.id.handleStateView).getVisibility() == View.VISIBLE);
            java.nio.ByteBuffer answer = packed(seen, "/api/v4/UpdateFamilyRequest");
            assertEquals(7, answer.getInt());
            assertEquals(1001, answer.getInt());
            assertEquals(55, answer.getInt());
            assertEquals(info.getString(R.string.family_handle_agreeed),
                    ((TextView) row(info, 0).findViewById(R.id.handleStateView)).getText().toString());

            // Deleting one's own comment on row 1 packs only its id, 42, and leaves Amy's request
            // as the only row.
            row(info, 1).findViewById(R.id.delViewView).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            ScreenTestSupport.until(() -> list.getAdapter().getCount() == 1);
            assertEquals(42, packed(seen, "/api/v4/DelFamilyShareComment").getInt());
            assertEquals("Amy", ((TextView) row(info, 0).findViewById(R.id.nickName)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void myMessagesTabReloadedFromTheDetailScreenAsksForItsFirstPage() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        try {
            FamilyInfoActivity info = openFamily(server, seen, "/api/v4/GetFamilyUserMsg?user_id=1001&family_id=7&page=1&",
                    "{\"o\":0,\"a\":[{\"a1\":\"42\",\"a2\":1,\"a3\":\"1001\",\"a4\":\"Tester\",\"a5\":\"Nice song\",\"a6\":\"05-04\"}]}");
            StickyListHeadersListView list = info.findViewById(R.id.listView);
            openTab(info, R.id.myMsgBangLayout);
            // loadingTabThree is a private flag of the page. Waiting for it to clear ensures the
            // first load is over before the reload is asked for.
            ScreenTestSupport.until(() -> list.getAdapter().getCount() == 1 && !(boolean) ReflectionHelpers.getField(info, "loadingTabThree"));

            // onActivityResult is protected, so it is called by reflection with request code 1002,
            // RESULT_OK and detail_res 1.
            ReflectionHelpers.callInstanceMethod(info, "onActivityResult",
                    ReflectionHelpers.ClassParameter.from(int.class, 1002),
                    ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                    ReflectionHelpers.ClassParameter.from(Intent.class, new Intent().putExtra("detail_res", 1)));
            // The first GetFamilyUserMsg request was the tab's own load, so a count of 2 means the
            // reload has been sent.
            ScreenTestSupport.until(() -> seen.stream().filter(r -> r.getPath().startsWith("/api/v4/GetFamilyUserMsg")).count() == 2);
            // skip(1) picks the reload. It must end with last_id=0, asking again from the start.
            RecordedRequest reload = seen.stream().filter(r -> r.getPath().startsWith("/api/v4/GetFamilyUserMsg")).skip(1).findFirst().get();
            assertTrue(reload.getPath(), reload.getPath().endsWith("&last_id=0"));
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void theCreatorDemotesAManagerAndDismissesAMember() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Here 1001 is the creator, Bob (3003) a manager and Amy (2002) a member.
        ServerStandIn.answerByPath(server, seen, "/api/v4/GetFamilyUserList", "{\"o\":0,\"a\":[{\"a1\":\"1001\",\"a2\":\"Tester\",\"a7\":1,\"a8\":50},"
                + "{\"a1\":\"3003\",\"a2\":\"Bob\",\"a7\":2,\"a8\":30},{\"a1\":\"2002\",\"a2\":\"Amy\",\"a7\":3,\"a8\":20}]}",
                "/api/v4/CancelFamilyManager", "{\"o\":0}", "/api/v4/KickOutFamily", "{\"o\":0}");
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            FamilyMemberActivity.start(host, "7", "1001");
            FamilyMemberActivity members = Robolectric.buildActivity(FamilyMemberActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            StickyListHeadersListView list = members.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            list.getAdapter().getView(1, null, list.getWrappedList()).findViewById(R.id.layout).performClick();
            // The creator's sheet on a manager has three entries. Child 3 of the sheet is the
            // second one, the manager removal.
            assertEquals(java.util.Arrays.asList("View profile", "Remove as manager", "Dismiss from the family"), menuEntries());
            ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(3).performClick();
            // Bob's header id turning 3 moves him to the members' section, while he stays at row
            // 1.
            ScreenTestSupport.until(() -> list.getAdapter().getHeaderId(1) == 3);
            // The demotion packs family 7, then the manager 3003, then the creator 1001.
            java.nio.ByteBuffer demote = packed(seen, "/api/v4/CancelFamilyManager");
            assertEquals(7, demote.getInt());
            assertEquals(3003, demote.getInt());
            assertEquals(1001, demote.getInt());
            assertEquals("Bob", memberName(list, 1));

            list.getAdapter().getView(2, null, list.getWrappedList()).findViewById(R.id.layout).performClick();
            ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(5).performClick();
            // Child 5, the third entry, is the dismissal; it is confirmed here through btn_pos.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            ScreenTestSupport.until(() -> list.getAdapter().getCount() == 2);
            // The dismissal packs family 7 and then Amy's id 2002, which leaves Bob at row 1 of
            // two rows.
            java.nio.ByteBuffer kick = packed(seen, "/api/v4/KickOutFamily");
            assertEquals(7, kick.getInt());
            assertEquals(2002, kick.getInt());
            assertEquals("Bob", memberName(list, 1));
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    private static String memberName(StickyListHeadersListView list, int position) {
        // Builds a fresh row view, so the name reflects the adapter's data at the time of the
        // call.
        View row = list.getAdapter().getView(position, null, list.getWrappedList());
        return ((TextView) row.findViewById(R.id.userNameView)).getText().toString();
    }

    @Test
    public void statusScreenSetsUpItsCommentList() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            FamilyStatusContentActivity status = Robolectric.buildActivity(FamilyStatusContentActivity.class,
                    intent(FamilyStatusContentActivity.class).putExtra("statuses_id", "3").putExtra("familyId", "7"))
                    .setup().get();
            ListView comments = status.findViewById(R.id.listView);
            // One header and one footer wrap the comment rows as soon as the screen is set up,
            // before any reply arrives.
            assertEquals(1, comments.getHeaderViewsCount());
            assertEquals(1, comments.getFooterViewsCount());
            // the status's load comes back (the stand-in has none), so that none of it reaches the next test
            ScreenTestSupport.until(() -> status.findViewById(R.id.netErrorTv).getVisibility() == View.VISIBLE);
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void statusShowsTheRepliedShareAndItsComments() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        // The dispatcher matches the detail by exact path and the first comment page by prefix.
        // Any other request, a later page included, gets a 404.
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/api/v4/GetFamilyShareDetail?id=3&user_id=1001")) {
                    return new MockResponse().setBody("{\"o\":0,\"b\":\"3\",\"f\":\"Amy\",\"g\":\"today\",\"u\":[]}");
                }
                if (request.getPath().startsWith("/api/v4/GetFamilyShareCommentList?id=3&page=1&")) {
                    return new MockResponse().setBody("{\"o\":\"0\",\"a\":2,\"b\":[{\"b1\":\"c1\",\"b3\":\"Bob\",\"b4\":\"05-01\",\"b9\":\"Nice\"},"
                            + "{\"b1\":\"c2\",\"b3\":\"Cid\",\"b9\":\"Great\"}]}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        try {
            FamilyStatusContentActivity status = Robolectric.buildActivity(FamilyStatusContentActivity.class,
                    intent(FamilyStatusContentActivity.class).putExtra("statuses_id", "3").putExtra("familyId", "7"))
                    .setup().get();
            ListView comments = status.findViewById(R.id.listView);
            ScreenTestSupport.until(() -> comments.getAdapter() != null
                    && ((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter().getCount() == 2);
            assertEquals("Amy", ((TextView) status.findViewById(R.id.nameTv)).getText().toString());
            assertEquals("today", ((TextView) status.findViewById(R.id.timeTv)).getText().toString());
            // The comment tab's label ends with the reply's count a, here (2).
            assertTrue(((TextView) status.findViewById(R.id.commentBangTv)).getText().toString().endsWith("(2)"));
            ListAdapter rows = ((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter();
            View row = rows.getView(0, null, comments);
            assertEquals("Bob", ((TextView) row.findViewById(R.id.userNameView)).getText().toString());
            assertEquals("Nice", ((TextView) row.findViewById(R.id.contentView)).getText().toString());
            assertEquals("Cid", ((TextView) rows.getView(1, null, comments).findViewById(R.id.userNameView)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void statusSendsACommentAndAReplyToAComment() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Replies for the detail, two comments (21 by Bob and 22 by Cid), and the comment and
        // reply posts.
        ServerStandIn.answerByPath(server, seen, "/api/v4/GetFamilyShareDetail?id=3&", "{\"o\":0,\"b\":\"3\",\"f\":\"Amy\",\"u\":[]}",
                "/api/v4/GetFamilyShareCommentList?id=3&", "{\"o\":\"0\",\"a\":2,\"b\":[{\"b1\":\"21\",\"b3\":\"Bob\",\"b9\":\"Nice\"},"
                        + "{\"b1\":\"22\",\"b3\":\"Cid\",\"b9\":\"Great\"}]}",
                "/servlet/v3/AddFamilyShareComment2", "{\"o\":0}", "/servlet/v3/AddFamilyShareReply2", "{\"o\":0}");
        try {
            FamilyStatusContentActivity status = Robolectric.buildActivity(FamilyStatusContentActivity.class,
                    intent(FamilyStatusContentActivity.class).putExtra("statuses_id", "3").putExtra("familyId", "7")).setup().get();
            ListView comments = status.findViewById(R.id.listView);
            ScreenTestSupport.until(() -> comments.getAdapter() != null
                    && ((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter().getCount() == 2);
            EditText input = status.findViewById(R.id.editTextView);
            input.setText("Lovely");
            status.findViewById(R.id.sendImage).performClick();
            // The input is emptied once the comment is sent, which is what the wait watches for.
            ScreenTestSupport.until(() -> input.getText().length() == 0);
            // The comment packs user 1001, status id 3 and the text as a length-prefixed string.
            java.nio.ByteBuffer sent = packed(seen, "/servlet/v3/AddFamilyShareComment2");
            assertEquals(1001, sent.getInt());
            assertEquals(3, sent.getInt());
            assertEquals("Lovely", text(sent));
            assertEquals("发送成功", toastText());

            ListAdapter rows = ((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter();
            // The reply button on Cid's comment turns the input into a reply, with a hint naming
            // Cid.
            rows.getView(1, null, comments).findViewById(R.id.commentBtn).performClick();
            assertEquals("回复Cid", input.getHint().toString());
            input.setText("Thanks");
            status.findViewById(R.id.sendImage).performClick();
            // The wait needs the request as well as an empty input, because the comment step
            // already emptied the input once.
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/servlet/v3/AddFamilyShareReply2") != null && input.getText().length() == 0);
            sent = packed(seen, "/servlet/v3/AddFamilyShareReply2");
            assertEquals(1001, sent.getInt());
            // The reply packs comment id 22 instead of the status id. Afterwards the hint returns
            // to the plain comment hint.
            assertEquals(22, sent.getInt());
            assertEquals("Thanks", text(sent));
            assertEquals(status.getString(R.string.family_share_edit_comment_tip), input.getHint().toString());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void aManagerPinsTheStatusAndTakesItDownAgain() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen, "/api/v4/GetFamilyShareDetail?id=3&", "{\"o\":0,\"b\":\"3\",\"f\":\"Amy\",\"x\":2,\"c\":0,\"u\":[]}",
                "/api/v4/GetFamilyShareCommentList?id=3&", "{\"o\":\"0\",\"a\":0,\"b\":[]}", "/api/v4/SetUp?", "{\"o\":0}", "/api/v4/SetDown?", "{\"o\":0}");
        try {
            FamilyStatusContentActivity status = Robolectric.buildActivity(FamilyStatusContentActivity.class,
                    intent(FamilyStatusContentActivity.class).putExtra("statuses_id", "3").putExtra("familyId", "7")).setup().get();
            ScreenTestSupport.until(() -> "Amy".contentEquals(((TextView) status.findViewById(R.id.nameTv)).getText()));
            // Child 3 of the opened sheet is its second entry, pin for this viewer. The second
            // time round, the same slot takes the status back down.
            status.findViewById(R.id.topRightLayout).performClick();
            ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(3).performClick();
            // Waits for a toast as well, since it follows the reply to the pin.
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/api/v4/SetUp?") != null && org.robolectric.shadows.ShadowToast.getLatestToast() != null);
            assertEquals("/api/v4/SetUp?user_id=1001&family_id=7&share_id=3", ServerStandIn.first(seen, "/api/v4/SetUp?").getPath());
            assertEquals(status.getString(R.string.family_top_succ), toastText());

            // The first sheet was tapped and closed, so this tap opens a new one.
            status.findViewById(R.id.topRightLayout).performClick();
            ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(3).performClick();
            // The wait checks the toast's text this time, because the pin's toast stays the latest
            // until the new one shows.
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/api/v4/SetDown?") != null
                    && status.getString(R.string.family_down_succ).equals(toastText()));
            assertEquals("/api/v4/SetDown?user_id=1001&family_id=7&share_id=3", ServerStandIn.first(seen, "/api/v4/SetDown?").getPath());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void aForwardedStatusShowsItsPosterInTheHeader() {
        // The forwarded status arrives in the extras with statuses_type true and no statuses_id.
        // Its playUrl and artist show as the poster's name and the time.
        app.data.model.SongDetail forwarded = new app.data.model.SongDetail();
        forwarded.setPlayUrl("amy");
        forwarded.setArtist("today");
        FamilyStatusContentActivity status = Robolectric.buildActivity(FamilyStatusContentActivity.class,
                intent(FamilyStatusContentActivity.class).putExtra("familyId", "7")
                        .putExtra("statuses_type", true).putExtra("statuses", forwarded)).setup().get();
        ListView comments = status.findViewById(R.id.listView);

        ScreenTestSupport.until(() -> comments.getVisibility() == View.VISIBLE);
        assertEquals("amy", ((TextView) status.findViewById(R.id.nameTv)).getText().toString());
        assertEquals("today", ((TextView) status.findViewById(R.id.timeTv)).getText().toString());
    }

    @Test
    public void searchTextShowsTheClearButtonWhichEmptiesTheBox() {
        FamilySearchActivity activity = Robolectric.buildActivity(FamilySearchActivity.class).setup().get();
        EditText search = activity.findViewById(R.id.queryEdit);
        View clear = activity.findViewById(R.id.clear_layout);
        // Typing alone shows the clear button. Clearing empties the box and hides the button
        // again.
        search.setText("rock");
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void searchListsTheFamiliesOfTheReply() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // Rows show a1 as the title, and a3 (level) with a4 (members) as "Lv.5   12人". The
            // second family has no a6.
            server.enqueue(new MockResponse().setBody("{\"o\":0,\"a\":[{\"a1\":\"Rockers\",\"a3\":\"5\",\"a4\":12,\"a6\":\"88\"},"
                    + "{\"a1\":\"Rollers\",\"a3\":\"2\",\"a4\":3}]}"));
            FamilySearchActivity activity = Robolectric.buildActivity(FamilySearchActivity.class).setup().get();
            EditText search = activity.findViewById(R.id.queryEdit);
            search.setText("rock");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            ListView list = activity.getListView();
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/api/v4/SerachFamily", request.getPath());
            // The query travels in the request body, not in the path.
            assertTrue(ServerStandIn.sent(request).contains("rock"));
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            assertEquals(2, rows.getCount());
            View row = rows.getView(0, null, list);
            assertEquals("Rockers", ((TextView) row.findViewById(R.id.title)).getText().toString());
            assertEquals("Lv.5   12人", ((TextView) row.findViewById(R.id.singer)).getText().toString());
            assertEquals("Rollers", ((TextView) rows.getView(1, null, list).findViewById(R.id.title)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void searchShowsTheFailureOfABrokenConnection() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // DISCONNECT_AT_START drops the connection before any reply. The search then fails and
            // the empty view shows the data-fail text.
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
            FamilySearchActivity activity = Robolectric.buildActivity(FamilySearchActivity.class).setup().get();
            EditText search = activity.findViewById(R.id.queryEdit);
            search.setText("rock");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            TextView empty = activity.findViewById(R.id.noSongTextView);
            ScreenTestSupport.until(() -> empty.getText().length() > 0);
            assertEquals(activity.getString(R.string.get_data_fail), empty.getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void setupOfAPlainMemberHidesTheAuthRowsAndOpensTheMemberList() {
        ChatInfo info = new ChatInfo();
        info.setName("fam-9");
        // Role 3, a plain member, hides all permission rows. The member row still opens the member
        // list, with setName's value as the family_id extra.
        info.setSort(3);
        FamilySetupActivity activity = Robolectric.buildActivity(FamilySetupActivity.class,
                intent(FamilySetupActivity.class).putExtra("INTENT_DATA", info)).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.allAuthLayout).getVisibility());

        activity.findViewById(R.id.memberLayout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FamilyMemberActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fam-9", next.getStringExtra("family_id"));
    }

    @Test
    public void shareSendsTheTextToTheFamilyAndClosesOnceTheServerAgrees() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            server.enqueue(new MockResponse().setBody("{\"o\":0}"));
            FamilyShareActivity activity = Robolectric.buildActivity(FamilyShareActivity.class,
                    intent(FamilyShareActivity.class).putExtra("share_id", "7")).setup().get();
            ((EditText) activity.findViewById(R.id.content)).setText("We sing tonight");
            activity.findViewById(R.id.topRightLayout).performClick();
            ScreenTestSupport.until(activity::isFinishing);
            // The share goes to AddFamilyShare with the typed text in its body, and the screen
            // closes with RESULT_OK.
            RecordedRequest share = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/api/v4/AddFamilyShare", share.getPath());
            assertTrue(ServerStandIn.sent(share).contains("We sing tonight"));
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void renamingTheFamilyShowsTheNewNameOnItsRowNotOnAMember() {
        app.data.model.Attachment member = new app.data.model.Attachment();
        member.setPath("Ann");
        ChatInfo info = new ChatInfo();
        info.setName("fam-9");
        info.setSort(1);
        // The family's url is Old, and its one member has the path Ann, the text shown under that
        // member.
        info.setUrl("Old");
        info.setItems(new java.util.ArrayList<>(java.util.Collections.singletonList(member)));
        FamilySetupActivity activity = Robolectric.buildActivity(FamilySetupActivity.class,
                intent(FamilySetupActivity.class).putExtra("INTENT_DATA", info)).setup().get();
        ScreenTestSupport.allowNextStart();
        activity.findViewById(R.id.nameLayout).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        // The edit screen's result comes back as RESULT_OK with RESULT_EDIT_INFO New. The new name
        // must land in the activity's own nameView, while the member's nameView, the same id
        // inside memberImageLayout, keeps Ann.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("RESULT_EDIT_INFO", "New"));
        LinearLayout members = activity.findViewById(R.id.memberImageLayout);
        assertEquals("Ann", ((TextView) members.getChildAt(0).findViewById(R.id.nameView)).getText().toString());
        assertEquals("New", ((TextView) activity.findViewById(R.id.nameView)).getText().toString());
    }

    @Test
    public void shareSongRowOpensTheSongPicker() {
        FamilyShareActivity activity = Robolectric.buildActivity(FamilyShareActivity.class,
                intent(FamilyShareActivity.class).putExtra("share_id", "7")).setup().get();
        activity.findViewById(R.id.songLayout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FamilyAddSongActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void qrCodeOfOwnFamilyShowsTheFamilyAvatarAndLevel() {
        QRCodeActivity activity = Robolectric.buildActivity(QRCodeActivity.class,
                intent(QRCodeActivity.class).putExtra("type", 0).putExtra("isSelf", true)
                        .putExtra("familyId", "7").putExtra("shareUrl", "http://qr.example/7")
                        .putExtra("familyName", "Singers").putExtra("familyLv", "5")).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.familyHead_iv).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.userHead_iv).getVisibility());
        // With type 0 and isSelf true, the family avatar shows in place of the user's, and the
        // name and level read "Singers Lv.5".
        assertEquals("Singers Lv.5", ((TextView) activity.findViewById(R.id.familyNameAndLv_tv)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tips_tv)).getText().toString().contains("我的家族"));
    }

    @Test
    public void popularizeDialogShowsTheRunningPromotionWithItsCountdown() {
        android.app.Activity family = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The state gets version 1, status 1, a total duration of 3600 and the promotion text as
        // its token. With these, the dialog is expected to show the countdown, the second button
        // and the promote-again label.
        app.data.model.SessionState state = new app.data.model.SessionState();
        state.setVersion(1);
        state.setStatus(1);
        state.setTotalDuration(3600L);
        state.setToken("Our family sings tonight");
        // The listener's three callbacks are left empty, since only the shown dialog is read.
        new popularize.PopularizeDialog(family, state, new popularize.PopularizeListener() {
            public void onPopularizeLater(boolean isPopularize) { }
            public void onPopularizeAgain(boolean isPopularizing) { }
            public void onTimedPopularizeClick() { }
        }).show();

        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Our family sings tonight", ((TextView) dialog.findViewById(R.id.popularize_content)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.popularize_countdown).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.popularize_btn_2).getVisibility());
        assertEquals(family.getString(R.string.family_popularize_again_btn),
                ((TextView) dialog.findViewById(R.id.popularize_btn_1)).getText().toString());
    }

    @Test
    public void allFamiliesShowOwnFamilyAndTheHotList() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // One reply serves both the hot list and the header: a holds the rows, c is the user's
            // own family name and e its level.
            server.enqueue(new MockResponse().setBody("{\"o\":0,\"a\":[{\"a1\":\"1\",\"a3\":\"Rockers\",\"a4\":\"5\"},"
                    + "{\"a1\":\"2\",\"a3\":\"Rollers\",\"a4\":\"2\",\"a5\":8}],\"b\":\"9\",\"c\":\"Mine\",\"e\":\"3\",\"f\":30}"));
            FamilyAllActivity activity = Robolectric.buildActivity(FamilyAllActivity.class).setup().get();
            View header = ReflectionHelpers.getField(activity, "headerView");
            TextView mine = header.findViewById(R.id.userNameView);
            ScreenTestSupport.until(() -> mine.getText().length() > 0);
            // No timeout is given, since the wait above already saw the reply applied.
            assertEquals("/api/v4/GetHotFamilyList", server.takeRequest().getPath());
            assertEquals("Mine", mine.getText().toString());
            // level, then the member count ("f", and "a5" on a row) in people
            assertEquals("Lv.3   30人", ((TextView) header.findViewById(R.id.levView)).getText().toString());
            // adapter is a private field of the activity, read by reflection so its rows can be
            // checked directly.
            FamilyListAdapter rows = ReflectionHelpers.getField(activity, "adapter");
            StickyListHeadersListView list = activity.findViewById(R.id.listView);
            assertEquals(2, rows.getCount());
            View second = rows.getView(1, null, list.getWrappedList());
            assertEquals("Rollers", ((TextView) second.findViewById(R.id.userNameView)).getText().toString());
            assertEquals("Lv.2   8人", ((TextView) second.findViewById(R.id.levView)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void allFamiliesRecommendedTabShowsTheRecommendedFamiliesOfTheReply() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen, "/api/v4/GetRecommendFamilyList", "{\"o\":0,\"a\":[{\"a1\":\"4\",\"a3\":\"Singers\",\"a4\":\"2\"},"
                + "{\"a1\":\"5\",\"a3\":\"Dancers\",\"a4\":\"1\"}]}", "/api/v4/GetHotFamilyList", "{\"o\":0,\"a\":[{\"a1\":\"9\",\"a3\":\"Hot\"}]}");
        try {
            FamilyAllActivity activity = Robolectric.buildActivity(FamilyAllActivity.class).setup().get();
            // The hot list loads first with one row. Waiting for it keeps the tab switch from
            // racing that first load.
            ScreenTestSupport.until(() -> ReflectionHelpers.getField(activity, "adapter") != null
                    && ((FamilyListAdapter) ReflectionHelpers.getField(activity, "adapter")).getCount() == 1);
            FamilyListAdapter rows = ReflectionHelpers.getField(activity, "adapter");
            // Tab 2 is the recommended tab. The same adapter then holds the two recommended
            // families.
            activity.onTabClick(2);
            ScreenTestSupport.until(() -> rows.getCount() == 2);
            // The request packs user 1001 and page 1.
            java.nio.ByteBuffer asked = packed(seen, "/api/v4/GetRecommendFamilyList");
            assertEquals(1001, asked.getInt());
            assertEquals(1, asked.getInt());
            StickyListHeadersListView list = activity.findViewById(R.id.listView);
            assertEquals("Singers", ((TextView) rows.getView(0, null, list.getWrappedList()).findViewById(R.id.userNameView)).getText().toString());
            assertEquals("Dancers", ((TextView) rows.getView(1, null, list.getWrappedList()).findViewById(R.id.userNameView)).getText().toString());
        } finally {
            // The file at CacheKeys' family-recommend path is deleted, so nothing written here
            // reaches the next test.
            new java.io.File(app.util2.CacheKeys.AccountInfo.getFamilyRecommendPath()).delete();
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void creatingAFamilyWithoutEnoughGoldOffersTheDiamondWay() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // CreateFamily answers with o 3 and a message, after which the diamond offer is expected.
        ServerStandIn.answerByPath(server, seen, "/api/v4/CreateFamily", "{\"o\":3,\"a\":\"Not enough gold\"}",
                "/api/v4/GetHotFamilyList", "{\"o\":0,\"a\":[{\"a1\":\"9\",\"a3\":\"Hot\"}]}");
        try {
            FamilyAllActivity activity = Robolectric.buildActivity(FamilyAllActivity.class).setup().get();
            View create = activity.findViewById(R.id.topRightLayout);
            ScreenTestSupport.until(() -> create.getVisibility() == View.VISIBLE);
            create.performClick();
            // btn_pos confirms creation in the dialog that the create control opened.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            ScreenTestSupport.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null && activity.getString(R.string.family_create_of_diamond)
                    .contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText()));
            assertEquals(activity.getString(R.string.family_create_of_diamond),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
            java.nio.ByteBuffer sent = packed(seen, "/api/v4/CreateFamily");
            // Only the last 8 bytes are read: user 1001 and then 1, after whatever fields come
            // before them.
            sent.position(sent.limit() - 8);
            assertEquals(1001, sent.getInt());
            assertEquals(1, sent.getInt());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void allFamiliesRankTabShowsTheRankedFamiliesOfTheReply() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        // The rank reply goes to its exact path, and every other request gets the one-row hot
        // list, whose count of 1 marks the first load.
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/api/v4/GetFamilyRankList")) {
                    return new MockResponse().setBody("{\"o\":0,\"a\":[{\"a1\":\"1\",\"a3\":\"Rockers\",\"a4\":\"5\",\"a6\":\"1\"},"
                            + "{\"a1\":\"2\",\"a3\":\"Rollers\",\"a4\":\"3\",\"a6\":\"2\"}]}");
                }
                return new MockResponse().setBody("{\"o\":0,\"a\":[{\"a1\":\"9\",\"a3\":\"Hot\",\"a4\":\"1\"}]}");
            }
        });
        try {
            FamilyAllActivity activity = Robolectric.buildActivity(FamilyAllActivity.class).setup().get();
            ScreenTestSupport.until(() -> ReflectionHelpers.getField(activity, "adapter") != null
                    && ((FamilyListAdapter) ReflectionHelpers.getField(activity, "adapter")).getCount() == 1);
            FamilyListAdapter rows = ReflectionHelpers.getField(activity, "adapter");
            // Tab 3 is the rank tab; each row shows its a6 as the rank.
            activity.onTabClick(3);
            ScreenTestSupport.until(() -> rows.getCount() == 2);
            StickyListHeadersListView list = activity.findViewById(R.id.listView);
            View first = rows.getView(0, null, list.getWrappedList());
            assertEquals("Rockers", ((TextView) first.findViewById(R.id.userNameView)).getText().toString());
            assertEquals("1", ((TextView) first.findViewById(R.id.rankView)).getText().toString());
            assertEquals("Rollers", ((TextView) rows.getView(1, null, list.getWrappedList())
                    .findViewById(R.id.userNameView)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /** A member removed from the family gets the server's reason on opening it, with a quit option; quitting sends the family and the user and leaves the page. */
    @Test
    public void aRemovedMemberQuitsTheFamilyFromTheReasonShownOnOpening() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        try {
            // GetFamilyInfo fails with o 1, an error text and ak 1. The page is then expected to
            // show an OptionDialog with the text and a quit option.
            ServerStandIn.answerByPath(server, seen, "/api/v4/GetFamilyInfo", "{\"o\":1,\"error\":\"You were removed\",\"ak\":1}",
                    "/api/v4/QuitFamily", "{\"o\":0}");
            opened = Robolectric.buildActivity(FamilyInfoActivity.class, intent(FamilyInfoActivity.class).putExtra("familyId", "7")).setup();
            ScreenTestSupport.until(() -> ShadowDialog.getLatestDialog() instanceof dialog.OptionDialog);
            View box = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            java.util.ArrayList<View> reason = new java.util.ArrayList<>(), quit = new java.util.ArrayList<>();
            // findViewsWithText searches the dialog's view tree for the reason and the quit text,
            // and the reason must appear exactly once.
            box.findViewsWithText(reason, "You were removed", View.FIND_VIEWS_WITH_TEXT);
            box.findViewsWithText(quit, "退出家族", View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, reason.size());
            // The quit option sends family 7 and user 1001, then the page finishes.
            quit.get(0).performClick();
            ScreenTestSupport.until(opened.get()::isFinishing);
            java.nio.ByteBuffer body = packed(seen, "/api/v4/QuitFamily");
            assertEquals(7, body.getInt());
            assertEquals(1001, body.getInt());
            assertTrue(opened.get().isFinishing());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /** A reason too long for the dialog's width wraps there and, taller than its box, scrolls, so the options stay on the screen. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aLongRemovalReasonScrollsAboveTheOptions() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        // Six copies of one long sentence give a reason far wider and taller than the dialog.
        String reason = "You were removed from the family by its owner after a vote of the members held this week, and you can no longer sing in its room. ".repeat(6).trim();
        try {
            ServerStandIn.answerByPath(server, new java.util.concurrent.CopyOnWriteArrayList<>(), "/api/v4/GetFamilyInfo",
                    "{\"o\":1,\"error\":\"" + reason + "\",\"ak\":1}");
            opened = Robolectric.buildActivity(FamilyInfoActivity.class, intent(FamilyInfoActivity.class).putExtra("familyId", "7")).setup();
            ScreenTestSupport.until(() -> ShadowDialog.getLatestDialog() instanceof dialog.OptionDialog);
            java.util.ArrayList<View> shown = new java.util.ArrayList<>();
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(shown, reason, View.FIND_VIEWS_WITH_TEXT);
            // The reason's view sits two levels below a ScrollView, so the text scrolls inside its
            // box.
            assertTrue(shown.get(0).getParent().getParent() instanceof android.widget.ScrollView);
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }
}
