/*
 * Checks that ImagePagerAdapter maps pager positions onto its page list by wrapping, adds and
 * removes the page view in the pager, and reports zero pages for a null list.
 */
package app.chat.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.PagerAdapter;

import com.app.hero.ui.chat.photos.tools.ViewPagerFixed;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerAdapterTest {
    @Test
    public void positionsWrapAroundThePagesAndAreRemovedAgain() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<View> pages = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            pages.add(new View(context));
        }
        ImagePagerAdapter adapter = new ImagePagerAdapter(pages);
        ViewPagerFixed pager = new ViewPagerFixed(context);

        // Position 7 over five pages wraps to index 2, since 7 mod 5 is 2, and that page is added
        // as the pager's only child.
        Object page = adapter.instantiateItem(pager, 7);
        assertSame(pages.get(2), page);
        assertSame(pages.get(2), pager.getChildAt(0));

        adapter.destroyItem(pager, 7, page);
        assertEquals(0, pager.getChildCount());
        // Once destroyed, the page reports POSITION_NONE so the pager drops it.
        assertEquals(PagerAdapter.POSITION_NONE, adapter.getItemPosition(page));
    }

    @Test
    public void nullListHasNoPages() {
        assertEquals(0, new ImagePagerAdapter(null).getCount());
    }
}
