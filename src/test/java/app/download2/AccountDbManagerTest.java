package app.download2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.app.hero.ui.context.HeroApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.emoji.bean.AccountInfo;
import app.emoji.bean.AccountInfo2;
import app.util2.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class AccountDbManagerTest {

    private AccountDbManager manager;

    @Before
    public void setUp() {
        HeroApplication.getInstance().servicesEnabled = true;
        AccountDbManager.clearInstance();
        manager = AccountDbManager.getInstance();
    }

    @After
    public void tearDown() {
        AccountDbManager.clearInstance();
    }

    /** Saving a profile stores it by login id, a second save updates that row, and the saved user becomes current. */
    @Test
    public void saveUserInfoUpsertsAndSwitchesToTheUser() {
        AccountInfo2 info = new AccountInfo2();
        info.userId = "u1";
        info.nickName = "first";
        info.headUrl = "h.png";
        info.fansCount = 5;
        info.ksongGroup = "g";
        manager.saveUserInfo(info);
        info.nickName = "second";
        manager.saveUserInfo(info);

        AccountInfo2 found = manager.findUserInfo("u1");
        assertEquals("second", found.nickName);
        assertEquals("h.png", found.headUrl);
        assertEquals(5, found.fansCount);
        assertEquals("g", found.ksongGroup);
        assertEquals(1, manager.getAllUserInfos().size());
        assertEquals("u1", manager.getCurrentUserId());
        assertEquals("second", manager.getCurrentNickName());
        assertNull(manager.findUserInfo("other"));
    }

    /** Removing a user deletes the profile row and the login info keyed by that id; others stay. */
    @Test
    public void removeUserDeletesOnlyThatAccount() {
        manager.saveAccountBasic("u1", "one", "1");
        manager.saveAccountBasic("u2", "two", "0");
        manager.saveFbQqLogin("u1", "token");
        manager.removeUser("u1");

        assertFalse(manager.hasStoredAccount("u1"));
        assertFalse(manager.hasFbQqLogin("u1"));
        assertTrue(manager.hasStoredAccount("u2"));
        assertEquals("two", manager.getNickName("u2"));
    }

    /** Login names are stored once, searched by prefix, and an '@' adds the matching mail domains. */
    @Test
    public void loginNamesAreKeptOnceAndSuggestedByPrefix() {
        manager.saveLoginName("alice");
        manager.saveLoginName("alice");
        manager.saveLoginName("bob");
        manager.saveLoginName("  ");

        ArrayList<String> names = manager.searchLoginNames("al");
        assertEquals(1, names.size());
        assertEquals("alice", names.get(0));
        assertTrue(manager.searchLoginNames("zz").isEmpty());
        assertNull(manager.searchLoginNames(" "));
        assertTrue(manager.searchLoginNames("bob@qq").contains("bob@qq.com"));
    }

    /** Protocol versions are kept per user and per table: an update replaces the stored value. */
    @Test
    public void protocolVersionIsStoredPerTypeAndUpdated() {
        manager.saveProtocolVersion("u1", 3, 1);
        assertEquals(3, manager.getProtocolVersion("u1", 1));
        assertEquals(0, manager.getProtocolVersion("u1", 0));
        manager.saveProtocolVersion("u1", 5, 1);
        assertEquals(5, manager.getProtocolVersion("u1", 1));
        manager.saveProtocolVersion("u1", 2, 0);
        assertEquals(2, manager.getProtocolVersion("u1", 0));
    }

    /** A newer version saved for one user leaves the other users' versions as they were. */
    @Test
    public void protocolVersionUpdateKeepsOtherUsersVersions() {
        manager.saveProtocolVersion("u1", 3, 1);
        manager.saveProtocolVersion("u2", 4, 1);
        manager.saveProtocolVersion("u1", 5, 1);
        assertEquals(5, manager.getProtocolVersion("u1", 1));
        assertEquals(4, manager.getProtocolVersion("u2", 1));
    }

    /** Activation is not needed only for the user saved with state "0". */
    @Test
    public void activationStateIsReadForTheSavedUserOnly() {
        assertTrue(manager.needsActivation("42"));
        manager.saveDefaultActivateState("42", "0");
        assertFalse(manager.needsActivation("42"));
        assertTrue(manager.needsActivation("7"));
        manager.saveDefaultActivateState("42", "1");
        assertTrue(manager.needsActivation("42"));
    }

    /** Switching to another user drops the previous user's head-dress setting; keeping the same user does not. */
    @Test
    public void switchingUserClearsThePreviousUsersState() {
        manager.setCurrentUserId("42");
        PrefsHelper.putStringPref("headDressManageUrl", "x");
        manager.setCurrentUserId("42");
        assertEquals("x", PrefsHelper.getStringPref("headDressManageUrl", null));
        manager.setCurrentUserId("43");
        assertNull(PrefsHelper.getStringPref("headDressManageUrl", null));
        assertEquals("43", manager.getCurrentUserId());
    }

    /** An exit state is recorded once per user and can be removed again. */
    @Test
    public void exitStateIsRecordedAndDeleted() {
        assertFalse(manager.hasExitState("u1"));
        manager.saveExitState("u1");
        manager.saveExitState("u1");
        assertTrue(manager.hasExitState("u1"));
        manager.deleteExitState("u1");
        assertFalse(manager.hasExitState("u1"));
    }

    /**
     * One connection row per user: a second save replaces it, the kg id is changed in place, and
     * the current user's login type is read from it.
     */
    @Test
    public void connectionIsKeptPerUserAndUpdatedInPlace() {
        manager.saveConnection("42", "{\"account\":\"a@b.c\",\"accountType\":\"3\"}");
        manager.saveConnection("42", "{\"account\":\"a@b.c\",\"accountType\":\"5\"}");
        manager.saveConnection("7", "{\"accountType\":\"1\"}");
        manager.updateConnectionExtra("42", "kg9");

        AccountInfo found = manager.findConnection("42");
        assertEquals("5", found.accountType);
        assertEquals("kg9", found.kgId);
        assertEquals("a@b.c", found.account);
        assertEquals(2, manager.getConnections().size());
        manager.setCurrentUserId("42");
        assertEquals("5", manager.getCurrentConnectionContent());
        manager.removeUser("7");
        assertNull(manager.findConnection("7"));
    }

    @Test
    public void aRepliedProfileKeepsItsGenderCountsAndGroupWhenStored() throws Exception {
        AccountInfo2 replied = new api.AccountApi().parseUserInfo(("{\"error_code\":0,\"user_id\":\"701\","
                + "\"gender\":\"1\",\"attention\":\"3\",\"fans\":\"5\",\"favorite\":\"7\",\"share\":\"9\","
                + "\"group\":\"Friends\"}").getBytes("UTF-8"));
        manager.saveUserInfo(replied);

        AccountInfo2 stored = manager.findUserInfo("701");
        assertEquals("1", stored.sex);
        assertEquals(3, stored.attentionCount);
        assertEquals(5, stored.fansCount);
        assertEquals(7, stored.favoriteCount);
        assertEquals(9, stored.shareCount);
        assertEquals("Friends", stored.ksongGroup);
    }
}
