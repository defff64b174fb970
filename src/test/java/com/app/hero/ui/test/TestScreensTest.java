/*
 * Checks the test screen's buttons under Robolectric on one activity, so each assertion sees what
 * the earlier clicks left. Two clicks on one view roll a text view to a fixed string. A click on a
 * second view rolls another text view after a delay. A third click posts a notification, which is
 * read back through the shadow NotificationManager.
 */
package com.app.hero.ui.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.app.hero.ui.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {

    /**
     * The cast fails at once if the id names a view that is not a TextView, rather than giving a
     * wrong string.
     */
    private static String text(TestActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void buttonsRollTheTextsAndPostTheNotification() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();

        activity.findViewById(R.id.test1View).performClick();
        activity.findViewById(R.id.test1View).performClick();
        assertEquals("0189", text(activity, R.id.testRollingTxtView));

        activity.findViewById(R.id.test2View).performClick();
        assertEquals("9", text(activity, R.id.testRollingTxtView_001));
        // Robolectric's main looper is paused, so delayed posts run only when its clock is moved
        // on. At 2900 ms the text still reads 9. After a further 3200 ms (6100 ms in all) it reads
        // 7.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals("9", text(activity, R.id.testRollingTxtView_001));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        assertEquals("7", text(activity, R.id.testRollingTxtView_001));

        activity.findViewById(R.id.test6View).performClick();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 1, so the click must post under that id for this to
        // be non-null.
        Notification posted = shadowOf(manager).getNotification(1);
        assertEquals("Notification Title", posted.extras.getString(Notification.EXTRA_TITLE));
    }
}
