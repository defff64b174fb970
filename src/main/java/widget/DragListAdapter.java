package widget;

import android.widget.BaseAdapter;

/**
 * The adapter of a DragListView: it moves rows when the list reports a drag and hides the row
 * whose image is being dragged.
 */
public abstract class DragListAdapter extends BaseAdapter {

    /** The row hidden while its image is dragged, or -1. */
    protected int hiddenPosition = -1;
    /** False while a drag is in progress. */
    protected boolean dragFinished = true;
    protected int itemHeight;
    protected boolean movingDown = true;
    /** -1 before a drag picks a direction. */
    protected int moveDirection = -1;

    /** Moves the row at from to to. */
    public abstract void exchange(int from, int to);

    public void setHiddenPosition(int position) {
        this.hiddenPosition = position;
    }

    public void setDragFinished(boolean finished) {
        this.dragFinished = finished;
    }

    public void setItemHeight(int height) {
        this.itemHeight = height;
    }

    public void setMovingDown(boolean movingDown) {
        this.movingDown = movingDown;
    }

    public void setMoveDirection(int direction) {
        this.moveDirection = direction;
    }

    public void onDragStarted() {
    }

    public void onDragStopped() {
    }
}
