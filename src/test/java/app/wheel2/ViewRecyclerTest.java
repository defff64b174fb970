/*
 * Tests ViewRecycler.recycleOutOfRange, which removes layout children whose item index lies
 * outside a kept ItemsRange. Each removed view goes to the item cache when its index has data, or
 * to the empty cache otherwise. The method returns the item index of the new first child, and the
 * tests read the caches back with pollCachedView and pollEmptyView. Whether an index has data
 * depends on the wheel's item count and its cyclic flag.
 */
package app.wheel2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import app.wheel.WheelAdapter;

import com.app.hero.ui.label.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewRecyclerTest {

    /**
     * Builds a wheel whose adapter reports count items and returns no views; across the tests only
     * the count and the cyclic flag change.
     */
    private static WheelView wheelOf(Context context, final int count) {
        WheelView wheel = new WheelView(context);
        wheel.setViewAdapter(new WheelAdapter() {
            public int getItemsCount() { return count; }
            public View getView(int index, View convertView, ViewGroup parent) { return null; }
            public View getEmptyView(View convertView, ViewGroup parent) { return null; }
            public void registerDataSetObserver(DataSetObserver observer) { }
            public void unregisterDataSetObserver(DataSetObserver observer) { }
        });
        return wheel;
    }

    @Test
    public void viewsOutsideTheRangeAreRemovedAndTheFirstItemMovesOn() {
        Context context = RuntimeEnvironment.getApplication();
        ViewRecycler recycler = new ViewRecycler(wheelOf(context, 8));
        LinearLayout layout = new LinearLayout(context);
        View[] children = new View[5];
        for (int i = 0; i < 5; i++) {
            children[i] = new View(context);
            layout.addView(children[i]);
        }

        // Children are items 5..9; only 7..9 stay. Items 5 and 6 have data, so they are cached
        // as item views; none goes to the empty cache.
        int first = recycler.recycleOutOfRange(layout, 5, new ItemsRange(7, 3));

        assertEquals(7, first);
        assertEquals(3, layout.getChildCount());
        assertSame(children[2], layout.getChildAt(0));
        // The first removed child is also the first one to come out of the item cache.
        assertSame(children[0], recycler.pollCachedView());
        assertNull(recycler.pollEmptyView());
    }

    @Test
    public void onANonCyclicWheelViewsPastTheDataGoToTheEmptyCache() {
        Context context = RuntimeEnvironment.getApplication();
        ViewRecycler recycler = new ViewRecycler(wheelOf(context, 2));
        LinearLayout layout = new LinearLayout(context);
        View last = new View(context);
        layout.addView(new View(context));
        layout.addView(last);

        // The children are items 1 and 2, and range (1, 1) keeps only item 1; item 2 is past the
        // last of the two items on a non-cyclic wheel, so it has no data.
        recycler.recycleOutOfRange(layout, 1, new ItemsRange(1, 1));

        assertSame(last, recycler.pollEmptyView());
    }

    @Test
    public void aCyclicWheelWithNoItemsPutsItsViewsInTheEmptyCache() {
        Context context = RuntimeEnvironment.getApplication();
        WheelView wheel = wheelOf(context, 0);
        wheel.setCyclic(true);
        ViewRecycler recycler = new ViewRecycler(wheel);
        LinearLayout layout = new LinearLayout(context);
        View view = new View(context);
        layout.addView(view);

        // With zero items even a cyclic wheel has nothing to wrap onto, so item 0, outside range
        // (1, 1), goes to the empty cache.
        recycler.recycleOutOfRange(layout, 0, new ItemsRange(1, 1));

        assertSame(view, recycler.pollEmptyView());
    }
}
