/*
 * Builds a BaseFragmentActivity on a 360 by 640 dp xxhdpi screen, gives a GiftSender a song
 * target, and opens its dialog for a gift with retry count 1. The main looper then runs so the
 * window is laid out. The test checks that the dialog's decor view spans at least three quarters
 * of the screen width and that the count label reads the quantity text. The activity then goes
 * through pause, stop and destroy.
 */
package app.gift3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseFragmentActivity;

import app.model3.GiftItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The gift send dialog that a picked gift opens is wide enough to read and labels its count. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GiftSendDialogShowsTest {

    @Test
    public void pickedGiftOpensAWideDialogWithItsCountLabel() {
        org.robolectric.android.controller.ActivityController<BaseFragmentActivity> screen = Robolectric.buildActivity(BaseFragmentActivity.class).setup();
        BaseFragmentActivity activity = screen.get();
        GiftSender sender = new GiftSender(activity, null, null, false, false, null);
        sender.setSongTarget("2002", "Ann", null);
        GiftItem gift = new GiftItem();
        gift.setHost("11");
        gift.setRetryCount(1); // a gift sent in a chosen count
        sender.showGiftDialog(gift);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Robolectric queues layout on the main looper, so the width is read only after the looper
        // is idled.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        int width = dialog.getWindow().getDecorView().getWidth();
        // At xxhdpi the 360 dp width is 1080 px, so the dialog needs at least 810 px. The measured
        // width becomes the failure message.
        assertTrue(String.valueOf(width), width >= activity.getResources().getDisplayMetrics().widthPixels * 3 / 4);
        assertEquals("数量：", ((TextView) dialog.findViewById(R.id.numTxtTv)).getText().toString());
        dialog.dismiss();
        screen.pause().stop().destroy(); // leaves the activity stack as it found it
    }
}
