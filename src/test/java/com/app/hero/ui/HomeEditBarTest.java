/*
 * Checks under native rendering that the home screen's select-all button is hidden behind the
 * bottom bar until edit mode sets the bar's alpha to zero. The test records the screen size
 * through a plain activity. It then opens the welcome screen, follows its enter button into the
 * home screen and switches to the sing tab. pixelAt idles the main looper and renders the whole
 * decor view, so the button's centre pixel reflects pending layout both before and after the alpha
 * change.
 */
package com.app.hero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The home screen's edit bar (select all, delete, done) shows only once edit mode fades the bottom bar out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HomeEditBarTest {

    private static int pixelAt(Activity activity, View view) {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap page = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(page));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The window location is the view's top-left corner, so adding half the size samples the
        // centre: a button at (100, 1800) measuring 60 × 90 is read at (130, 1845).
        return page.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }

    @Test
    public void editBarIsCoveredUntilEditModeHidesTheBottomBar() {
        // The welcome screen places its enter button by this recorded size, so it must be set
        // before that screen is built.
        app.util2.DeviceInfo.postScreenInit(Robolectric.buildActivity(Activity.class).setup().get());
        ScreenTestSupport.allowNextStart();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.enterBtn).performClick();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        home.findViewById(R.id.ksongLayout).performClick();
        View selectAll = home.findViewById(R.id.select_all_btn);
        View bar = home.findViewById(R.id.bottomBar);
        // before edit mode, the bottom bar is drawn where the select-all button stands
        int[] barAt = new int[2], buttonAt = new int[2];
        bar.getLocationInWindow(barAt);
        selectAll.getLocationInWindow(buttonAt);
        // Both the button's top and its bottom must fall inside the bar's vertical span, so the
        // bar is what gets drawn over the button's centre.
        assertEquals(true, buttonAt[1] >= barAt[1] && buttonAt[1] + selectAll.getHeight() <= barAt[1] + bar.getHeight());
        int covered = pixelAt(home, selectAll);
        home.setBottomBarAlpha(0); // as the sing tab's edit mode does
        assertEquals(View.GONE, bar.getVisibility());
        // Once the bar is gone, the button itself draws at that point, so the sampled colour must
        // differ from the covered one.
        assertNotEquals(covered, pixelAt(home, selectAll));
    }
}
