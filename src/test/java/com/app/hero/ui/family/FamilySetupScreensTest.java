/*
 * Drives FamilyRoomSetupActivity, its blacklist screen FamilyBackListActivity and
 * FamilySetupActivity under Robolectric. The tests check which screen a tap starts, which extras
 * it carries, what request reaches a MockWebServer, and how switches, labels and menus change.
 * Setup screens get a RoomDetail or ChatInfo under the "INTENT_DATA" extra, and the blacklist
 * screen takes the family key as "familyId". The first test shows the RoomDetail key becoming that
 * extra, and the second shows the extra reaching the blacklist request path. Tests that set the
 * current user id or start a server undo both in finally blocks, so later tests begin without
 * them.
 */
package com.app.hero.ui.family;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.download2.AccountDbManager;
import app.gift2.RoomDetail;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The family room's settings and the blacklist it opens. */
@RunWith(RobolectricTestRunner.class)
public class FamilySetupScreensTest {

    @Before
    public void allowStart() {
        ScreenTestSupport.allowNextStart();
    }

    @Test
    public void setupOpensTheFamilysBlacklist() {
        // Only key and scrollDirection are filled in. The key is the value the blacklist tap must
        // forward, so "fam-3" is expected back as the familyId extra.
        RoomDetail family = new RoomDetail();
        family.key = "fam-3";
        family.scrollDirection = 1;
        // setup() takes the activity through create, start and resume, so the views are inflated
        // and their click listeners set before the tap.
        Activity activity = Robolectric.buildActivity(FamilyRoomSetupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FamilyRoomSetupActivity.class)
                        .putExtra("INTENT_DATA", family)).setup().get();
        activity.findViewById(R.id.blackListLayout).performClick();
        // Robolectric records the intent instead of launching anything, so the target class and
        // extras can be read from it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FamilyBackListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("fam-3", started.getStringExtra("familyId"));
    }

    @Test
    public void blacklistShowsTheRepliedMembersAndDropsOneOnRelease() throws Exception {
        MockWebServer server = ServerStandIn.start();
        // User id 42 is what the blacklist screen sends as userId in the page path and as adminId
        // in the release body.
        AccountDbManager.getInstance().setCurrentUserId("42");
        try {
            // A CopyOnWriteArrayList lets requests be added from the server's threads while the
            // test thread reads the list.
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            // The page reply holds two members, userId 5 and userId 6, and only the first carries
            // a pullBlackUserName. The release path is answered with o 0.
            ServerStandIn.answerByPath(server, seen, "/GetFamilyBlackList", "{\"o\":0,\"isNextPage\":0,\"a\":[{\"userId\":5,\"nickName\":\"Ann\","
                    + "\"pullBlackUserName\":\"Bob\",\"pullBlackTime\":\"05-01\"},{\"userId\":6,\"nickName\":\"Cid\",\"pullBlackTime\":\"05-02\"}]}",
                    "/DelFamilyBlack", "{\"o\":0}");
            Activity activity = Robolectric.buildActivity(FamilyBackListActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), FamilyBackListActivity.class)
                            .putExtra("familyId", "fam-3")).setup().get();
            RecyclerView list = activity.findViewById(R.id.mRecyclerView);
            // The reply lists two members yet the awaited count is three, so the adapter holds one
            // row besides the members. After the release below the count must drop to two.
            ScreenTestSupport.until(() -> list.getAdapter().getItemCount() == 3);
            // The page request carries the familyId extra, page 1 and the current user id 42.
            assertEquals("/GetFamilyBlackList?familyId=fam-3&page=1&userId=42", ServerStandIn.first(seen, "/GetFamilyBlackList").getPath());
            assertEquals("Ann", nameOnRow(list, 0));
            // Row 1 is the member with userId 6. The click reaches the listener the adapter set
            // while binding the detached row that row() builds.
            row(list, 1).findViewById(R.id.releaseBtn).performClick();
            ScreenTestSupport.until(() -> list.getAdapter().getItemCount() == 2);
            // The release body names the released member (6), the current user as adminId (42) and
            // the family. Row 0 still showing the first member confirms the other entry was the
            // one dropped.
            assertEquals("userId=6&adminId=42&familyId=fam-3", ServerStandIn.sent(ServerStandIn.first(seen, "/DelFamilyBlack")));
            assertEquals("Ann", nameOnRow(list, 0));
            // Once the release reply is handled, the progress layout must be hidden again.
            assertEquals(View.GONE, activity.findViewById(R.id.progressLayout).getVisibility());
        } finally {
            // Clearing the user id and stopping the server in finally keeps a failed assertion
            // from leaving user 42 or a running server to later tests.
            AccountDbManager.getInstance().setCurrentUserId(null);
            ServerStandIn.stop(server);
        }
    }

    /**
     * Builds and binds a fresh holder for the position instead of reading laid-out children, so a
     * row can be read or clicked whether or not the RecyclerView has laid it out. The unchecked
     * cast is needed because getAdapter returns a wildcard-typed adapter.
     */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Reads nameTv from a freshly bound row; the cast requires nameTv to be a TextView.
     */
    private static String nameOnRow(RecyclerView list, int position) {
        return ((android.widget.TextView) row(list, position).findViewById(R.id.nameTv)).getText().toString();
    }

    @Test
    public void setupSendsTheChangedHonourSwitchAndHandsTheFamilyBack() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // One queued reply with o 0 answers the single update request that takeRequest reads
            // back below.
            server.enqueue(new MockResponse().setBody("{\"o\":0}"));
            RoomDetail family = new RoomDetail();
            family.key = "3";
            family.scrollDirection = 1;
            Activity activity = Robolectric.buildActivity(FamilyRoomSetupActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), FamilyRoomSetupActivity.class)
                            .putExtra("INTENT_DATA", family)).setup().get();
            // Exactly one tap on the honour switch moves it away from the state the screen opened
            // with, and that change is what the update has to send.
            activity.findViewById(R.id.honourSetBtn).performClick();
            // topRightLayout submits, and the result intent is read only after isFinishing turns
            // true.
            activity.findViewById(R.id.topRightLayout).performClick();
            ScreenTestSupport.until(activity::isFinishing);
            // takeRequest returns null after five seconds without a request, which would fail here
            // with a NullPointerException instead of an assertion message.
            assertEquals("/api/v4/UpdateFamilyInfo", server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS).getPath());
            Intent result = org.robolectric.Shadows.shadowOf(activity).getResultIntent();
            // The RoomDetail handed back under INTENT_RESULT_DATA must have loading set to true
            // after the single honour tap.
            assertEquals(true, ((RoomDetail) result.getSerializableExtra("INTENT_RESULT_DATA")).loading);
        } finally {
            ServerStandIn.stop(server);
        }
    }

    // Switches with their words: each on/off switch stands in one row with the label that says what it switches.

    /** A family admin's password switch says so beside it, and a tap still turns the password off and hides its row. */
    @Test
    public void familySetupPasswordSwitchSaysWhatItSwitches() {
        // This ChatInfo is handed to the screen under INTENT_DATA. After one tap the password
        // switch must show the off art and its layout must be hidden.
        app.data.model.ChatInfo info = new app.data.model.ChatInfo();
        info.setName("7");
        info.setSort(1);
        info.setEnabled(true);
        org.robolectric.android.controller.ActivityController<FamilySetupActivity> screen = Robolectric.buildActivity(FamilySetupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FamilySetupActivity.class).putExtra("INTENT_DATA", info)).setup();
        FamilySetupActivity activity = screen.get();
        // Idling the main looper runs work posted during setup before the label and switch art are
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.require_password), ScreenTestSupport.wordsBesideSwitch(activity.findViewById(R.id.passwordSetBtn)));
        activity.findViewById(R.id.passwordSetBtn).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.passwordLayout).getVisibility());
        assertEquals(R.drawable.online_player_off, art(activity.findViewById(R.id.passwordSetBtn)));
        // Destroying the controller runs the activity through onDestroy before the test ends.
        screen.destroy();
    }

    /** The family room's password, honour and lead-singing switches each say what they switch, and a tap still flips each one. */
    @Test
    public void familyRoomSetupSwitchesSayWhatTheySwitch() {
        org.robolectric.android.controller.ActivityController<FamilyRoomSetupActivity> screen = openRoomSetup();
        FamilyRoomSetupActivity activity = screen.get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // switches and words are parallel arrays: index i pairs a switch id with the string id of
        // the label that must stand beside it.
        int[] switches = {R.id.passwordSetBtn, R.id.honourSetBtn, R.id.publicGuideAuthArrowView};
        int[] words = {R.string.require_password, R.string.allow_honors, R.string.anyone_can_lead_singing};
        for (int i = 0; i < switches.length; i++) {
            View toggle = activity.findViewById(switches[i]);
            assertEquals(activity.getString(words[i]), ScreenTestSupport.wordsBesideSwitch(toggle));
            int before = art(toggle);
            toggle.performClick();
            // The expected art is the opposite of what the switch showed before the tap. A switch
            // drawn with online_player_on must then show online_player_off, and any other starting
            // art must become online_player_on.
            assertEquals(before == R.drawable.online_player_on ? R.drawable.online_player_off : R.drawable.online_player_on, art(toggle));
        }
        // In FamilySetupActivity a password tap hides passwordLayout, but here the layout stays
        // visible after the password switch has been tapped once.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.passwordLayout).getVisibility());
        screen.destroy();
    }

    /**
     * Returns the resource id that the ImageView's current drawable was loaded from, read through
     * Robolectric's drawable shadow. A switch that is not an ImageView fails the cast.
     */
    private static int art(View toggle) {
        return shadowOf(((android.widget.ImageView) toggle).getDrawable()).getCreatedFromResId();
    }

    // The family room's menus: each opens with the entries that the code reads, and its last entry does its job.

    private static org.robolectric.android.controller.ActivityController<FamilyRoomSetupActivity> openRoomSetup() {
        // Shared opener for the room setup tests, using the same key and scrollDirection as the
        // honour test. It returns the controller so each test can destroy the activity itself.
        RoomDetail family = new RoomDetail();
        family.key = "3";
        family.scrollDirection = 1;
        return Robolectric.buildActivity(FamilyRoomSetupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FamilyRoomSetupActivity.class).putExtra("INTENT_DATA", family)).setup();
    }

    @Test
    public void setupSongPermissionMenuShowsTheThirdEntryOnItsRow() {
        org.robolectric.android.controller.ActivityController<FamilyRoomSetupActivity> setup = openRoomSetup();
        Activity activity = setup.get();
        activity.findViewById(R.id.authLayout).performClick();
        // The authLayout tap must offer exactly these three entries in this order, as
        // FamilyScreensTest.menuEntries reads them.
        assertEquals(java.util.Arrays.asList("Only the creator adds songs", "The creator and managers add songs", "Every member adds songs"), FamilyScreensTest.menuEntries());
        FamilyScreensTest.tapLastEntry();
        // Picking the last entry writes that entry's own text into authTextView.
        assertEquals("Every member adds songs", ((android.widget.TextView) activity.findViewById(R.id.authTextView)).getText().toString());
        setup.destroy();
    }

    @Test
    public void setupServerMenuAsksBeforeSwitchingToTheSecondServer() {
        org.robolectric.android.controller.ActivityController<FamilyRoomSetupActivity> setup = openRoomSetup();
        Activity activity = setup.get();
        activity.findViewById(R.id.serverSetLayout).performClick();
        assertEquals(java.util.Arrays.asList("Server 1", "Server 2"), FamilyScreensTest.menuEntries());
        FamilyScreensTest.tapLastEntry();
        // Choosing Server 2 does not switch at once: a dialog comes up whose txt_msg shows
        // family_setver_set_tip3.
        assertEquals(activity.getString(R.string.family_setver_set_tip3), ((android.widget.TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(R.id.txt_msg)).getText().toString());
        setup.destroy();
    }
}
