/*
 * Starts a live room as signed-in user 77 with the headset-monitoring preference flags set. The
 * test then shows the singer's controls by calling the host-mode listener of the room's private
 * lrcSender with a song owned by user 77, and opens the sound-effects dialog from the edit
 * control. A simulated headset plug brings up the monitoring options, and the on and off buttons
 * are checked through the KURO_OK_ERPHONE_SET1 preference. The finally block resets both flags,
 * signs out and destroys the room.
 */
package com.app.hero.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.context.HeroApplication;
import com.welrafen.okelive.QueueSong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.download2.AccountDbManager;
import app.util2.PrefsHelper;

/** The room's sound-effects dialog opens from the singer's edit control, and its headset monitoring options answer taps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SoundEffectsDialogTest {

    @Test
    public void singerOpensTheSoundEffectsAndTurnsMonitoringOn() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        PrefsHelper.putIntPref("KURO_SUPPORT_ERPHONE", 1); // the server's flags: headset monitoring offered
        PrefsHelper.putIntPref("KURO_OK_AUDIO_VERSION", 1);
        // This id must equal the song's userId below, so that the started song is the current
        // user's own.
        AccountDbManager.getInstance().setCurrentUserId("77");
        ScreenTestSupport.allowNextStart();
        ActivityController<LiveMainActivity> room = Robolectric.buildActivity(LiveMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveMainActivity.class).putExtra("INTENT_DATA", "1001")).setup();
        try {
            LiveMainActivity activity = room.get();
            QueueSong mine = new QueueSong();
            mine.userId = 77;
            // the engine's host-mode start of this user's song shows the singer's controls
            Object sender = ReflectionHelpers.getField(activity, "lrcSender");
            ((app.gift3.HostModeListener.Delegate) ReflectionHelpers.getField(sender, "listener")).onHostModeStartSing(mine);
            // Idles the main looper so any work the callback queued has run before isShown is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            View edit = activity.findViewById(R.id.ivKsongEdit);
            assertTrue(edit.isShown());
            edit.performClick();
            shadowOf(Looper.getMainLooper()).idle();

            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // the monitoring options wait for a headset
            activity.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1));
            shadowOf(Looper.getMainLooper()).idle();
            // Saves a screenshot only when SHOTS_DIR is set; the helper idles the looper first.
            UserCardShowsProfileTest.shot(dialog.getWindow().getDecorView(), "sound_effects");
            View on = dialog.findViewById(R.id.er_open_set);
            assertTrue(on.isShown() && on.getWidth() > 0 && on.getHeight() > 0);
            on.performClick();
            // Reading with a default of 0 makes sure the 1 was written by the tap.
            assertEquals(1, PrefsHelper.getIntPref("KURO_OK_ERPHONE_SET1", 0));
            dialog.findViewById(R.id.er_close_set).performClick();
            // Reading with a default of 1 makes sure a 0 was written, not merely left absent.
            assertEquals(0, PrefsHelper.getIntPref("KURO_OK_ERPHONE_SET1", 1));
            dialog.dismiss();
        } finally {
            PrefsHelper.putIntPref("KURO_SUPPORT_ERPHONE", 0);
            PrefsHelper.putIntPref("KURO_OK_AUDIO_VERSION", 0);
            ScreenTestSupport.signOut();
            room.get().finish();
            room.pause().stop().destroy();
        }
    }
}
