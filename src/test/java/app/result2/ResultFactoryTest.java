/*
 * Checks that ResultFactory.createResult copies the viewport rectangle's size, the focus point and
 * the component map into the Fresco listener extras it returns.
 */
package app.result2;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.graphics.Rect;

import com.facebook.fresco.ui.common.ControllerListener2;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultFactoryTest {

    @Test
    public void extrasTakeTheViewportSizeFocusAndMaps() {
        Map<String, Object> component = new HashMap<String, Object>();
        // Nulls fill the arguments this test does not read; the rectangle starts at the origin, so
        // its width and height are 10 and 20.
        ControllerListener2.Extras extras = ResultFactory.createResult(component, null, null,
                new Rect(0, 0, 10, 20), "fitCenter", new PointF(0.5f, 0.25f), null, null, null);
        assertEquals(10, extras.viewportWidth);
        assertEquals(20, extras.viewportHeight);
        assertEquals(0.25f, extras.focusY, 0f);
        assertEquals(component, extras.componentExtras);
    }
}
