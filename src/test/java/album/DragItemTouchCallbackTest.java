/*
 * Checks the movement flags DragItemTouchCallback reports for each layout manager. A three-column
 * grid may drag in all four directions, a linear list only up and down, and neither allows
 * swiping. It also checks that drag starts on a long press and that swiping an item view is off.
 */
package album;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DragItemTouchCallbackTest {

    /**
     * The listener is empty because only the flag methods are exercised, and no drag or swipe ever
     * runs.
     */
    private final DragItemTouchCallback callback = new DragItemTouchCallback(new DragItemTouchCallback.ItemActionListener() {
        @Override public void onItemSwiped(int position) { }
        @Override public void onMove(int srcPosition, int targetPosition) { }
    });

    @Test
    public void gridsDragEveryWayListsOnlyUpAndDownAndNeitherSwipes() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new GridLayoutManager(list.getContext(), 3));
        int all = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // The second argument of makeMovementFlags gives the swipe directions, so 0 means no
        // swipe.
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(all, 0), callback.getMovementFlags(list, null));

        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0),
                callback.getMovementFlags(list, null));
        assertEquals(true, callback.isLongPressDragEnabled());
        assertEquals(false, callback.isItemViewSwipeEnabled());
    }
}
