/*
 * Checks how InterpolatedTween maps a time to a sprite value and clamps times outside its span.
 */
package anim;

import static org.junit.Assert.assertEquals;

import android.view.animation.LinearInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sprite.Sprite;

@RunWith(RobolectricTestRunner.class)
public class InterpolatedTweenTest {
    private final InterpolatedTween tween = new InterpolatedTween(0, 10, 100, 200, new LinearInterpolator());
    private final Sprite sprite = new Sprite();

    @Test
    public void valueFollowsTheInterpolatorAndTruncates() {
        // With a linear curve over 100 to 200, time 147 is 47% of the way through, giving 4.7 of
        // 10, which truncates to 4.
        tween.apply(sprite, 147);
        assertEquals(4, sprite.value);
    }

    @Test
    public void timesOutsideTheRangeGiveItsEnds() {
        tween.apply(sprite, 50);
        assertEquals(0, sprite.value);
        tween.apply(sprite, 500);
        assertEquals(10, sprite.value);
    }
}
