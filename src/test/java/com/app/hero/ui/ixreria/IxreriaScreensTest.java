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

import util.PlayStatus;

@RunWith(RobolectricTestRunner.class)
public class IxreriaScreensTest {

    @Before
    public void allowTheNextStart() {
        ScreenTestSupport.allowNextStart();
    }

    @Test
    public void forgetPasswordPassesAWholePhoneNumberToTheCodeStep() {
        IxreriaForgetPwdActivity activity = Robolectric.buildActivity(IxreriaForgetPwdActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.phoneNumber)).setText("13800001111");
        activity.findViewById(R.id.option_btn).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IxreriaForgetPwdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("forget_step", 0));
        assertEquals("13800001111", next.getStringExtra("phoneNum"));
    }

    @Test
    public void forgetPasswordCodeStepsPassTheNumberOnAndGoBack() {
        Intent codeStep = new Intent(RuntimeEnvironment.getApplication(), IxreriaForgetPwdActivity.class)
                .putExtra("forget_step", 1).putExtra("phoneNum", "13800001111");
        IxreriaForgetPwdActivity activity = Robolectric.buildActivity(IxreriaForgetPwdActivity.class, codeStep).setup().get();
        ((EditText) activity.findViewById(R.id.codeText)).setText(PlayStatus.Companion.getInstance().getCode().toLowerCase());
        activity.findViewById(R.id.option_btn).performClick();

        Intent verifyStep = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, verifyStep.getIntExtra("forget_step", 0));
        assertEquals("13800001111", verifyStep.getStringExtra("phoneNum"));

        IxreriaForgetPwdActivity verify = Robolectric.buildActivity(IxreriaForgetPwdActivity.class, verifyStep).setup().get();
        assertEquals("13800001111", ((TextView) verify.findViewById(R.id.phoneNumber)).getText().toString());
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
        assertEquals(View.GONE, activity.findViewById(R.id.ixreria_forgetPWD).getVisibility());
        activity.findViewById(R.id.swith_ixreria_btn).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IxreriaSetPwdActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("step"));
    }

    @Test
    public void fourDigitsGoOnToTheConfirmStep() {
        IxreriaSetPwdActivity activity = Robolectric.buildActivity(IxreriaSetPwdActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.pwd_edit_txt)).setText("1234");
        activity.findViewById(R.id.pwdNextBtn).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IxreriaSetPwdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1234", next.getStringExtra("pwdInfo"));
    }
}
