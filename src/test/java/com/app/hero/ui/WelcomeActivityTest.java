/*
 * Exercises the guide screen and the home screen it leads to, all under Robolectric. Robolectric
 * records activity starts instead of performing them, so the tests read the recorded intent and,
 * where needed, build the next activity from it. Home-screen checks idle the main looper, then
 * read the first child fragment of the navigation host to see which page is showing.
 */
package com.app.hero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.KeyEvent;

import androidx.navigation.fragment.NavHostFragment;

import com.app.hero.ui.live.list.KLiveRoomFragment;
import com.app.hero.ui.me.MeMainFragment;
import com.app.hero.ui.talentsquare.NewTalentRecommendFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void enterOnStartupOpensHomeAndBackIsSwallowed() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Back at startup returns true, so the key is consumed there.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        activity.findViewById(R.id.enterBtn).performClick();

        // The recorded intent is asserted here; the next test builds HomeActivity from the same
        // kind of intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void enterOnStartupOpensHomeWhoseTabsSwitchPages() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.enterBtn).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Idling the main looper lets the navigation host commit its start fragment before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView_home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.bottomBar).getVisibility());
        // with no type the home screen opens on the live page, the tab that its bottom bar marks
        assertTrue(host.getChildFragmentManager().getFragments().get(0) instanceof KLiveRoomFragment);

        // A click on homeLayout must switch the host to the talent recommend page.
        home.findViewById(R.id.homeLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.getChildFragmentManager().getFragments().get(0) instanceof NewTalentRecommendFragment);
    }

    @Test
    public void homeOpensOnThePageOfTheTypeItIsGiven() {
        // A type of 3 makes the home screen open on the me page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("type", 3);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView_home);
        assertTrue(host.getChildFragmentManager().getFragments().get(0) instanceof MeMainFragment);
    }

    @Test
    public void enterOutsideStartupClosesTheGuide() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
                .putExtra("isstart", false);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();

        activity.findViewById(R.id.enterBtn).performClick();

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
