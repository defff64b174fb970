/*
 * Drives SmoothImageView's enter and exit animations on a 400 by 200 view whose thumbnail is given
 * as 100 by 50 at the origin. It checks the scale at the start and end of each animation and the
 * modes the transform listener receives. ShadowLooper advances the main looper clock by one second
 * each time, so the animations finish without real waiting.
 */
package com.app.hero.ui.chat.photos;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmoothImageViewTest {

    @Test
    public void growsFromTheThumbnailThenShrinksBackReportingModesOneAndTwo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmoothImageView view = new SmoothImageView(activity);
        // The thumbnail size against the later 400 by 200 layout gives the 0.25 start scale
        // checked below: 100 / 400 across and 50 / 200 down.
        view.setOriginalInfo(100, 50, 0, 0);
        final List<Integer> modes = new ArrayList<>();
        view.setOnTransformListener(modes::add);
        // The view gets its final size before transformIn, since the expected start scale depends
        // on that size.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 200);

        view.transformIn();
        // It starts at the thumbnail's size: a quarter of the view each way.
        assertEquals(0.25f, view.getScaleX(), 0.001f);
        assertEquals(0.25f, view.getScaleY(), 0.001f);
        // One second of looper time is taken to be past the end of the grow animation; after it
        // the view is back at full scale.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1f, view.getScaleX(), 0.001f);

        view.transformOut();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0.25f, view.getScaleX(), 0.001f);
        // The listener is expected to fire once per finished transform, in-mode first and then
        // out-mode, and never during the animation.
        assertEquals(2, modes.size());
        assertEquals(Integer.valueOf(SmoothImageView.STATE_TRANSFORM_IN), modes.get(0));
        assertEquals(Integer.valueOf(SmoothImageView.STATE_TRANSFORM_OUT), modes.get(1));
    }
}
