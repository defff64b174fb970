/*
 * Sets RecyclerView item offsets so a LinearLayoutManager list gets itemSpacing between items and
 * edgeSpacing at the sides.
 */
package app.karaoke.player;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private int edgeSpacing;
    private int itemSpacing;

    public SpacingDecoration(int itemSpacing) {
        this.itemSpacing = itemSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) parent.getLayoutManager();
        if (linearLayoutManager.getOrientation() == 1) {
            if (parent.getChildAdapterPosition(view) == (linearLayoutManager.getItemCount() - 1)) {
                outRect.bottom = itemSpacing;
            }
            outRect.top = itemSpacing;
            outRect.left = outRect.right = edgeSpacing;
        } else {
            if (parent.getChildAdapterPosition(view) == (linearLayoutManager.getItemCount() - 1)) {
                outRect.right = edgeSpacing;
            }
            outRect.top = outRect.bottom = itemSpacing;
            outRect.left = edgeSpacing;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }
}
