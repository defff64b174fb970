/*
 * Checks that a single tap on PhotoView reaches its OnViewTapListener with the view and the tap
 * coordinates. A down and up pair is dispatched straight to the view, and then the main looper is
 * advanced so the delayed tap callback can fire.
 */
package app.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {

    /**
     * Down and up share one down time and are 50 ms apart, well inside the long-press timeout, so
     * the pair counts as a tap.
     */
    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aSingleTapReachesTheTapListenerWithItsPlace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoView view = new PhotoView(activity);
        // The view handles touches only while it shows an image, as on the photo pages.
        view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // Listener values are stored in order, so indices 0 to 2 hold the view, x and y.
        final List<Object> taps = new ArrayList<>();
        view.setOnViewTapListener((v, x, y) -> {
            taps.add(v);
            taps.add(x);
            taps.add(y);
        });

        tap(view, 30f, 40f);
        // A single tap is confirmed only once the double-tap window has passed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(3, taps.size());
        assertSame(view, taps.get(0));
        assertEquals(30f, (Float) taps.get(1), 0.01f);
        assertEquals(40f, (Float) taps.get(2), 0.01f);
    }
}
