/*
 * Renders a chain of screens under native graphics and checks that their controls draw and react:
 * the welcome screen, the home tabs, my songs, the online player and the live room. shot idles the
 * main looper, draws the whole decor view into a bitmap and, when SHOTS_DIR is set, also saves it
 * as a PNG. centre reads the pixel at a view's middle from such a bitmap. A state change is proven
 * by a centre pixel that differs before and after a click. allowNextStart is called before the
 * welcome, songs, player and live screens, so the base screens' start window does not drop them.
 */
package com.app.hero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The screens drawn under native graphics show their controls (shots go to $SHOTS_DIR when set). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ScreenArtTest {

    private static Bitmap shot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String dir = System.getenv("SHOTS_DIR");
        if (dir != null) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                // PNG is lossless, so the quality of 100 has no effect; each file takes the step's
                // name, such as home_tab.png.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return bitmap;
    }

    /**
     * The coordinates are window-relative, which matches a bitmap drawn from the decor view at the
     * window's origin.
     */
    private static int centre(Bitmap bitmap, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return bitmap.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }

    private static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    @Test
    public void screensShowTheirControls() throws Exception {
        // as the launcher before it, which sets the screen size that places the enter button
        app.util2.DeviceInfo.postScreenInit(Robolectric.buildActivity(Activity.class).setup().get());
        ScreenTestSupport.allowNextStart();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Bitmap page = shot(welcome, "welcome");
        View enter = welcome.findViewById(R.id.enterBtn);
        assertTrue(enter.getWidth() > 0 && enter.getHeight() > 0);
        // The reference is the pixel 2 px from the left edge at mid-height, beside the button, so
        // the button must draw a colour different from that background.
        assertNotEquals(page.getPixel(2, page.getHeight() / 2), centre(page, enter));
        // The label is found as the third child of the enter button's parent; a change to that
        // group's order breaks the cast or the text match.
        TextView word = (TextView) ((android.view.ViewGroup) enter.getParent()).getChildAt(2);
        assertEquals(welcome.getString(R.string.welcome_enter), word.getText().toString());
        enter.performClick();
        // The captured intent carries whatever the welcome screen put in it, and it becomes the
        // home screen's start intent.
        Intent next = shadowOf(welcome).getNextStartedActivity();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        Bitmap before = shot(home, "home");
        View homeIcon = home.findViewById(R.id.homeIV);
        // This is the icon's colour while its tab is not chosen; after the tab click it must
        // differ, showing the selected art.
        int homeOff = centre(before, homeIcon);
        home.findViewById(R.id.homeLayout).performClick();
        Bitmap after = shot(home, "home_tab");
        assertNotEquals(homeOff, centre(after, homeIcon));
        View meIcon = home.findViewById(R.id.meIV);
        // The Me icon is sampled from the shot taken after the home tab was chosen, so its
        // unselected colour is the baseline.
        int meOff = centre(after, meIcon);
        home.findViewById(R.id.meLayout).performClick();
        Bitmap me = shot(home, "me");
        assertNotEquals(meOff, centre(me, meIcon));
        View signIn = home.findViewById(R.id.me_no_login_top); // a new user is signed out
        assertTrue(signIn.isShown() && signIn.getWidth() > 0 && signIn.getHeight() > 0);
        TextView setup = home.findViewById(R.id.welcome_setupLayout);
        assertTrue(setup.isShown() && setup.getWidth() > 0);
        // The settings entry must show the setup string, not only occupy space.
        assertEquals(home.getString(R.string.setup), setup.getText().toString());

        ScreenTestSupport.allowNextStart();
        // The screen gets a bare intent with no extras.
        Activity songs = Robolectric.buildActivity(MyKuroSongActivity.class, intent(MyKuroSongActivity.class)).setup().get();
        Bitmap songsBefore = shot(songs, "mysongs");
        // The select-all button stays hidden because edit mode has not been entered.
        assertFalse(songs.findViewById(R.id.selAllBtn).isShown()); // the edit bar waits for edit mode
        View download = songs.findViewById(R.id.iv_download);
        int downloadOff = centre(songsBefore, download);
        download.performClick();
        // A click on the download icon must change its drawn centre, so the icon redraws in a
        // different state.
        assertNotEquals(downloadOff, centre(shot(songs, "mysongs_download"), download));

        ScreenTestSupport.allowNextStart();
        Activity player = Robolectric.buildActivity(OnlinePlayerActivity.class,
                intent(OnlinePlayerActivity.class).putExtra("rec_id", "5005")).setup().get();
        shot(player, "player");
        // Each player control must be shown with a nonzero size; the player's shot is only saved,
        // not sampled.
        for (int id : new int[] {R.id.ll_playerStateBtn, R.id.ll_nextImgBtn, R.id.rank_layout, R.id.ksong_layout}) {
            View tap = player.findViewById(id);
            assertTrue(tap.isShown() && tap.getWidth() > 0 && tap.getHeight() > 0);
        }

        // the live room decodes its challenge timer's images as bitmaps when it inflates
        HeroApplication.getInstance().servicesEnabled = true;
        ScreenTestSupport.allowNextStart();
        Activity live = Robolectric.buildActivity(LiveMainActivity.class,
                intent(LiveMainActivity.class).putExtra("INTENT_DATA", "1001")).setup().get();
        // The room's bitmap height is the bound for the check below.
        Bitmap room = shot(live, "live");
        for (int id : new int[] {R.id.ivExit, R.id.titleChatPublicLayout, R.id.ivGift, R.id.ivMore}) {
            View tap = live.findViewById(id);
            int[] at = new int[2];
            tap.getLocationInWindow(at);
            // A control's bottom edge may not pass the page height, so none is pushed below the
            // rendered screen.
            assertTrue(tap.isShown() && tap.getHeight() > 0 && at[1] + tap.getHeight() <= room.getHeight());
        }
        // a tap on the tab strip at the top of the resting chat panel selects the private tab
        View panel = live.findViewById(R.id.chat_linear_layout);
        // The public and private tab labels are compared by text colour, which differs only once
        // the private one is chosen.
        TextView open = live.findViewById(R.id.titleChatPublicView), chosen = live.findViewById(R.id.titleChatPrivateView);
        View tab = (View) chosen.getParent();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The coordinates are relative to the panel. x is the middle of the tab cell by its
            // left offset, and y is 20 px below the panel's top padding, on the strip. DOWN
            // followed by UP forms a single tap.
            panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, tab.getLeft() + tab.getWidth() / 2f, panel.getPaddingTop() + 20, 0));
        }
        shot(live, "live_tab");
        assertNotEquals(open.getCurrentTextColor(), chosen.getCurrentTextColor());
        // The live room is finished so it ends along with the test.
        live.finish();
    }
}
