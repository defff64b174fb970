package com.app.hero.ui.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;

import app.download2.AccountDbManager;
import java.util.concurrent.CopyOnWriteArrayList;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The owner's upload sheet on the album home shows its two sources, and a tap on "Phone album" opens the picker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AlbumUploadSheetEntriesTest {

    @Test
    public void sheetEntriesShowTheirWordsAndATapOpensThePhoneAlbum() throws Exception {
        app.util2.DeviceInfo.postScreenInit(Robolectric.buildActivity(Activity.class).setup().get());
        // Saving 1001 makes it the signed-in user; the finally block clears the current user and
        // removes this account so later tests start signed out.
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        // The home's photo list request is answered with an empty array; the list handed in
        // collects requests but is not read afterwards.
        ServerStandIn.answerByPath(server, new CopyOnWriteArrayList<>(), "/servlet/v3/GetPhotoList",
                "{\"o\":\"0\",\"d\":\"p/\",\"e\":\"z/\",\"a\":[]}");
        shadowOf((android.app.AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.APP_OPS_SERVICE)).setMode(
                android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName(), android.app.AppOpsManager.MODE_ALLOWED); // photo access granted
        // Declared outside the try so the finally block can destroy the activity; it stays null if
        // building fails, hence the null check there.
        ActivityController<AlbumHomeActivity> home = null;
        try {
            ScreenTestSupport.allowNextStart();
            home = Robolectric.buildActivity(AlbumHomeActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), AlbumHomeActivity.class).putExtra("user_id", "1001")).setup();
            // Runs the work queued on the main thread during setup, so the click below reaches a
            // fully started screen.
            shadowOf(Looper.getMainLooper()).idle();
            System.gc(); // the sheet holds its listener weakly, as the code means: no collection before the tap
            home.get().findViewById(R.id.topRightLayout).performClick();
            // The click shows the sheet as a dialog, so the most recently shown dialog is taken as
            // the sheet.
            Dialog sheet = ShadowDialog.getLatestDialog();
            // Idled again so work the sheet posts when it is shown runs before its views are read.
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup entries = sheet.findViewById(R.id.lLayout_content);
            java.util.List<String> words = new java.util.ArrayList<>();
            TextView album = null;
            for (int i = 0; i < entries.getChildCount(); i++) {
                if (entries.getChildAt(i) instanceof TextView) {
                    TextView entry = (TextView) entries.getChildAt(i);
                    // At xxhdpi one dp is 3 px, so on this 360dp (1080 px) wide screen the bounds
                    // mean each entry is shown, wider than 100dp and at least 40dp tall.
                    assertTrue(entry.isShown() && entry.getWidth() > 300 && entry.getHeight() >= 120);
                    words.add(entry.getText().toString());
                    // Keeps the last text entry; the order check below makes that the Phone album
                    // entry.
                    album = entry;
                }
            }
            assertEquals(java.util.Arrays.asList(home.get().getString(R.string.creame), home.get().getString(R.string.phone_album)), words);
            // a finger's tap where the entry stands
            int[] at = new int[2];
            album.getLocationInWindow(at);
            // The tap goes through the dialog's decor view at the entry's centre in window
            // coordinates, not through performClick, so touch hit-testing applies and a view lying
            // over the entry would take it. For example, an entry at [0, 500] that is 1000 by 150
            // px is tapped at (500, 575).
            float x = at[0] + album.getWidth() / 2f, y = at[1] + album.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            View decor = sheet.getWindow().getDecorView();
            decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            // The up follows the down by 50 ms at the same point, well under the long-press delay,
            // so it reads as a plain click.
            decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
            Intent picker = shadowOf(home.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
            assertEquals("image/*", picker.getType());
            // Choosing a source is expected to dismiss the sheet as well as start the picker.
            assertFalse(sheet.isShowing());
        } finally {
            if (home != null) home.destroy();
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }
}
