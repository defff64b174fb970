/*
 * Checks the window setup of the immersive and swipe-back base screens. The immersive screen must
 * ask to lay its content out fullscreen and stable. Both swipe-back screens must place their swipe
 * layout directly under the decor view, with the window's content frame inside it.
 */
package com.app.hero.ui.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeScreensTest {

    @Test
    public void immersiveScreenLaysItsContentUnderTheStatusBar() {
        ImmersiveBaseActivity activity = Robolectric.buildActivity(ImmersiveBaseActivity.class).setup().get();
        // Only the two layout flags are masked out, so other flags the screen sets do not affect
        // the check.
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE,
                flags & (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE));
    }

    @Test
    public void swipeBackScreensWrapTheirWindowInTheSwipeLayout() {
        SwipeBackActivity screen = Robolectric.buildActivity(SwipeBackActivity.class).setup().get();
        assertWrapped(screen, screen.getSwipeBackLayout());
        // Both swipe-back base classes must pass the same wrapping check.
        SwipeBackBaseActivity base = Robolectric.buildActivity(SwipeBackBaseActivity.class).setup().get();
        assertWrapped(base, base.getSwipeBackLayout());
    }

    /**
     * The swipe layout must be the decor view's direct child and must contain the content frame,
     * so everything the screen shows sits inside it.
     */
    private static void assertWrapped(Activity activity, ViewGroup swipeLayout) {
        assertSame(activity.getWindow().getDecorView(), swipeLayout.getParent());
        assertNotNull(swipeLayout.findViewById(android.R.id.content));
    }
}
