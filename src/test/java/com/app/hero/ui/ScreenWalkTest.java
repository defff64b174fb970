package com.app.hero.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.util.Arrays;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.account.RecentLoginStateActivity;
import com.app.hero.ui.community.CommunityFragment;
import com.app.hero.ui.live.list.KLiveRoomFragment;
import com.app.hero.ui.me.MeMainFragment;
import com.app.hero.ui.talentsquare.NewTalentRecommendFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Walks the app from its launcher by touch, on a 360 × 740 dp phone: each control it touches shows, on the screen, and takes the touch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class ScreenWalkTest {

    /** the screens a touch opens for someone not signed in: the sign-in, as a list of recent accounts or as a dialog */
    private static final Class<?>[] SIGN_IN = {RecentLoginStateActivity.class, LoginShowDialogActivity.class};

    @Test
    public void walksFromTheLauncherThroughTheHomeTabsByTouch() throws Exception {
        ScreenTestSupport.signOut();
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        holds(launcher);
        AlertDialog refusal = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        onScreen(refusal.getButton(AlertDialog.BUTTON_NEGATIVE));
        onScreen(refusal.getWindow().getDecorView(), launcher.getWindow().getDecorView());
        // the launcher is no base screen and records no screen size; the base screens record it on their
        // first start, and the welcome screen places its enter button by it: recorded here, as the screen tests do
        app.util2.DeviceInfo.postScreenInit(launcher);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        holds(welcome);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, opens(welcome, R.id.enterBtn, HomeActivity.class)).setup().get();
        holds(home);
        assertTrue("home opens on the live page", page(home) instanceof KLiveRoomFragment);

        tab(home, R.id.communityLayout, CommunityFragment.class);
        reach(opens(home, R.id.chat_layout, SIGN_IN));
        tab(home, R.id.homeLayout, NewTalentRecommendFragment.class);
        tab(home, R.id.ksongLayout, HomeKSongFragment.class);
        reach(opens(home, R.id.my_production_layout, SIGN_IN));
        tab(home, R.id.liveLayout, KLiveRoomFragment.class);
        tab(home, R.id.meLayout, MeMainFragment.class);
        // signed out, the settings entry at the top of the Me page opens the settings
        reach(opens(home, R.id.welcome_setupLayout, SetupActivity.class));
    }

    /** Opens the screen that a touch started, as the system would, and checks it. */
    private static void reach(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        holds(Robolectric.buildActivity(screen, intent).setup().get());
    }

    /** Touches the control and hands back the intent of the screen it started, one of those given. */
    private static Intent opens(Activity activity, int id, Class<?>... screens) {
        ScreenTestSupport.allowNextStart();
        // the screens drop a tap within 500 ms of the last one (a static clock): taps here are further apart
        ReflectionHelpers.setStaticField(app.util2.AppUtils.class, "lastClickTime", 0L);
        touch(activity, id);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(name(activity.findViewById(id)) + " starts a screen when touched", next);
        String started = next.getComponent().getClassName();
        assertTrue(name(activity.findViewById(id)) + " opened " + started, Arrays.stream(screens).anyMatch(s -> s.getName().equals(started)));
        return next;
    }

    /** Touches a tab of the bottom bar: the nav host now shows its page. */
    private static void tab(HomeActivity home, int id, Class<? extends Fragment> page) {
        touch(home, id);
        Fragment shown = page(home);
        assertTrue(name(home.findViewById(id)) + " shows " + page.getSimpleName() + ", not " + shown.getClass().getSimpleName(), page.isInstance(shown));
        holds(home);
    }

    private static Fragment page(HomeActivity home) {
        NavHostFragment host = (NavHostFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView_home);
        return host.getChildFragmentManager().getFragments().get(0);
    }

    /** The control shows on the screen, and a touch at its centre goes to it (the caller checks what it did). */
    private static void touch(Activity activity, int id) {
        View control = activity.findViewById(id);
        assertNotNull("no view " + id + " on " + activity.getClass().getSimpleName(), control);
        onScreen(control);
        int[] at = new int[2];
        control.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + control.getWidth() / 2f, at[1] + control.getHeight() / 2f, 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    private static void onScreen(View view) {
        onScreen(view, view.getRootView());
    }

    /** Shown, with a size, and wholly inside the window. */
    private static void onScreen(View view, View window) {
        int[] at = new int[2];
        int[] frame = new int[2];
        view.getLocationOnScreen(at);
        window.getLocationOnScreen(frame);
        String where = name(view) + " [" + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight() + "]";
        assertTrue(where + " is shown", view.isShown());
        assertTrue(where + " has a size", view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(where + " lies on the screen", at[0] >= frame[0] && at[1] >= frame[1]
                && at[0] + view.getWidth() <= frame[0] + window.getWidth() && at[1] + view.getHeight() <= frame[1] + window.getHeight());
    }

    /** Every shown, clickable view outside a scrolling container has a size and lies on the screen. */
    private static void holds(Activity activity) {
        idle();
        holds(activity.getWindow().getDecorView());
    }

    private static void holds(View view) {
        if (!view.isShown() || view instanceof ScrollView || view instanceof NestedScrollView || view instanceof RecyclerView
                || view instanceof AbsListView || view instanceof ViewPager || view instanceof HorizontalScrollView || view instanceof TabLayout) {
            return;
        }
        if (view.isClickable()) {
            onScreen(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            holds(((ViewGroup) view).getChildAt(i));
        }
    }

    private static String name(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException noId) {
            return view.getClass().getSimpleName() + " in " + (view.getParent() instanceof View ? name((View) view.getParent()) : "the window");
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
