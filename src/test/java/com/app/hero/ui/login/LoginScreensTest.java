/*
 * Checks under Robolectric that FBUpdateActivity puts the text of its "msg_str" extra into
 * content_txt, and that clicking exit_btn finishes the screen.
 */
package com.app.hero.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.app.hero.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    @Test
    public void updatePromptShowsTheServerMessageAndExitCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FBUpdateActivity.class)
                .putExtra("msg_str", "Please link your account again");
        // setup() takes the activity through create, start, resume and visible, so the layout is
        // already inflated and the extra has been read before the views are looked up.
        FBUpdateActivity activity = Robolectric.buildActivity(FBUpdateActivity.class, intent).setup().get();

        assertEquals("Please link your account again",
                ((TextView) activity.findViewById(R.id.content_txt)).getText().toString());
        activity.findViewById(R.id.exit_btn).performClick();

        // isFinishing() only shows that finish() was called; it does not wait for the activity to
        // be destroyed.
        assertTrue(activity.isFinishing());
    }
}
