/*
 * Checks that the base screens join the shared ActivityStackManager while they are alive and leave
 * it when destroyed. It also checks that finishing down to a given screen finishes every screen
 * started after it, leaving that screen on top.
 */
package com.app.hero.ui.context;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    @Test
    public void baseActivityJoinsTheActivityStackWhileAlive() {
        // setup() runs the activity through create, start and resume.
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        assertSame(controller.get(), ActivityStackManager.getInstance().getTopActivity());

        // Once the activity is destroyed, no entry of its class remains on the stack.
        controller.pause().stop().destroy();
        assertNull(ActivityStackManager.getInstance().findActivity(BaseActivity.class));
    }

    @Test
    public void baseFragmentActivityJoinsTheActivityStackWhileAlive() {
        ActivityController<BaseFragmentActivity> controller = Robolectric.buildActivity(BaseFragmentActivity.class).setup();
        assertSame(controller.get(), ActivityStackManager.getInstance().getTopActivity());

        controller.pause().stop().destroy();
        assertNull(ActivityStackManager.getInstance().findActivity(BaseFragmentActivity.class));
    }

    @Test
    public void finishingDownToAScreenFinishesEveryScreenAboveIt() {
        ActivityController<BaseActivity> base = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseFragmentActivity first = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        BaseFragmentActivity second = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();

        // The three screens are stacked in start order, so the two started after the base are the
        // ones finished.
        ActivityStackManager.getInstance().finishActivitiesUntilWithTransition(BaseActivity.class, false);

        assertTrue(first.isFinishing() && second.isFinishing());
        assertSame(base.get(), ActivityStackManager.getInstance().getTopActivity());
        // Destroys the base so that it leaves the stack for later tests.
        base.pause().stop().destroy();
    }
}
