/*
 * Robolectric test of RewardDialog: a count set before show is drawn into the gold-number image,
 * and clicking the reward button hands that same count to the callback given at construction and
 * then dismisses the dialog.
 */
package app.dialog3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.ImageView;

import com.app.hero.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardDialogTest {

    @Test
    public void showsTheCountAndTheRewardButtonReportsItThenCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The one-element array lets the lambda store the reported count; the starting -1 shows
        // that the callback never ran.
        final int[] got = {-1};
        RewardDialog dialog = new RewardDialog(activity, count -> got[0] = count);
        dialog.setRewardCount(25);
        dialog.show();
        assertNotNull(((ImageView) dialog.findViewById(R.id.ivGoldNum)).getDrawable());

        dialog.findViewById(R.id.ivGetReward).performClick();
        assertEquals(25, got[0]);
        assertFalse(dialog.isShowing());
    }
}
