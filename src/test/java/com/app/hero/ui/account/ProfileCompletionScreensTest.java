/*
 * Checks the two profile completion screens under Robolectric. The registration screen, opened
 * with a user id extra, must show the complete-info title. The activation screen must not go on
 * while its agreement is still unaccepted.
 */
package com.app.hero.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The two profile completion screens, after sign-up and on activation. */
@RunWith(RobolectricTestRunner.class)
public class ProfileCompletionScreensTest {

    @Before
    public void allowStart() {
        // Runs before each test, so it always comes ahead of the buildActivity call in that test.
        ScreenTestSupport.allowNextStart();
    }

    @Test
    public void registrationProfileIsTitledToCompleteIt() {
        // setup() takes the screen through create, start and resume, so the title is read from the
        // finished layout. The loginUserId extra is passed as a string.
        Activity activity = Robolectric.buildActivity(TalentSupplyUserInfoOfRegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TalentSupplyUserInfoOfRegisterActivity.class)
                        .putExtra("loginUserId", "42")).setup().get();
        assertEquals(activity.getString(R.string.perfect_info),
                ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
    }

    @Test
    public void activationIsNotSentUntilTheAgreementIsAccepted() {
        Activity activity = Robolectric.buildActivity(TalentSupplyUserInfoOfActivateActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.nickNameTV)).setText("Mia");
        // Only the nickname is filled in and the agreement is left unaccepted, so the tap has to
        // stop at the agreement prompt.
        activity.findViewById(R.id.finishBtn).performClick();
        // The toast uses a custom layout, so its message is read from the tips_msg TextView inside
        // that view and not from plain toast text.
        TextView toast = (TextView) ((android.view.ViewGroup) ShadowToast.getLatestToast().getView()).findViewById(R.id.tips_msg);
        assertEquals(activity.getString(R.string.read_user_argee_and_accept), toast.getText().toString());
        // A screen that is not finishing shows the activation was not sent on.
        assertFalse(activity.isFinishing());
    }
}
