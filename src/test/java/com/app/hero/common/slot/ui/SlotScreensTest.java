/*
 * Runs the same check from Java: after setup the fragment container holds a SlotMachineFragment,
 * and a click on the close button leaves the activity finishing.
 */
package com.app.hero.common.slot.ui;

import static org.junit.Assert.assertTrue;

import com.app.hero.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.slot.SlotMachineFragment;

@RunWith(RobolectricTestRunner.class)
public class SlotScreensTest {

    @Test
    public void slotGameHoldsTheMachineAndCloses() {
        SlotGameActivity activity = Robolectric.buildActivity(SlotGameActivity.class).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof SlotMachineFragment);
        activity.findViewById(R.id.close_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
