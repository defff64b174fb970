/*
 * Lays out the sign-in screen at a fixed phone size with native graphics, so its views get real
 * measured sizes. It then checks each sign-in choice, the agreement link and the close button.
 * Each must be visible, have a non-zero size and carry its expected string.
 */
package com.app.hero.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The sign-in screen drawn under native graphics shows each way to sign in with its word. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SignInControlsTest {

    @Test
    public void signInScreenShowsItsButtonsWithTheirWords() {
        ScreenTestSupport.allowNextStart();
        LoginShowDialogActivity activity = Robolectric.buildActivity(LoginShowDialogActivity.class).setup().get();
        // Runs the work posted to the main looper during setup, so layout has finished before any
        // size is read.
        shadowOf(Looper.getMainLooper()).idle();
        // ids and words are parallel arrays: entry i of words is the string expected on the view
        // at entry i of ids. Both must keep the same order and length.
        int[] ids = {R.id.telephoneBtn, R.id.mailboxBtn, R.id.weiXinBtn, R.id.qqBtn, R.id.fbBtn, R.id.kuro_agreement_txt, R.id.loginexitBtn};
        int[] words = {R.string.login_by_phone, R.string.ctl_c_mail_login, R.string.weixin_login_str, R.string.qq_login_str,
                R.string.facebook_login_str, R.string.user_protocol, R.string.ctl_c_close};
        for (int i = 0; i < ids.length; i++) {
            TextView button = activity.findViewById(ids[i]);
            // A zero width or height would mean the view exists but was not given room on screen.
            assertTrue(button.isShown() && button.getWidth() > 0 && button.getHeight() > 0);
            assertEquals(activity.getString(words[i]), button.getText().toString());
        }
    }
}
