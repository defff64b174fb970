/*
 * Checks how MaskedImageView handles its mask bitmap across invalidate. Normally invalidate
 * recycles the mask, and the next draw asks for a new one. While ImageUtils.keepBitmaps is true,
 * the mask survives invalidate and is reused. A subclass counts getBitmap calls so the tests can
 * see when the mask is requested.
 */
package app.talent.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util2.ImageUtils;

@RunWith(RobolectricTestRunner.class)
public class MaskedImageViewTest {

    static class CircleMaskView extends MaskedImageView {
        /**
         * One 8 by 8 mask per view, kept in a field so the test can check whether it was recycled.
         */
        final Bitmap mask = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        int maskRequests;

        CircleMaskView() {
            super(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        }

        @Override
        public Bitmap getBitmap() {
            maskRequests++;
            return mask;
        }
    }

    @After
    public void resetKeepBitmaps() {
        // keepBitmaps is a static flag, so it is reset after each test to stop it from carrying
        // over into other tests.
        ImageUtils.keepBitmaps = false;
    }

    private static CircleMaskView drawnView() {
        CircleMaskView view = new CircleMaskView();
        view.setImageDrawable(new ColorDrawable(Color.RED));
        view.layout(0, 0, 8, 8);
        // Laying out at 8 by 8 and drawing once makes the view ask for its mask for the first
        // time.
        view.draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        return view;
    }

    @Test
    public void invalidateRecyclesTheMaskAndTheNextDrawAsksAgain() {
        CircleMaskView view = drawnView();
        assertSame(1, view.maskRequests);

        view.invalidate();
        assertTrue(view.mask.isRecycled());
        view.draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertSame(2, view.maskRequests);
    }

    @Test
    public void invalidateKeepsTheMaskWhileBitmapsAreKept() {
        ImageUtils.keepBitmaps = true;
        CircleMaskView view = drawnView();

        view.invalidate();
        assertFalse(view.mask.isRecycled());
        view.draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertSame(1, view.maskRequests);
    }
}
