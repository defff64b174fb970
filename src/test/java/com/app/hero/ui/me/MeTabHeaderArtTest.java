/*
 * Draws the signed-in home screen's me tab into a bitmap under native graphics and checks two
 * layout facts: the pixel sampled on the level bar is dark, and the top-right icon ends inside the
 * screen width. An account and a message with the name Mia are saved first. The welcome screen's
 * enter button then leads into the home screen, and the me tab is opened and waited on until that
 * name shows. The finally block stops the server and removes the saved user, so later tests do not
 * start signed in as 1001.
 */
package com.app.hero.ui.me;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.app.hero.ui.HomeActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;
import com.app.hero.ui.WelcomeActivity;
import com.app.hero.ui.context.HeroApplication;

import app.download2.AccountDbManager;
import app.message2.MessageStore;
import app.model3.Account;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The signed-in me tab, drawn: its level count is readable on its bar and its top-right icon stands whole on the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MeTabHeaderArtTest {

    @Test
    public void levelCountIsWhiteOnADarkBarAndTheIconIsNotCut() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        Account cached = new Account();
        cached.setName("1001");
        cached.setPhone("Mia");
        new MessageStore().saveMessage(cached);
        MockWebServer server = ServerStandIn.start();
        try {
            app.util2.DeviceInfo.postScreenInit(Robolectric.buildActivity(Activity.class).setup().get());
            // The welcome screen's start of the home screen would otherwise be dropped as too
            // close to the activity just built for the screen setup.
            ScreenTestSupport.allowNextStart();
            Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            welcome.findViewById(R.id.enterBtn).performClick();
            // The home screen is built from the intent that the welcome click started, so it
            // receives exactly the extras the app itself sends.
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            home.findViewById(R.id.meLayout).performClick();
            // The name appears only after the me tab has loaded. Waiting for it before drawing
            // keeps the bitmap from catching the tab half-filled.
            ScreenTestSupport.until(() -> "Mia".contentEquals(((TextView) home.findViewById(R.id.tvName)).getText()));
            shadowOf(Looper.getMainLooper()).idle();
            View decor = home.getWindow().getDecorView();
            // The bitmap is the decor's full size, so window coordinates from getLocationInWindow
            // can be used directly as pixel coordinates in it.
            Bitmap page = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(page));

            // the bar under the white "0/0" that the bar writes is dark
            View bar = home.findViewById(R.id.levelProgress);
            int[] at = new int[2];
            bar.getLocationInWindow(at);
            assertTrue(bar.isShown() && bar.getWidth() > 0);
            // The sample point is one sixth across and halfway down the bar. For example, a bar
            // 300 px wide and 30 px tall whose window position is (30, 500) is read at (80, 515).
            int track = page.getPixel(at[0] + bar.getWidth() / 6, at[1] + bar.getHeight() / 2);
            // Dark means the three channels sum to less than 384, an average under 128 per
            // channel. The failure message prints the pixel as hex.
            assertTrue(Integer.toHexString(track), Color.red(track) + Color.green(track) + Color.blue(track) < 3 * 128);

            View icon = home.findViewById(R.id.right_icon);
            icon.getLocationInWindow(at);
            // The icon's right edge, its left position plus its width, must lie strictly inside
            // the decor. For example, 1000 + 60 = 1060 < 1080 passes, while 1020 + 60 = 1080
            // fails.
            assertTrue(icon.isShown() && icon.getWidth() > 0 && at[0] + icon.getWidth() < decor.getWidth());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }
}
