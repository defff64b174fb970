package com.app.hero.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.app.hero.ui.context.BaseFragmentActivity;
import com.app.hero.ui.context.ImmersiveBaseActivity;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

/** Helpers for the screen tests of slice 0. */
public final class ScreenTestSupport {

    private ScreenTestSupport() {
    }

    /**
     * The words that a settings switch shows beside it: the switch shows at a size with its on/off
     * art, and the label before it in its row shows with words, left of the switch and on its line.
     */
    public static String wordsBesideSwitch(android.view.View toggle) {
        boolean art = toggle.getBackground() != null || ((android.widget.ImageView) toggle).getDrawable() != null;
        org.junit.Assert.assertTrue("the switch shows with its art", toggle.isShown() && toggle.getWidth() > 0 && toggle.getHeight() > 0 && art);
        android.view.ViewGroup row = (android.view.ViewGroup) toggle.getParent();
        android.widget.TextView label = null;
        for (int i = 0; i < row.indexOfChild(toggle); i++) {
            if (row.getChildAt(i) instanceof android.widget.TextView) label = (android.widget.TextView) row.getChildAt(i);
        }
        org.junit.Assert.assertNotNull("a label stands before the switch", label);
        int[] at = new int[2];
        int[] labelAt = new int[2];
        toggle.getLocationInWindow(at);
        label.getLocationInWindow(labelAt);
        int middle = labelAt[1] + label.getHeight() / 2;
        org.junit.Assert.assertTrue("the label shows with words", label.isShown() && label.getText().length() > 0 && label.getWidth() > 0 && label.getHeight() > 0);
        org.junit.Assert.assertTrue("the label stands left of the switch, on its line",
                labelAt[0] + label.getWidth() <= at[0] && middle > at[1] && middle < at[1] + toggle.getHeight());
        return label.getText().toString();
    }

    /** Runs the main looper until a screen's background work has handed its result back (15 s at most: a loaded machine is slow). */
    public static void until(BooleanSupplier done) {
        long end = System.nanoTime() + 15_000_000_000L;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.onSpinWait();
        } while (System.nanoTime() < end);
    }

    /**
     * Runs a step and hands back what the main thread's coroutines threw meanwhile: they report
     * to the thread's handler, which would only print it.
     */
    public static Throwable uncaught(Runnable step) {
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler before = main.getUncaughtExceptionHandler();
        Throwable[] caught = new Throwable[1];
        main.setUncaughtExceptionHandler((thread, e) -> caught[0] = caught[0] != null ? caught[0] : e);
        try {
            step.run();
        } finally {
            main.setUncaughtExceptionHandler(before);
        }
        return caught[0];
    }

    /**
     * Nobody is signed in: the account store forgets its user, and so does the message store that
     * it falls back on, which an earlier test may have left holding one.
     */
    public static void signOut() {
        ReflectionHelpers.setStaticField(app.message2.MessageManager.class, "instance", null);
        app.download2.AccountDbManager.getInstance().setCurrentUserId(null);
    }

    /**
     * The base screens drop a start that comes within 600 ms of the last one, a window kept in a
     * static field; Robolectric's clock starts every test at the same time, so a start of an
     * earlier test would fall in the window. This clears it, as the time between taps would.
     */
    public static void allowNextStart() {
        ReflectionHelpers.setStaticField(BaseFragmentActivity.class, "lastStartTime", 0L);
        ReflectionHelpers.setStaticField(ImmersiveBaseActivity.class, "lastStartTime", 0L);
    }

    /**
     * The player stops and its playlist empties, as at the app's start: a test that plays starts
     * with only its own songs (a load that fails has no earlier test's song to skip to) and leaves
     * none playing.
     */
    public static void stopPlayer() {
        app.overlay.PlayerManager.getInstance().resetPlayback();
        app.overlay.PlayerManager.getInstance().clearPlaylist();
    }

    /**
     * The FileProvider keeps the roots it resolved for the first context that asked, and each test
     * has its own storage folders; this lets the next request resolve them for this test's.
     */
    public static void resetFileProviderRoots() {
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }
}
