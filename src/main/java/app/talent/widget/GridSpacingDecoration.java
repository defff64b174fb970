package app.talent.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for the two-column room and user grids: every cell gets edgeSpace on both sides, the
 * two columns are further apart by itemSpacing (half on each side of the gap), and rows are
 * itemSpacing apart. Cells that span the whole row (header, footer) get no offsets.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int edgeSpace;
    private final int itemSpacing;

    public GridSpacingDecoration(int edgeSpace, int itemSpacing) {
        this.edgeSpace = edgeSpace;
        this.itemSpacing = itemSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (!(lm instanceof GridLayoutManager) || !(view.getLayoutParams() instanceof GridLayoutManager.LayoutParams)) {
            outRect.set(edgeSpace, 0, edgeSpace, itemSpacing);
            return;
        }
        GridLayoutManager grid = (GridLayoutManager) lm;
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanCount = grid.getSpanCount();
        if (lp.getSpanSize() >= spanCount) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int column = lp.getSpanIndex();
        int half = itemSpacing / 2;
        int left = edgeSpace + (column > 0 ? half : 0);
        int right = edgeSpace + (column < spanCount - 1 ? half : 0);
        outRect.set(left, 0, right, itemSpacing);
    }
}
