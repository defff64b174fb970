/*
 * Robolectric tests that render with native graphics on a 360×640dp xxhdpi screen and measure the
 * live tab's TabLayout. openLiveTabs first gives DeviceInfo a plain activity, then walks from the
 * welcome screen to the home screen, taps the live entry and idles the looper before returning the
 * tabs. One test checks that each visible title TextView lays out on one line. The other maps the
 * first title's bounds through its matrix and checks that they stay inside what the tab lets
 * children draw.
 */
package com.app.hero.ui.live.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.hero.ui.HomeActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.WelcomeActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The live tab's page titles each stand on one line, and the selected one shows whole, as the home screen opens on it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LiveTabTitlesTest {

    private static TabLayout openLiveTabs() {
        app.util2.DeviceInfo.postScreenInit(Robolectric.buildActivity(Activity.class).setup().get());
        ScreenTestSupport.allowNextStart();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.enterBtn).performClick();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        home.findViewById(R.id.liveLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home.findViewById(R.id.tab_layout);
    }

    @Test
    public void pageTitlesDoNotWrap() {
        TabLayout tabs = openLiveTabs();
        // Five tabs are expected, the same five pages that the list tests name.
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            ViewGroup tab = tabs.getTabAt(i).view;
            for (int k = 0; k < tab.getChildCount(); k++) {
                View child = tab.getChildAt(k);
                // Only visible TextViews are checked, so hidden text children of a tab do not
                // count.
                if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                    assertEquals(((TextView) child).getText().toString(), 1, ((TextView) child).getLineCount());
                }
            }
        }
    }

    @Test
    public void selectedTitleIsDrawnWhole() {
        ViewGroup tab = openLiveTabs().getTabAt(0).view;
        // Child 1 of the tab view is taken as its title; the text check on the next line guards
        // that assumption.
        TextView title = (TextView) tab.getChildAt(1);
        assertEquals("Recommended", title.getText().toString());
        // the scaled title against what the tab lets its children draw in
        RectF drawn = new RectF(0, 0, title.getWidth(), title.getHeight());
        // mapRect applies the view's scale and translation, so a title that is enlarged is
        // measured at the size it is drawn.
        title.getMatrix().mapRect(drawn);
        drawn.offset(title.getLeft(), title.getTop());
        // Padding limits drawing only when the tab clips to it; otherwise the whole tab width
        // counts.
        int inset = tab.getClipToPadding() ? tab.getPaddingLeft() : 0;
        assertTrue(drawn.toString(), drawn.left >= inset && drawn.right <= tab.getWidth() - inset);
    }
}
