/*
 * Drives the app's account screens under Robolectric. Each test starts a screen, taps its views,
 * and reads back the toasts, dialogs, started intents and stored accounts, along with the requests
 * a local MockWebServer received. Screens open either directly or with the exact intent their own
 * launcher or a previous screen built, so the extras match real use. Replies are chosen per
 * request path by the dispatchers that serverAnswering and serverAnsweringLogin install, and
 * recorded requests are read back in sending order through next and bodyOf. The AccountDbManager
 * store and several static flags outlive a test, so tests that change them clear or restore them
 * in finally blocks.
 */
package com.app.hero.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.R;
import com.app.hero.ui.ServerStandIn;
import com.app.hero.ui.SetupActivity;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.download2.AccountDbManager;
import app.emoji.bean.AccountInfo2;
import app.util2.AppUtils;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;


/**
 * All tests share one application, so the AccountDbManager store, the AppUtils statics, the
 * preference flags and the signed-in user carry over from test to test. That is why many tests
 * begin with clearAccounts and end with signOut, removeUser or a restored flag. It is also why
 * recentRow searches the rows by name instead of assuming a position.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * setup runs the full create, start, resume and visible sequence, so views and listeners
     * exist, and work started in onCreate has begun, before the test touches the screen.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Starts the screen with a bare explicit intent and no extras, so it takes whatever defaults
     * it uses when opened without arguments.
     */
    private static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Taps a view as a user does, long after the last screen start. */
    private static void tap(Activity activity, int id) {
        // allowNextStart is called before the click so that it covers the start the click causes.
        // Tests that call performClick directly, as countryListOpensItsSearch does, skip it.
        ScreenTestSupport.allowNextStart();
        activity.findViewById(id).performClick();
    }

    private static String nextScreen(Activity activity) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each start is
        // reported once. A null means nothing was started and fails here with a clear assertion
        // rather than a later NullPointerException.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next.getComponent().getClassName();
    }

    private static String latestToast() {
        // The app's toasts carry a custom view, so the message is read from its tips_msg TextView.
        // Before any toast is shown, getLatestToast returns null, which is why tests that wait for
        // a toast check for null first.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString();
    }

    /** Opens a screen through its own launcher, from a plain host, with the intent it builds. */
    private static Intent launchedBy(java.util.function.Consumer<Activity> launch) {
        // A plain Activity acts as the caller, so the captured intent holds only what the launcher
        // itself put in. The test then starts the real screen from that intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        launch.accept(host);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void mailLoginOpensFindPassword() {
        AccountMailOrIDLoginActivity activity = start(AccountMailOrIDLoginActivity.class);
        // The recovery link opens the password screen with a plain start, which shows up in the
        // login screen's own queue of started intents.
        tap(activity, R.id.find_pwd_or_acc_tv);
        assertEquals(FindPasswordActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void qqMergeOpensItsRecords() {
        AccountQQMergeActivity activity = start(AccountQQMergeActivity.class);
        // On the merge screen, the top-right bar action is the way to its records.
        tap(activity, R.id.topRightLayout);
        assertEquals(AccountQQMergeRecordActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void qqMergeRecordsWithoutAMergeShowTheEmptyText() {
        AccountQQMergeRecordActivity activity = start(AccountQQMergeRecordActivity.class);
        TextView error = activity.findViewById(R.id.tvError);
        // The records screen fills tvError once its lookup is done, which can be after setup
        // returns. The test therefore waits for any text before comparing it with the no-record
        // string.
        ScreenTestSupport.until(() -> error.getText().length() > 0);
        assertEquals(AppUtils.getStringRes(R.string.acc_qq_merge_no_record), error.getText().toString());
    }

    @Test
    public void agreementOfTheLocalSongsShowsItsTextAndLinksTheServersAgreementPage() throws Exception {
        // ServerStandIn.start gives the MockWebServer this test's requests reach. stop in finally
        // releases it even when an assertion fails.
        MockWebServer server = ServerStandIn.start();
        try {
            // The launcher's arguments pass through unchanged. A screen reached this way shows the
            // local-song agreement text and a visible back button.
            Intent intent = launchedBy(host -> AgreementModifyActivity.launch(host, "u1", 3, 1, 100));
            AgreementModifyActivity activity = start(AgreementModifyActivity.class, intent);
            TextView content = activity.findViewById(R.id.contentTv);
            assertEquals(AppUtils.getStringRes(R.string.local_song_agreement_content), content.getText().toString());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.topLeftLayout).getVisibility());

            android.text.Spanned text = (android.text.Spanned) content.getText();
            // The agreement text holds a ClickableSpan. Calling its onClick directly acts as a tap
            // on the linked words, which opens the in-app browser screen.
            text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(content);
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(com.app.hero.ui.webview.WebViewOfBrowseActivity.class.getName(), page.getComponent().getClassName());
            // The expected address is built from the MockWebServer's own url method, so the
            // browser must be handed the song_agreement.html path on that same server.
            assertEquals(server.url("/kuro/android/song_agreement.html").toString(), page.getStringExtra("key_url"));
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void emailBindingAsksForACodeOnlyForAWellFormedAddress() {
        BindingEmailActivity activity = start(BindingEmailActivity.class);
        EditText email = activity.findViewById(R.id.kuro_email_edit);
        View getCode = activity.findViewById(R.id.email_reget_verify_code_btn);
        // setText fires the screen's text watcher at once, so the listener state can be checked
        // right after each edit. Text that is not an address leaves the code button without a
        // listener, and a well-formed address gives it one.
        email.setText("not-a-mail");
        assertFalse(getCode.hasOnClickListeners());
        email.setText("kay@mail.example");
        assertTrue(getCode.hasOnClickListeners());
    }

    @Test
    public void phoneBindingOpensTheCountryListWhenItIsOn() {
        // showCountryList is a static switch shared with other tests. 1 turns the list on here,
        // and finally puts back 0, the value findPasswordKeepsTheAreaCodeWhileTheCountryListIsOff
        // relies on.
        AppUtils.showCountryList = 1;
        try {
            BindingTelephoneActivity activity = start(BindingTelephoneActivity.class);
            tap(activity, R.id.choose_area_btn);
            // The list is opened for a result with request code 111, so the binding screen can
            // take back the chosen area code, as
            // countryListShowsTheServersAreasAndHandsTheChosenCodeToPhoneBinding traces.
            assertEquals(111, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        } finally {
            AppUtils.showCountryList = 0;
        }
    }

    @Test
    public void countryListOpensItsSearch() {
        CountryListActivity activity = start(CountryListActivity.class);
        activity.findViewById(R.id.search_country_rel).performClick();
        // The search opens as a dialog rather than a new screen, so the check is on the latest
        // dialog shown.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void findPasswordKeepsTheAreaCodeWhileTheCountryListIsOff() {
        FindPasswordActivity activity = start(FindPasswordActivity.class);
        tap(activity, R.id.choose_area_btn);
        // With showCountryList at 0 the area button starts nothing, so the queue of started
        // intents stays empty.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginDialogOpensMailLoginOnceTheAgreementIsTicked() {
        LoginShowDialogActivity activity = start(LoginShowDialogActivity.class);
        // First tap with the agreement box unticked: the dialog only toasts the agreement hint and
        // starts nothing.
        tap(activity, R.id.mailboxBtn);
        assertEquals(AppUtils.getStringRes(R.string.agreement_show_tip), latestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((CheckBox) activity.findViewById(R.id.ensure_agreement_cb)).setChecked(true);
        // Second tap with the box ticked: the mail login opens, and its dst_activity_name extra
        // names the dialog screen itself, as fromLoginDialog also relies on.
        tap(activity, R.id.mailboxBtn);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountMailOrIDLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LoginShowDialogActivity.class.getName(), next.getStringExtra("dst_activity_name"));
    }

    @Test
    public void aStoredLoginIsRemovedFromItsRow() {
        app.emoji.bean.AccountInfo2 user = new app.emoji.bean.AccountInfo2();
        user.userId = "501";
        user.nickName = "amy";
        // Only the profile is saved here, with no connection. That is enough to get a row on the
        // recent-logins screen.
        app.download2.AccountDbManager.getInstance().saveUserInfo(user);
        RecentLoginStateActivity activity = start(RecentLoginStateActivity.class);
        recentRow(activity, "amy").findViewById(R.id.delete_account).performClick();
        // The delete can complete after the click returns, so the test waits until the store no
        // longer finds 501 before the final check.
        ScreenTestSupport.until(() -> app.download2.AccountDbManager.getInstance().findUserInfo("501") == null);

        assertNull(app.download2.AccountDbManager.getInstance().findUserInfo("501"));
    }

    /** The recent-logins row that shows name; row 0 is the spacer, and logins that other tests stored stay listed beside it. */
    private static View recentRow(RecentLoginStateActivity activity, String name) {
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.recent_account_list);
        androidx.recyclerview.widget.RecyclerView.Adapter rows = list.getAdapter();
        androidx.recyclerview.widget.RecyclerView.ViewHolder row = null;
        // The loop starts at 1 to pass over the spacer. Each row is created and bound by hand
        // through the adapter, so rows are found whether or not the list has laid them out.
        for (int i = 1; i < rows.getItemCount(); i++) {
            row = rows.createViewHolder(list, rows.getItemViewType(i));
            rows.bindViewHolder(row, i);
            // The loop stops at the first row whose user_name equals the name, and the view bound
            // last is returned.
            if (name.equals(((TextView) row.itemView.findViewById(R.id.user_name)).getText().toString())) {
                break;
            }
        }
        return row.itemView;
    }

    /** A tapped recent login whose device check passes (encrypted o=0) signs in with its stored mail and password; the screen says so and closes. */
    @Test
    public void aTappedRecentLoginPassesTheDeviceCheckAndSwitchesThroughItsLogin() throws Exception {
        // Every stored account is removed first, so the two stored below are the only ones and
        // earlier tests cannot change which account is current.
        clearAccounts();
        LinkedBlockingQueue<RecordedRequest> seen = new LinkedBlockingQueue<>();
        // The arguments are two path and reply pairs. The device check gets an encrypted o of 0,
        // and the login gets a reply whose a is user 771 and whose d is protocol version 4. Any
        // other request gets o of 0.
        MockWebServer server = serverAnswering(seen, "/servlet/v3/ValidateLoginDeviceEncryption", ServerStandIn.encrypted("{\"o\":0}"),
                "/api/v3/PrefectureLoginEncryption", "{\"o\":\"0\",\"a\":\"771\",\"b\":\"x\",\"c\":\"y\",\"d\":\"4\"}");
        org.robolectric.android.controller.ActivityController<RecentLoginStateActivity> screen = null;
        try {
            // Both accounts share the AMY_MAIL connection. 772 is stored last, so it is current
            // before the switch, and the tap on 771 has to change that.
            storeAccount("771", "mia", AMY_MAIL);
            storeAccount("772", "ned", AMY_MAIL);
            // Since stored accounts exist, LoginLauncher.start(false) opens the recent-logins
            // screen. The test builds that screen from the launcher's own intent.
            Intent opened = launchedBy(host -> new app.account.binding.LoginLauncher(host).start(false));
            assertEquals(RecentLoginStateActivity.class.getName(), opened.getComponent().getClassName());
            // The screen is kept as a controller so finally can destroy it even when an assertion
            // fails.
            screen = Robolectric.buildActivity(RecentLoginStateActivity.class, opened).setup();
            recentRow(screen.get(), "mia").findViewById(R.id.recent_account_cell).performClick();

            // The device check carries the tapped account's id and, as loginType, the accountType
            // of its stored connection: here 771 and 0|Email from AMY_MAIL. It is read before the
            // login request because next drops what it passes over.
            assertEquals("userId=771&loginType=0|Email", bodyOf(seen, "/servlet/v3/ValidateLoginDeviceEncryption"));
            String login = bodyOf(seen, "/api/v3/PrefectureLoginEncryption");
            // The login body must carry the mail address and password stored in the connection
            // JSON. Passing login as the message prints the body on failure.
            assertTrue(login, login.contains("amy@mail.example") && login.contains("pw1"));
            RecentLoginStateActivity activity = screen.get();
            ScreenTestSupport.until(activity::isFinishing);
            assertTrue(activity.isFinishing());
            assertEquals("登录成功", latestToast());
            assertEquals("771", AccountDbManager.getInstance().getCurrentUserId());
            // Worked number: the login reply's d of "4" is stored as the protocol version of 771
            // under type 0.
            assertEquals(4, AccountDbManager.getInstance().getProtocolVersion("771", 0));
        } finally {
            if (screen != null) screen.destroy();
            ServerStandIn.stop(server);
            clearAccounts();
            ScreenTestSupport.signOut();
        }
    }

    @Test
    public void recentLoginsFillTheirList() {
        RecentLoginStateActivity activity = start(RecentLoginStateActivity.class);
        // Only checks that the list got an adapter during setup, whatever rows it holds.
        assertNotNull(((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.recent_account_list)).getAdapter());
    }

    @Test
    public void supplyInfoSelectsAndClearsTheSex() {
        SupplyUserInfoActivity activity = start(SupplyUserInfoActivity.class);
        TextView female = activity.findViewById(R.id.female_tv);
        // The sex label toggles. The first click selects it and turns its text white, and the
        // second click clears it and turns it back to black.
        female.performClick();
        assertEquals(Color.WHITE, female.getCurrentTextColor());
        female.performClick();
        assertEquals(Color.BLACK, female.getCurrentTextColor());
    }

    @Test
    public void supplyInfoSendsTheProfileWithThePaySecretAndClosesOnSuccess() throws Exception {
        // saveAccountBasic makes 1001 the signed-in account whose id the requests carry. finally
        // clears the current id again.
        AccountDbManager.getInstance().saveAccountBasic("1001", "Guest", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            // Enqueued replies are served in arrival order: the first to the pay secret lookup,
            // the second to the profile request. The secret's a of s3 returns as verifyCode in the
            // profile body.
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"a\":\"s3\"}"));
            server.enqueue(new MockResponse().setBody("{\"o\":0}"));
            SupplyUserInfoActivity activity = start(SupplyUserInfoActivity.class);
            activity.findViewById(R.id.male_tv).performClick();
            ((EditText) activity.findViewById(R.id.nickName_et)).setText("Kaylee");
            ((EditText) activity.findViewById(R.id.pwd_et)).setText("abc123");
            tap(activity, R.id.topRightLayout);
            ScreenTestSupport.until(activity::isFinishing);

            // takeRequest waits up to five seconds and returns requests in arrival order. The
            // first must be the secret lookup, whose query ends with the signed-in user id 1001.
            String secret = server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS).getPath();
            assertTrue(secret, secret.startsWith("/api/v4/GetPaySecret?") && secret.endsWith("&user_id=1001"));
            RecordedRequest sent = server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS);
            assertEquals("/api/v4/PerfectUserInfo", sent.getPath());
            // Worked body: userId 1001 from the store, verifyCode s3 from the secret reply, the
            // typed nickname, sex=1 after the male tap, and the typed password, in that order.
            assertEquals("userId=1001&verifyCode=s3&nickname=Kaylee&sex=1&password=abc123", ServerStandIn.sent(sent));
            assertEquals("完善信息成功！", latestToast());
        } finally {
            AccountDbManager.getInstance().setCurrentUserId(null);
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void accountActivationOpensPhoneBinding() {
        TalentAccountActivateActivity activity = start(TalentAccountActivateActivity.class);
        tap(activity, R.id.telePhone_rel);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindingTelephoneActivity.class.getName(), next.getComponent().getClassName());
        // isShowPwd of 1 makes the binding screen show its password row, which
        // accountActivationByPhoneSendsTheNumberAndPasswordAndOpensTheProfileEditor checks.
        assertEquals(1, next.getIntExtra("isShowPwd", 0));
    }

    @Test
    public void editInfoShowsTheTitleAndTextItWasOpenedWith() {
        // The title and current text passed to startForEdit come back as the editor's title and
        // the field's starting text.
        Intent intent = launchedBy(host -> TalentEditInfoActivity.startForEdit(host, "hint", "Nickname", 10, "Kay", 5, 0, 0));
        TalentEditInfoActivity activity = start(TalentEditInfoActivity.class, intent);
        assertEquals("Nickname", ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
        assertEquals("Kay", ((EditText) activity.findViewById(R.id.etInfo)).getText().toString());
    }

    @Test
    public void familyNameEditSendsTheNewNameAndHandsItBackOnSuccess() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            server.enqueue(new MockResponse().setBody("{\"o\":0,\"b\":\"ok\"}"));
            // The last argument, "77", is the family id that leads the binary request body below.
            // "Old crew" is the text the field starts with.
            Intent intent = launchedBy(host -> TalentEditInfoActivity.startForRemark(host, "", "Family name", 15, "Old crew", 3, 0, 1, "77"));
            TalentEditInfoActivity activity = start(TalentEditInfoActivity.class, intent);
            ((EditText) activity.findViewById(R.id.etInfo)).setText("New crew");
            tap(activity, R.id.topRightLayout);
            ScreenTestSupport.until(activity::isFinishing);

            RecordedRequest sent = server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS);
            assertEquals("/api/v4/UpdateFamilyItemInfo", sent.getPath());
            // The body is binary and read little-endian. Offset 0 holds the family id 77, offset 4
            // holds 1, and offset 8 holds the text's byte length, with the text starting at byte
            // 12. "New crew" is 8 ASCII bytes, so it spans bytes 12 to 19.
            java.nio.ByteBuffer body = java.nio.ByteBuffer.wrap(ServerStandIn.sentBytes(sent)).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            assertEquals(77, body.getInt(0));
            assertEquals(1, body.getInt(4));
            assertEquals(8, body.getInt(8));
            assertEquals("New crew", new String(body.array(), 12, 8));
            // A successful save sets RESULT_OK and hands the new text back under RESULT_EDIT_INFO
            // to the screen that opened the editor.
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals("New crew", shadowOf(activity).getResultIntent().getStringExtra(TalentEditInfoActivity.RESULT_EDIT_INFO));
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void idSetUpAsksForAnIdFirst() {
        // No ID has been picked yet, so the submit stops at a toast that asks for one.
        Intent intent = launchedBy(host -> TalentPersonIDSetUp.start(host, "acc", 7));
        TalentPersonIDSetUp activity = start(TalentPersonIDSetUp.class, intent);
        tap(activity, R.id.topRightLayout);
        assertEquals("请选择ID号", latestToast());
    }

    @Test
    public void setPasswordRefusesAShortPassword() {
        Intent intent = launchedBy(host -> TalentPersonSetPwd.start(host, "kg1", 8));
        TalentPersonSetPwd activity = start(TalentPersonSetPwd.class, intent);
        ((EditText) activity.findViewById(R.id.pwd_et)).setText("abc");
        // Three characters is too short for the screen, so the submit toasts the password prompt
        // instead of going on.
        tap(activity, R.id.topRightLayout);
        assertEquals(AppUtils.getStringRes(R.string.enter_password_prompt), latestToast());
    }

    @Test
    public void personalInfoOpensTheNameEditor() {
        TalentPersonalInfoEditActivity activity = start(TalentPersonalInfoEditActivity.class);
        // The name row opens the general editor, titled with the data_name string through its
        // KEY_TITLE extra.
        tap(activity, R.id.rlName);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TalentEditInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AppUtils.getStringRes(R.string.data_name), next.getStringExtra("KEY_TITLE"));
    }

    /**
     * The connection JSON a sign-in stores for a mail account: the account, its password, and
     * accountType 0|Email. Several tests reuse it, so those accounts share one login.
     */
    private static final String AMY_MAIL = "{\"account\":\"amy@mail.example\",\"userPwd\":\"pw1\",\"accountType\":\"0|Email\"}";

    /** Stores a signed-in account and its login as a sign-in does; the last one stored is current. */
    private static void storeAccount(String userId, String name, String connection) {
        AccountInfo2 user = new AccountInfo2();
        user.userId = userId;
        user.nickName = name;
        // Both writes go to the shared AccountDbManager. Tests that store accounts this way remove
        // them with clearAccounts or removeUser in finally.
        AccountDbManager.getInstance().saveUserInfo(user);
        AccountDbManager.getInstance().saveConnection(userId, connection);
    }

    private static void clearAccounts() {
        // The null check lets an empty store pass, and every stored user is then removed by its
        // userId.
        ArrayList<AccountInfo2> users = AccountDbManager.getInstance().getAllUserInfos();
        for (int i = 0; users != null && i < users.size(); i++) {
            AccountDbManager.getInstance().removeUser(users.get(i).userId);
        }
    }

    /** The server stand-in: the login request gets loginReply, every other request "{\"o\":0}". */
    private static MockWebServer serverAnsweringLogin(String loginReply, LinkedBlockingQueue<RecordedRequest> logins) throws Exception {
        MockWebServer server = ServerStandIn.start();
        // Replies depend on the path rather than on order, so background requests of the screens
        // cannot use up the login's reply. Only login requests go into logins, so a test can wait
        // for the login alone.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // contains matches the name anywhere in the path, query string included.
                if (request.getPath().contains("PrefectureLoginEncryption")) {
                    logins.add(request);
                    return new MockResponse().setBody(loginReply);
                }
                return new MockResponse().setBody("{\"o\":0}");
            }
        });
        return server;
    }

    /** Opens the account manager as the settings screen does, and confirms a tap on row. */
    private static AccountManagerActivity openManager() {
        // Goes through the settings screen's account row, so the manager gets the intent settings
        // builds, and asserts that it really was the manager that opened.
        SetupActivity setup = start(SetupActivity.class);
        tap(setup, R.id.kuro_account_binding_layout);
        Intent next = shadowOf(setup).getNextStartedActivity();
        assertEquals(AccountManagerActivity.class.getName(), next.getComponent().getClassName());
        return start(AccountManagerActivity.class, next);
    }

    private static void confirmTapOn(AccountManagerActivity manager, int row) {
        tap(manager, row);
        // A row tap asks for confirmation in an AlertDialog, and pressing its positive button goes
        // ahead with the switch.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void accountManagerSwitchesToAStoredAccountThroughItsLogin() throws Exception {
        clearAccounts();
        LinkedBlockingQueue<RecordedRequest> logins = new LinkedBlockingQueue<>();
        // The login reply's a of 701 names the signed-in user, and its d of 3 is the protocol
        // version stored for it.
        MockWebServer server = serverAnsweringLogin("{\"o\":\"0\",\"a\":\"701\",\"b\":\"x\",\"c\":\"y\",\"d\":\"3\"}", logins);
        try {
            storeAccount("701", "amy", AMY_MAIL);
            // A phone connection has no password, only the number, accountType 5 and area code 86.
            storeAccount("702", "bob", "{\"account\":\"13800000000\",\"accountType\":\"5\",\"areaCode\":\"86\"}");
            AccountManagerActivity manager = openManager();
            assertEquals(AppUtils.getStringRes(R.string.manage_account), textOf(manager, R.id.titleTV));
            assertEquals("amy", textOf(manager, R.id.acc1_name));
            assertEquals("amy@mail.example", textOf(manager, R.id.acc1_account));
            assertEquals("bob", textOf(manager, R.id.acc2_name));
            // A phone account shows the area code with a plus, a space, then the number: 86 and
            // 13800000000 give "+86 13800000000".
            assertEquals("+86 13800000000", textOf(manager, R.id.acc2_account));
            // With two stored accounts the third row is hidden.
            assertEquals(View.GONE, manager.findViewById(R.id.acc3_layout).getVisibility());

            confirmTapOn(manager, R.id.acc1_layout);
            // The switch counts as done when the live-room manager reports 701 as its user. The
            // login request is then taken from the queue that serverAnsweringLogin fills.
            ScreenTestSupport.until(() -> "701".equals(app.live2.LiveRoomManager.getInstance().currentUserId));
            RecordedRequest login = logins.poll(5, java.util.concurrent.TimeUnit.SECONDS);
            assertTrue(ServerStandIn.sent(login).contains("amy@mail.example"));
            assertEquals("701", AccountDbManager.getInstance().getCurrentUserId());
            assertEquals(3, AccountDbManager.getInstance().getProtocolVersion("701", 0));
        } finally {
            ServerStandIn.stop(server);
            clearAccounts();
        }
    }

    @Test
    public void accountManagerRemovesARowInEditMode() {
        clearAccounts();
        try {
            storeAccount("711", "cat", AMY_MAIL);
            storeAccount("712", "dan", AMY_MAIL);
            AccountManagerActivity manager = openManager();
            // The top-right action enters edit mode, and its label turns into the edit_over
            // string.
            tap(manager, R.id.topRightLayout);
            assertEquals(AppUtils.getStringRes(R.string.edit_over), textOf(manager, R.id.topRightTV));
            // acc1's button removes the first account. The rows then move up, so the second row
            // hides and acc1 shows the remaining account, 712.
            tap(manager, R.id.acc1_btn);
            ScreenTestSupport.until(() -> manager.findViewById(R.id.acc2_layout).getVisibility() == View.GONE);
            assertNull(AccountDbManager.getInstance().findUserInfo("711"));
            assertEquals("dan", textOf(manager, R.id.acc1_name));
        } finally {
            clearAccounts();
        }
    }

    @Test
    public void aRefusedSwitchShowsTheServersReason() throws Exception {
        clearAccounts();
        // The login reply has o "1" and an e message, and the switch shows e as a toast.
        MockWebServer server = serverAnsweringLogin("{\"o\":\"1\",\"e\":\"wrong password\"}", new LinkedBlockingQueue<>());
        try {
            storeAccount("721", "eve", AMY_MAIL);
            storeAccount("722", "fay", AMY_MAIL);
            confirmTapOn(openManager(), R.id.acc1_layout);
            // The null check comes first because latestToast dereferences the toast.
            ScreenTestSupport.until(() -> ShadowToast.getLatestToast() != null && "wrong password".equals(latestToast()));
            assertEquals("wrong password", latestToast());
        } finally {
            ServerStandIn.stop(server);
            clearAccounts();
        }
    }

    @Test
    public void aPhoneAccountLastUsedOnAnotherDayOpensThePhoneLoginFilledIn() throws Exception {
        clearAccounts();
        MockWebServer server = serverAnsweringLogin("", new LinkedBlockingQueue<>());
        try {
            // This phone connection has no password but carries a lastUpdateTime from an earlier
            // day. A switch to it opens the phone login filled in, instead of signing in.
            storeAccount("731", "gus", "{\"account\":\"13900000000\",\"accountType\":\"5\",\"areaCode\":\"86\",\"lastUpdateTime\":\"2020-01-01 10:00:00\"}");
            storeAccount("732", "hal", AMY_MAIL);
            AccountManagerActivity manager = openManager();
            confirmTapOn(manager, R.id.acc1_layout);
            // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below
            // still returns it.
            ScreenTestSupport.until(() -> shadowOf(manager).peekNextStartedActivity() != null);
            Intent next = shadowOf(manager).getNextStartedActivity();
            assertEquals(TePhoneNewLoginActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("13900000000", next.getStringExtra("phone"));
            // No sign-in happened, so 732, the last account stored, is still current.
            assertEquals("732", AccountDbManager.getInstance().getCurrentUserId());
        } finally {
            ServerStandIn.stop(server);
            clearAccounts();
        }
    }

    /** The login screen that a button of the login dialog opens, with the intent the dialog builds. */
    private static Intent fromLoginDialog(int button) {
        // The agreement box is ticked before the tap so the dialog opens the login screen instead
        // of toasting the agreement hint, as loginDialogOpensMailLoginOnceTheAgreementIsTicked
        // shows.
        LoginShowDialogActivity dialog = start(LoginShowDialogActivity.class);
        ((CheckBox) dialog.findViewById(R.id.ensure_agreement_cb)).setChecked(true);
        tap(dialog, button);
        return shadowOf(dialog).getNextStartedActivity();
    }

    /** The phone login screen opened from the login dialog, after a login with this phone and password has started the next screen. */
    private static TePhoneNewLoginActivity phoneLogin(String phone, String password) {
        TePhoneNewLoginActivity activity = start(TePhoneNewLoginActivity.class, fromLoginDialog(R.id.telephoneBtn));
        ((EditText) activity.findViewById(R.id.phone_et)).setText(phone);
        ((EditText) activity.findViewById(R.id.verify_code_et)).setText(password);
        // The screen starts in password mode, so verify_code_et holds the password here. The wait
        // ends once the login has led to a started screen.
        tap(activity, R.id.login_btn);
        ScreenTestSupport.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return activity;
    }

    @Test
    public void phoneLoginOfANewAccountStoresItsProfileForTheProfileStep() throws Exception {
        LinkedBlockingQueue<RecordedRequest> logins = new LinkedBlockingQueue<>();
        // Besides a, b, c and d, the reply carries profile fields: sex, ir, headUrl, province and
        // city. A reply like this leads to the profile step.
        MockWebServer server = serverAnsweringLogin("{\"o\":\"0\",\"a\":\"741\",\"b\":\"Newbie\",\"c\":\"x\",\"d\":\"2\","
                + "\"sex\":1,\"ir\":1,\"headUrl\":\"h.png\",\"province\":\"Hebei\",\"city\":\"Tangshan\"}", logins);
        try {
            TePhoneNewLoginActivity activity = phoneLogin("13800000041", "pw4141");

            String body = ServerStandIn.sent(logins.poll(5, java.util.concurrent.TimeUnit.SECONDS));
            // In password mode the body holds the number, the password and the marker 1|86. After
            // switching to the code mode, the body holds 3|86 instead.
            assertTrue(body, body.contains("13800000041") && body.contains("pw4141") && body.contains("1|86"));
            assertEquals(2, AccountDbManager.getInstance().getProtocolVersion("741", 0));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(com.app.hero.ui.account.kt.RegisteredAddUserInfoActivity.class.getName(), next.getComponent().getClassName());
            Activity profile = start(com.app.hero.ui.account.kt.RegisteredAddUserInfoActivity.class, next);
            // The profile step shows the reply's b as the nickname and joins province and city
            // with a space: Hebei and Tangshan give "Hebei Tangshan".
            assertEquals("Newbie", textOf(profile, R.id.perfect_account_nickname_et));
            assertEquals("Hebei Tangshan", textOf(profile, R.id.perfect_account_region_tv));
        } finally {
            ServerStandIn.stop(server);
            clearAccounts();
            ScreenTestSupport.signOut();
        }
    }

    @Test
    public void phoneLoginOfANewAccountWithoutACityStillOpensTheProfileStep() throws Exception {
        LinkedBlockingQueue<RecordedRequest> logins = new LinkedBlockingQueue<>();
        // The same reply without city.
        MockWebServer server = serverAnsweringLogin("{\"o\":\"0\",\"a\":\"742\",\"b\":\"Newbie\",\"c\":\"x\",\"d\":\"2\","
                + "\"sex\":1,\"ir\":1,\"headUrl\":\"h.png\",\"province\":\"Hebei\"}", logins);
        try {
            TePhoneNewLoginActivity activity = phoneLogin("13800000042", "pw4242");

            assertEquals(com.app.hero.ui.account.kt.RegisteredAddUserInfoActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // The province is still stored on its own for the new user 742.
            assertEquals("Hebei", AccountDbManager.getInstance().findUserInfo("742").province);
        } finally {
            ServerStandIn.stop(server);
            clearAccounts();
            ScreenTestSupport.signOut();
        }
    }

    @Test
    public void phoneLoginSwitchedToTheSmsCodeSendsAnSmsSignIn() throws Exception {
        LinkedBlockingQueue<RecordedRequest> logins = new LinkedBlockingQueue<>();
        MockWebServer server = serverAnsweringLogin("{\"o\":\"1\",\"e\":\"wrong code\"}", logins);
        try {
            TePhoneNewLoginActivity activity = start(TePhoneNewLoginActivity.class, fromLoginDialog(R.id.telephoneBtn));
            // change_login_mode switches to code login, and its label then offers the password
            // login back.
            tap(activity, R.id.change_login_mode);
            assertEquals(AppUtils.getStringRes(R.string.login_with_pwd), textOf(activity, R.id.change_login_mode));
            ((EditText) activity.findViewById(R.id.phone_et)).setText("13800000043");
            ((EditText) activity.findViewById(R.id.verify_code_et)).setText("4343");
            tap(activity, R.id.login_btn);
            // A refused code login starts no screen, so the test waits for the login request
            // itself.
            ScreenTestSupport.until(() -> !logins.isEmpty());

            String body = ServerStandIn.sent(logins.poll(5, java.util.concurrent.TimeUnit.SECONDS));
            assertTrue(body, body.contains("13800000043") && body.contains("4343") && body.contains("3|86"));
            // The refusal shows a dialog with a txt_msg view, and the wait passes once that dialog
            // is the latest.
            ScreenTestSupport.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null);
        } finally {
            ServerStandIn.stop(server);
        }
    }

    /** The server stand-in: a request whose path holds replies[i] gets replies[i + 1], any other "{\"o\":0}"; all are kept in seen. */
    private static MockWebServer serverAnswering(LinkedBlockingQueue<RecordedRequest> seen, String... replies) throws Exception {
        // Replies come in pairs of path fragment and body. With {p1, b1, p2, b2} the loop checks i
        // = 0 and i = 2, so p1 gets b1 and p2 gets b2. The first fragment the path contains wins.
        MockWebServer server = ServerStandIn.start();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request goes into seen before matching, answered or not, so next and
                // bodyOf can read any of them.
                seen.add(request);
                for (int i = 0; i < replies.length; i += 2) {
                    if (request.getPath().contains(replies[i])) {
                        return new MockResponse().setBody(replies[i + 1]);
                    }
                }
                return new MockResponse().setBody("{\"o\":0}");
            }
        });
        return server;
    }

    /** The body of the next request to path, passing over the others, while the screen works on. */
    private static String bodyOf(LinkedBlockingQueue<RecordedRequest> seen, String path) {
        // ServerStandIn.sent turns the recorded request body into text for comparison.
        return ServerStandIn.sent(next(seen, path));
    }

    private static RecordedRequest next(LinkedBlockingQueue<RecordedRequest> seen, String path) {
        // A one-element array, because the lambda passed to until cannot assign a local variable.
        RecordedRequest[] found = new RecordedRequest[1];
        ScreenTestSupport.until(() -> {
            // Polls in arrival order and drops each request whose path does not start with path.
            // Those are gone from seen afterwards, so a test must ask for requests in the order
            // the screen sends them. With the login and then the profile request queued,
            // next(seen, profile path) discards the login.
            for (RecordedRequest request; found[0] == null && (request = seen.poll()) != null; ) {
                found[0] = request.getPath().startsWith(path) ? request : null;
            }
            return found[0] != null;
        });
        // If until returns without a match, the assertion fails and names the path.
        assertNotNull("no request to " + path, found[0]);
        return found[0];
    }

    /** Confirms the SMS dialog and then the second confirmation, as a user sends a code. */
    private static void confirmSmsCode() {
        // Presses the confirm button of the SMS dialog, after which an AlertDialog may follow.
        ShadowDialog.getLatestDialog().findViewById(R.id.ensure_exit_record_btn).performClick();
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The latest AlertDialog can be one left from an earlier step, so only one that is showing
        // gets confirmed.
        if (confirm != null && confirm.isShowing()) {
            confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /** A known number (a login reply without profile fields), after the privacy consent: the profile reply is stored with the phone login and the screen closes. */
    @Test
    public void phoneLoginOfAKnownNumberStoresTheProfileOfTheReplyAndCloses() throws Exception {
        LinkedBlockingQueue<RecordedRequest> seen = new LinkedBlockingQueue<>();
        // The login reply has no profile fields, so the sign-in asks for the profile. That reply
        // comes encrypted, with user_id, nick_name and areaCode.
        MockWebServer server = serverAnswering(seen, "/api/v3/PrefectureLoginEncryption", "{\"o\":\"0\",\"a\":\"742\",\"b\":\"x\",\"c\":\"y\",\"d\":\"2\"}",
                "/api/v3/GetUserInfoForJsonEncryption", ServerStandIn.encrypted("{\"error_code\":0,\"user_id\":\"742\",\"nick_name\":\"Lou\",\"areaCode\":\"86\"}"));
        // The preference flag and the application field are read first so finally can put them
        // back. Later tests read the same values.
        boolean agreed = app.util2.PrefsHelper.isRemoteFlagSet();
        boolean services = com.app.hero.ui.context.HeroApplication.getInstance().servicesEnabled;
        com.app.hero.ui.context.HeroApplication.getInstance().servicesEnabled = true;
        app.util2.PrefsHelper.applyRemoteFlag(true);
        Thread.UncaughtExceptionHandler crashes = Thread.getDefaultUncaughtExceptionHandler(); // the sign-in starts the crash reporter
        try {
            TePhoneNewLoginActivity activity = start(TePhoneNewLoginActivity.class, fromLoginDialog(R.id.telephoneBtn));
            ((EditText) activity.findViewById(R.id.phone_et)).setText("13800000042");
            ((EditText) activity.findViewById(R.id.verify_code_et)).setText("pw4242");
            tap(activity, R.id.login_btn);
            ScreenTestSupport.until(activity::isFinishing);

            // The profile request names the user id from the login reply's a, 742.
            assertEquals("user_id=742", bodyOf(seen, "/api/v3/GetUserInfoForJsonEncryption"));
            assertTrue(activity.isFinishing());
            assertEquals("Lou", AccountDbManager.getInstance().findUserInfo("742").nickName);
            // The phone login is stored as the connection: its account is the typed number and its
            // accountType is 5.
            assertEquals("13800000042", AccountDbManager.getInstance().findConnection("742").account);
            assertEquals("5", AccountDbManager.getInstance().findConnection("742").accountType);
        } finally {
            app.util2.PrefsHelper.applyRemoteFlag(agreed);
            Thread.setDefaultUncaughtExceptionHandler(crashes);
            com.app.hero.ui.context.HeroApplication.getInstance().servicesEnabled = services;
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().removeUser("742");
            ScreenTestSupport.signOut();
        }
    }

    @Test
    public void phoneLoginSendsTheCodeRequestAndCountsDown() throws Exception {
        LinkedBlockingQueue<RecordedRequest> seen = new LinkedBlockingQueue<>();
        // Only the code request gets a set reply, o "0".
        MockWebServer server = serverAnswering(seen, "/servlet/v3/SendPhoneCode", "{\"o\":\"0\"}");
        try {
            TePhoneNewLoginActivity activity = start(TePhoneNewLoginActivity.class, fromLoginDialog(R.id.telephoneBtn));
            ((EditText) activity.findViewById(R.id.phone_et)).setText("13800000042");
            tap(activity, R.id.get_verify_code_btn);
            // The code button asks for confirmation before the request is sent.
            confirmSmsCode();
            TextView getCode = activity.findViewById(R.id.get_verify_code_btn);
            // Once the request succeeds, the button text turns into a countdown ending in the
            // resend suffix.
            ScreenTestSupport.until(() -> getCode.getText().toString().endsWith("秒重发"));

            // The code request carries area code 86 and the typed number.
            assertEquals("areaCode=86&phoneNum=13800000042", bodyOf(seen, "/servlet/v3/SendPhoneCode"));
            assertTrue(getCode.getText().toString(), getCode.getText().toString().endsWith("秒重发"));
        } finally {
            ServerStandIn.stop(server);
        }
    }

    /** After the launcher's privacy consent: the sign-in stores the profile of the (encrypted) profile reply and closes. */
    @Test
    public void accountLoginSignsInAndStoresTheProfileOfTheRepliedUser() throws Exception {
        LinkedBlockingQueue<RecordedRequest> seen = new LinkedBlockingQueue<>();
        // Two pairs: the login reply names user 751 with protocol version 4, and the encrypted
        // profile reply gives that user a nickname.
        MockWebServer server = serverAnswering(seen, "/api/v3/PrefectureLoginEncryption",
                "{\"o\":\"0\",\"a\":\"751\",\"b\":\"x\",\"c\":\"y\",\"d\":\"4\"}", "/api/v3/GetUserInfoForJsonEncryption",
                ServerStandIn.encrypted("{\"error_code\":0,\"user_id\":\"751\",\"nick_name\":\"Amy\"}"));
        boolean agreed = app.util2.PrefsHelper.isRemoteFlagSet();
        boolean services = com.app.hero.ui.context.HeroApplication.getInstance().servicesEnabled;
        com.app.hero.ui.context.HeroApplication.getInstance().servicesEnabled = true;
        app.util2.PrefsHelper.applyRemoteFlag(true);
        Thread.UncaughtExceptionHandler crashes = Thread.getDefaultUncaughtExceptionHandler(); // the sign-in starts the crash reporter
        try {
            // Opening the mail login from the dialog gives it the dialog's intent and extras, as
            // in real use.
            AccountMailOrIDLoginActivity activity = start(AccountMailOrIDLoginActivity.class, fromLoginDialog(R.id.mailboxBtn));
            ((EditText) activity.findViewById(R.id.account_et)).setText("amy@mail.example");
            ((EditText) activity.findViewById(R.id.pwd_et_x)).setText("pw751");
            tap(activity, R.id.login_btn);

            // The login is read before the profile request, since next drops any request it passes
            // over.
            String login = bodyOf(seen, "/api/v3/PrefectureLoginEncryption");
            assertTrue(login, login.contains("amy@mail.example") && login.contains("pw751"));
            // the profile of the user that the reply names is asked for next
            assertEquals("user_id=751", bodyOf(seen, "/api/v3/GetUserInfoForJsonEncryption"));
            assertEquals("751", AccountDbManager.getInstance().getCurrentUserId());
            assertEquals(4, AccountDbManager.getInstance().getProtocolVersion("751", 0));
            ScreenTestSupport.until(activity::isFinishing);
            assertTrue(activity.isFinishing());
            assertEquals("Amy", AccountDbManager.getInstance().findUserInfo("751").nickName);
            // The stored connection keeps the mail account type, 0|Email.
            assertEquals("0|Email", AccountDbManager.getInstance().findConnection("751").accountType);
        } finally {
            app.util2.PrefsHelper.applyRemoteFlag(agreed);
            Thread.setDefaultUncaughtExceptionHandler(crashes);
            com.app.hero.ui.context.HeroApplication.getInstance().servicesEnabled = services;
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().removeUser("751");
            ScreenTestSupport.signOut();
        }
    }

    @Test
    public void findPasswordByMailSendsTheCodeThenTheNewPasswordAndCloses() throws Exception {
        LinkedBlockingQueue<RecordedRequest> seen = new LinkedBlockingQueue<>();
        // Two pairs: the code request gets o "0", and the recovery request gets o 0 with an id.
        MockWebServer server = serverAnswering(seen, "/api/v3/SendEmailCode", "{\"o\":\"0\"}",
                "/api/v3/FindPassword", "{\"o\":0,\"id\":\"761\"}");
        try {
            AccountMailOrIDLoginActivity login = start(AccountMailOrIDLoginActivity.class);
            tap(login, R.id.find_pwd_or_acc_tv);
            // The recovery screen is started with the intent that the login screen's link built.
            FindPasswordActivity activity = start(FindPasswordActivity.class, shadowOf(login).getNextStartedActivity());
            // email_btn switches the screen to recovery by mail, so the email field and the code
            // button are the ones used below.
            tap(activity, R.id.email_btn);
            ((EditText) activity.findViewById(R.id.email_et)).setText("amy@mail.example");
            tap(activity, R.id.get_verify_code_btn);
            TextView getCode = activity.findViewById(R.id.get_verify_code_btn);
            ScreenTestSupport.until(() -> getCode.getText().toString().endsWith("秒重发"));
            assertEquals("email=amy@mail.example", bodyOf(seen, "/api/v3/SendEmailCode"));

            ((EditText) activity.findViewById(R.id.verify_code_et)).setText("5150");
            ((EditText) activity.findViewById(R.id.pwd_et)).setText("newpw1");
            tap(activity, R.id.ensure_btn);
            ScreenTestSupport.until(activity::isFinishing);

            // codeType=2 goes with the mail route, and areaCode stays empty. The code and the new
            // password are the typed values.
            assertEquals("account=amy@mail.example&password=newpw1&code=5150&codeType=2&areaCode=", bodyOf(seen, "/api/v3/FindPassword"));
            assertEquals("操作成功！", latestToast());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void verifyAccountBindsTheNumberWithThePaySecretAndCloses() throws Exception {
        // 771 is signed in, so its id becomes userId in the bind request.
        AccountDbManager.getInstance().saveAccountBasic("771", "Guest", "0");
        LinkedBlockingQueue<RecordedRequest> seen = new LinkedBlockingQueue<>();
        MockWebServer server = serverAnswering(seen, "/api/v4/GetPaySecret", "{\"o\":\"0\",\"a\":\"s7\"}",
                "/servlet/v3/BindUserPhone", "{\"o\":\"0\"}");
        try {
            VerifyAccountActivity activity = start(VerifyAccountActivity.class);
            ((EditText) activity.findViewById(R.id.phone_edit)).setText("13800000077");
            ((EditText) activity.findViewById(R.id.verifycode_edit)).setText("7070");
            // checkBox_layout ticks the agreement box before the submit.
            tap(activity, R.id.checkBox_layout);
            tap(activity, R.id.verify_account_btn);
            ScreenTestSupport.until(activity::isFinishing);

            // The type is the AppUtils.notifyGroupP static, and verifyCode is the secret reply's
            // a, s7.
            assertEquals("areaCode=86&phoneNum=13800000077&code=7070&userId=771&type=" + AppUtils.notifyGroupP + "&verifyCode=s7",
                    bodyOf(seen, "/servlet/v3/BindUserPhone"));
            assertTrue(activity.isFinishing());
        } finally {
            ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
        }
    }

    @Test
    public void accountActivationByPhoneSendsTheNumberAndPasswordAndOpensTheProfileEditor() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("781", "Guest", "0");
        LinkedBlockingQueue<RecordedRequest> seen = new LinkedBlockingQueue<>();
        MockWebServer server = serverAnswering(seen, "/api/v4/GetPaySecret", "{\"o\":\"0\",\"a\":\"s8\"}",
                "/api/v4/ActivateUserEncryption", "{\"o\":\"0\"}");
        try {
            // The activation screen is kept as a controller so the binding screen's result can be
            // handed back to it with receiveResult.
            org.robolectric.android.controller.ActivityController<TalentAccountActivateActivity> activation =
                    Robolectric.buildActivity(TalentAccountActivateActivity.class).setup();
            tap(activation.get(), R.id.telePhone_rel);
            org.robolectric.shadows.ShadowActivity.IntentForResult opened = shadowOf(activation.get()).getNextStartedActivityForResult();
            BindingTelephoneActivity binding = start(BindingTelephoneActivity.class, opened.intent);
            // The activation screen's isShowPwd extra of 1 makes the password row visible.
            assertEquals(View.VISIBLE, binding.findViewById(R.id.pwd_layout).getVisibility());
            ((EditText) binding.findViewById(R.id.phone_edit)).setText("13800000078");
            ((EditText) binding.findViewById(R.id.verifycode_edit)).setText("7878");
            ((EditText) binding.findViewById(R.id.pwd_edit)).setText("abc123");
            ((CheckBox) binding.findViewById(R.id.ensure_agreement_cb)).setChecked(true);
            tap(binding, R.id.ensure_btn);
            ScreenTestSupport.until(binding::isFinishing);

            // Fields the form does not fill go out as empty values: nick_name, gender, bind_id and
            // bindName. type is 5, areaCode is 86, verifyCode is the secret s8, and the typed code
            // is phoneCode.
            assertEquals("user_id=781&account=13800000078&password=abc123&nick_name=&gender=&type=5&bind_id=&bindName="
                    + "&verifyCode=s8&areaCode=86&phoneCode=7878&phoneCodeType=" + AppUtils.notifyGroupP,
                    bodyOf(seen, "/api/v4/ActivateUserEncryption"));
            assertEquals(Activity.RESULT_OK, shadowOf(binding).getResultCode());
            // Robolectric does not pass results between screens, so the binding screen's result is
            // handed to the activation screen by hand. The activation screen then opens the
            // profile editor for 781.
            shadowOf(activation.get()).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(binding).getResultIntent());
            Intent next = shadowOf(activation.get()).getNextStartedActivity();
            assertEquals(TalentPersonalInfoEditActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("781", next.getStringExtra("loginUserId"));
        } finally {
            ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
        }
    }

    @Test
    public void emailBindingSendsTheCodeThenBindsTheAddressToTheAccount() throws Exception {
        // Account 791 is stored with the third argument "1", which shows up as gender=1 in the
        // request.
        AccountDbManager.getInstance().saveAccountBasic("791", "Guest", "1");
        LinkedBlockingQueue<RecordedRequest> seen = new LinkedBlockingQueue<>();
        MockWebServer server = serverAnswering(seen, "/api/v3/SendEmailCode", "{\"o\":\"0\"}",
                "/api/v4/GetPaySecret", "{\"o\":\"0\",\"a\":\"s9\"}", "/api/v4/ActivateUserEncryption", "{\"o\":\"0\"}");
        try {
            // The extras pick the account-safety binding mode and show the password row.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindingEmailActivity.class)
                    .putExtra("eMailBindingType", "ACCOUNT_SAFE_AND_BINDING").putExtra("isShowPwd", 1);
            BindingEmailActivity activity = start(BindingEmailActivity.class, intent);
            ((EditText) activity.findViewById(R.id.kuro_email_edit)).setText("kay@mail.example");
            tap(activity, R.id.email_reget_verify_code_btn);
            TextView getCode = activity.findViewById(R.id.email_reget_verify_code_btn);
            ScreenTestSupport.until(() -> getCode.getText().toString().endsWith("秒重发"));
            assertEquals("email=kay@mail.example", bodyOf(seen, "/api/v3/SendEmailCode"));

            ((EditText) activity.findViewById(R.id.verifycode_edit)).setText("9191");
            ((EditText) activity.findViewById(R.id.kuro_email_pwd_edit)).setText("abc123");
            tap(activity, R.id.checkBox_layout);
            tap(activity, R.id.binding_email_btn);
            ScreenTestSupport.until(activity::isFinishing);

            // The address is URL-encoded, so @ becomes %40. nick_name and gender match the stored
            // basic account, type is 1, phoneCodeType is 2, and the secret s9 is verifyCode.
            assertEquals("user_id=791&account=kay%40mail.example&password=abc123&nick_name=Guest&gender=1&type=1&bind_id=&bindName="
                    + "&verifyCode=s9&areaCode=&phoneCode=9191&phoneCodeType=2", bodyOf(seen, "/api/v4/ActivateUserEncryption"));
            // The bound address goes back to the caller in the result intent and is also stored as
            // the account's connection.
            assertEquals("kay@mail.example", shadowOf(activity).getResultIntent().getStringExtra("account"));
            assertTrue(AccountDbManager.getInstance().findConnection("791").account.equals("kay@mail.example"));
        } finally {
            ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
        }
    }

    @Test
    public void qqMergeRecordsListTheMergesOfTheStoredIds() throws Exception {
        com.app.hero.ui.context.HeroApplication.getInstance().servicesEnabled = true;
        // The stored merge ids are sent as the request body as they stand, "m2,m1".
        app.util2.PrefsHelper.putStringPref("KURO_OK_APP_MERGE_IDS", "m2,m1");
        LinkedBlockingQueue<RecordedRequest> seen = new LinkedBlockingQueue<>();
        // Reply b is an image base address and l the list of records, each with old and new names
        // and heads, a note, a state s and an id i.
        MockWebServer server = serverAnswering(seen, "/servlet/GetMergeQQReq", "{\"b\":\"https://img.example/\",\"l\":["
                + "{\"t\":\"2026-12-01\",\"on\":\"amy\",\"oh\":\"a.png\",\"nn\":\"amy2\",\"nh\":\"b.png\",\"n\":\"same person\",\"s\":\"1\",\"i\":\"m2\"},"
                + "{\"t\":\"2026-11-02\",\"on\":\"bob\",\"oh\":\"c.png\",\"nn\":\"bob2\",\"nh\":\"d.png\",\"n\":\"moved\",\"s\":\"2\",\"i\":\"m1\"}]}");
        try {
            AccountQQMergeActivity merge = start(AccountQQMergeActivity.class);
            tap(merge, R.id.topRightLayout);
            AccountQQMergeRecordActivity activity = start(AccountQQMergeRecordActivity.class, shadowOf(merge).getNextStartedActivity());
            android.widget.ListView list = activity.findViewById(R.id.lvContent);
            // The list gets its adapter only after the reply has arrived.
            ScreenTestSupport.until(() -> list.getAdapter() != null);

            assertEquals("m2,m1", bodyOf(seen, "/servlet/GetMergeQQReq"));
            assertEquals(2, list.getAdapter().getCount());
            View first = list.getAdapter().getView(0, null, list);
            assertEquals("amy", textOf(first, R.id.tv_merge_userName1));
            assertEquals("amy2", textOf(first, R.id.tv_merge_userName2));
            // State s "1" shows the success string, and s "2" shows the failure string.
            assertEquals(AppUtils.getStringRes(R.string.acc_qq_merge_record_state_succ), textOf(first, R.id.tv_merge_state));
            assertEquals(AppUtils.getStringRes(R.string.acc_qq_merge_record_state_fail),
                    textOf(list.getAdapter().getView(1, null, list), R.id.tv_merge_state));
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void idSetUpPicksAnIdFromTheOfferedOnesAndSavesItWithThePassword() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("801", "Guest", "0");
        LinkedBlockingQueue<RecordedRequest> seen = new LinkedBlockingQueue<>();
        // Reply a of 20 is the cost shown in willspend_nums, and b holds the two offered ids.
        MockWebServer server = serverAnswering(seen, "/servlet/v5/GetUserKgIdsInfo",
                "{\"o\":0,\"a\":20,\"b\":[\"100001\",\"100002\"],\"c\":1,\"d\":0}", "/servlet/v5/UpdateKgIdInfo", "{\"o\":0}");
        try {
            Intent intent = launchedBy(host -> TalentPersonIDSetUp.start(host, "acc", 7));
            TalentPersonIDSetUp activity = start(TalentPersonIDSetUp.class, intent);
            // Tapping the ID field opens the picker dialog, which then loads the offer.
            tap(activity, R.id.account_et);
            android.app.Dialog picker = ShadowDialog.getLatestDialog();
            android.widget.GridView ids = picker.findViewById(R.id.id_gridView);
            ScreenTestSupport.until(() -> ids.getAdapter() != null && ids.getAdapter().getCount() > 0);
            // The offer is asked for with the signed-in user in the query, userId=801.
            assertEquals("/servlet/v5/GetUserKgIdsInfo?userId=801", next(seen, "/servlet/v5/GetUserKgIdsInfo").getPath());
            assertEquals(2, ids.getAdapter().getCount());
            assertEquals("20", ((TextView) picker.findViewById(R.id.willspend_nums)).getText().toString());

            // Position 1 picks the second id, 100002, and pop_complete writes it into the field.
            ids.performItemClick(null, 1, 1);
            picker.findViewById(R.id.pop_complete).performClick();
            assertEquals("100002", textOf(activity, R.id.account_et));
            ((EditText) activity.findViewById(R.id.pwd_et)).setText("abc123");
            tap(activity, R.id.topRightLayout);
            ScreenTestSupport.until(activity::isFinishing);

            assertEquals("userId=801&passWord=abc123&kgId=100002", bodyOf(seen, "/servlet/v5/UpdateKgIdInfo"));
            // The saved id goes back to the caller under the "id" extra.
            assertEquals("100002", shadowOf(activity).getResultIntent().getStringExtra("id"));
        } finally {
            ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
        }
    }

    @Test
    public void setPasswordOfTheIdShowsTheServersRefusal() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("802", "Guest", "0");
        LinkedBlockingQueue<RecordedRequest> seen = new LinkedBlockingQueue<>();
        // The reply has o -1 and an m message, which is the refusal the screen shows.
        MockWebServer server = serverAnswering(seen, "/servlet/v5/UpdateKgIdInfo", "{\"o\":-1,\"m\":\"password too weak\"}");
        try {
            Intent intent = launchedBy(host -> TalentPersonSetPwd.start(host, "100009", 8));
            TalentPersonSetPwd activity = start(TalentPersonSetPwd.class, intent);
            ((EditText) activity.findViewById(R.id.pwd_et)).setText("abc123");
            tap(activity, R.id.topRightLayout);

            // kgId comes from the launcher's first argument, 100009.
            assertEquals("userId=802&passWord=abc123&kgId=100009", bodyOf(seen, "/servlet/v5/UpdateKgIdInfo"));
            ScreenTestSupport.until(() -> ShadowToast.getLatestToast() != null && "password too weak".equals(latestToast()));
            assertEquals("password too weak", latestToast());
            // A refusal leaves the screen open.
            assertFalse(activity.isFinishing());
        } finally {
            ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
        }
    }

    @Test
    public void countryListShowsTheServersAreasAndHandsTheChosenCodeToPhoneBinding() throws Exception {
        // The country list is switched on so the area button opens it, and finally switches it off
        // again.
        AppUtils.showCountryList = 1;
        LinkedBlockingQueue<RecordedRequest> seen = new LinkedBlockingQueue<>();
        // The reply is a list of groups, each with a name and entries written as name plus code.
        MockWebServer server = serverAnswering(seen, "/servlet/v3/GetCountryMobilePrefixList", "{\"o\":\"0\",\"list\":["
                + "{\"name\":\"#\",\"content\":[\"China+86\",\"Hong Kong+852\"]},{\"name\":\"A\",\"content\":[\"Australia+61\"]}]}");
        try {
            // The binding screen is kept as a controller so the list's result can be handed back
            // to it.
            org.robolectric.android.controller.ActivityController<BindingTelephoneActivity> binding =
                    Robolectric.buildActivity(BindingTelephoneActivity.class).setup();
            tap(binding.get(), R.id.choose_area_btn);
            org.robolectric.shadows.ShadowActivity.IntentForResult opened = shadowOf(binding.get()).getNextStartedActivityForResult();
            CountryListActivity activity = start(CountryListActivity.class, opened.intent);
            android.widget.ListView list = activity.getListView();
            ScreenTestSupport.until(() -> list.getAdapter() != null);

            // Worked count: the groups hold 2 and 1 entries, which is 3 entries plus one heading
            // row per group, 5 rows. Row 0 is the first group's heading and rows 1 and 2 are its
            // entries, so row 2 is the second entry.
            assertEquals(5, list.getAdapter().getCount());
            assertEquals("常用地区", textOf(list.getAdapter().getView(0, null, list), R.id.country_name_tv));
            // "Hong Kong+852" is split at the plus into the name and the code "+852".
            View hongKong = list.getAdapter().getView(2, null, list);
            assertEquals("Hong Kong", textOf(hongKong, R.id.country_name_tv));
            assertEquals("+852", textOf(hongKong, R.id.country_code_tv));
            // The click sets the list screen's result, which is then handed to the binding screen
            // by hand.
            list.performItemClick(hongKong, 2, 2);
            shadowOf(binding.get()).receiveResult(opened.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            // The chosen code then shows in the binding screen's area code view.
            assertEquals("+852", textOf(binding.get(), R.id.areaCodeTv));
        } finally {
            AppUtils.showCountryList = 0;
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void agreementOfANewVersionIsAcceptedAndItsVersionStored() throws Exception {
        LinkedBlockingQueue<RecordedRequest> seen = new LinkedBlockingQueue<>();
        // The accept request's reply is the bare text "0".
        MockWebServer server = serverAnswering(seen, "/api/v3/UpdateUserAgreement", "0");
        try {
            // as a sign-in opens it when the server's agreement is newer than the stored one
            Intent intent = launchedBy(host -> AgreementModifyActivity.launch(host, "821", 5, 0, 100));
            AgreementModifyActivity activity = start(AgreementModifyActivity.class, intent);
            tap(activity, R.id.agreementBtn);
            ScreenTestSupport.until(activity::isFinishing);

            // Worked query: launch arguments 821, 5 and 0 become user_id=821, version=5 and
            // type=0.
            assertEquals("/api/v3/UpdateUserAgreement?user_id=821&version=5&type=0", next(seen, "/api/v3/UpdateUserAgreement").getPath());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            // After the accept, version 5 is stored for user 821 under type 0.
            assertEquals(5, AccountDbManager.getInstance().getProtocolVersion("821", 0));
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void personalInfoNameEditSendsTheNewNameWithThePaySecretAndHandsItBack() throws Exception {
        // 831 is signed in under the name Kay.
        AccountDbManager.getInstance().saveAccountBasic("831", "Kay", "0");
        LinkedBlockingQueue<RecordedRequest> seen = new LinkedBlockingQueue<>();
        MockWebServer server = serverAnswering(seen, "/api/v4/GetPaySecret", "{\"o\":\"0\",\"a\":\"s31\"}",
                "/api/v4/UpdateUserInfo4", "{\"o\":0}");
        try {
            org.robolectric.android.controller.ActivityController<TalentPersonalInfoEditActivity> info =
                    Robolectric.buildActivity(TalentPersonalInfoEditActivity.class).setup();
            tap(info.get(), R.id.rlName);
            // The personal info screen opens the name editor for a result.
            org.robolectric.shadows.ShadowActivity.IntentForResult opened = shadowOf(info.get()).getNextStartedActivityForResult();
            TalentEditInfoActivity edit = start(TalentEditInfoActivity.class, opened.intent);
            ((EditText) edit.findViewById(R.id.etInfo)).setText("Kaylee");
            tap(edit, R.id.topRightLayout);
            ScreenTestSupport.until(edit::isFinishing);

            // The body is binary, read little-endian: user id 831 at offset 0 and 5 at offset 4.
            // The avatar test below has 6 at offset 4.
            java.nio.ByteBuffer body = java.nio.ByteBuffer.wrap(ServerStandIn.sentBytes(next(seen, "/api/v4/UpdateUserInfo4")))
                    .order(java.nio.ByteOrder.LITTLE_ENDIAN);
            assertEquals(831, body.getInt(0));
            assertEquals(5, body.getInt(4));
            // Only contains is checked for the name, since the layout after the first two ints is
            // not pinned here.
            assertTrue(new String(body.array(), java.nio.charset.StandardCharsets.UTF_8).contains("Kaylee"));
            assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
            // The saved name goes back to the personal info screen under RESULT_EDIT_INFO.
            assertEquals("Kaylee", shadowOf(edit).getResultIntent().getStringExtra(TalentEditInfoActivity.RESULT_EDIT_INFO));
        } finally {
            ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
        }
    }

    /** As the me tab's manager opens it: the profile reply (encrypted) gives the ID row its ID and the ID setup its account. */
    @Test
    public void personalInfoShowsTheIdOfTheProfileReplyAndOpensItsSetup() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("841", "Kay", "0");
        LinkedBlockingQueue<RecordedRequest> seen = new LinkedBlockingQueue<>();
        // The encrypted profile reply carries kgId, modify and account for user 841.
        MockWebServer server = serverAnswering(seen, "/api/v3/GetUserInfoForJsonEncryption", ServerStandIn.encrypted(
                "{\"error_code\":0,\"user_id\":\"841\",\"kgId\":\"888841\",\"modify\":1,\"account\":\"kay841\"}"));
        org.robolectric.android.controller.ActivityController<TalentPersonalInfoEditActivity> info = Robolectric.buildActivity(
                TalentPersonalInfoEditActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                        TalentPersonalInfoEditActivity.class).putExtra("loginUserId", "841"));
        try {
            // setup sends the profile request, and the ID row is filled only when the reply
            // arrives, so the test waits for it.
            TextView id = info.setup().get().findViewById(R.id.numId);
            ScreenTestSupport.until(() -> "888841".contentEquals(id.getText()));
            assertEquals("user_id=841", bodyOf(seen, "/api/v3/GetUserInfoForJsonEncryption"));
            assertEquals("888841", id.getText().toString());
            // With this reply the ID row's ivId icon is visible.
            assertEquals(View.VISIBLE, info.get().findViewById(R.id.ivId).getVisibility());
            tap(info.get(), R.id.rluserid);
            // The ID setup is opened for a result and gets the reply's account as its "account"
            // extra.
            Intent setup = shadowOf(info.get()).getNextStartedActivityForResult().intent;
            assertEquals(TalentPersonIDSetUp.class.getName(), setup.getComponent().getClassName());
            assertEquals("kay841", setup.getStringExtra("account"));
        } finally {
            // The screen is paused, stopped and destroyed in finally so it stops working on after
            // the test.
            info.pause().stop().destroy();
            ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
        }
    }

    /**
     * Reads a TextView's text from a whole screen. The cast fails if the id names some other view.
     */
    private static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the text from any view tree, such as a list row or a dialog's decor view.
     */
    private static String textOf(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void idPickerRefreshSpendsTheDiamondsAndOffersTheNextIds() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("803", "Guest", "0");
        LinkedBlockingQueue<RecordedRequest> seen = new LinkedBlockingQueue<>();
        // Refreshing goes to ReplaceKgIds, which gets o 0 here, and the offer is fetched again
        // afterwards.
        MockWebServer server = serverAnswering(seen, "/servlet/v5/GetUserKgIdsInfo",
                "{\"o\":0,\"a\":20,\"b\":[\"100001\",\"100002\"],\"c\":1,\"d\":0}", "/servlet/v5/ReplaceKgIds", "{\"o\":0}");
        try {
            TalentPersonIDSetUp activity = start(TalentPersonIDSetUp.class, launchedBy(host -> TalentPersonIDSetUp.start(host, "acc", 7)));
            tap(activity, R.id.account_et);
            android.app.Dialog picker = ShadowDialog.getLatestDialog();
            android.widget.GridView ids = picker.findViewById(R.id.id_gridView);
            ScreenTestSupport.until(() -> ids.getAdapter() != null && ids.getAdapter().getCount() > 0);
            // AppUtils' static lastClickTime is set to 0 because the refresh click is made
            // directly on the dialog rather than through tap.
            ReflectionHelpers.setStaticField(AppUtils.class, "lastClickTime", 0L);
            picker.findViewById(R.id.refresh_allId).performClick();

            // The refresh sends ReplaceKgIds and then asks for the offer again. next reads both in
            // that order.
            assertEquals("/servlet/v5/ReplaceKgIds?userId=803", next(seen, "/servlet/v5/ReplaceKgIds").getPath());
            next(seen, "/servlet/v5/GetUserKgIdsInfo");
            ScreenTestSupport.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.exit_back_tips) != null);
            // The message names the cost, which is the offer reply's a of 20.
            assertEquals("恭喜小主，花费20钻石，更换了一批靓号！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.exit_back_tips)).getText().toString());
            // The same offer reply is served again, so two ids are still offered.
            assertEquals(2, ids.getAdapter().getCount());
        } finally {
            ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
        }
    }

    /** An id picked before a refresh is not kept: the refreshed ids are a new offer, and finishing without a pick picks none. */
    @Test
    public void idPickerRefreshDropsTheIdPickedBeforeIt() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("805", "Guest", "0");
        LinkedBlockingQueue<RecordedRequest> seen = new LinkedBlockingQueue<>();
        MockWebServer server = serverAnswering(seen, "/servlet/v5/GetUserKgIdsInfo",
                "{\"o\":0,\"a\":20,\"b\":[\"100001\",\"100002\"],\"c\":1,\"d\":0}", "/servlet/v5/ReplaceKgIds", "{\"o\":0}");
        try {
            TalentPersonIDSetUp activity = start(TalentPersonIDSetUp.class, launchedBy(host -> TalentPersonIDSetUp.start(host, "acc", 7)));
            tap(activity, R.id.account_et);
            android.app.Dialog picker = ShadowDialog.getLatestDialog();
            android.widget.GridView ids = picker.findViewById(R.id.id_gridView);
            ScreenTestSupport.until(() -> ids.getAdapter() != null && ids.getAdapter().getCount() > 0);
            // An id is picked before the refresh, which should not survive it.
            ids.performItemClick(null, 1, 1);
            ReflectionHelpers.setStaticField(AppUtils.class, "lastClickTime", 0L);
            picker.findViewById(R.id.refresh_allId).performClick();
            next(seen, "/servlet/v5/ReplaceKgIds");
            next(seen, "/servlet/v5/GetUserKgIdsInfo");
            ScreenTestSupport.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.exit_back_tips) != null);

            // After the refresh, pop_complete leaves the field empty, so the submit toasts the
            // same request for an ID as idSetUpAsksForAnIdFirst.
            picker.findViewById(R.id.pop_complete).performClick();
            tap(activity, R.id.topRightLayout);
            assertEquals("请选择ID号", latestToast());
        } finally {
            ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
        }
    }

    /** A refresh refused for lack of diamonds offers the purchase; turning it down is logged as a client record (type 1, answer 0). */
    @Test
    public void idPickerRefreshWithTooFewDiamondsLogsTheTurnedDownPurchase() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("804", "Guest", "0");
        LinkedBlockingQueue<RecordedRequest> seen = new LinkedBlockingQueue<>();
        MockWebServer server = serverAnswering(seen, "/servlet/v5/GetUserKgIdsInfo",
                "{\"o\":0,\"a\":20,\"b\":[\"100001\",\"100002\"],\"c\":1,\"d\":0}", "/servlet/v5/ReplaceKgIds", "{\"o\":1}");
        try {
            TalentPersonIDSetUp activity = start(TalentPersonIDSetUp.class, launchedBy(host -> TalentPersonIDSetUp.start(host, "acc", 7)));
            tap(activity, R.id.account_et);
            android.app.Dialog picker = ShadowDialog.getLatestDialog();
            android.widget.GridView ids = picker.findViewById(R.id.id_gridView);
            ScreenTestSupport.until(() -> ids.getAdapter() != null && ids.getAdapter().getCount() > 0);
            ReflectionHelpers.setStaticField(AppUtils.class, "lastClickTime", 0L);
            picker.findViewById(R.id.refresh_allId).performClick();
            // The wait is for a second dialog, different from the picker, that has an
            // exit_back_tips view.
            ScreenTestSupport.until(() -> ShadowDialog.getLatestDialog() != picker && ShadowDialog.getLatestDialog().findViewById(R.id.exit_back_tips) != null);
            android.app.Dialog offer = ShadowDialog.getLatestDialog();
            // The offer's text is read from its decor view with the view overload of textOf.
            assertEquals(AppUtils.getStringRes(R.string.exch_gold_lack3), textOf(offer.getWindow().getDecorView(), R.id.exit_back_tips));
            // exit_record_rel turns the purchase down.
            offer.findViewById(R.id.exit_record_rel).performClick();

            // The log body is read in sequence: three ints, then a length and the text. After the
            // three getInt calls the position is 12, the fourth getInt gives the text length, and
            // the text starts at byte 16.
            java.nio.ByteBuffer body = java.nio.ByteBuffer.wrap(next(seen, "/servlet/v5/recordClientLog").getBody().readByteArray())
                    .order(java.nio.ByteOrder.LITTLE_ENDIAN);
            assertEquals(1, body.getInt());
            assertEquals(app.util2.DeviceInfo.getPlatformType(), body.getInt());
            assertEquals(app.util2.DeviceInfo.getChannelId(), body.getInt());
            String record = new String(body.array(), 16, body.getInt(), java.nio.charset.StandardCharsets.UTF_8);
            // The record is pipe-separated: 1|1, a date and time joined by + with colons
            // URL-encoded as %3A, user 804, 10, answer 0, then more fields.
            assertTrue(record, record.matches("1\\|1\\|\\d{4}-\\d\\d-\\d\\d\\+\\d\\d%3A\\d\\d%3A\\d\\d\\|804\\|10\\|0\\|.+"));
            // The offer closes, the picker stays, and no purchase screen opens.
            assertFalse(offer.isShowing());
            assertTrue(picker.isShowing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
        }
    }

    @Test
    public void phoneLoginOfAnUnknownNumberRegistersItWithTheCode() throws Exception {
        LinkedBlockingQueue<RecordedRequest> seen = new LinkedBlockingQueue<>();
        // Login o "-1" sends the phone login on to registration, whose encrypted reply signs the
        // new user in.
        MockWebServer server = serverAnswering(seen, "/api/v3/PrefectureLoginEncryption", "{\"o\":\"-1\"}",
                "/api/v3/RegisterUserEncryption", ServerStandIn.encrypted("{\"o\":\"0\",\"m\":\"ok\",\"a\":\"761\",\"b\":\"2\",\"c\":\"x\","
                        + "\"e\":\"Kaylee\",\"f\":\"x\",\"g\":\"tok9\",\"province\":\"Hubei\",\"city\":\"Wuhan\",\"headUrl\":\"h.png\"}"));
        try {
            TePhoneNewLoginActivity activity = start(TePhoneNewLoginActivity.class, fromLoginDialog(R.id.telephoneBtn));
            ((EditText) activity.findViewById(R.id.phone_et)).setText("13800000043");
            ((EditText) activity.findViewById(R.id.verify_code_et)).setText("4343");
            tap(activity, R.id.login_btn);

            // The registration request carries the number, area code 86, the typed code, and
            // phoneCodeType=1.
            assertEquals("account=13800000043&areaCode=86&phoneCode=4343&phoneCodeType=1", bodyOf(seen, "/api/v3/RegisterUserEncryption"));
            // the encrypted reply signs the new user in and opens the add-user-info screen
            ScreenTestSupport.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertEquals(com.app.hero.ui.account.kt.RegisteredAddUserInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // The new user is stored from the registration reply: e as the nickname, plus the
            // city.
            AccountInfo2 user = AccountDbManager.getInstance().findUserInfo("761");
            assertEquals("Kaylee", user.nickName);
            assertEquals("Wuhan", user.city);
        } finally {
            ServerStandIn.stop(server);
            clearAccounts();
            ScreenTestSupport.signOut();
        }
    }

    @Test
    public void aReplyAskingForVerificationShowsItsReasonAndOpensAccountVerification() throws Exception {
        LinkedBlockingQueue<RecordedRequest> seen = new LinkedBlockingQueue<>();
        // Reply o -1000 with an error_msg is the answer that asks for verification.
        MockWebServer server = serverAnswering(seen, "/api/v4/AddComment4", "{\"o\":-1000,\"error_msg\":\"Verify your phone first\"}");
        try {
            // the screen on top when the reply comes
            AccountQQMergeActivity host = start(AccountQQMergeActivity.class);
            // The comment endpoint is resolved through the app's own URL config, so the request
            // reaches the MockWebServer.
            String url = app.net.UrlConfig.resolveUrl(app.net.ApiEndpoint.ADD_COMMENT);
            String refused = null;
            try {
                // The client throws for this reply, with error_msg as the exception message.
                new app.net.NetworkClient().sendPostForString(url, "c=hi".getBytes());
            } catch (Exception e) {
                refused = e.getMessage();
            }
            assertEquals("Verify your phone first", refused);
            // handleErrorMessage returns false for this message.
            assertFalse(app.error2.ServerErrorHandler.getInstance().handleErrorMessage(refused, false));
            // The prompt is posted to the main looper, so the looper is idled before the dialog is
            // read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            android.app.Dialog prompt = ShadowDialog.getLatestDialog();
            assertEquals("Verify your phone first", ((TextView) prompt.findViewById(R.id.txt_msg)).getText().toString());
            // The prompt's button is clicked directly, so allowNextStart is called by hand here,
            // as tap does.
            ScreenTestSupport.allowNextStart();
            prompt.findViewById(R.id.btn_pos).performClick();
            assertEquals(VerifyAccountActivity.class.getName(), nextScreen(host));
        } finally {
            // The error handler is a shared singleton, so its errorMessage is reset for later
            // tests.
            app.error2.ServerErrorHandler.getInstance().errorMessage = null;
            ServerStandIn.stop(server);
        }
    }

    /** The phone screen as the account-safety screen opens it for a bound number (a listener of the phone change: destroy it). */
    private static org.robolectric.android.controller.ActivityController<com.app.hero.ui.account.kt.AccountPhoneActivity> phoneScreen(String phone) {
        // The phone screen gets the bound number and area code 86 as extras and is fully set up.
        return Robolectric.buildActivity(com.app.hero.ui.account.kt.AccountPhoneActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                com.app.hero.ui.account.kt.AccountPhoneActivity.class).putExtra("phone", phone).putExtra("areaCode", "86")).setup();
    }

    /** The verify step sends the old number and its code; a passed check relaunches the screen as the change step, carrying the old number and the check's auth code. */
    @Test
    public void phoneChangeVerifiesTheOldNumberAndOpensTheChangeStepWithItsAuthCode() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("811", "Guest", "0");
        LinkedBlockingQueue<RecordedRequest> seen = new LinkedBlockingQueue<>();
        // The encrypted verify reply's a, auth1, is the auth code the change step is given.
        MockWebServer server = serverAnswering(seen, "/HeroOkGo/VerifyPhoneNumberBind", ServerStandIn.encrypted("{\"o\":\"0\",\"a\":\"auth1\"}"));
        org.robolectric.android.controller.ActivityController<com.app.hero.ui.account.kt.AccountPhoneActivity> account = phoneScreen("13800000051");
        try {
            // The set button opens the binding screen in its verify step for the bound number.
            tap(account.get(), R.id.account_phone_set_btn);
            BindingTelephoneActivity activity = start(BindingTelephoneActivity.class, shadowOf(account.get()).getNextStartedActivity());
            ((EditText) activity.findViewById(R.id.phone_edit)).setText("13800000051");
            ((EditText) activity.findViewById(R.id.verifycode_edit)).setText("5151");
            tap(activity, R.id.ensure_btn);

            // The verify body lists user 811, area code 86, the old number and the typed code as a
            // to d.
            assertEquals("a=811&b=86&c=13800000051&d=5151", bodyOf(seen, "/HeroOkGo/VerifyPhoneNumberBind"));
            ScreenTestSupport.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent change = shadowOf(activity).getNextStartedActivity();
            assertEquals(BindingTelephoneActivity.class.getName(), change.getComponent().getClassName());
            // The relaunch has viewType 2, the auth code, the old number and its area code, and
            // the verify step finishes.
            assertEquals(2, change.getIntExtra("viewType", 0));
            assertEquals("auth1", change.getStringExtra("authCode"));
            assertEquals("13800000051", change.getStringExtra("phoneNum"));
            assertEquals("86", change.getStringExtra("areaCode"));
            assertTrue(activity.isFinishing());
        } finally {
            account.destroy();
            ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
        }
    }

    @Test
    public void avatarPickedInTheProfileEditorIsUploadedAndItsAddressSaved() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("831", "Kay", "0");
        // A 4 by 4 PNG is written to the cache as the cropped picture.
        java.io.File picked = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // A CopyOnWriteArrayList, because the server's dispatcher threads add requests while the
        // test thread reads them.
        java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        MockWebServer server = ServerStandIn.start();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                seen.add(request);
                // The profile refresh is left without any answer, so it is still open while the
                // avatar is set. Other paths get the secret, the upload address, or the saved head
                // address.
                String path = request.getPath();
                // the profile's own refresh is still on its way while the avatar is set
                return path.startsWith("/api/v3/GetUserInfoForJsonEncryption") ? new MockResponse().setSocketPolicy(okhttp3.mockwebserver.SocketPolicy.NO_RESPONSE)
                        : new MockResponse().setBody(path.startsWith("/api/v4/GetPaySecret") ? "{\"o\":\"0\",\"a\":\"s31\"}"
                        : path.startsWith("/UploadUserHead") ? "{\"o\":0,\"url\":\"http://img/h831.png\"}"
                        : path.startsWith("/api/v4/UpdateUserInfo4") ? "{\"o\":0,\"b\":\"http://img/h831.png\"}" : "{\"o\":0}");
            }
        });
        org.robolectric.android.controller.ActivityController<TalentPersonalInfoEditActivity> info = null;
        try {
            // As the me tab's manager opens it: the signed-in user's id.
            info = Robolectric.buildActivity(TalentPersonalInfoEditActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    TalentPersonalInfoEditActivity.class).putExtra("loginUserId", "831")).setup();
            // No picker or crop screen runs here, so the test then calls the protected
            // onActivityResult by reflection, with request code 10002 and the file path as
            // crop_image.
            tap(info.get(), R.id.llHead);
            // the cropped picture comes back as the picker's crop step hands it on
            ReflectionHelpers.callInstanceMethod(info.get(), "onActivityResult", ReflectionHelpers.ClassParameter.from(int.class, 10002),
                    ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                    ReflectionHelpers.ClassParameter.from(Intent.class, new Intent().putExtra("crop_image", picked.getPath())));
            // The wait ends once the uploaded address is stored as user 831's head.
            ScreenTestSupport.until(() -> "http://img/h831.png".equals(AccountDbManager.getInstance().getHeadUrl("831")));
            byte[] head = ServerStandIn.sentBytes(ServerStandIn.first(seen, "/UploadUserHead"));
            // Bytes 1 to 3 of a PNG file read "PNG", so this shows the upload body is the picture
            // file.
            assertEquals("PNG", new String(head, 1, 3, java.nio.charset.StandardCharsets.ISO_8859_1));
            byte[] update = ServerStandIn.sentBytes(ServerStandIn.first(seen, "/api/v4/UpdateUserInfo4"));
            java.nio.ByteBuffer body = java.nio.ByteBuffer.wrap(update).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            assertEquals(831, body.getInt(0));
            // Offset 4 holds 6 for the avatar, where the name edit has 5.
            assertEquals(6, body.getInt(4));
            String text = new String(update, java.nio.charset.StandardCharsets.UTF_8);
            // The update carries the secret s31 and the address the upload reply returned.
            assertTrue(text.contains("s31") && text.contains("http://img/h831.png"));
            assertEquals("修改成功", latestToast());
        } finally {
            if (info != null) info.destroy();
            ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
            AccountDbManager.getInstance().removeUser("831");
        }
    }

    @Test
    public void sexChosenAfterAFailedProfileRefreshIsSavedOverTheStoredAccount() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("832", "Kay", "0");
        java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        MockWebServer server = ServerStandIn.start();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                seen.add(request);
                String path = request.getPath();
                // the profile's own refresh fails, so only the stored account is at hand
                return path.startsWith("/api/v3/GetUserInfoForJsonEncryption") ? new MockResponse().setResponseCode(500)
                        : new MockResponse().setBody(path.startsWith("/api/v4/GetPaySecret") ? "{\"o\":\"0\",\"a\":\"s32\"}" : "{\"o\":0}");
            }
        });
        org.robolectric.android.controller.ActivityController<TalentPersonalInfoEditActivity> info = null;
        try {
            info = Robolectric.buildActivity(TalentPersonalInfoEditActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    TalentPersonalInfoEditActivity.class).putExtra("loginUserId", "832")).setup();
            // The profile refresh shows a dialog. After the 500 reply, the test waits for it to
            // close so the screen works from the stored account.
            android.app.Dialog refreshing = ShadowDialog.getLatestDialog();
            ScreenTestSupport.until(() -> !refreshing.isShowing());
            tap(info.get(), R.id.rlSex);
            // The sex choices are rows in a dialog, and the row whose text is the women string
            // gets clicked.
            android.view.ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                if (row instanceof TextView && AppUtils.getStringRes(R.string.women_str).contentEquals(((TextView) row).getText())) {
                    row.performClick();
                }
            }
            ScreenTestSupport.until(() -> ShadowToast.getLatestToast() != null);
            assertEquals("修改成功", latestToast());
            // The chosen sex is saved over the stored account as "1".
            assertEquals("1", AccountDbManager.getInstance().findUserInfo("832").sex);
        } finally {
            if (info != null) info.destroy();
            ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
            AccountDbManager.getInstance().removeUser("832");
        }
    }

    /** A stored QQ account: the switch checks the device (still signed in there), asks whether the account is bound and, bound, sends its uploaded avatar with the login. */
    @Test
    public void switchingToABoundQqAccountSendsItsUploadedAvatarWithTheLogin() throws Exception {
        clearAccounts();
        LinkedBlockingQueue<RecordedRequest> seen = new LinkedBlockingQueue<>();
        // The decoded bytes are served at /head.png as the stored avatar file.
        byte[] png = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
        MockWebServer server = serverAnswering(seen, "/GetBindStatus", "{\"o\":0,\"a\":1}", "/UploadUserHead", "{\"o\":0,\"url\":\"h/751.png\"}",
                "/api/v4/LoginForBindIdEncryption", "{\"o\":\"0\",\"a\":\"751\"}",
                "/servlet/v3/ValidateLoginDeviceEncryption", ServerStandIn.encrypted("{\"o\":0}"));
        // The path-based dispatcher is kept and wrapped, so /head.png gets the file and every
        // other request still goes through it.
        Dispatcher replies = server.getDispatcher();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Only delegated requests are recorded in seen, so the avatar download does not
                // show up there.
                return request.getPath().equals("/head.png") ? new MockResponse().setBody(new okio.Buffer().write(png)) : replies.dispatch(request);
            }
        });
        try {
            AccountInfo2 qq = new AccountInfo2();
            qq.userId = "751";
            qq.nickName = "ivy";
            // The avatar address points at the MockWebServer, so the switch downloads it from
            // there before uploading it.
            qq.headUrl = server.url("/head.png").toString();
            AccountDbManager.getInstance().saveUserInfo(qq);
            // The connection holds only accountType "1", with no account or password.
            AccountDbManager.getInstance().saveConnection("751", "{\"accountType\":\"1\"}");
            storeAccount("752", "jon", AMY_MAIL);
            confirmTapOn(openManager(), R.id.acc1_layout);
            ScreenTestSupport.until(() -> "751".equals(app.live2.LiveRoomManager.getInstance().currentUserId));

            // The device check sends the stored type as loginType=1.
            assertEquals("userId=751&loginType=1", bodyOf(seen, "/servlet/v3/ValidateLoginDeviceEncryption"));
            assertEquals("a=751&b=1", bodyOf(seen, "/GetBindStatus"));
            String login = bodyOf(seen, "/api/v4/LoginForBindIdEncryption");
            // The login carries the account id and ends with head_url set to the address from the
            // upload reply.
            assertTrue(login, login.contains("&id=751&") && login.endsWith("&head_url=h/751.png"));
            assertEquals("751", AccountDbManager.getInstance().getCurrentUserId());
        } finally {
            ServerStandIn.stop(server);
            clearAccounts();
            ScreenTestSupport.signOut();
        }
    }

    /** The switch's device check answers that the account was signed out on this device: the stored account is dropped, the server's text shown and the login opened instead. */
    @Test
    public void switchingToAnAccountSignedOutOnThisDeviceDropsItAndOpensTheLogin() throws Exception {
        clearAccounts();
        LinkedBlockingQueue<RecordedRequest> seen = new LinkedBlockingQueue<>();
        // The device check answers o 1 with an m message, which means the account was signed out
        // on this device.
        MockWebServer server = serverAnswering(seen, "/servlet/v3/ValidateLoginDeviceEncryption", ServerStandIn.encrypted("{\"o\":1,\"m\":\"Signed out by phone\"}"));
        try {
            storeAccount("765", "kim", AMY_MAIL);
            storeAccount("766", "lee", AMY_MAIL);
            AccountManagerActivity manager = openManager();
            confirmTapOn(manager, R.id.acc1_layout);

            assertEquals("userId=765&loginType=0|Email", bodyOf(seen, "/servlet/v3/ValidateLoginDeviceEncryption"));
            ScreenTestSupport.until(() -> shadowOf(manager).peekNextStartedActivity() != null);
            // The manager opens the recent-logins screen instead of signing in.
            assertEquals(RecentLoginStateActivity.class.getName(), nextScreen(manager));
            assertNull(AccountDbManager.getInstance().findUserInfo("765"));
            assertEquals("Signed out by phone", textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_msg));
            // The dropped account is gone from the store, and 766 stays current.
            assertEquals("766", AccountDbManager.getInstance().getCurrentUserId());
        } finally {
            ServerStandIn.stop(server);
            clearAccounts();
        }
    }

    /** The change step, relaunched by a passed verification with its code, sends the old and the new number; a done change closes it and the phone screen shows the new number. */
    @Test
    public void phoneChangeSendsTheOldAndTheNewNumberAndThePhoneScreenShowsTheNewOne() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("812", "Guest", "0");
        LinkedBlockingQueue<RecordedRequest> seen = new LinkedBlockingQueue<>();
        MockWebServer server = serverAnswering(seen, "/ReplacePhoneNumBind", ServerStandIn.encrypted("{\"o\":0}"));
        org.robolectric.android.controller.ActivityController<com.app.hero.ui.account.kt.AccountPhoneActivity> account = phoneScreen("13800000061");
        try {
            // The verify step is skipped: the extras it would add on relaunch are put on the set
            // button's intent by hand.
            tap(account.get(), R.id.account_phone_set_btn);
            // as the verify step relaunches its own intent once the old number passed
            Intent change = shadowOf(account.get()).getNextStartedActivity().putExtra("authCode", "auth6").putExtra("viewType", 2);
            BindingTelephoneActivity activity = start(BindingTelephoneActivity.class, change);
            // With viewType 2 the screen shows the change step's title.
            assertEquals(activity.getString(R.string.change_phone_number_4), textOf(activity, R.id.top_titleTxt));
            ((EditText) activity.findViewById(R.id.phone_edit)).setText("13800000062");
            ((EditText) activity.findViewById(R.id.verifycode_edit)).setText("6262");
            ((CheckBox) activity.findViewById(R.id.ensure_agreement_cb)).setChecked(true);
            tap(activity, R.id.ensure_btn);

            // The change body lists user 812, the old number, 86, the new number, 86, the code and
            // the auth code, as a to g.
            assertEquals("a=812&b=13800000061&c=86&d=13800000062&e=86&f=6262&g=auth6", bodyOf(seen, "/ReplacePhoneNumBind"));
            ScreenTestSupport.until(activity::isFinishing);
            // The phone screen masks the middle four digits: 13800000062 shows as 138****0062,
            // after +86 and a space.
            assertEquals("+86 138****0062", textOf(account.get(), R.id.account_phone_tv));
        } finally {
            account.destroy();
            ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
        }
    }
}
