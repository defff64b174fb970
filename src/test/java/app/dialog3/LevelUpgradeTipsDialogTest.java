/*
 * Shows a LevelUpgradeTipsDialog with set content, checks that the text lands in contentTV, and
 * checks that tapping closeIV dismisses it.
 */
package app.dialog3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.app.hero.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelUpgradeTipsDialogTest {
    @Test
    public void showsTheContentAndCloseDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LevelUpgradeTipsDialog dialog = new LevelUpgradeTipsDialog(activity);
        // The content is set before show and is expected in contentTV once the dialog is shown.
        dialog.setContent("Level 5 reached");
        dialog.show();

        assertEquals("Level 5 reached", ((TextView) dialog.findViewById(R.id.contentTV)).getText().toString());
        dialog.findViewById(R.id.closeIV).performClick();
        assertFalse(dialog.isShowing());
    }
}
