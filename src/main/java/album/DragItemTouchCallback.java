/*
 * Lets a RecyclerView's items be reordered by long-press drag and forwards each move, as adapter
 * positions, to an ItemActionListener. Items in a GridLayoutManager can be dragged in four
 * directions; any other layout allows only vertical drag, and no swipe direction is ever granted.
 * When a gesture ends and ItemTouchHelper has cleared the view, the released holder is passed to
 * an optional DropListener. The ItemActionListener has to be given at construction, because onMove
 * and onSwiped call it without a null check.
 */
package album;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.AppLog;

public class DragItemTouchCallback extends ItemTouchHelper.Callback implements ItemTouchHelper.ViewDropHandler
{

    private ItemActionListener adapter;
    /**
     * Optional; while it is null, drops are not reported.
     */
    private DropListener listener;

    public DragItemTouchCallback(ItemActionListener adapter)
    {
        super();
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        // drag directions only, no swipe directions
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
        {
            // The second argument, 0, grants no swipe directions whatever the layout.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }
        else {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
    {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();

        // Returning true tells ItemTouchHelper that the item now sits at toPosition, so the
        // listener has to have reordered its data before this returns.
        adapter.onMove(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y)
    {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
    {
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
    {
        // fade the item out while it is swiped sideways
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE)
        {
            // Opacity falls linearly with the horizontal offset: on a 400 px wide item, dX = 100
            // or -100 gives alpha 0.75, and dX = ±400 gives 0.
            final float alpha = 1 - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else
        {
            // Drag and idle states use the default drawing, which moves the view by dX and dY.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public boolean isLongPressDragEnabled()
    {
        // A long press on any part of an item starts the drag, so no drag handle is needed.
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled()
    {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
    {
        int pos = viewHolder.getAdapterPosition();
        adapter.onItemSwiped(pos);
    }

    /**
     * Returns this, so the call can be chained onto the constructor.
     */
    public DragItemTouchCallback setDropListener(DropListener listener){
        this.listener = listener;
        return this;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // ItemTouchHelper calls clearView once the interaction is over and its settle animation
        // has finished, so onDrop sees the item in its final place.
        super.clearView(recyclerView, viewHolder);
        if ( listener != null)
            listener.onDrop(viewHolder);
    }

    @Override
    public void prepareForDrop(View srcView, View tgtView, int xEvent, int yEvent) {
        // Only logs; no view is changed here.
        AppLog.getInstance().logDebug("DragItemTouchCallback prepareForDrop");
    }

    public interface ItemActionListener
    {
        void onItemSwiped(int position);

        void onMove(int srcPosition, int targetPosition);
    }

    public interface DropListener{
        void onDrop(RecyclerView.ViewHolder viewHolder);
    }
}
