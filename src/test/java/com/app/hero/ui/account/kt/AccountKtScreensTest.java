/*
 * Exercises the account screens under Robolectric: the phone display and hand-off, the account
 * safety screen and its page, the online devices list, and profile completion. Server-backed tests
 * start a local MockWebServer through ServerStandIn, route replies by request path, record what
 * was sent and read the request bodies back. Most of them seed the signed-in user through
 * AccountDbManager first. Each test that starts a server stops it in a finally block, and most
 * that seed a user also sign out there. Where a reply drives the screen, the test waits on
 * ScreenTestSupport.until for the view state it needs before asserting.
 */
package com.app.hero.ui.account.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.account.TalentSelectAreaProvinceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import app.device.online.OnlineDeviceAdapter;
import app.download2.AccountDbManager;

/**
 * Every test builds its screen with Robolectric.buildActivity and setup(), which runs create,
 * start and resume before anything is tapped or read.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountKtScreensTest {

    @Before
    public void forgetTheLastScreenStart() {
        // Runs before every test, ahead of each screen build. The delete-page test calls it again
        // on each pass of its loop.
        ScreenTestSupport.allowNextStart();
    }

    @Test
    public void phoneScreenShowsTheBoundNumberMasked() {
        // The phone and areaCode extras are what the screen formats into its number row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountPhoneActivity.class)
                .putExtra("phone", "13812345678").putExtra("areaCode", "86");
        AccountPhoneActivity activity = Robolectric.buildActivity(AccountPhoneActivity.class, intent).setup().get();

        // The shown form is a plus sign, the area code and a space, then the number. Its first
        // three and last four digits are kept and the four digits between them become asterisks,
        // so eleven digits show as 3 + 4 masked + 4.
        assertEquals("+86 138****5678", ((TextView) activity.findViewById(R.id.account_phone_tv)).getText().toString());
    }

    /** After a change of number the bind button hands the next screen the new number, not the one it was opened with. */
    @Test
    public void phoneScreenHandsOnTheChangedNumber() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountPhoneActivity.class)
                .putExtra("phone", "13812345678").putExtra("areaCode", "86");
        // The controller is kept, not just the activity, so the finally block can destroy the
        // screen even when an assertion fails.
        org.robolectric.android.controller.ActivityController<AccountPhoneActivity> screen = Robolectric.buildActivity(AccountPhoneActivity.class, intent).setup();
        try {
            // The changed-number event is posted under this key with the area code first and the
            // number second in the Pair. The button's hand-off must reflect it.
            api.NotifyManager.getInstance().notifyKey("account_phone_changed_2", new kotlin.Pair<>("852", "61234567"));
            screen.get().findViewById(R.id.account_phone_set_btn).performClick();

            // getNextStartedActivity returns the intent the click started. Its extras must carry
            // the posted values, not the ones from the opening intent.
            Intent next = shadowOf(screen.get()).getNextStartedActivity();
            assertEquals("61234567", next.getStringExtra("phoneNum"));
            assertEquals("852", next.getStringExtra("areaCode"));
        } finally {
            screen.destroy();
        }
    }

    @Test
    public void safetyScreenLoadsTheAccountBehindALoadingDialog() {
        // No server or user is set up here. Idling the main looper after setup lets the screen's
        // posted work show its dialog.
        Robolectric.buildActivity(AccountSafeAndBindingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // ShadowDialog keeps the most recently created dialog, which must exist and still be
        // showing after the idle.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    /** As the settings open it: the signed-in user's account comes from the encrypted profile reply. */
    @Test
    public void safetyScreenShowsTheAccountOfTheProfileReply() throws Exception {
        // The reply carries a nickname, a user id, a phone number and defaultPass 1. The four rows
        // read back are nickname, id, phone and password, in that order.
        TextView[] rows = safetyScreen("{\"error_code\":0,\"user_id\":\"501\",\"nick_name\":\"Amy\",\"phoneNum\":\"13800000000\","
                + "\"defaultPass\":1,\"modify\":-1}", R.id.account_safe_nickname_tv, R.id.account_safe_id_tv,
                R.id.account_safe_phone_tv, R.id.account_safe_set_pwd_tv);
        assertEquals("Amy", rows[0].getText().toString());
        assertEquals("501", rows[1].getText().toString());
        // With a phone number in the reply, this phone row shows the bound label, not the number.
        assertEquals("已绑定", rows[2].getText().toString());
        // For this reply the password row offers to set a password, not to change one.
        assertEquals("设置密码", rows[3].getText().toString());
        // The rows come back after the screen is destroyed, so the activity is recovered from a
        // row's context to check the other views.
        android.app.Activity activity = (android.app.Activity) rows[0].getContext();
        assertEquals(android.view.View.INVISIBLE, activity.findViewById(R.id.account_safe_id_arrow).getVisibility());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.account_safe_find_pwd_layout).getVisibility());
    }

    /** An account to verify (accountState 1) with a bound login shows its bindings on the older page. */
    @Test
    public void safetyRowsShowWhatTheAccountReplySays() throws Exception {
        // The reply binds QQ (qqLogin "1" with a name) and has no WeChat fields, which is why the
        // third row is expected to be gone.
        TextView[] rows = safetyScreen("{\"error_code\":0,\"user_id\":\"501\",\"accountState\":1,\"areaCode\":\"86\","
                + "\"phoneNum\":\"13800000000\",\"qqLogin\":\"1\",\"qName\":\"qqfan\"}",
                R.id.phone_number_tv, R.id.qName_tv, R.id.weChatName_tv);
        // On this page the phone row shows the plain number, without the area code or the masking
        // used on the phone screen.
        assertEquals("13800000000", rows[0].getText().toString());
        assertEquals("qqfan", rows[1].getText().toString());
        assertEquals(android.view.View.GONE, rows[2].getVisibility());
    }

    /** Opens the safety screen signed in as 501, answers its profile request with the reply and hands back the given rows once the first shows text. */
    private static TextView[] safetyScreen(String reply, int... ids) throws Exception {
        // The user is saved before the screen is built, because the profile request must carry
        // this id.
        AccountDbManager.getInstance().saveAccountBasic("501", "Tester", "0");
        okhttp3.mockwebserver.MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        // A CopyOnWriteArrayList is used because the server adds requests from its own threads
        // while the test reads the list.
        java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Only the encrypted-profile path gets a reply, wrapped by ServerStandIn.encrypted because
        // the screen reads that path's reply as encrypted data.
        com.app.hero.ui.ServerStandIn.answerByPath(server, seen, "/api/v3/GetUserInfoForJsonEncryption", com.app.hero.ui.ServerStandIn.encrypted(reply));
        // The controller is built outside the try, so the finally block can tear it down even if
        // setup() itself throws.
        org.robolectric.android.controller.ActivityController<AccountSafeAndBindingActivity> screen = Robolectric.buildActivity(AccountSafeAndBindingActivity.class);
        try {
            AccountSafeAndBindingActivity activity = screen.setup().get();
            // The first id doubles as the ready signal. The wait ends once that view exists and
            // holds text, so callers must list first a row the reply fills.
            ScreenTestSupport.until(() -> activity.findViewById(ids[0]) != null && ((TextView) activity.findViewById(ids[0])).length() > 0);
            // The request body must be exactly the user_id form field with the id saved above.
            assertEquals("user_id=501", com.app.hero.ui.ServerStandIn.sent(com.app.hero.ui.ServerStandIn.first(seen, "/api/v3/GetUserInfoForJsonEncryption")));
            TextView[] rows = new TextView[ids.length];
            for (int i = 0; i < ids.length; i++) {
                rows[i] = activity.findViewById(ids[i]);
            }
            return rows;
        } finally {
            // The screen is torn down pause, stop, destroy. The returned views keep the text and
            // visibility they were given, which is all the callers read.
            screen.pause().stop().destroy();
            com.app.hero.ui.ServerStandIn.stop(server);
            // Signing out removes the saved account so the next test starts without a user.
            ScreenTestSupport.signOut();
        }
    }

    @Test
    public void safetyPageOpensTheServersDeleteOrCancelDeletePageForTheAccountsState() throws Exception {
        // The delete page addresses are expected on this server's address, since the assertion
        // resolves them with server.url.
        okhttp3.mockwebserver.MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        com.app.hero.ui.ServerStandIn.answerByPath(server, new java.util.concurrent.CopyOnWriteArrayList<>());
        org.robolectric.android.controller.ActivityController<AccountSafeAndBindingActivity> screen = Robolectric.buildActivity(AccountSafeAndBindingActivity.class);
        try {
            AccountSafeAndBindingActivity activity = screen.setup().get();
            // The page is created against the activity and added to its content view with
            // commitNow, so its views exist before setAccountInfo and the click.
            app.account.binding.AccountSafeFragment page = new app.account.binding.AccountSafeFragment(activity);
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            // Two passes are made. accountCancellationState 1 expects the delete_account index
            // page, and 2 expects its delete_process page.
            for (int state = 1; state <= 2; state++) {
                String reply = "{\"error_code\":0,\"user_id\":\"501\",\"qqLogin\":\"1\",\"accountCancellationState\":" + state + "}";
                // AccountApi parses the reply from its UTF-8 bytes and the result is set on the
                // page. Idling then applies any UI work that was posted.
                page.setAccountInfo(new api.AccountApi().parseUserInfo(reply.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
                shadowOf(Looper.getMainLooper()).idle();
                // Called on each pass, since each pass starts a web screen of its own.
                ScreenTestSupport.allowNextStart();
                page.getView().findViewById(R.id.account_cancellation_btn).performClick();
                // The started screen receives the page address in its key_url extra.
                assertEquals(server.url(state == 1 ? "/static/html/delete_account/index.html" : "/static/html/delete_account/delete_process.html").toString(),
                        shadowOf(activity).getNextStartedActivity().getStringExtra("key_url"));
            }
        } finally {
            screen.pause().stop().destroy();
            com.app.hero.ui.ServerStandIn.stop(server);
        }
    }

    @Test
    public void onlineDevicesListHoldsItsAdapterWithLoadMoreOff() {
        // A user is saved first so the screen has an account to list devices for. No server is
        // started, so only the list's setup is checked.
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        OnlineDeviceActivity activity = Robolectric.buildActivity(OnlineDeviceActivity.class).setup().get();

        RecyclerView list = activity.findViewById(R.id.online_device_recycler);
        assertTrue(list.getAdapter() instanceof OnlineDeviceAdapter);
        assertFalse(((SwipeToLoadLayout) activity.findViewById(R.id.online_device_swipe)).isLoadMoreEnabled());
    }

    @Test
    public void profileCompletionOpensTheAreaChoice() {
        RegisteredAddUserInfoActivity activity =
                Robolectric.buildActivity(RegisteredAddUserInfoActivity.class).setup().get();

        // The region row must open the province picker for a result, so the chosen area can come
        // back to this screen.
        activity.findViewById(R.id.perfect_account_region_layout).performClick();

        assertEquals(TalentSelectAreaProvinceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
    @Test
    public void onlineDevicesListTheRepliedLoginsAndTakeOneOffline() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1002", "Tester", "0");
        // Offline requests go into a blocking queue so the test can take the one sent after the
        // confirm tap.
        java.util.concurrent.LinkedBlockingQueue<okhttp3.mockwebserver.RecordedRequest> offline = new java.util.concurrent.LinkedBlockingQueue<>();
        okhttp3.mockwebserver.MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        // A dispatcher is set directly instead of answerByPath, so every path gets an answer. The
        // login list gets two devices, and any other path, the offline call included, gets o 0.
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public okhttp3.mockwebserver.MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                if (request.getPath().startsWith("/servlet/v3/GetRecentLoginList")) {
                    // The two entries have ids 11 and 12 in a1. Per the row assertions below, a5
                    // becomes the title, and a3 and a6 joined by a space become the intro line.
                    return new okhttp3.mockwebserver.MockResponse().setBody("{\"o\":0,\"a\":["
                            + "{\"a1\":11,\"a2\":4,\"a3\":\"Beijing\",\"a4\":1,\"a5\":\"iPad\",\"a6\":\"2026-12-01\"},"
                            + "{\"a1\":12,\"a2\":1,\"a3\":\"Shanghai\",\"a4\":0,\"a5\":\"Phone 15\",\"a6\":\"2026-12-10\"}]}");
                }
                if (request.getPath().startsWith("/servlet/v3/OfflineLineRecentLogin")) {
                    // The request is recorded and then falls through to the shared success reply.
                    offline.add(request);
                }
                return new okhttp3.mockwebserver.MockResponse().setBody("{\"o\":0}");
            }
        });
        try {
            OnlineDeviceActivity activity = Robolectric.buildActivity(OnlineDeviceActivity.class).setup().get();
            RecyclerView list = activity.findViewById(R.id.online_device_recycler);
            // The test waits for both replied entries to reach the adapter before binding a row.
            ScreenTestSupport.until(() -> list.getAdapter().getItemCount() == 2);
            // A row is built and bound by hand at position 1, the second entry, instead of being
            // read from the list's own laid-out children.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, 1);
            assertEquals("Phone 15", ((TextView) row.itemView.findViewById(R.id.online_device_title_tv)).getText().toString());
            assertEquals("Shanghai 2026-12-10", ((TextView) row.itemView.findViewById(R.id.online_device_intro_tv)).getText().toString());

            // Tapping offline on that row opens a confirm dialog, and its positive button is what
            // goes on to send the request.
            row.itemView.findViewById(R.id.online_device_offline_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            // The list drops to one entry once the offline call has been answered.
            ScreenTestSupport.until(() -> list.getAdapter().getItemCount() == 1);

            // The body names the second entry by its a1 value, 12. poll takes the first queued
            // offline request.
            assertEquals("id=12", com.app.hero.ui.ServerStandIn.sent(offline.poll()));
            assertEquals(1, list.getAdapter().getItemCount());
        } finally {
            com.app.hero.ui.ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
        }
    }

    /**
     * Reads the message of the most recent toast from its custom tips_msg view. It throws if no
     * toast has been shown, so the wait that uses it checks getLatestToast for null first.
     */
    private static String latestToast() {
        return ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString();
    }

    @Test
    public void safetyPageUnbindsThePhoneWithThePaySecretAndFallsBackToTheQqLogin() throws Exception {
        // This user is the signed-in account whose phone binding is removed.
        AccountDbManager.getInstance().saveAccountBasic("1003", "Kay", "0");
        java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        okhttp3.mockwebserver.MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        // GetPaySecret replies with a value that the unbind request must carry as verifyCode, and
        // DelUserBind reports success.
        com.app.hero.ui.ServerStandIn.answerByPath(server, seen, "/api/v4/GetPaySecret", "{\"o\":\"0\",\"a\":\"s5\"}",
                "/servlet/v3/DelUserBind", "{\"o\":\"0\"}");
        try {
            AccountSafeAndBindingActivity activity = Robolectric.buildActivity(AccountSafeAndBindingActivity.class).setup().get();
            app.account.binding.AccountSafeFragment page = new app.account.binding.AccountSafeFragment(activity);
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            // The reply binds both a phone and a QQ login, so QQ is what remains once the phone
            // goes.
            String reply = "{\"error_code\":0,\"user_id\":\"1003\",\"areaCode\":\"86\",\"phoneNum\":\"13800000003\",\"qqLogin\":\"1\",\"qName\":\"qqfan\"}";
            page.setAccountInfo(new api.AccountApi().parseUserInfo(reply.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
            shadowOf(Looper.getMainLooper()).idle();

            // Tapping the bound phone row asks for confirmation first, with a prompt asking
            // whether to cancel the phone binding.
            page.getView().findViewById(R.id.telePhone_rel).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertEquals("确定要注销手机号绑定吗？", ((TextView) confirm.findViewById(R.id.exit_back_tips)).getText().toString());
            // The wait ends on the toast saying the unbind succeeded.
            confirm.findViewById(R.id.ensure_exit_record_btn).performClick();
            ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null && "解绑成功".equals(latestToast()));

            // The unbind body carries type=6 for the phone and the value GetPaySecret returned as
            // verifyCode, so the secret request has to be answered before the unbind is sent.
            assertEquals("userId=1003&type=6&verifyCode=s5",
                    com.app.hero.ui.ServerStandIn.sent(com.app.hero.ui.ServerStandIn.first(seen, "/servlet/v3/DelUserBind")));
            assertEquals("解绑成功", latestToast());
            // The saved connection for the user ends with account type "1", the QQ login this
            // test's name expects as the fallback.
            assertEquals("1", AccountDbManager.getInstance().findConnection("1003").accountType);
        } finally {
            com.app.hero.ui.ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
        }
    }

    /** Tapped before the account info has come, the change-password row asks for a binding instead of failing. */
    @Test
    public void safetyPageChangePasswordWithoutTheAccountInfoAsksForABinding() throws Exception {
        // No account info is ever set on the page before the tap.
        okhttp3.mockwebserver.MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        com.app.hero.ui.ServerStandIn.answerByPath(server, new java.util.concurrent.CopyOnWriteArrayList<>());
        org.robolectric.android.controller.ActivityController<AccountSafeAndBindingActivity> screen = Robolectric.buildActivity(AccountSafeAndBindingActivity.class);
        try {
            AccountSafeAndBindingActivity activity = screen.setup().get();
            app.account.binding.AccountSafeFragment page = new app.account.binding.AccountSafeFragment(activity);
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

            // With no account info, the tap must show the toast asking the user to bind a mail, a
            // phone or their own ID, without throwing.
            page.getView().findViewById(R.id.edit_pwd_rel).performClick();

            assertEquals("绑定邮箱或手机号或拥有专属ID才可修改密码哦！", latestToast());
        } finally {
            screen.pause().stop().destroy();
            com.app.hero.ui.ServerStandIn.stop(server);
        }
    }

    /** A bound mail is stored as the login with the password saved at sign-in, a password holding a bar too. */
    @Test
    public void safetyPageStoresTheBoundMailWithTheSavedPasswordThatHoldsABar() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1005", "Amy", "0");
        // The saved bind info holds a password containing a bar, and the page must copy it whole
        // into the connection record.
        new app.cache.UserInfoStore().save(new app.live.model.AccountBindInfo("1005", "amy@mail.example", "pw|1"));
        okhttp3.mockwebserver.MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        com.app.hero.ui.ServerStandIn.answerByPath(server, new java.util.concurrent.CopyOnWriteArrayList<>());
        try {
            AccountSafeAndBindingActivity activity = Robolectric.buildActivity(AccountSafeAndBindingActivity.class).setup().get();
            app.account.binding.AccountSafeFragment page = new app.account.binding.AccountSafeFragment(activity);
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            // Only userId and email are set, so the password has to come from the saved bind info
            // and not from this object.
            app.emoji.bean.AccountInfo2 info = new app.emoji.bean.AccountInfo2();
            info.userId = "1005";
            info.email = "amy@mail.example";
            page.setAccountInfo(info);
            shadowOf(Looper.getMainLooper()).idle();

            // The mail becomes the connection's account, and the password comes back with the bar
            // and everything after it intact.
            assertEquals("amy@mail.example", AccountDbManager.getInstance().findConnection("1005").account);
            assertEquals("pw|1", AccountDbManager.getInstance().findConnection("1005").password);
        } finally {
            com.app.hero.ui.ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
        }
    }

    @Test
    public void profileCompletionSendsTheNewNameAndSexAndCloses() throws Exception {
        // The stored profile gives the screen its starting nickname and the province that is sent
        // back later.
        app.emoji.bean.AccountInfo2 user = new app.emoji.bean.AccountInfo2();
        user.userId = "1004";
        user.nickName = "Newbie";
        user.province = "Hebei";
        user.city = "Tangshan";
        AccountDbManager.getInstance().saveUserInfo(user);
        // Marks this user as current so the completion screen loads it.
        AccountDbManager.getInstance().setCurrentUserId("1004");
        java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        okhttp3.mockwebserver.MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        // The profile fetch returns the server's copy with gender 0 and intro hi. That lets the
        // test tell which stored fields come from the edit and which from the reply.
        com.app.hero.ui.ServerStandIn.answerByPath(server, seen, "/api/v4/UpdateBindUserInfo", "{\"o\":\"0\"}", "/api/v3/GetUserInfoForJsonEncryption",
                com.app.hero.ui.ServerStandIn.encrypted("{\"error_code\":0,\"user_id\":\"1004\",\"nick_name\":\"Newbie\",\"gender\":\"0\",\"intro\":\"hi\"}"));
        try {
            RegisteredAddUserInfoActivity activity = Robolectric.buildActivity(RegisteredAddUserInfoActivity.class).setup().get();
            assertEquals("Newbie", ((TextView) activity.findViewById(R.id.perfect_account_nickname_et)).getText().toString());
            ((TextView) activity.findViewById(R.id.perfect_account_nickname_et)).setText("Kaylee");
            // Choosing the female option is what puts 1 into the sex field checked below.
            activity.findViewById(R.id.perfect_account_gender_f).performClick();
            activity.findViewById(R.id.perfect_account_submit_btn).performClick();
            // The wait ends when the screen finishes after a successful submit.
            ScreenTestSupport.until(activity::isFinishing);

            // The update body is binary and read little-endian. The user id is at offset 0, the
            // name's byte length at 4 and the name bytes from 8, followed by an int at 14 and the
            // province text from 22.
            java.nio.ByteBuffer body = java.nio.ByteBuffer.wrap(com.app.hero.ui.ServerStandIn.sentBytes(
                    com.app.hero.ui.ServerStandIn.first(seen, "/api/v4/UpdateBindUserInfo"))).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            assertEquals(1004, body.getInt(0));
            assertEquals(6, body.getInt(4));
            // A 6-byte name runs from offset 8 to 13, so the int that follows it starts at 14 = 8
            // + 6.
            assertEquals("Kaylee", new String(body.array(), 8, 6, java.nio.charset.StandardCharsets.UTF_8));
            assertEquals(1, body.getInt(14));
            assertEquals("Hebei", new String(body.array(), 22, 5, java.nio.charset.StandardCharsets.UTF_8));
            assertEquals("补充资料成功！", latestToast());
            // the server's copy of the profile (its reply) is stored with the new name and sex over it
            assertEquals("user_id=1004", com.app.hero.ui.ServerStandIn.sent(com.app.hero.ui.ServerStandIn.first(seen, "/api/v3/GetUserInfoForJsonEncryption")));
            // Nickname and sex come from the edit, while intro comes from the fetched reply, so
            // the stored record merges both.
            assertEquals("Kaylee", AccountDbManager.getInstance().findUserInfo("1004").nickName);
            assertEquals("1", AccountDbManager.getInstance().findUserInfo("1004").sex);
            assertEquals("hi", AccountDbManager.getInstance().findUserInfo("1004").intro);
        } finally {
            com.app.hero.ui.ServerStandIn.stop(server);
            AccountDbManager.getInstance().removeUser("1004");
            ScreenTestSupport.signOut();
        }
    }
}
