/*
 * Shows the error alert through AppUtilsKt.showErrorIfNeeded on a real BaseFragmentActivity. It
 * then checks the dialog's texts, that its confirm button is laid out with a size, and that
 * clicking the button dismisses the dialog.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The blurred alert that a screen shows for an error it could not read holds its title, message and button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ErrorAlertDialogShowsTest {

    @Test
    public void errorAlertShowsItsWordsAndConfirmButton() {
        org.robolectric.android.controller.ActivityController<BaseFragmentActivity> screen = Robolectric.buildActivity(BaseFragmentActivity.class).setup();
        BaseFragmentActivity activity = screen.get();
        // With a null error, the call is expected to return true, meaning an alert was shown.
        assertTrue(app.util2.AppUtilsKt.showErrorIfNeeded(activity, null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idling the main looper runs the pending show and layout work before the views are
        // checked.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals("温馨提示", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("发生错误，请稍候重试", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
        Button confirm = dialog.findViewById(R.id.btn_pos);
        assertEquals("确认", confirm.getText().toString());
        // The fixed screen qualifiers give the dialog a real size, so a zero width or height here
        // would mean the button was never laid out.
        assertTrue(confirm.isShown() && confirm.getWidth() > 0 && confirm.getHeight() > 0);
        confirm.performClick();
        assertTrue(!dialog.isShowing());
        screen.pause().stop().destroy(); // leaves the activity stack as it found it
    }
}
