/*
 * Checks that the chat font slider on FontScaleFragment runs from level 0 to 2 and keeps the top
 * level through a layout pass.
 */
package app.audio.volume;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.app.hero.ui.R;
import com.google.android.material.slider.Slider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FontScaleFragmentTest {

    @Test
    public void chatFontSliderOffersLevelsZeroToTwo() {
        // the live room's sheets run under the room's Material theme
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set on the activity before setup, so the fragment's Material views inflate
        // under it.
        controller.get().setTheme(R.style.Live_Theme);
        FragmentActivity host = controller.setup().get();
        FontScaleFragment fragment = new FontScaleFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Slider slider = fragment.requireView().findViewById(android.R.id.progress);

        slider.setValue(2f);
        View root = fragment.requireView();
        // The view is measured at 1080 pixels wide and at most 400 high, then laid out, so the
        // slider goes through measure and layout while set to 2.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());

        assertEquals(0f, slider.getValueFrom(), 0f);
        assertEquals(2f, slider.getValueTo(), 0f);
        assertEquals(2f, slider.getValue(), 0f);
    }
}
