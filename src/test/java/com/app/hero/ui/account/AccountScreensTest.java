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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util2.AppUtils;


@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Taps a view as a user does, long after the last screen start. */
    private static void tap(Activity activity, int id) {
        ScreenTestSupport.allowNextStart();
        activity.findViewById(id).performClick();
    }

    private static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next.getComponent().getClassName();
    }

    private static String latestToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString();
    }

    /** Opens a screen through its own launcher, from a plain host, with the intent it builds. */
    private static Intent launchedBy(java.util.function.Consumer<Activity> launch) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        launch.accept(host);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void mailLoginOpensFindPassword() {
        AccountMailOrIDLoginActivity activity = start(AccountMailOrIDLoginActivity.class);
        tap(activity, R.id.find_pwd_or_acc_tv);
        assertEquals(FindPasswordActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void qqMergeOpensItsRecords() {
        AccountQQMergeActivity activity = start(AccountQQMergeActivity.class);
        tap(activity, R.id.topRightLayout);
        assertEquals(AccountQQMergeRecordActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void qqMergeRecordsWithoutAMergeShowTheEmptyText() {
        AccountQQMergeRecordActivity activity = start(AccountQQMergeRecordActivity.class);
        TextView error = activity.findViewById(R.id.tvError);
        ScreenTestSupport.until(() -> error.getText().length() > 0);
        assertEquals(AppUtils.getStringRes(R.string.acc_qq_merge_no_record), error.getText().toString());
    }

    @Test
    public void agreementOfTheLocalSongsShowsItsTextAndCanBeLeft() {
        Intent intent = launchedBy(host -> AgreementModifyActivity.launch(host, "u1", 3, 1, 100));
        AgreementModifyActivity activity = start(AgreementModifyActivity.class, intent);
        TextView content = activity.findViewById(R.id.contentTv);
        assertEquals(AppUtils.getStringRes(R.string.local_song_agreement_content), content.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topLeftLayout).getVisibility());
    }

    @Test
    public void emailBindingAsksForACodeOnlyForAWellFormedAddress() {
        BindingEmailActivity activity = start(BindingEmailActivity.class);
        EditText email = activity.findViewById(R.id.kuro_email_edit);
        View getCode = activity.findViewById(R.id.email_reget_verify_code_btn);
        email.setText("not-a-mail");
        assertFalse(getCode.hasOnClickListeners());
        email.setText("kay@mail.example");
        assertTrue(getCode.hasOnClickListeners());
    }

    @Test
    public void phoneBindingOpensTheCountryListWhenItIsOn() {
        AppUtils.showCountryList = 1;
        try {
            BindingTelephoneActivity activity = start(BindingTelephoneActivity.class);
            tap(activity, R.id.choose_area_btn);
            assertEquals(111, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        } finally {
            AppUtils.showCountryList = 0;
        }
    }

    @Test
    public void countryListOpensItsSearch() {
        CountryListActivity activity = start(CountryListActivity.class);
        activity.findViewById(R.id.search_country_rel).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void findPasswordKeepsTheAreaCodeWhileTheCountryListIsOff() {
        FindPasswordActivity activity = start(FindPasswordActivity.class);
        tap(activity, R.id.choose_area_btn);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginDialogOpensMailLoginOnceTheAgreementIsTicked() {
        LoginShowDialogActivity activity = start(LoginShowDialogActivity.class);
        tap(activity, R.id.mailboxBtn);
        assertEquals(AppUtils.getStringRes(R.string.agreement_show_tip), latestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((CheckBox) activity.findViewById(R.id.ensure_agreement_cb)).setChecked(true);
        tap(activity, R.id.mailboxBtn);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountMailOrIDLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LoginShowDialogActivity.class.getName(), next.getStringExtra("dst_activity_name"));
    }

    @Test
    public void recentLoginsFillTheirList() {
        RecentLoginStateActivity activity = start(RecentLoginStateActivity.class);
        assertNotNull(((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.recent_account_list)).getAdapter());
    }

    @Test
    public void supplyInfoSelectsAndClearsTheSex() {
        SupplyUserInfoActivity activity = start(SupplyUserInfoActivity.class);
        TextView female = activity.findViewById(R.id.female_tv);
        female.performClick();
        assertEquals(Color.WHITE, female.getCurrentTextColor());
        female.performClick();
        assertEquals(Color.BLACK, female.getCurrentTextColor());
    }

    @Test
    public void accountActivationOpensPhoneBinding() {
        TalentAccountActivateActivity activity = start(TalentAccountActivateActivity.class);
        tap(activity, R.id.telePhone_rel);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindingTelephoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("isShowPwd", 0));
    }

    @Test
    public void editInfoShowsTheTitleAndTextItWasOpenedWith() {
        Intent intent = launchedBy(host -> TalentEditInfoActivity.startForEdit(host, "hint", "Nickname", 10, "Kay", 5, 0, 0));
        TalentEditInfoActivity activity = start(TalentEditInfoActivity.class, intent);
        assertEquals("Nickname", ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
        assertEquals("Kay", ((EditText) activity.findViewById(R.id.etInfo)).getText().toString());
    }

    @Test
    public void idSetUpAsksForAnIdFirst() {
        Intent intent = launchedBy(host -> TalentPersonIDSetUp.start3(host, "acc", 7));
        TalentPersonIDSetUp activity = start(TalentPersonIDSetUp.class, intent);
        tap(activity, R.id.topRightLayout);
        assertEquals("请选择ID号", latestToast());
    }

    @Test
    public void setPasswordRefusesAShortPassword() {
        Intent intent = launchedBy(host -> TalentPersonSetPwd.start4(host, "kg1", 8));
        TalentPersonSetPwd activity = start(TalentPersonSetPwd.class, intent);
        ((EditText) activity.findViewById(R.id.pwd_et)).setText("abc");
        tap(activity, R.id.topRightLayout);
        assertEquals(AppUtils.getStringRes(R.string.enter_password_prompt), latestToast());
    }

    @Test
    public void personalInfoOpensTheNameEditor() {
        TalentPersonalInfoEditActivity activity = start(TalentPersonalInfoEditActivity.class);
        tap(activity, R.id.rlName);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TalentEditInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AppUtils.getStringRes(R.string.data_name), next.getStringExtra("KEY_TITLE"));
    }
}
