/*
 * Walks the teen-mode screens and the first screen's reminder under Robolectric. Forgetting a
 * password runs through one activity class whose "forget_step" extra (absent, then 1, then 2)
 * picks the step, and each step starts the next with the number in "phoneNum". Setting a password
 * likewise reuses IxreriaSetPwdActivity: the first entry passes the digits as "pwdInfo" to a
 * confirm step. Server-backed tests start a MockWebServer through serverAnswering, which records
 * every request in a queue that bodyOf consumes. IXRERIA_MODE_STATUS holds the mode's on/off
 * state, and tests that put it themselves remove it in finally.
 */
package com.app.hero.ui.ixreria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.VerifyCodeGenerator;

@RunWith(RobolectricTestRunner.class)
public class IxreriaScreensTest {

    @Before
    public void allowTheNextStart() {
        ScreenTestSupport.allowNextStart();
    }

    @Test
    public void forgetPasswordPassesAWholePhoneNumberToTheCodeStep() {
        // Built without extras, the activity is on its phone step, and an 11-digit number is
        // enough to start the code step.
        IxreriaForgetPwdActivity activity = Robolectric.buildActivity(IxreriaForgetPwdActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.phoneNumber)).setText("13800001111");
        activity.findViewById(R.id.option_btn).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IxreriaForgetPwdActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra falls back to 0, so a start without forget_step could not pass as step 1.
        assertEquals(1, next.getIntExtra("forget_step", 0));
        assertEquals("13800001111", next.getStringExtra("phoneNum"));
    }

    @Test
    public void forgetPasswordCodeStepsPassTheNumberOnAndGoBack() {
        Intent codeStep = new Intent(RuntimeEnvironment.getApplication(), IxreriaForgetPwdActivity.class)
                .putExtra("forget_step", 1).putExtra("phoneNum", "13800001111");
        IxreriaForgetPwdActivity activity = Robolectric.buildActivity(IxreriaForgetPwdActivity.class, codeStep).setup().get();
        ((EditText) activity.findViewById(R.id.codeText)).setText(VerifyCodeGenerator.Companion.getInstance().getCode().toLowerCase());
        activity.findViewById(R.id.option_btn).performClick();

        Intent verifyStep = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, verifyStep.getIntExtra("forget_step", 0));
        assertEquals("13800001111", verifyStep.getStringExtra("phoneNum"));

        // The recorded intent is fed into a new controller, so the verify step opens with exactly
        // the extras the code step sent.
        IxreriaForgetPwdActivity verify = Robolectric.buildActivity(IxreriaForgetPwdActivity.class, verifyStep).setup().get();
        assertEquals("13800001111", ((TextView) verify.findViewById(R.id.phoneNumber)).getText().toString());
        // topLeftLayout backs out of the verify step by finishing it.
        verify.findViewById(R.id.topLeftLayout).performClick();
        assertTrue(verify.isFinishing());
    }

    @Test
    public void homeStateRowOpensTheModeSettings() {
        IxreriaHomeActivity activity = Robolectric.buildActivity(IxreriaHomeActivity.class).setup().get();
        activity.findViewById(R.id.ixreriaStateLayout).performClick();
        assertEquals(IxreriaSetActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // no server here: the first page fails and shows the retry layout
        View retry = activity.findViewById(R.id.loadErrorAgainLayout);
        ScreenTestSupport.until(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, retry.getVisibility());
    }

    @Test
    public void settingsWithTheModeOffOpenThePasswordSetupWithoutAStep() {
        IxreriaSetActivity activity = Robolectric.buildActivity(IxreriaSetActivity.class).setup().get();
        // No preference is set before this screen, and in that state ixreria_forgetPWD is GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.ixreria_forgetPWD).getVisibility());
        activity.findViewById(R.id.swith_ixreria_btn).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IxreriaSetPwdActivity.class.getName(), next.getComponent().getClassName());
        // Compare the settings-password test: there, with IXRERIA_MODE_STATUS stored as true, the
        // intent from this switch leads the password screen to turn the mode off.
        assertFalse(next.hasExtra("step"));
    }

    @Test
    public void fourDigitsGoOnToTheConfirmStep() {
        // Opened without pwdInfo, the screen takes the first entry. Four digits and the next
        // button start the confirm step with them as pwdInfo, which is how the confirm tests below
        // build their intent.
        IxreriaSetPwdActivity activity = Robolectric.buildActivity(IxreriaSetPwdActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.pwd_edit_txt)).setText("1234");
        activity.findViewById(R.id.pwdNextBtn).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IxreriaSetPwdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1234", next.getStringExtra("pwdInfo"));
    }
    /** The server stand-in: a request whose path starts with replies[i] gets replies[i + 1], any other "{\"o\":0}"; all are kept in seen. */
    private static okhttp3.mockwebserver.MockWebServer serverAnswering(java.util.concurrent.LinkedBlockingQueue<okhttp3.mockwebserver.RecordedRequest> seen,
            String... replies) throws Exception {
        // replies must come as path/body pairs, since index i + 1 is read whenever replies[i]
        // matches. Pairs are tried in order, so the first matching prefix wins: "/a" listed before
        // "/ab" would answer a request to /ab.
        okhttp3.mockwebserver.MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public okhttp3.mockwebserver.MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                // MockWebServer calls dispatch on its own threads, so seen is a
                // LinkedBlockingQueue the test thread can read while requests arrive. Each request
                // is added before its reply is chosen.
                seen.add(request);
                for (int i = 0; i < replies.length; i += 2) {
                    if (request.getPath().startsWith(replies[i])) {
                        return new okhttp3.mockwebserver.MockResponse().setBody(replies[i + 1]);
                    }
                }
                return new okhttp3.mockwebserver.MockResponse().setBody("{\"o\":0}");
            }
        });
        return server;
    }

    /** The body of the next request to path, passing over the others, while the screen works on. */
    private static String bodyOf(java.util.concurrent.LinkedBlockingQueue<okhttp3.mockwebserver.RecordedRequest> seen, String path) {
        // A one-slot array lets the lambda passed to ScreenTestSupport.until store the match,
        // since a captured local cannot be reassigned.
        okhttp3.mockwebserver.RecordedRequest[] found = new okhttp3.mockwebserver.RecordedRequest[1];
        ScreenTestSupport.until(() -> {
            // poll removes every request it looks at, so requests to other paths queued ahead of
            // the match are lost. With SendPhoneCode and then TeenModelFindPassword queued, asking
            // for TeenModelFindPassword discards the first, so two bodyOf calls must follow the
            // order the requests are sent.
            for (okhttp3.mockwebserver.RecordedRequest request; found[0] == null && (request = seen.poll()) != null; ) {
                found[0] = request.getPath().startsWith(path) ? request : null;
            }
            return found[0] != null;
        });
        // If until gave up without a match, this fails with the path in the message.
        org.junit.Assert.assertNotNull("no request to " + path, found[0]);
        return com.app.hero.ui.ServerStandIn.sent(found[0]);
    }

    @Test
    public void homeListsTheTeenModeSongsOfTheFirstPage() throws Exception {
        java.util.concurrent.LinkedBlockingQueue<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.LinkedBlockingQueue<>();
        // Only the song-list path gets songs; every other request is answered with o 0.
        okhttp3.mockwebserver.MockWebServer server = serverAnswering(seen, "/servlet/v5/GetTeenModelSongList",
                "{\"o\":0,\"a\":[{\"a1\":\"s1\",\"a2\":\"Little Star\",\"a3\":\"Kids Choir\",\"a4\":\"0\"},{\"a1\":\"s2\",\"a2\":\"Sunny Day\",\"a3\":\"Bo\",\"a4\":\"0\"}]}");
        try {
            IxreriaHomeActivity activity = Robolectric.buildActivity(IxreriaHomeActivity.class).setup().get();
            android.widget.ListView list = activity.findViewById(R.id.songListView);
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);

            // stream() only reads, leaving seen intact. Just the start of the query is fixed, page
            // 1 and page_size 25, and whatever follows the trailing & goes unchecked.
            assertTrue(seen.stream().anyMatch(r -> r.getPath().startsWith("/servlet/v5/GetTeenModelSongList?page=1&page_size=25&")));
            // Row 1 is the second reply entry: its a2 field must appear in titleView and its a3
            // field in timeView.
            View row = list.getAdapter().getView(1, null, list);
            assertEquals("Sunny Day", ((TextView) row.findViewById(R.id.titleView)).getText().toString());
            assertEquals("Bo", ((TextView) row.findViewById(R.id.timeView)).getText().toString());
            assertEquals(View.GONE, activity.findViewById(R.id.loadErrorAgainLayout).getVisibility());
        } finally {
            com.app.hero.ui.ServerStandIn.stop(server);
        }
    }

    @Test
    public void confirmedPasswordTurnsTheModeOnAndOpensTheTeenHome() throws Exception {
        com.app.hero.ui.context.HeroApplication.getInstance().servicesEnabled = true;
        java.util.concurrent.LinkedBlockingQueue<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.LinkedBlockingQueue<>();
        okhttp3.mockwebserver.MockWebServer server = serverAnswering(seen, "/servlet/v5/SetTeenModelPassword", "{\"o\":0}");
        try {
            // A pwdInfo extra puts the screen on its confirm step, where the same four digits are
            // typed again.
            Intent confirm = new Intent(RuntimeEnvironment.getApplication(), IxreriaSetPwdActivity.class).putExtra("pwdInfo", "1234");
            IxreriaSetPwdActivity activity = Robolectric.buildActivity(IxreriaSetPwdActivity.class, confirm).setup().get();
            ((EditText) activity.findViewById(R.id.pwd_edit_txt)).setText("1234");
            activity.findViewById(R.id.pwdNextBtn).performClick();
            // The body and the preference are checked only once a next start has been recorded.
            ScreenTestSupport.until(() -> shadowOf(activity).peekNextStartedActivity() != null);

            String body = bodyOf(seen, "/servlet/v5/SetTeenModelPassword");
            // Only the tail of the body is pinned: the typed password, then setType 0. The body
            // itself is the failure message.
            assertTrue(body, body.endsWith("&password=1234&setType=0"));
            // With a reply of o 0, IXRERIA_MODE_STATUS is stored as true.
            assertTrue(app.util2.PrefsHelper.getBooleanPref("IXRERIA_MODE_STATUS", false));
            assertEquals(IxreriaHomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            com.app.hero.ui.ServerStandIn.stop(server);
        }
    }

    @Test
    public void refusedPasswordIsNotReportedAsSet() throws Exception {
        java.util.concurrent.LinkedBlockingQueue<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.LinkedBlockingQueue<>();
        // A reply with o 1 must end in the failure toast.
        okhttp3.mockwebserver.MockWebServer server = serverAnswering(seen, "/servlet/v5/SetTeenModelPassword", "{\"o\":1,\"m\":\"\"}");
        try {
            Intent confirm = new Intent(RuntimeEnvironment.getApplication(), IxreriaSetPwdActivity.class).putExtra("pwdInfo", "1234");
            IxreriaSetPwdActivity activity = Robolectric.buildActivity(IxreriaSetPwdActivity.class, confirm).setup().get();
            ((EditText) activity.findViewById(R.id.pwd_edit_txt)).setText("1234");
            activity.findViewById(R.id.pwdNextBtn).performClick();
            ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);

            // The toast carries its own view, so its text is read from tips_msg inside that view.
            assertEquals("设置密码失败", ((android.widget.TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString());
        } finally {
            com.app.hero.ui.ServerStandIn.stop(server);
        }
    }

    @Test
    public void codeStepSendsTheCodeItselfAndAVerifiedCodeOpensThePasswordSetup() throws Exception {
        java.util.concurrent.LinkedBlockingQueue<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.LinkedBlockingQueue<>();
        // The code request is answered with o as the string "0", not a number, and the
        // find-password request with o 0.
        okhttp3.mockwebserver.MockWebServer server = serverAnswering(seen, "/servlet/v3/SendPhoneCode", "{\"o\":\"0\"}",
                "/servlet/v5/TeenModelFindPassword", "{\"o\":0}");
        try {
            Intent verifyStep = new Intent(RuntimeEnvironment.getApplication(), IxreriaForgetPwdActivity.class)
                    .putExtra("forget_step", 2).putExtra("phoneNum", "13800001111");
            IxreriaForgetPwdActivity activity = Robolectric.buildActivity(IxreriaForgetPwdActivity.class, verifyStep).setup().get();
            // The main looper is run 300 ms ahead before the code request is looked for.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
            // Opening step 2 alone sends the code request, with areaCode and the number from
            // phoneNum and no other field.
            assertEquals("areaCode=86&phoneNum=13800001111", bodyOf(seen, "/servlet/v3/SendPhoneCode"));
            TextView resend = activity.findViewById(R.id.codeRevTrip);
            ScreenTestSupport.until(() -> resend.getVisibility() == View.VISIBLE);
            // The resend text must contain 60, and it is passed as the assertion message so a
            // failure shows it.
            assertTrue(resend.getText().toString(), resend.getText().toString().contains("60"));

            ((EditText) activity.findViewById(R.id.phoneCodeInput)).setText("4321");
            // topRightLayout submits the typed code. Its request must carry the number, the code
            // as typed, the area code and codeType 1.
            activity.findViewById(R.id.topRightLayout).performClick();
            String body = bodyOf(seen, "/servlet/v5/TeenModelFindPassword");
            assertTrue(body, body.contains("&phoneNum=13800001111&code=4321&areaCode=86&codeType=1"));
            ScreenTestSupport.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertEquals(IxreriaSetPwdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            com.app.hero.ui.ServerStandIn.stop(server);
        }
    }

    @Test
    public void passwordOfTheSettingsTurnsTheModeOffAndGoesHome() throws Exception {
        // The mode is stored as on before the settings open, which is why the switch leads to
        // turning the mode off here.
        com.app.hero.ui.context.HeroApplication.getInstance().servicesEnabled = true;
        app.util2.PrefsHelper.putBooleanPref("IXRERIA_MODE_STATUS", true);
        java.util.concurrent.LinkedBlockingQueue<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.LinkedBlockingQueue<>();
        okhttp3.mockwebserver.MockWebServer server = serverAnswering(seen, "/servlet/v5/ShutDownTeenModel", "{\"o\":0}");
        try {
            IxreriaSetActivity settings = Robolectric.buildActivity(IxreriaSetActivity.class).setup().get();
            settings.findViewById(R.id.swith_ixreria_btn).performClick();
            // The intent started by the settings switch is passed straight to the password screen,
            // so the screen opens with whatever the switch put in it.
            IxreriaSetPwdActivity activity = Robolectric.buildActivity(IxreriaSetPwdActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
            ((EditText) activity.findViewById(R.id.pwd_edit_txt)).setText("1234");
            // allowNextStart is called again here, ahead of this second start within the same
            // test.
            ScreenTestSupport.allowNextStart();
            activity.findViewById(R.id.pwdNextBtn).performClick();
            ScreenTestSupport.until(() -> shadowOf(activity).peekNextStartedActivity() != null);

            String body = bodyOf(seen, "/servlet/v5/ShutDownTeenModel");
            // The body must start with deviceId and end with the password; the middle is not
            // pinned.
            assertTrue(body, body.startsWith("deviceId=") && body.endsWith("&password=1234"));
            // After the o 0 reply the stored mode is off, and the next start is HomeActivity, not
            // the teen home.
            assertFalse(app.util2.PrefsHelper.getBooleanPref("IXRERIA_MODE_STATUS", false));
            assertEquals(com.app.hero.ui.HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Removing the preference in finally restores the unset state for later tests, even
            // after a failed assertion.
            app.util2.PrefsHelper.removePref("IXRERIA_MODE_STATUS");
            com.app.hero.ui.ServerStandIn.stop(server);
        }
    }

    @Test
    public void searchOfTheTeenHomeListsTheTeenSongsOfTheReply() throws Exception {
        com.app.hero.ui.context.HeroApplication.getInstance().servicesEnabled = true;
        app.util2.PrefsHelper.putBooleanPref("IXRERIA_MODE_STATUS", true);
        java.util.concurrent.LinkedBlockingQueue<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.LinkedBlockingQueue<>();
        okhttp3.mockwebserver.MockWebServer server = serverAnswering(seen, "/servlet/v5/SearchTeenModelSongList",
                "{\"o\":0,\"a\":[{\"a1\":\"s1\",\"a2\":\"Little Star\",\"a3\":\"Kids Choir\",\"a4\":\"0\"},{\"a1\":\"s2\",\"a2\":\"Star Light\",\"a3\":\"Bo\",\"a4\":\"0\"}]}");
        try {
            IxreriaHomeActivity home = Robolectric.buildActivity(IxreriaHomeActivity.class).setup().get();
            // right_icon on the teen home opens QuerySongActivity, and its intent is fed into a
            // new controller so the search runs with that screen's extras.
            home.findViewById(R.id.right_icon).performClick();
            com.app.hero.ui.QuerySongActivity activity = Robolectric.buildActivity(com.app.hero.ui.QuerySongActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            EditText query = activity.findViewById(R.id.queryEditAuto);
            query.setText("star");
            // ENTER is sent as a down and an up event on the query field to submit the search.
            query.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
            query.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
            android.widget.ListView list = activity.getListView();
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);

            // Here the whole path is fixed: page 1 and the typed word, with nothing after them.
            assertTrue(seen.stream().anyMatch(r -> r.getPath().equals("/servlet/v5/SearchTeenModelSongList?page=1&word=star")));
            java.util.List<String> names = new java.util.ArrayList<>();
            // Adapter items that are not SongItem2 are skipped, so only song titles are compared,
            // in reply order.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object row = list.getAdapter().getItem(i);
                if (row instanceof app.emoji.bean.SongItem2) names.add(((app.emoji.bean.SongItem2) row).getTitle());
            }
            assertEquals(java.util.Arrays.asList("Little Star", "Star Light"), names);
        } finally {
            app.util2.PrefsHelper.removePref("IXRERIA_MODE_STATUS");
            com.app.hero.ui.ServerStandIn.stop(server);
        }
    }

    /** With teen mode off and its reminder on in the server config, the first screen to show asks the server; its "remind" reply brings the reminder up, whose link opens the mode settings. */
    @Test
    public void firstScreenShowsTheTeenModeReminderTheServerAsksFor() throws Exception {
        com.app.hero.ui.context.HeroApplication.getInstance().servicesEnabled = true;
        // SUPPERT_IXRERIA_SET and a saved account for user 1006 are in place before SetupActivity
        // opens, and the reminder request must carry that user id.
        app.util2.PrefsHelper.putBooleanPref("SUPPERT_IXRERIA_SET", true);
        app.download2.AccountDbManager.getInstance().saveAccountBasic("1006", "Kay", "0");
        java.util.concurrent.LinkedBlockingQueue<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.LinkedBlockingQueue<>();
        // Here o 1 is the reply that must bring up the reminder dialog.
        okhttp3.mockwebserver.MockWebServer server = serverAnswering(seen, "/servlet/v5/ReminderOnTeenModel", "{\"o\":1}");
        org.robolectric.android.controller.ActivityController<com.app.hero.ui.SetupActivity> first =
                Robolectric.buildActivity(com.app.hero.ui.SetupActivity.class).setup();
        try {
            // Waiting on go_ixreria_mode, not on any dialog, ties the wait to the reminder's own
            // layout.
            ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                    && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.go_ixreria_mode) != null);
            android.app.Dialog reminder = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(reminder.isShowing());
            okhttp3.mockwebserver.RecordedRequest asked = seen.stream().filter(r -> r.getPath().startsWith("/servlet/v5/ReminderOnTeenModel?")).findFirst().get();
            // The request must be a GET whose query holds the account's user id followed by a
            // channelId.
            assertTrue(asked.getPath(), asked.getPath().contains("&userId=1006&channelId=") && "GET".equals(asked.getMethod()));
            ScreenTestSupport.allowNextStart();
            reminder.findViewById(R.id.go_ixreria_mode).performClick();
            assertEquals(IxreriaSetActivity.class.getName(), shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());
            // Following the link also dismisses the reminder.
            assertFalse(reminder.isShowing());
        } finally {
            // The controller is paused, stopped and destroyed, the server stopped and the account
            // signed out, so later tests start without user 1006.
            first.pause().stop().destroy();
            com.app.hero.ui.ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
        }
    }
}
